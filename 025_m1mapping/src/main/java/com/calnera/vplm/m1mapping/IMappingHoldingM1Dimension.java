/*
 * Exposes the M1 dimension held by a mapping, for a given context.
 */
package com.calnera.vplm.m1mapping;

import matrix.db.Context;
import matrix.db.Dimension;

public interface IMappingHoldingM1Dimension {
	public Dimension getM1Dimension(Context ctx);
}
