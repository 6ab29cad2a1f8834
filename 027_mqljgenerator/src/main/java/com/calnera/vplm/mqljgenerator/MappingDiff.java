/*
 * Describes the difference between an old and a new dictionary mapping of one object, with sides
 * indexed OLD and NEW, the same indexes used for the generator's environments in gen.env.
 * Subclasses supply the mapping and owned objects for each side, getState classifies the diff by
 * which sides exist, and accept hands it to a visitor. fillScopeRef works out the types,
 * relationships and paths affected on each side and applies only their differences to a scope
 * reference. The remaining helpers look up the owning modeler and package on one side.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_PACKAGE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import matrix.db.Context;
import matrix.db.ErrorObject;

//
//M1MAPPING
//
abstract class MappingDiff {
	
	/**
	 * Null context passed to every dictionary and mapping-manager call in this class.
	 */
	final static Context NCTX = null;

	/**
	 * OLD and NEW index both getMapping and gen.env, so mode 0 reads the old environment.
	 */
	final static int OLD = 0;	
	final static int NEW = 1;
	
	static enum State {ADDED,UPDATED,DELETED};

	protected final MQLGenerator gen;
	MappingDiff(MQLGenerator _gen) {		
		gen = _gen;
	}
	
	void accept(MappingDiffVisitor mappingDiffVisitor) {
		mappingDiffVisitor.visit_MappingDiff(this);
	}
	
	abstract Mapping getMapping(int mode);
	abstract ErrorObject<?>[] getOwnedM1NativeObjects(int mode);
	abstract IVPLMCoreDictionaryBaseObject getOwnedVplmObject(int mode);
	abstract M1AdminObject[] getOwnedM1AdminObjects();
	
	@Override public String toString() {
		return getClass().getSimpleName()+" { old = "+getMapping(OLD)+", new = "+getMapping(NEW)+" }";
	}
	
	/**
	 * Old null and new set gives ADDED, the reverse gives DELETED, both set gives UPDATED; both
	 * null is rejected.
	 */
	State getState() {
		
		Mapping oldMapping = getMapping(OLD);
		Mapping newMapping = getMapping(NEW);
		
		if ((oldMapping == null) && (newMapping != null)) {
			
			return State.ADDED;
			
		} else if ((oldMapping != null) && (newMapping == null)) {
			
			return State.DELETED;
			
		} else if ((oldMapping != null) && (newMapping != null)) {
			
			return State.UPDATED;
			
		} else {
			
			throw new MQLGeneratorException("at least one mapping must be not null");
		}
	}	
	
	/**
	 * Short form with every derive, subtype and implement flag false.
	 */
	void fillScopeRef(
			Mapping_VPLM_ENTITY oldEntity,
			Mapping_VPLM_ENTITY newEntity,
			M1ScopeRef scopeRef,
			Predicate<Mapping> interfaceFilter,
			DicEnvironment.PostProcess postProcess) {
		fillScopeRef(
				oldEntity, 
				newEntity, 
				false, 
				false, 
				false, 
				false, 
				false, 
				false, 
				scopeRef,
				interfaceFilter,
				postProcess);
	}
	
	void fillScopeRef(
			Mapping_VPLM_ENTITY oldEntity,
			Mapping_VPLM_ENTITY newEntity,
			boolean oldDerive,
			boolean newDerive,
			boolean oldSubType,
			boolean newSubType,
			boolean oldImplement,
			boolean newImplement,
			M1ScopeRef scopeRef,
			Predicate<Mapping> interfaceFilter,
			DicEnvironment.PostProcess postProcess) {
		
		// A null entity becomes an empty list, so a side with no entity contributes no affected
		// types, rels or paths.
		List<Mapping_VPLM_ENTITY> oldEntities = 
			(oldEntity != null) ? Arrays.asList(oldEntity) : 
				new ArrayList<Mapping_VPLM_ENTITY>(0);
		List<Mapping_VPLM_ENTITY> newEntities = 
			(newEntity != null) ? Arrays.asList(newEntity) : 
				new ArrayList<Mapping_VPLM_ENTITY>(0);
		
		fillScopeRef(
				oldEntities,
				newEntities,
				oldDerive,
				newDerive,
				oldSubType,
				newSubType,
				oldImplement,
				newImplement,
				scopeRef,
				interfaceFilter,
				postProcess);
	}
	
	void fillScopeRef(
			List<Mapping_VPLM_ENTITY> oldEntities,
			List<Mapping_VPLM_ENTITY> newEntities,
			boolean oldDerive,
			boolean newDerive,
			boolean oldSubType,
			boolean newSubType,
			boolean oldImplement,
			boolean newImplement,
			M1ScopeRef scopeRef,
			Predicate<Mapping> interfaceFilter,
			DicEnvironment.PostProcess postProcess) {
		
		//
		//COMPUTE INHERITED SCOPE
		//
		@SuppressWarnings("unchecked")
		List<Mapping_VPLM_ENTITY>[] all = new List[] {oldEntities, newEntities};
		boolean[] allDerive = new boolean[] { oldDerive, newDerive };
		boolean[] allSubType = new boolean[] { oldSubType, newSubType };
		boolean[] allImplement = new boolean[] {oldImplement, newImplement };
		
		//
		//TYPES_RELS_PATHS
		//
		DicEnvironment.ImpactedTypesAndRels[] itars = new DicEnvironment.ImpactedTypesAndRels[] {
				new DicEnvironment.ImpactedTypesAndRels(),
				new DicEnvironment.ImpactedTypesAndRels()
		};

		// Index i runs over OLD then NEW, using that side's environment, entities and flags.
		for (int i=0; i<2; i++) {
			gen.env[i].getImpactedTypesAndRels(
					all[i], 
					allDerive[i],
					allSubType[i],
					allImplement[i],
					itars[i],
					interfaceFilter,
					postProcess);
		}
		
		//
		//ANY_TYPE
		//
		if (itars[OLD].anyType != itars[NEW].anyType) {
			// An 'all' scope changes only when the sides differ, and it takes the new side's
			// value.
			scopeRef.setTypeAllScope(itars[NEW].anyType);
		}
		
		//
		//ANY_REL
		//
		if (itars[OLD].anyRel != itars[NEW].anyRel) {
			scopeRef.setRelAllScope(itars[NEW].anyRel);		
		}
		
		//
		//ANY_PATH
		//
		if (itars[OLD].anyPath != itars[NEW].anyPath) {
			scopeRef.setPathAllScope(itars[NEW].anyPath);									
		}
		
		//
		//TYPE_LIST
		//		
		if (!itars[NEW].anyType) {
			// Lists are compared only when the new side is not 'all'; a couple with only obj1 is
			// in the old list alone and is removed, one with only obj2 is added, and one with both
			// is left alone. Example: old {A,B} and new {B,C} removes A and adds C.
			for (DoubleList.Couple typPair : new DoubleList<M1Id>(itars[OLD].typeList, itars[NEW].typeList)) {
				if (typPair.obj1 != null && typPair.obj2 == null) {					
					scopeRef.removeTypeScope((M1Id) typPair.obj1);
				}
				if (typPair.obj1 == null && typPair.obj2 != null) {
					
					// For one version name, when the first new entity is one specific extension
					// mapping and the added type is one specific type, the scope is not added and
					// a warning is printed instead.
					if ("V6R2024x".equals(gen.getVersionName()) &&
						"type@Formulated_Product".equals(((M1Id) typPair.obj2).toString()) &&
						newEntities != null && 
						newEntities.size() > 0 &&
						"Mapping(pattern=VPLM_EXTENSION,vplmname=DELFmiRefQuantityAbstract)".equals(newEntities.get(0).toString())) {
						System.out.println("WARNING: remove scope Formulated_Product from interface DELFmiRefQuantityAbstract");
						
					} else {
							
						scopeRef.addTypeScope((M1Id) typPair.obj2);
					}
				}
			}
		}

		//
		//REL_LIST
		//
		if (!itars[NEW].anyRel) {
			// Relationships follow the same old-only remove, new-only add rule, and so do paths
			// below.
			for (DoubleList.Couple relPair : new DoubleList<M1Id>(itars[OLD].relList, itars[NEW].relList)) {
				if (relPair.obj1 != null && relPair.obj2 == null) {					
					scopeRef.removeRelScope((M1Id) relPair.obj1);
				}
				if (relPair.obj1 == null && relPair.obj2 != null) {
					scopeRef.addRelScope((M1Id) relPair.obj2);
				}
			}
		}
				
		//
		//PATH_LIST
		//
		if (!itars[NEW].anyPath) {
			for (DoubleList.Couple pathPair : new DoubleList<M1Id>(itars[OLD].pathList, itars[NEW].pathList)) {
				if (pathPair.obj1 != null && pathPair.obj2 == null) {					
					scopeRef.removePathScope((M1Id) pathPair.obj1);
				}
				if (pathPair.obj1 == null && pathPair.obj2 != null) {
					scopeRef.addPathScope((M1Id) pathPair.obj2);
				}
			}
		}
	}
	
	/**
	 * Finds the modeler owning this diff's dictionary object in the chosen side's environment,
	 * then asks that side's mapping manager whether the feature mode is active for the modeler's
	 * name.
	 */
	boolean isUnicornFeatureActive(int mode, int featureMode) {
		
		IVPLMCoreDictionaryBaseObject vplmObj = getOwnedVplmObject(mode);
		IVPLMCoreDictionaryModeler modeler = gen.env[mode].getModeler(vplmObj);
		
		return gen.env[mode].mappingManager.isUnicornFeatureActive(NCTX, modeler.getName(NCTX), featureMode);
	}
	
	/**
	 * Returns null when the chosen side has no mapping or its owning modeler has no package
	 * mapping; otherwise it returns the M1 id of that package.
	 */
	M1Id getM1Package(int mode) {
		
		M1Id m1Package = null;
		
		if (getMapping(mode) != null) {
			
			IVPLMCoreDictionaryBaseObject vplmObj = getOwnedVplmObject(mode);
			IVPLMCoreDictionaryModeler ownerModeler = gen.env[mode].getModeler(vplmObj);
			
			Mapping_VPLM_PACKAGE oldPackage = (Mapping_VPLM_PACKAGE)
					gen.env[mode].mappingManager.getModelerMapping(NCTX, ownerModeler);

			if (null != oldPackage) {
				m1Package = gen.getM1Id(oldPackage.getM1Package(NCTX));
			}
		}
		return m1Package;
	}
}
