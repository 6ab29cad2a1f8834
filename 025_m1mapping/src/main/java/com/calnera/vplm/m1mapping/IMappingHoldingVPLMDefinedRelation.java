/*
 * Exposes the dictionary defined relation that a mapping holds, looked up through a given context.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDefinedRelation;

import matrix.db.Context;

public interface IMappingHoldingVPLMDefinedRelation {
	public IVPLMCoreDictionaryDefinedRelation getVplmRelationship(Context ctx);
}
