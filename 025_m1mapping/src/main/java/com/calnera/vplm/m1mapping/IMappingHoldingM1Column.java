/*
 * Exposes the M1 column held by a mapping, for a given context.
 */
package com.calnera.vplm.m1mapping;

import matrix.db.Context;

public interface IMappingHoldingM1Column {
	public Column getM1Column(Context ctx);
}
