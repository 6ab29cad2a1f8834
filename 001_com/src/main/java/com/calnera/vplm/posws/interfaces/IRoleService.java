/*
 * Declares the role entry points, creating a role and querying roles. Each takes raw method data
 * and fails with XML read or write exceptions.
 */
package com.calnera.vplm.posws.interfaces;

import com.calnera.jsystem.ws.IMethodData;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.XmlSerializationException;

public interface IRoleService {

	public void createRole(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;

	public void queryRole(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;

}
