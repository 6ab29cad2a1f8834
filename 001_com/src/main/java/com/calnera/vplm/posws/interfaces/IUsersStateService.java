/*
 * Declares user state entry points, changing users' state and checking whether they are active.
 * Each takes raw method data and fails with XML read or write exceptions.
 */
package com.calnera.vplm.posws.interfaces;

import com.calnera.jsystem.ws.IMethodData;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.XmlSerializationException;

public interface IUsersStateService {

	public void changeUsersState(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;
	
	public void areActive(IMethodData inMethodData) throws XmlDeserializationException, XmlSerializationException;

}
