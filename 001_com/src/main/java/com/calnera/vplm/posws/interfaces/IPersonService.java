/*
 * Declares the person entry points for creating, updating and querying. Each takes raw method
 * data, returns nothing and fails with XML read or write exceptions.
 */
package com.calnera.vplm.posws.interfaces;

import com.calnera.jsystem.ws.IMethodData;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.XmlSerializationException;

public interface IPersonService {

	public void createPerson(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;
	
	public void updatePerson(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;
	
	public void queryPerson(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;

}
