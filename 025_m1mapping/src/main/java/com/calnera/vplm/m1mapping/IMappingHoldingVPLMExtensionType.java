/*
 * Exposes the dictionary extension type that a mapping holds, looked up through a given context.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryExtensionType;

import matrix.db.Context;

public interface IMappingHoldingVPLMExtensionType {
    public IVPLMCoreDictionaryExtensionType getVplmExtension(Context ctx);
}
