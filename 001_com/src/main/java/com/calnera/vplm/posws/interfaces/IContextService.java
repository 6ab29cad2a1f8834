/*
 * Declares the context entry points, creating a context and querying contexts. Each takes raw
 * method data and fails with XML read or write exceptions.
 */
package com.calnera.vplm.posws.interfaces;

import com.calnera.jsystem.ws.IMethodData;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.XmlSerializationException;

public interface IContextService {

	public void createContext(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;

	public void queryContext(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;

}
