/*
 * Exposes the M1 relationship type held by a mapping, for a context.
 */
package com.calnera.vplm.m1mapping;

import matrix.db.Context;
import matrix.db.RelationshipType;

public interface IMappingHoldingM1RelationshipType {
	public RelationshipType getM1Relationship(Context ctx);
}
