package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryPathType;

import matrix.db.Context;

/**
 * Interface for use by classes that store an VPLM Core entity and need to give access to it through an accessor
 * The behavior of many Mapping classes is very similar
 */
public interface IMappingHoldingVPLMPathType
{

   /**
    * Gets the VPLM PathType managed by the Mapping
    * 
    * @param context the database context
    * @return the PathType managed by the Mapping
    */
   public IVPLMCoreDictionaryPathType getVplmPathType(Context context);

}
