package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;

import matrix.db.Context;

/**
 * Interface for use by classes that store an VPLM Core entity and need to give access to it through an accessor
 * The behavior of many Mapping classes is very similar
 */
public interface IMappingHoldingVPLMType
{

   /**
    * Gets the VPLM Class managed by the Mapping
    * 
    * @param context the database context
    * @return the Class managed by the Mapping
    */
   public IVPLMCoreDictionaryType getVplmClass(Context context);

}
