package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryRelation;

import matrix.db.Context;

/**
 * Interface for use by classes that store an VPLM Core entity and need to give access to it through an accessor
 * The behavior of many Mapping classes is very similar
 */
public interface IMappingHoldingVPLMRelation
{

   /**
    * Gets the VPLM sub relationship managed by the Mapping
    * 
    * @param context the database context
    * @return the sub relationship managed by the Mapping
    */
   public IVPLMCoreDictionaryRelation getVplmSubRelationship(Context context);

}
