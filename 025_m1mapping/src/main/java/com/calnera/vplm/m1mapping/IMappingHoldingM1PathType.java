/*
 * Exposes the M1 path type held by a mapping, for a context.
 */
package com.calnera.vplm.m1mapping;

import matrix.db.Context;
import matrix.db.PathType;

public interface IMappingHoldingM1PathType {
	public PathType getM1PathType(Context ctx);
}
