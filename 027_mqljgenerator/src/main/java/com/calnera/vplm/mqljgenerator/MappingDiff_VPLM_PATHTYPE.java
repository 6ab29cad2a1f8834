/*
 * Compares one path-type mapping between the old side (0) and the new side (1), building on the
 * entity diff. For each side it reads the dictionary path type through that side's mapping. From
 * it, the code derives the scope entity mappings, the cardinality and the all-type and
 * all-relation flags of each end, and the owner of a local path type. The m1PathType field serves
 * as the owned admin object and as the entity.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryPathType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryRelationType;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_PATHTYPE;

import java.util.ArrayList;
import java.util.List;

import matrix.db.ErrorObject;

class MappingDiff_VPLM_PATHTYPE extends MappingDiff_VPLM_ENTITY
{
	/**
	 * Either entry may be null; the scope and flag queries then return an empty list or false.
	 */
	private final Mapping_VPLM_PATHTYPE[] map = new Mapping_VPLM_PATHTYPE[2];
	/**
	 * Returned by getM1PathType, getM1Entity and getOwnedM1AdminObjects. Unlike the attribute
	 * diff, the owned array holds this field even while it is null.
	 */
	M1PathType m1PathType;
	
	M1PathType getM1PathType()
	{
		return m1PathType;
	}

	MappingDiff_VPLM_PATHTYPE(MQLGenerator _gen, Mapping_VPLM_PATHTYPE _side0, Mapping_VPLM_PATHTYPE _side1)
	{
		super(_gen);
		map[0] = _side0;
		map[1] = _side1;
	}

	@Override
	void accept(MappingDiffVisitor visitor)
	{
		visitor.visit_MappingDiff_VPLM_PATHTYPE(this);
	}

	@Override
	Mapping_VPLM_PATHTYPE getMapping(int side)
	{
		return map[side];
	}

	@Override
	ErrorObject<?>[] getOwnedM1NativeObjects(int side)
	{
		// Needs a non-null mapping on the requested side, since the path type is read from it
		// directly.
		return new ErrorObject<?>[] { getMapping(side).getM1PathType(NCTX) };
	}

	@Override
	IVPLMCoreDictionaryPathType getOwnedVplmObject(int side)
	{
		return map[side].getVplmPathType(NCTX);
	}

	@Override
	M1AdminObject[] getOwnedM1AdminObjects()
	{
		return new M1AdminObject[] { m1PathType };
	}
	
	@Override
	M1PathType getM1Entity()
	{
		return m1PathType;
	}
	
	@Override
	protected M1Id processHierarchy_getM1HierarchicalEntityId(Mapping m)
	{
		return gen.getM1Id(((Mapping_VPLM_PATHTYPE) m).getM1PathType(NCTX));
	}

	/**
	 * Collects the entity mappings of all types and then all relations allowed at one end; end 2
	 * selects the "from" lists and any other value the "to" lists. A side without a mapping gives
	 * an empty list. A scope class without an entity mapping throws, so the result never contains
	 * null.
	 */
	List<Mapping_VPLM_ENTITY> getScopeMapping(int side, int end)
	{
		List<Mapping_VPLM_ENTITY> result = new ArrayList<>();

		if (map[side] == null)
			return result;

		IVPLMCoreDictionaryPathType vplmpth = map[side].getVplmPathType(NCTX);
		MappingManager mappingManager = gen.env[side].mappingManager;

		// end 2 is the "from" end
		List<IVPLMCoreDictionaryBaseClass> baseClassList = new ArrayList<>();
		// Checked exceptions from the dictionary calls are wrapped so they surface as
		// MQLGeneratorException.
		try
		{
			baseClassList.addAll((end == 2) ? vplmpth.getFromType(NCTX, false) : vplmpth.getToType(NCTX, false));
			baseClassList.addAll((end == 2) ? vplmpth.getFromRelation(NCTX, false) : vplmpth.getToRelation(NCTX, false));
		}
		catch(Exception ex)
		{
			throw new MQLGeneratorException(ex);
		}
		
		for (IVPLMCoreDictionaryBaseClass scopeClass : baseClassList)
		{
			Mapping_VPLM_ENTITY entityMapping = (Mapping_VPLM_ENTITY) mappingManager.getEntityMapping(NCTX, scopeClass);
			if (entityMapping != null)
			{
				result.add(entityMapping);
			} 
			else
			{
				throw new MQLGeneratorException(this + " : cannot retrieve mapping of " + scopeClass.getClass().getSimpleName() + " \"" + scopeClass.getName(NCTX) + "\"");
			}
		}

		return result;
	}

	/**
	 * Only end 2 reads a cardinality from the dictionary; every other end is treated as UNDEFINED.
	 * That case, and any other value besides ONE or MANY, returns null.
	 */
	M1RelationshipEnd.Cardinality getCardinality(int side, int end)
	{
		IVPLMCoreDictionaryPathType vplmpth = map[side].getVplmPathType(NCTX);

		IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypeCardinality vplmCardinality = (end == 2) ? vplmpth.getFromCardinality(NCTX, false)
				: IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypeCardinality.UNDEFINED;

		switch (vplmCardinality)
		{
		case ONE:
			return M1RelationshipEnd.Cardinality.ONE;
		case MANY:
			return M1RelationshipEnd.Cardinality.MANY;
		default:
			break;
		}

		return null;
	}

	/**
	 * End 2 tests the "from" all-types flag and every other end the "to" flag; a side with no
	 * mapping gives false.
	 */
	boolean hasAllTypeFlag(int side, int end)
	{
		if (map[side] == null)
		{
			return false;
		}
		else
		{
			IVPLMCoreDictionaryPathType vplmpth = map[side].getVplmPathType(NCTX);
			return (end == 2) ? vplmpth.isFromTypeAll(NCTX, false) : vplmpth.isToTypeAll(NCTX, false);
		}
	}

	/**
	 * Uses the same end convention as hasAllTypeFlag, but for the all-relations flags.
	 */
	boolean hasAllRelFlag(int side, int end)
	{
		if (map[side] == null)
		{
			return false;
		}
		else
		{
			IVPLMCoreDictionaryPathType vplmpth = map[side].getVplmPathType(NCTX);
			return (end == 2) ? vplmpth.isFromRelationAll(NCTX, false) : vplmpth.isToRelationAll(NCTX, false);
		}
	}

	/**
	 * For a local path type, the owner is the part of the name before its last dot. A class parent
	 * gives a TYPE id, and a relation-class or rel parent gives a RELATIONSHIP id; any other
	 * parent throws. A non-local path type returns null.
	 */
	protected M1Id getM1NativePathTypeOwner(int side)
	{
		if (getMapping(side).isM1PathTypeLocal(NCTX))
		{
			final String fullname = getMapping(side).getM1PathType(NCTX).getName();
			final int lastDotIndex = fullname.lastIndexOf('.');

			if (lastDotIndex <= 0)
				throw new MQLGeneratorException(this + " : wrong local pathtype format, '.' character expected");

			final String ownername = fullname.substring(0, lastDotIndex);

			switch (getMapping(side).getParent(NCTX).getPattern(NCTX))
			{
			case Mapping.VPLM_CLASS:
				return gen.getM1Id(M1Id.AdminType.TYPE, ownername);

			case Mapping.VPLM_RELATIONCLASS:
			case Mapping.VPLM_REL:
				return gen.getM1Id(M1Id.AdminType.RELATIONSHIP, ownername);

			default:
				throw new MQLGeneratorException(this + " : unsupported local pathtype owner mapping pattern " + getMapping(side).getParent(NCTX).getPatternName(NCTX));
			}
		}

		return null;
	}

}
