/*
 * Exposes the dictionary attribute that a mapping holds, looked up through a given context.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;

import matrix.db.Context;

public interface IMappingHoldingVPLMAttribute {
    public IVPLMCoreDictionaryAttribute getVplmSimple(Context ctx);
}
