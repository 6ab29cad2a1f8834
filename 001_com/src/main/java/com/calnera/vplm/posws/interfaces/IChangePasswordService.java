/*
 * Declares the password entry points, changing a password and resetting one. Each takes raw method
 * data and fails with XML read or write exceptions.
 */
package com.calnera.vplm.posws.interfaces;

import com.calnera.jsystem.ws.IMethodData;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.XmlSerializationException;

public interface IChangePasswordService {

	public void changePassword(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;

	public void resetPassword(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;

}
