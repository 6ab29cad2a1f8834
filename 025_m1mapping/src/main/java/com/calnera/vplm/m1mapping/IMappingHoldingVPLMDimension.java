/*
 * Exposes the dictionary dimension that a mapping holds, looked up through a given context.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDimension;

import matrix.db.Context;

public interface IMappingHoldingVPLMDimension {
    public IVPLMCoreDictionaryDimension getVplmDimension(Context ctx);
}
