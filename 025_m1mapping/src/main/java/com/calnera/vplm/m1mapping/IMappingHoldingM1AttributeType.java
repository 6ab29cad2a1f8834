/*
 * Exposes the M1 attribute type a mapping holds, and whether it is local.
 */
package com.calnera.vplm.m1mapping;

import matrix.db.AttributeType;
import matrix.db.Context;

public interface IMappingHoldingM1AttributeType {
	public AttributeType getM1Attribute(Context ctx);		
	public boolean isM1AttributeLocal(Context ctx);
}
