/*
 * Exposes the M1 package type held by a mapping, for a context.
 */
package com.calnera.vplm.m1mapping;

import matrix.db.Context;

public interface IMappingHoldingM1PackageType {
	public PackageType getM1Package(Context ctx);
}
