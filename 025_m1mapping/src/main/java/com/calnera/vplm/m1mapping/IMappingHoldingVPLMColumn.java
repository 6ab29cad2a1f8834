/*
 * Exposes the dictionary flat table column that a mapping holds, looked up through a context.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTableColumn;

import matrix.db.Context;

public interface IMappingHoldingVPLMColumn {
    public IVPLMCoreDictionaryFlatTableColumn getVplmColumn(Context ctx);
}
