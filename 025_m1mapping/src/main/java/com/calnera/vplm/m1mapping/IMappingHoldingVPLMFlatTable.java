/*
 * Exposes the dictionary flat table that a mapping holds, looked up through a given context.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTable;

import matrix.db.Context;

public interface IMappingHoldingVPLMFlatTable {
    public IVPLMCoreDictionaryFlatTable getVplmFlatTable(Context ctx);
}
