/*
 * Exposes the M1 basic held by a mapping, as a string.
 */
package com.calnera.vplm.m1mapping;

import matrix.db.Context;

public interface IMappingHoldingM1Basic {
	public String getM1Basic(Context ctx);
}
