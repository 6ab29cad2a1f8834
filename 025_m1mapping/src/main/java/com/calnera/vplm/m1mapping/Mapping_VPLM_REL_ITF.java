package com.calnera.vplm.m1mapping;

/**
 classe abstraite representant le mapping d'un lien VPLM
 vers une interface et une relation M1
*/
public abstract class Mapping_VPLM_REL_ITF
extends Mapping_VPLM_ENTITY
implements IMappingHoldingVPLMType, 
	IMappingHoldingM1BusinessInterface, 
	IMappingHoldingM1RelationshipType
{

	/**
	 * A private constructor that always throws, so no subclass can be built from this class.
	 */
	private Mapping_VPLM_REL_ITF()
	{
		super(null,null,null,null);
		throw new RuntimeException("deprecated class");
	}


}
