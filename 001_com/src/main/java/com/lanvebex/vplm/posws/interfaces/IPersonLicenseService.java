/*
 * Declares license entry points for a person: getting and updating one user's license, and getting
 * and updating user licenses within a context. Each takes raw method data and fails with XML read
 * or write exceptions.
 */
package com.lanvebex.vplm.posws.interfaces;

import com.calnera.jsystem.ws.IMethodData;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.XmlSerializationException;

public interface IPersonLicenseService {
	public void getUserLicense(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;
	public void updateUserLicense(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;
    public void updateUserLicensesInContext(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;
    public void getUserLicensesInContext(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;
}
