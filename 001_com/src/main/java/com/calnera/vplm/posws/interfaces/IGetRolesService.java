/*
 * Declares one entry point that gets roles from raw method data, failing with XML read or write
 * exceptions.
 */
package com.calnera.vplm.posws.interfaces;

import com.calnera.jsystem.ws.IMethodData;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.XmlSerializationException;

public interface IGetRolesService {

	public void getRoles(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;

}
