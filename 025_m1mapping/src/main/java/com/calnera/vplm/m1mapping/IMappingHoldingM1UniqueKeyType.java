/*
 * Exposes the M1 unique key type held by a mapping, per context.
 */
package com.calnera.vplm.m1mapping;

import matrix.db.Context;

public interface IMappingHoldingM1UniqueKeyType {
	public UniqueKeyType getM1UniqueKey(Context ctx);
}
