/*
 * Declares the organisation entry points for creating, updating and querying. Each takes raw
 * method data, returns nothing and fails with XML read or write exceptions.
 */
package com.calnera.vplm.posws.interfaces;

import com.calnera.jsystem.ws.IMethodData;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.XmlSerializationException;

public interface IOrgService {

	public void createOrg(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;
	
	public void updateOrg(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;
	
	public void queryOrg(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;

}
