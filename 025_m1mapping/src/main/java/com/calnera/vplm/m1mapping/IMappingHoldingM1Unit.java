/*
 * Exposes the M1 unit held by a mapping, for a given context.
 */
package com.calnera.vplm.m1mapping;

import matrix.db.Context;

public interface IMappingHoldingM1Unit {
	public Unit getM1Unit(Context ctx);
}
