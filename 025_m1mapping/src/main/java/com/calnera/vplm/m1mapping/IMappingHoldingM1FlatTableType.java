/*
 * Exposes the M1 flat table type held by a mapping, per context.
 */
package com.calnera.vplm.m1mapping;

import matrix.db.Context;

public interface IMappingHoldingM1FlatTableType {
	public FlatTableType getM1FlatTableType(Context ctx);
}
