package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUK;

import matrix.db.Context;

/**
 * Interface for use by classes that store an VPLM Core entity and need to give access to it through an accessor
 */
public interface IMappingHoldingVPLMUK
{

   /**
    * Gets the VPLM unique key managed by the Mapping
    * 
    * @param context the database context
    * @return the unique key managed by the Mapping
    */
   public IVPLMCoreDictionaryUK getVplmUniqueKey(Context context);

}
