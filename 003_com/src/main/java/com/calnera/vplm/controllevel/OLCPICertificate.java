/*
 * Gives validateReq a party's supplied tokens, keyed by token name.
 */
package com.calnera.vplm.controllevel;

import java.util.Hashtable;

public interface OLCPICertificate
{
	public Hashtable exportSup();
}
