/*
 * Exposes the M1 flat table index held by a mapping, per context.
 */
package com.calnera.vplm.m1mapping;

import matrix.db.Context;

public interface IMappingHoldingM1FlatTableIndex {
	public FlatTableIndexType getM1Index(Context ctx);
}
