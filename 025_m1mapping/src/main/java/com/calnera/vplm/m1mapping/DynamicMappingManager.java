/*
 * Decides how mappings are obtained for dictionary elements that are customizations, meaning their
 * modeler has the property "IRPCCusto" set to "TRUE". Methods that take dictionary objects check
 * that flag through the chain of isCusto overloads. For custo elements they build a new mapping
 * with the shared MappingCreationFactory. Otherwise they return null or defer to the super class
 * mapping. Methods that take database objects (BusinessType, PathType, Column and so on) resolve
 * the object's name through the manager's dictionary and the manager's or parent mapping's
 * getters. They keep the result only if it is the expected mapping class, so a missing or
 * wrong-kind mapping becomes null.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDefinedRelation;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDimension;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryExtensionType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTable;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTableColumn;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTableIndex;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryPathType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryRelationType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUK;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUnit;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryVolatile;

import matrix.db.AttributeType;
import matrix.db.BusinessInterface;
import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.db.Dimension;
import matrix.db.PathType;
import matrix.db.RelationshipType;

/**
 * <p>
 * This Class holds the static and dynamic (custo) mapping management service
 * 
 */
final class DynamicMappingManager {
	/**
	 * Owning manager, used for its dictionary (vplmDic), its mapping getters and its backward
	 * compatibility mode; set once at construction.
	 */
	final MappingManager mappingManager ;
	/**
	 * Factory copied from the manager when this object is built, so every creation made here goes
	 * through the same factory the manager uses.
	 */
	final MappingCreationFactory mappingCreationFactory ;
	
	/**
	 * Reads mappingManager.mappingCreationFactory right away, so the manager must already hold its
	 * factory when it builds this object; a null read here stays null, since the field is final.
	 */
	DynamicMappingManager(final MappingManager mappingManager) {
		this.mappingManager = mappingManager ;
		mappingCreationFactory = mappingManager.mappingCreationFactory ;
	}

	/**
	 * Attributes, volatiles and base classes all reduce to the custo flag of the owning modeler; a
	 * null argument at any level yields false rather than an exception.
	 */
	boolean isCusto(Context context, final IVPLMCoreDictionaryAttribute attribute) {
		return attribute != null ? isCusto(context, attribute.getBaseClass(context)) : false ;
	}
	
	boolean isCusto(Context context, final IVPLMCoreDictionaryVolatile volatileObject) {
		return volatileObject != null ? isCusto(context, volatileObject.getBaseClass(context)) : false ;
	}

	boolean isCusto(Context context, final IVPLMCoreDictionaryBaseClass baseClass) {
		return baseClass != null ? isCusto(context, baseClass.getModeler(context)) : false ;
	}

	/**
	 * A defined relation counts as custo when the relation type returned by getType does.
	 */
	boolean isCusto(Context context, final IVPLMCoreDictionaryDefinedRelation definedRelation) {
		return definedRelation != null ? isCusto(context, definedRelation.getType(context)) : false ;
	}

	/**
	 * Only the modeler property decides custo status; "TRUE" must match exactly, because equals is
	 * case-sensitive, and a missing property (null) yields false.
	 */
	boolean isCusto(Context context, final IVPLMCoreDictionaryModeler modeler) {
		return modeler != null && "TRUE".equals(modeler.getPropertyValue(context, "IRPCCusto")) ;
	}

	boolean isCusto(Context context, final IVPLMCoreDictionaryUK uniqueKey) {
		return uniqueKey != null ? isCusto(context, uniqueKey.getModeler(context)) : false ;
	}

	boolean isCusto(Context context, final IVPLMCoreDictionaryDimension dimension) {
		return dimension != null ? isCusto(context, dimension.getModeler(context)) : false ;
	}

	/**
	 * Units are never custo here, so the unit-creating overload of getDynamicUnitMapping below
	 * returns null for every unit.
	 */
	boolean isCusto(Context context, final IVPLMCoreDictionaryUnit unit) {
		return false ;
	}

	boolean isCusto(Context context, final IVPLMCoreDictionaryFlatTable flatTable) {
		return flatTable != null ? isCusto(context, flatTable.getModeler(context)) : false ;
	}

	/**
	 * Only the column is null-checked; its owner is dereferenced directly, so a column passed here
	 * must have an owner flat table.
	 */
	boolean isCusto(Context context, final IVPLMCoreDictionaryFlatTableColumn column) {
		return column != null ? isCusto(context, column.getOwner(context).getModeler(context)) : false ;
	}

	/**
	 * Same rule as for columns: the index's owner is used without a null check and supplies the
	 * modeler.
	 */
	boolean isCusto(Context context, final IVPLMCoreDictionaryFlatTableIndex index) {
		return index != null ? isCusto(context, index.getOwner(context).getModeler(context)) : false ;
	}

	/** 
	 * <p><b> Static Baseclass Mapping factory </b>
	 */
	/**
	 * <p> Interface starting point to manage custo mapping (class, ext, reltype, type, pathtype)
	 * <p> Depending on the dictionary kind of the base class the correct factory is invoked
	 *  
	 */
	Mapping
	getDynamicEntityMapping(Context context, final IVPLMCoreDictionaryBaseClass baseClass) {
		// Stays null unless the base class is custo and matches one of the four dictionary kinds
		// handled below; a base class of any other kind returns null.
		Mapping_VPLM_ENTITY mapping_VPLM_Entity = null ;
		
		// The outer check uses the base class's modeler; each branch then repeats the custo check
		// on the cast reference before creating anything.
		if ( isCusto(context, baseClass) ) {
			 if ( baseClass instanceof IVPLMCoreDictionaryType) {
				final IVPLMCoreDictionaryType vplmDicType = (IVPLMCoreDictionaryType) baseClass ;
				if ( isCusto(context, vplmDicType) ) {
					mapping_VPLM_Entity = mappingCreationFactory.createTypeMapping(context, vplmDicType, null) ;
				}
			} else if ( baseClass instanceof IVPLMCoreDictionaryRelationType) {
				final IVPLMCoreDictionaryRelationType vplmDicRelationType = (IVPLMCoreDictionaryRelationType) baseClass ;
				if ( isCusto(context, vplmDicRelationType) ) {
					mapping_VPLM_Entity = mappingCreationFactory.createRelationTypeMapping(context, vplmDicRelationType, null) ;
				}
			} else if ( baseClass instanceof IVPLMCoreDictionaryPathType) {
				final IVPLMCoreDictionaryPathType vplmDicPathType = (IVPLMCoreDictionaryPathType) baseClass ;
				if ( isCusto(context, vplmDicPathType) ) {
					// A path type mapping needs the entity mapping of its owner, taken from the
					// manager and cast to Mapping_VPLM_ENTITY, plus the owner's modeler/class name
					// concatenation. With no owner, nothing is created and null is returned.
					final IVPLMCoreDictionaryBaseClass pathTypeOwner = vplmDicPathType.getOwner(context) ;
					if ( pathTypeOwner != null ) {
						mapping_VPLM_Entity = mappingCreationFactory.createPathTypeMapping(context, (Mapping_VPLM_ENTITY) mappingManager.getEntityMapping(context, pathTypeOwner), vplmDicPathType, MappingCreationFactory.buildModelerClassNameConcatenation(context, pathTypeOwner)) ;
					}
				}
			} else if ( baseClass instanceof IVPLMCoreDictionaryExtensionType ) {
				final IVPLMCoreDictionaryExtensionType vplmDicExtension = (IVPLMCoreDictionaryExtensionType) baseClass ;
				if ( isCusto(context, vplmDicExtension) ) {
					mapping_VPLM_Entity = mappingCreationFactory.createExtensionMapping(context, vplmDicExtension, null) ;
				}
			}
		}

		return mapping_VPLM_Entity ;
	}

	/** 
	 * <p><b> Static UK Mapping factory </b>
	 */
	/**
	 * <p> Interface starting point to manage custo unique key mapping
	 * <p>  
	 */
	Mapping getDynamicUniqueKeyMapping(Context context, final IVPLMCoreDictionaryUK uniqueKey) {
		// Created only for custo unique keys; for the others the result is null, so the caller
		// must supply the mapping another way.
		Mapping_VPLM_UNIQUEKEY m1MappingUniqueKey = null ;

		if ( isCusto(context, uniqueKey) ) {
			m1MappingUniqueKey = mappingCreationFactory.createUniqueKeyMapping(context, uniqueKey, null) ;
		}

		return m1MappingUniqueKey ;
	}

	/** 
	 * <p><b> Static Dimension Mapping factory </b>
	 */
	/**
	 * <p> Interface starting point to manage custo dimension mapping
	 * <p>  
	 */
	Mapping getDynamicDimensionMapping(Context context, final IVPLMCoreDictionaryDimension dimension) {
		// Same pattern as unique keys: the factory is invoked only when the dimension's modeler is
		// custo, otherwise null.
		Mapping_VPLM_DIMENSION m1MappingDimension = null ;

		if ( isCusto(context, dimension) ) {
			m1MappingDimension = mappingCreationFactory.createDimensionMapping(context, dimension, null) ;
		}

		return m1MappingDimension ;
	}

	/** 
	 * <p><b> Static Flat Table Mapping factory </b>
	 */
	/**
	 * <p> Interface starting point to manage custo flat table mapping
	 * <p>  
	 */
	Mapping getDynamicFlatTableMapping(Context context, final IVPLMCoreDictionaryFlatTable flatTable) {
		// Same pattern: a flat table mapping is created only for a custo flat table, otherwise
		// null.
		Mapping_VPLM_FLATTABLE m1MappingFlatTable = null ;

		if ( isCusto(context, flatTable) ) {
			m1MappingFlatTable = mappingCreationFactory.createFlatTableMapping(context, flatTable, null) ;
		}

		return m1MappingFlatTable ;
	}

	/** 
	 * <p><b> Dynamic Baseclass Mapping factory </b>
	 */
	/**
	 * <p> Interface starting point to get/create custo class mapping
	 * <p> Only for a BusinessType
	 *  
	 */
	Mapping getDynamicEntityMapping(Context context, final BusinessType businessType) {
		// Resolves the database type by name to a dictionary type, then asks the manager for its
		// entity mapping rather than creating one directly.
		Mapping m1Mapping = null ;

		final String businessTypeName = businessType.getName() ;
		final IVPLMCoreDictionaryType dicType = mappingManager.vplmDic.getType(context, businessTypeName) ;
		m1Mapping = mappingManager.getEntityMapping(context, dicType) ;

		// The instanceof test also covers a null mapping, so anything other than a
		// Mapping_VPLM_CLASS comes back as null.
		return m1Mapping instanceof Mapping_VPLM_CLASS ? m1Mapping : null ;
	}

	/**
	 * Business interfaces are looked up as dictionary extension types; only a
	 * Mapping_VPLM_EXTENSION result is kept.
	 */
	Mapping getDynamicEntityMapping(Context context, final BusinessInterface businessInterface) {
		Mapping m1Mapping = null ;

		final String businessInterfaceName = businessInterface.getName() ;
		final IVPLMCoreDictionaryExtensionType dicType = mappingManager.vplmDic.getExtensionType(context, businessInterfaceName) ;
		m1Mapping = mappingManager.getEntityMapping(context, dicType) ;

		return m1Mapping instanceof Mapping_VPLM_EXTENSION ? m1Mapping : null ;
	}

	/**
	 * The full path type name is looked up among the dictionary's path types; a result that is not
	 * a Mapping_VPLM_PATHTYPE is dropped.
	 */
	Mapping getDynamicEntityMapping(Context context, final PathType pathType) {
		Mapping m1Mapping = null ;

		final String pathTypeName = pathType.getName() ;
		final IVPLMCoreDictionaryPathType dicType = mappingManager.vplmDic.getPathType(context, pathTypeName) ;
		m1Mapping = mappingManager.getEntityMapping(context, dicType) ;

		return m1Mapping instanceof Mapping_VPLM_PATHTYPE ? m1Mapping : null ;
	}

	Mapping getDynamicEntityMapping(Context context, final RelationshipType relationshipType) {
		Mapping m1Mapping = null ;

		// The manager's backward compatibility mode chooses the dictionary lookup. Outside
		// VPMSERVER, relationships are dictionary relation types and must map to
		// Mapping_VPLM_RELATIONCLASS.
		if ( mappingManager.instanceMappingBackwardCompatibility != MappingManager.BackwardCompatibility.VPMSERVER ) {
			final String relationshipTypeName = relationshipType.getName() ;
			final IVPLMCoreDictionaryRelationType dicType = mappingManager.vplmDic.getRelationType(context, relationshipTypeName) ;
			m1Mapping = mappingManager.getEntityMapping(context, dicType) ;

			return m1Mapping instanceof Mapping_VPLM_RELATIONCLASS ? m1Mapping : null ;

		} else {
			// VPMSERVER backward compatibility: the relationship is looked up as a dictionary type
			final String relationshipTypeName = relationshipType.getName() ;
			final IVPLMCoreDictionaryType dicType = mappingManager.vplmDic.getType(context, relationshipTypeName) ;
			m1Mapping = mappingManager.getEntityMapping(context, dicType) ;

			// In this mode only a Mapping_VPLM_REL is accepted; a mapping of any other class
			// yields null.
			return m1Mapping instanceof Mapping_VPLM_REL ? m1Mapping : null ;
		}
	}

	/** 
	 * <p><b> Dynamic Unique Key Mapping factory </b>
	 */
	/**
	 * <p> Interface starting point to get/create custo unique key mapping
	 *  
	 */
	Mapping getDynamicUniqueKeyMapping(Context context, final UniqueKeyType uniqueKeyType) {
		// Name lookup of the unique key in the dictionary, then the manager's unique key getter;
		// the result is returned only if it is a Mapping_VPLM_UNIQUEKEY.
		Mapping m1Mapping = null ;

		final String uniqueKeyTypeName = uniqueKeyType.getName() ;
		final IVPLMCoreDictionaryUK dicUniqueKey = mappingManager.vplmDic.getUK(context, uniqueKeyTypeName) ;
		m1Mapping = mappingManager.getUniqueKeyMapping(context, dicUniqueKey) ;

		return m1Mapping instanceof Mapping_VPLM_UNIQUEKEY ? m1Mapping : null ;
	}

	/** 
	 * <p><b> Dynamic Dimension Mapping factory </b>
	 */
	/**
	 * <p> Interface starting point to get/create custo dimension mapping
	 *  
	 */
	Mapping getDynamicDimensionMapping(Context context, final Dimension dimension) {
		// Dimension name to dictionary dimension to the manager's dimension mapping, filtered to
		// Mapping_VPLM_DIMENSION.
		Mapping m1Mapping = null ;

		final String dimensionName = dimension.getName() ;
		final IVPLMCoreDictionaryDimension dicDimension = mappingManager.vplmDic.getDimension(context, dimensionName) ;
		m1Mapping = mappingManager.getDimensionMapping(context, dicDimension) ;

		return m1Mapping instanceof Mapping_VPLM_DIMENSION ? m1Mapping : null ;
	}

	/** 
	 * <p><b> Dynamic Flat Table Mapping factory </b>
	 */
	/**
	 * <p> Interface starting point to get/create custo flat table mapping
	 *  
	 */
	Mapping getDynamicFlatTableMapping(Context context, final FlatTableType flatTableType) {
		// Flat table name to dictionary flat table to the manager's flat table mapping, filtered
		// to Mapping_VPLM_FLATTABLE.
		Mapping m1Mapping = null ;

		final String flatTableTypeName = flatTableType.getName() ;
		final IVPLMCoreDictionaryFlatTable dicFlatTable = mappingManager.vplmDic.getFlatTable(context, flatTableTypeName) ;
		m1Mapping = mappingManager.getFlatTableMapping(context, dicFlatTable) ;
		
		return m1Mapping instanceof Mapping_VPLM_FLATTABLE ? m1Mapping : null ;
	}

	/** 
	 * <p><b> Dynamic Unit Mapping factory </b>
	 */
	/**
	 * <p> Interface starting point to get/create custo unit mapping
	 *  
	 */
	Mapping getDynamicUnitMapping(Context context, final Mapping_VPLM_DIMENSION mappingDimension, final IVPLMCoreDictionaryUnit unit) {
		// Depends on isCusto for units, which always answers false, so this method returns null as
		// the code stands.
		Mapping_VPLM_UNIT m1MappingUnit = null ;

		if ( isCusto(context, unit) ) {
			m1MappingUnit = mappingCreationFactory.createUnitMapping(context, mappingDimension, unit) ;
		}

		return m1MappingUnit ;
	}

	/**
	 * Units are resolved inside the given dimension mapping, not globally. The unit's name is
	 * looked up in that dimension's dictionary entry, and the dimension mapping is asked for the
	 * unit mapping.
	 */
	Mapping getDynamicUnitMapping(Context context, final Mapping_VPLM_DIMENSION mappingDimension, final Unit unit) {
		final IVPLMCoreDictionaryDimension vplmDimension = mappingDimension.getVplmDimension(context) ;
		final IVPLMCoreDictionaryUnit vplmUnit = vplmDimension.getUnit(context, unit.getName()) ;
		final Mapping m1MappingUnit = mappingDimension.getUnitMapping(context, vplmUnit) ;

		return m1MappingUnit instanceof Mapping_VPLM_UNIT ? m1MappingUnit : null ;
	}

	/** 
	 * <p><b> Dynamic Column Mapping factory </b>
	 */
	/**
	 * <p> Interface starting point to get/create custo column mapping
	 *  
	 */
	Mapping getDynamicColumnMapping(Context context, final Mapping_VPLM_FLATTABLE mappingFlatTable, final IVPLMCoreDictionaryFlatTableColumn column) {
		// Created only when the column's owning flat table belongs to a custo modeler; the new
		// column mapping is attached to the given flat table mapping.
		Mapping_VPLM_COLUMN m1MappingColumn = null ;

		if ( isCusto(context, column) ) {
			m1MappingColumn = mappingCreationFactory.createColumnMapping(context, mappingFlatTable, column) ;
		}

		return m1MappingColumn ;
	}

	/**
	 * The column name is resolved within the flat table mapping's own dictionary flat table, and
	 * that flat table mapping supplies the column mapping.
	 */
	Mapping getDynamicColumnMapping(Context context, final Mapping_VPLM_FLATTABLE mappingFlatTable, final Column column) {
		final IVPLMCoreDictionaryFlatTable vplmFlatTable = mappingFlatTable.getVplmFlatTable(context) ;
		final IVPLMCoreDictionaryFlatTableColumn vplmColumn = vplmFlatTable .getColumn(context, column.getName()) ;
		final Mapping m1MappingColumn = mappingFlatTable.getColumnMapping(context, vplmColumn) ;

		return m1MappingColumn instanceof Mapping_VPLM_COLUMN ? m1MappingColumn : null ;
	}

	/** 
	 * <p><b> Dynamic Index Mapping factory </b>
	 */
	/**
	 * <p> Interface starting point to get/create custo index mapping
	 *  
	 */
	Mapping getDynamicIndexMapping(Context context, final Mapping_VPLM_FLATTABLE mappingFlatTable, final IVPLMCoreDictionaryFlatTableIndex index) {
		// Same rule as columns: created only when the index's owner is custo, and bound to the
		// given flat table mapping.
		Mapping_VPLM_INDEX m1MappingIndex = null ;

		if ( isCusto(context, index) ) {
			m1MappingIndex = mappingCreationFactory.createIndexMapping(context, mappingFlatTable, index) ;
		}


		return m1MappingIndex ;
	}

	/**
	 * The index name is resolved within the flat table mapping's dictionary flat table; only a
	 * Mapping_VPLM_INDEX result is kept.
	 */
	Mapping getDynamicIndexMapping(Context context, final Mapping_VPLM_FLATTABLE mappingFlatTable, final FlatTableIndexType index) {
		final IVPLMCoreDictionaryFlatTable vplmFlatTable = mappingFlatTable.getVplmFlatTable(context) ;
		final IVPLMCoreDictionaryFlatTableIndex vplmIndex = vplmFlatTable .getIndex(context, index.getName()) ;
		final Mapping m1MappingIndex = mappingFlatTable.getIndexMapping(context, vplmIndex) ;

		return m1MappingIndex instanceof Mapping_VPLM_INDEX ? m1MappingIndex : null ;
	}

	/** 
	 * <p><b> Dynamic Entity external getter </b>
	 */
	/**
	 * <p> For a custo entity, the external of the given kind is taken from its super class mapping
	 *  
	 */
	String getDynamicExternal(Context context, final Mapping_VPLM_ENTITY entityMapping, final String kind) {
		// Returns null for a non-custo entity or a custo entity without a super class mapping, so
		// callers must have their own external for those cases.
		String external = null ;

		if ( isCusto(context, entityMapping.getVplmObj()) ) {
			Mapping_VPLM_ENTITY superClassMapping = entityMapping.getSuperClassMapping(context) ;
			
			if ( superClassMapping != null ) {
				external = superClassMapping.getExternal(context, kind) ;

			}
		}

		return external ;
	}

	/** 
	 * <p><b> Dynamic Attribute Mapping factory </b>
	 */
	/**
	 * <p> Interface starting point to get/create custo attribut mapping
	 *  
	 */
	Mapping getDynamicAttributeMapping(Context context, final Mapping_VPLM_ENTITY entityMapping, final IVPLMCoreDictionaryAttribute attribut) {
		// Custo attributes get a fresh mapping named after their owning class. Non-custo
		// attributes are delegated to the super class mapping's getter, so the lookup climbs the
		// inheritance one level per call.
		Mapping m1MappingAttribute = null ;

		if ( isCusto(context, attribut) ) {
			final IVPLMCoreDictionaryBaseClass attributeOwner = attribut.getBaseClass(context) ;
			if ( attributeOwner != null ) {
				final String attributeOwnerName = MappingCreationFactory.buildModelerClassNameConcatenation(context, attributeOwner) ;
				// The owner's modeler/class name concatenation is passed in both name positions of
				// createAttributeMapping.
				m1MappingAttribute = mappingCreationFactory.createAttributeMapping(context, entityMapping, attribut, attributeOwnerName, attributeOwnerName) ;
				
			}
			
		} else {
			// If the entity has no super class mapping, the non-custo attribute gets no mapping
			// and null is returned.
			Mapping_VPLM_ENTITY superClassMapping = entityMapping.getSuperClassMapping(context) ;
			
			if ( superClassMapping != null ) {
				m1MappingAttribute = superClassMapping.getAttributeMapping(context, attribut) ;
			}

		}

		return m1MappingAttribute ;
	}

	/** 
	 * <p><b> Dynamic Volatile Mapping factory </b>
	 */
	/**
	 * <p> Interface starting point to get/create custo volatile mapping
	 *  
	 */
	Mapping getDynamicVolatileMapping( Context context,
															 final Mapping_VPLM_ENTITY entityMapping,
															 final IVPLMCoreDictionaryVolatile volatil ) {
		// Same split as for attributes: custo volatiles are created and named after their owning
		// class, and others come from the super class mapping.
		Mapping m1MappingVolatile = null ;

		if ( isCusto(context, volatil) ) {
			final IVPLMCoreDictionaryBaseClass attributeOwner = volatil.getBaseClass(context) ;
			if ( attributeOwner != null ) {
				final String attributeOwnerName = MappingCreationFactory.buildModelerClassNameConcatenation(context, attributeOwner) ;
				m1MappingVolatile = mappingCreationFactory.createVolatileMapping(context, entityMapping, volatil, attributeOwnerName) ;
				
			}
			
		} else {
			Mapping_VPLM_ENTITY superClassMapping = entityMapping.getSuperClassMapping(context) ;
			
			if ( superClassMapping != null ) {
				m1MappingVolatile = superClassMapping.getVolatileMapping(context, volatil) ;
			}

		}

		return m1MappingVolatile ;
	}

	/** 
	 * <p><b> Dynamic PathType Mapping factory </b>
	 */
	/**
	 * <p> Interface starting point to get/create custo pathType mapping
	 *  
	 */
	Mapping getDynamicPathTypeMapping(Context context, final Mapping_VPLM_ENTITY entityMapping, final IVPLMCoreDictionaryPathType pathType) {
		// Custo path types are created against this entity mapping and named after the path type's
		// owner class; non-custo path types are taken from the super class mapping, or null if
		// there is none.
		Mapping m1MappingPathType = null ;

		if ( isCusto(context, pathType) ) {
			final IVPLMCoreDictionaryBaseClass pathTypeOwner = pathType.getOwner(context) ;

			if ( pathTypeOwner != null ) {
				final String pathTypeName = MappingCreationFactory.buildModelerClassNameConcatenation(context, pathTypeOwner) ;
				m1MappingPathType = mappingCreationFactory.createPathTypeMapping(context, entityMapping, pathType, pathTypeName) ;
				
			}
			
		} else {
			Mapping_VPLM_ENTITY superClassMapping = entityMapping.getSuperClassMapping(context) ;
			
			if ( superClassMapping != null ) {
				m1MappingPathType = superClassMapping.getPathTypeMapping(context, pathType) ;
			}

		}

		return m1MappingPathType ;
	}

	/** 
	 * <p><b> Dynamic Attribute Mapping factory </b>
	 */
	/**
	 * <p> Interface starting point to get/create custo attribute mapping
	 *  
	 */
	Mapping getDynamicAttributeMapping(Context context, final Mapping_VPLM_ENTITY entityMapping, final AttributeType attribute) {
		// Starts null, so the attribute lookup below always runs first; the volatile lookup runs
		// only when no attribute mapping was found.
		Mapping m1Mapping_Attribute_Volatile = null ;
		
		final String fullAttributeName = attribute.getName() ;
		// Keeps only the part after the last dot, because the entity's dictionary is queried by
		// short name. For example, "A.B.c" gives "c", and a name with no dot is used whole.
		final int lastIndexDot = fullAttributeName.lastIndexOf('.') ;
		final String attributeName = lastIndexDot != -1 ? fullAttributeName.substring(lastIndexDot+1) : fullAttributeName ;
		final IVPLMCoreDictionaryBaseClass vplmEntity = entityMapping.getVplmObj() ;

		if ( m1Mapping_Attribute_Volatile == null ) {
			final IVPLMCoreDictionaryAttribute vplmAttribute = vplmEntity.getAttribute(context, attributeName) ;
			
			if ( vplmAttribute != null ) {
				m1Mapping_Attribute_Volatile = entityMapping.getAttributeMapping(context, vplmAttribute) ;
			}

		}
		
		// Fallback: the same short name is tried as a volatile of the entity, giving attributes
		// priority over volatiles of the same name.
		if ( m1Mapping_Attribute_Volatile == null ) {
			final IVPLMCoreDictionaryVolatile vplmVolatile = vplmEntity.getVolatile(context, attributeName) ;
			
			if ( vplmVolatile != null ) {
				m1Mapping_Attribute_Volatile = entityMapping.getVolatileMapping(context, vplmVolatile) ;
			}

		}

		// Accepts only simple attribute or volatile mappings; any other mapping class, or nothing
		// found, yields null.
		return m1Mapping_Attribute_Volatile instanceof Mapping_VPLM_SIMPLE || 
			   m1Mapping_Attribute_Volatile instanceof Mapping_VPLM_VOLATILE ? m1Mapping_Attribute_Volatile : null ;
	}

	/** 
	 * <p><b> Dynamic PathType Mapping factory </b>
	 */
	/**
	 * <p> Interface starting point to get/create custo PathType mapping
	 *  
	 */
	Mapping getDynamicPathTypeMapping(final Context context, final Mapping_VPLM_ENTITY entityMapping, final PathType pathType) {
		Mapping m1MappingPathType = null ;

		// Strips any prefix up to the last dot, as for attributes, before querying the entity's
		// dictionary class for the path type.
		final String fullPathTypeName = pathType.getName() ;
		final int lastIndexDot = fullPathTypeName.lastIndexOf('.') ;
		final String pathTypeName = lastIndexDot != -1 ? fullPathTypeName.substring(lastIndexDot+1) : fullPathTypeName ;
		final IVPLMCoreDictionaryPathType vplmPathType = entityMapping.getVplmObj().getPathType(context, pathTypeName, true) ;

		if ( vplmPathType != null ) {
			// The entity mapping itself supplies the path type mapping; a missing dictionary path
			// type leaves the result null.
			m1MappingPathType = entityMapping.getPathTypeMapping(context, vplmPathType) ;
		}

		return m1MappingPathType instanceof Mapping_VPLM_PATHTYPE ? m1MappingPathType : null ;
	}

	/** 
	 * <p><b> Dynamic M1Basic_ Mapping factory </b>
	 */
	/**
	 * <p> Interface starting point to get/create M1Basic custo mapping
	 *  
	 */
	Mapping getDynamicM1BasicConcatMapping(Context context, final Mapping_VPLM_ENTITY entityMapping, final String _M1Basic_Custo_name) {
		// Only custo entities are handled; for a non-custo entity this returns null.
		Mapping m1MappingM1_Basic_Concat = null ;
		
		final IVPLMCoreDictionaryBaseClass vplmEntity = entityMapping.getVplmObj() ;
		
		if ( isCusto(context, vplmEntity) ) {
			
			// Corner case, the name of a custo type gets a dedicated name mapping
			if ( "name".equals(_M1Basic_Custo_name) && vplmEntity instanceof IVPLMCoreDictionaryType ) {
				// The special name mapping applies only to custo types asked for "name". If
				// createNameMapping returns null, the parent fallback below still runs.
				final IVPLMCoreDictionaryType vplmType = (IVPLMCoreDictionaryType) vplmEntity ;
				
				m1MappingM1_Basic_Concat = mappingCreationFactory.createNameMapping(context, vplmType, entityMapping) ;
			}
			
			if ( m1MappingM1_Basic_Concat == null ) {
				// Falls back to the dictionary super type's entity mapping from the manager, which
				// must be a Mapping_VPLM_ENTITY for the cast to succeed. That parent's own M1Basic
				// concat lookup supplies the result.
				final IVPLMCoreDictionaryBaseClass vplmParent = vplmEntity.getSuperType(context) ;
				
				if ( vplmParent != null ) {
					final Mapping_VPLM_ENTITY entityMappingParent = (Mapping_VPLM_ENTITY) mappingManager.getEntityMapping(context, vplmParent) ;

					if ( entityMappingParent != null ) {
						m1MappingM1_Basic_Concat = entityMappingParent.get_M1BasicConcat_Mapping(context, _M1Basic_Custo_name) ;
					}

				}
				
			}

		}

		return m1MappingM1_Basic_Concat ;
	}

	/** 
	 * <p><b> Dynamic Relationship mapping getter for a definedRelation </b>
	 */
	/**
	 * <p> For a custo entity, the relationship mapping is taken from its super class mapping
	 *  
	 */
	Mapping getDynamicRelationshipMapping(Context context, final Mapping_VPLM_ENTITY entityMapping, final IVPLMCoreDictionaryDefinedRelation definedRelation) {
		// Like getDynamicExternal, this gives an answer only for custo entities, and only when a
		// super class mapping exists; otherwise it returns null.
		Mapping m1MappingRelationship = null ;

		final IVPLMCoreDictionaryBaseClass vplmEntity = entityMapping.getVplmObj() ;

		if ( isCusto(context, vplmEntity) ) {
			Mapping_VPLM_ENTITY superClassMapping = entityMapping.getSuperClassMapping(context) ;

			if ( superClassMapping != null ) {
				m1MappingRelationship = superClassMapping.getRelationshipMapping(context, definedRelation) ;
			}

		}

		return m1MappingRelationship ;
	}

}
