/*
 * Loads a core dictionary, indexes its classes by inheritance and its modelers by dependency,
 * registers dictionary objects under their modelers in one sorted list, and finds the mapping for
 * any dictionary object. initDico must run first, since it sets the dictionary and builds both
 * indexes. initMapping then creates the mapping manager, and determineDicObjectLists fills the
 * object list and the uuid-to-modeler map that getModeler reads. getImpactedTypesAndRels turns
 * entity mappings into M1 ids of types, relationships and path types, recursing through extension
 * scopes. getMapping uses the mapping manager for base classes, dimensions, flat tables, modelers
 * and keys, so initMapping must have run first.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDefinedRelation;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDimension;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryExtensionType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTable;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryIdentifierSet;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryPathType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryRelationType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUK;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUnique;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryVolatile;
import com.lanvebex.vplmcoredictionaryinterfaces.VPLMCoreDictionaryFactory;
import com.calnera.vplm.m1mapping.IMappingHoldingM1BusinessType;
import com.calnera.vplm.m1mapping.IMappingHoldingM1PathType;
import com.calnera.vplm.m1mapping.IMappingHoldingM1RelationshipType;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingFileFinder;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_EXTENSION;
import com.calnera.vplm.m1mapping.PubSub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.db.PathType;
import matrix.db.RelationshipType;

class DicEnvironment {

	final MQLGenerator gen;
	final String name;
	/**
	 * Passed as the context argument of every dictionary and mapping call in this class; it is
	 * always null.
	 */
	static final Context NCTX = null;  // No Context

	IVPLMCoreDictionary dictionary = null;
	MappingManager mappingManager = null;
	
	/**
	 * Key is a class uuid; the list holds that class first, followed by each subclass found under
	 * any modeler, direct or indirect, in the order they were visited.
	 */
	private Map<String, List<IVPLMCoreDictionaryBaseClass>> inheritance = new HashMap<String, List<IVPLMCoreDictionaryBaseClass>>();	// references, including the item themselves
	/**
	 * Uuid of each registered object mapped to the modeler it was registered under; filled only by
	 * register.
	 */
	private Map<String, IVPLMCoreDictionaryModeler> modelers = new HashMap<String, IVPLMCoreDictionaryModeler>();
	/**
	 * Modeler name mapped to its used modeler names plus the names of other modelers owning
	 * classes that its relation ends and extension scopes refer to.
	 */
	private Map<String, HashSet<String>> modelerUseNamesAndScopes = new HashMap<String, HashSet<String>>();
	/**
	 * Every object registered by determineDicObjectLists, sorted by the generator's comparator
	 * once registration ends.
	 */
	private List<IVPLMCoreDictionaryBaseObject> dicObjectList = new ArrayList<IVPLMCoreDictionaryBaseObject>();
	
	/**
	 * Mode argument handed to getDictionary by both initDico variants.
	 */
	static final int DIC_INIT_MODE = 54;
	
	DicEnvironment(MQLGenerator mqlGenerator, final String name) {
		gen = mqlGenerator;
		this.name = name;
	}

	@Override
	public String toString() {
		return "DicEnvironment(" + name + ")";
	}
	
	/**
	 * Both build methods clear their maps first, so calling initDico again rebuilds the indexes
	 * rather than adding to them.
	 */
	void initDico() {
		dictionary = VPLMCoreDictionaryFactory.createInstance().getDictionary(DIC_INIT_MODE);
		buildInheritance();
		buildModelerUseNamesAndScopes();
	}
	
	/**
	 * Same as the no-argument form, except that the factory is created from the given arguments.
	 */
	void initDico(final String[] args) {
		VPLMCoreDictionaryFactory factory = VPLMCoreDictionaryFactory.createInstance(args);
		dictionary = factory.getDictionary(DIC_INIT_MODE);
		buildInheritance();
		buildModelerUseNamesAndScopes();
	}
	
	
	/**
	 * When no dictionary has been loaded, mappingManager is left unchanged and stays null until a
	 * later call.
	 */
	void initMapping(MappingFileFinder finder, String[] namesToIgnore, PubSub pubSub) {
		if (dictionary != null) {

			final boolean fullYear = false;
		    final boolean analytics = false;
		    final boolean fillQualifier = true;
			// DMC backward compatibility is chosen only when the generator runs in the DMC
			// context; every other context gets NONE.
			MappingManager.BackwardCompatibility backwardsCompatible = (gen.getContext() == MQLGeneratorAPI.Context.DMC ? MappingManager.BackwardCompatibility.DMC : MappingManager.BackwardCompatibility.NONE);
			mappingManager = MappingManager.getVolatileMappingManager(dictionary,
					fullYear, analytics, finder, namesToIgnore, pubSub, fillQualifier, backwardsCompatible, null);
		}
	}

	List<IVPLMCoreDictionaryBaseObject> getDicObjectList() { return dicObjectList; }

	/**
	 * Returns the class itself followed by its subclasses, or null when the class was never seen
	 * while the inheritance was built.
	 */
	List<IVPLMCoreDictionaryBaseClass> getChildren(final IVPLMCoreDictionaryBaseClass aClass) {
		return inheritance.get(aClass.getUuid(NCTX));
	}


	/**
	 * Null for any object that determineDicObjectLists has not registered.
	 */
	IVPLMCoreDictionaryModeler getModeler(final IVPLMCoreDictionaryBaseObject obj) {
		return modelers.get(obj.getUuid(NCTX));
	}

	/**
	 * A new entry starts with the class itself, which is why every inheritance list contains its
	 * own key class first.
	 */
	private List<IVPLMCoreDictionaryBaseClass> getOrCreateInheritanceEntry(final IVPLMCoreDictionaryBaseClass aClass) {
		final String uuid = aClass.getUuid(NCTX);
		List<IVPLMCoreDictionaryBaseClass> forEntry = inheritance.get(uuid);
		if (forEntry == null) {
			forEntry = new ArrayList<IVPLMCoreDictionaryBaseClass>();
			forEntry.add(aClass);
			inheritance.put(uuid, forEntry);
		}
		return forEntry;
	}

	/**
	 * Ancestors that belong to other modelers also get entries here, created on their first visit.
	 */
	private void buildInheritance() {

		// Build AT, REL, EXT to AT, REL, EXT, with <uuid of parent type, List<children> > (including self)

		inheritance.clear();
		final List<IVPLMCoreDictionaryModeler> modelerList = dictionary.getModelers(NCTX);
		for (IVPLMCoreDictionaryModeler modeler : modelerList) {

			List<IVPLMCoreDictionaryBaseClass> aggregate = new ArrayList<IVPLMCoreDictionaryBaseClass>();
			aggregate.addAll(modeler.getTypes(NCTX));
			aggregate.addAll(modeler.getRelationTypes(NCTX));
			aggregate.addAll(modeler.getExtensionTypes(NCTX));

			for (IVPLMCoreDictionaryBaseClass aClass : aggregate) {
				IVPLMCoreDictionaryBaseClass parentClass = aClass.getSuperType(NCTX);

				// Creates the class's own entry even when it has no subclasses, so getChildren
				// finds every listed type, relation type and extension type.
				getOrCreateInheritanceEntry(aClass);

				// Climbs the whole ancestor chain. For C extends B extends A, processing C adds C
				// to the lists of B and of A; A's list becomes [A, B, C] or [A, C, B], depending
				// on whether B or C is processed first.
				while (parentClass != null) {
					getOrCreateInheritanceEntry(parentClass).add(aClass);
					parentClass = parentClass.getSuperType(NCTX);
				}				
			}
		}
	}

	/**
	 * Results are keyed by modeler name, so two modelers with the same name would overwrite each
	 * other's set.
	 */
	private void buildModelerUseNamesAndScopes() {

		// build, per modeler, the set of the modelers that must be activated as HasScopes; the set of all 
		// dependent types in any scope for all, not imported modeler (otherwise, it will be in the list of UseModelers)
		
		modelerUseNamesAndScopes.clear();
		for (IVPLMCoreDictionaryModeler modeler : dictionary.getModelers(NCTX)) {
			
			final String mName = modeler.getName(NCTX);
			HashSet<String> useNamesAndHasScopes = new HashSet<String>();
			useNamesAndHasScopes.addAll(modeler.getUseModelerNames(NCTX));
			
			// HasScopes: all referenced IVPLMCoreDictionaryRelationType, IVPLMCoreDictionaryExtensionType
			//	 		that are defined here.
			List<IVPLMCoreDictionaryBaseClass> allProbableDependencies = new ArrayList<IVPLMCoreDictionaryBaseClass>();

			for (IVPLMCoreDictionaryRelationType relType : modeler.getRelationTypes(NCTX)) {
				try {
					allProbableDependencies.addAll(relType.getFromType(NCTX, false));
					allProbableDependencies.addAll(relType.getFromRelation(NCTX, false));
					allProbableDependencies.addAll(relType.getToType(NCTX, false));
					allProbableDependencies.addAll(relType.getToRelation(NCTX, false));

				} catch (Exception e) {
					// Checked failures from the relation end lookups are rethrown unchecked, which
					// aborts the whole build.
					throw new MQLGeneratorException(e);
				}
			}
			for (IVPLMCoreDictionaryExtensionType eType : modeler.getExtensionTypes(NCTX)) {
				allProbableDependencies.addAll(eType.getScopes(NCTX, false));
			}
			
			for (IVPLMCoreDictionaryBaseClass baseClass : allProbableDependencies) {
				final IVPLMCoreDictionaryModeler modelerHere = baseClass.getModeler(NCTX);
				final String packageName = modelerHere.getName(NCTX);
				// Only classes owned by another modeler add a dependency. Because the set rejects
				// duplicates, each new package is traced once per modeler.
				if (!mName.equals(packageName)) {
					if (useNamesAndHasScopes.add(packageName)) {
						gen.traceln("DEBUG: Package \"" + mName + "\" -> adding \"" + packageName + "\" to UseScopes (because of reference to \"" + baseClass.getName(NCTX) + "\")");
					}	
				}
			}
			
			modelerUseNamesAndScopes.put(mName, useNamesAndHasScopes);
		}
	}

	/**
	 * Returns null for a package name that was not among the dictionary's modelers.
	 */
	Collection<String> getUseNamesAndScopes(final String packageName) {
		return modelerUseNamesAndScopes.get(packageName);
	}

	/**
	 * Registering the same uuid twice adds two list entries but leaves only the last modeler in
	 * the map; the duplicate check after sorting rejects such lists.
	 */
	private void register(final IVPLMCoreDictionaryBaseObject obj, final IVPLMCoreDictionaryModeler modeler) {
		dicObjectList.add(obj);
		modelers.put(obj.getUuid(NCTX), modeler);
	}

	/**
	 * Clears both the list and the map before anything else, so the result reflects only the
	 * current dictionary; without a dictionary both stay empty.
	 */
	void determineDicObjectLists() {

		dicObjectList.clear();
		modelers.clear();

		if (dictionary != null) {
			List<IVPLMCoreDictionaryModeler> modelerList = dictionary.getModelers(NCTX);
			for (IVPLMCoreDictionaryModeler modeler : modelerList) {

				// ERCoreModeler is skipped
				if ("ERCoreModeler".equals(modeler.getName(NCTX)))
					continue;
				
				// A modeler is registered as belonging to itself, so getModeler on a modeler
				// returns that modeler.
				register(modeler, modeler);

				// register all TYPE and their child objects (but no scope/use, no flat tables or UKs)
				List<IVPLMCoreDictionaryType> types = modeler.getTypes(NCTX);
				for (IVPLMCoreDictionaryType type : types) {
					register(type, modeler);

					// attributes
					List<IVPLMCoreDictionaryAttribute> attributes = type.getAttributes(NCTX, false);
					for (IVPLMCoreDictionaryAttribute attribute : attributes) {
						register(attribute, modeler);
					}

					// volatiles
					List<IVPLMCoreDictionaryVolatile> volatiles = type.getVolatiles(NCTX, false);
					for (IVPLMCoreDictionaryVolatile volatile_ : volatiles) {
						register(volatile_, modeler);
					}

					// path types
					List<IVPLMCoreDictionaryPathType> pathTypes = type.getPathTypes(NCTX, false);
					for (IVPLMCoreDictionaryPathType pathType : pathTypes) {
						register(pathType, modeler);
						List<IVPLMCoreDictionaryAttribute> pathAttrs = pathType.getAttributes(NCTX, false);
						for (IVPLMCoreDictionaryAttribute attribute : pathAttrs) {
							register(attribute, modeler);
						}
					}

					// defined relations
					List<IVPLMCoreDictionaryDefinedRelation> definedRel = type.getDefinedRelations(NCTX, false);
					for (IVPLMCoreDictionaryDefinedRelation rel : definedRel) {
						register(rel, modeler);
					}

					// identified Set
					IVPLMCoreDictionaryIdentifierSet identifierSet = type.getIdentifierSet(NCTX, false);
					// An identifier set is optional and is registered only when the type has one.
					if (identifierSet != null) {
						register(identifierSet, modeler);
					}


					// uniques and perfos indexes
					List<IVPLMCoreDictionaryUnique> uniques = type.getUniques(NCTX);
					for (IVPLMCoreDictionaryUnique obj : uniques) {
						register(obj, modeler);
					}

					List<IVPLMCoreDictionaryUnique> perfosIndexes = type.getPerfosIndexes(NCTX);
					for (IVPLMCoreDictionaryUnique obj : perfosIndexes) {
						register(obj, modeler);
					}
				}

				// register all RELATION and their child objects (but no scope/use)
				List<IVPLMCoreDictionaryRelationType> relationTypes = modeler.getRelationTypes(NCTX);
				for (IVPLMCoreDictionaryRelationType relType : relationTypes) {
					register(relType, modeler);

					// attributes
					List<IVPLMCoreDictionaryAttribute> attributes = relType.getAttributes(NCTX, false);
					for (IVPLMCoreDictionaryAttribute a : attributes) {
						register(a, modeler);
					}

					// volatiles
					List<IVPLMCoreDictionaryVolatile> volatiles = relType.getVolatiles(NCTX, false);
					for (IVPLMCoreDictionaryVolatile volatile_ : volatiles) {
						register(volatile_, modeler);
					}

					// path types
					List<IVPLMCoreDictionaryPathType> pathTypes = relType.getPathTypes(NCTX, false);
					for (IVPLMCoreDictionaryPathType pathType : pathTypes) {
						register(pathType, modeler);
						List<IVPLMCoreDictionaryAttribute> pathAttrs = pathType.getAttributes(NCTX, false);
						for (IVPLMCoreDictionaryAttribute attribute : pathAttrs) {
							register(attribute, modeler);
						}
					}

					// defined relations
					List<IVPLMCoreDictionaryDefinedRelation> definedRel = relType.getDefinedRelations(NCTX, false);
					for (IVPLMCoreDictionaryDefinedRelation rel : definedRel) {
						register(rel, modeler);
					}

					// identified Set
					IVPLMCoreDictionaryIdentifierSet identifierSet = relType.getIdentifierSet(NCTX, false);
					if (identifierSet != null) {
						register(identifierSet, modeler);
					}

					// uniques and perfos indexes
					List<IVPLMCoreDictionaryUnique> uniques = relType.getUniques(NCTX);
					for (IVPLMCoreDictionaryUnique obj : uniques) {
						register(obj, modeler);
					}

					List<IVPLMCoreDictionaryUnique> perfosIndexes = relType.getPerfosIndexes(NCTX);
					for (IVPLMCoreDictionaryUnique obj : perfosIndexes) {
						register(obj, modeler);
					}
				}

				// register all EXTENSION and their child objects
				List<IVPLMCoreDictionaryExtensionType> extensionTypes = modeler.getExtensionTypes(NCTX);
				for (IVPLMCoreDictionaryExtensionType extType : extensionTypes) {
					register(extType, modeler);

					// attributes
					List<IVPLMCoreDictionaryAttribute> attributes = extType.getAttributes(NCTX, false);
					for (IVPLMCoreDictionaryAttribute a : attributes) {
						register(a, modeler);
					}

					// volatiles
					List<IVPLMCoreDictionaryVolatile> volatiles = extType.getVolatiles(NCTX, false);
					for (IVPLMCoreDictionaryVolatile volatile_ : volatiles) {
						register(volatile_, modeler);
					}
				}

				// register all PATHTYPE and their child objects
				List<IVPLMCoreDictionaryPathType> pathTypes = modeler.getPathTypes(NCTX);
				for (IVPLMCoreDictionaryPathType pathType : pathTypes) {
					register(pathType, modeler);

					// attributes
					List<IVPLMCoreDictionaryAttribute> attributes = pathType.getAttributes(NCTX, false);
					for (IVPLMCoreDictionaryAttribute a : attributes) {
						register(a, modeler);
					}
				}

				// user keys
				List<IVPLMCoreDictionaryUK> ukList = modeler.getUKs(NCTX);
				for (IVPLMCoreDictionaryUK obj : ukList) {
					register(obj, modeler);
				}

				// dimensions: every modeler answers all of them, each is registered once, with the
				// modeler declaring it
				List<IVPLMCoreDictionaryDimension> dimensions = modeler.getAllDimensions(NCTX);
				for (IVPLMCoreDictionaryDimension obj : dimensions) {
					// Each modeler returns every dimension, so the map check registers each
					// dimension once, under its declaring modeler rather than the modeler being
					// scanned.
					if (!modelers.containsKey(obj.getUuid(NCTX)))
						register(obj, obj.getModeler(NCTX));
				}

				// flat tables
				List<IVPLMCoreDictionaryFlatTable> flatTables = modeler.getFlatTables(NCTX);
				for (IVPLMCoreDictionaryFlatTable obj : flatTables) {
					register(obj, modeler);
				}
			}

			// finally order the object list so, that it is deterministic and (therefore) machine independent
			// => to make it sortable, we create our own key for the list sort
			
			Collections.sort(dicObjectList, gen.dicObjectComparator);
			
			// check uniqueness
			if (dicObjectList.size() >= 2) {
				// After sorting, equal ids sit next to each other, so comparing each object with
				// the one before it finds every duplicate. An object with a null or empty uuid
				// aborts instead. A list with fewer than two entries skips both checks.
				IVPLMCoreDictionaryBaseObject p = null;
				for (IVPLMCoreDictionaryBaseObject o : dicObjectList) {
					if (o.getUuid(NCTX) != null && !o.getUuid(NCTX).equals("")) {
						if (p != null && gen.dicObjectComparator.compare(p,  o) == 0) {
							throw new MQLGeneratorException("Error: registered 2 objects for id \"" + gen.dicObjectComparator.getId(o) + "\"");
						}
						p = o;
					} else {
						throw new MQLGeneratorException("No UUID for " + o.getClass().getName() + " \"" + o.getName(NCTX) + "\"");
					}
				}
			}
		}		
	}
	
	
	/**
	 * Collects the result of getImpactedTypesAndRels and is shared across its recursive calls;
	 * each list holds distinct M1 ids.
	 */
	static class ImpactedTypesAndRels {
		List<M1Id> typeList = new ArrayList<M1Id>();
		List<M1Id> relList = new ArrayList<M1Id>();
		List<M1Id> pathList = new ArrayList<M1Id>();
		boolean anyType = false, anyRel = false, anyPath = false;  // if any is set to true (e.g. by a post-processor), the list is ignored (may only be empty)
	}

	/**
	 * Hook run at the end of each getImpactedTypesAndRels call, including each recursive call for
	 * an extension scope; it may change the lists or set the any flags.
	 */
	abstract static class PostProcess {
		abstract void postProcess(DicEnvironment dicEnvironment, final List<Mapping_VPLM_ENTITY> objList, final ImpactedTypesAndRels result);
	}
	
	/**
	 * The any flags only ever switch result flags on, never off, so a flag set by an earlier call
	 * or by a post-processor stays set.
	 */
	void getImpactedTypesAndRels(final List<Mapping_VPLM_ENTITY> objList, boolean anyType, boolean anyRel, boolean anyPath, final ImpactedTypesAndRels result, final Predicate<Mapping> loopDetector,  PostProcess postProcess) {
		
		if (anyType) result.anyType = true;
		if (anyRel) result.anyRel = true;
		if (anyPath) result.anyPath = true;
		
		// The scan is skipped only when all three any flags are already set; otherwise every
		// entity is visited, even for a kind whose flag is set, since those lists are cleared at
		// the end.
		if (!result.anyType || !result.anyRel || !result.anyPath) {

			// go from the dic objects list to type list to rel list
			// skip already existing ones
			
			for (Mapping_VPLM_ENTITY obj : objList) {
				// Null entries are skipped; the extension case below relies on this when it passes
				// an unmapped scope.
				if (obj != null) {
					switch(obj.getPattern(NCTX)) {
						case Mapping.VPLM_CLASS: // business type
							BusinessType t = ((IMappingHoldingM1BusinessType) obj).getM1Type(NCTX);
							M1Id id = gen.getM1Id(t);
							// Contains runs first, so the loop detector is consulted only for ids
							// not yet listed; a detector that returns true keeps the id out.
							if (!result.typeList.contains(id) && (loopDetector == null || !loopDetector.test(obj)))
								result.typeList.add(id);
							break;
		
						case Mapping.VPLM_REL: // relationship type
						// Plain and reversed relationship mappings both add to relList, through
						// the same M1 relationship lookup.
						case Mapping.VPLM_RELATIONCLASS: // reversed relationship type
							RelationshipType r = ((IMappingHoldingM1RelationshipType) obj).getM1Relationship(NCTX);
							id = gen.getM1Id(r);
							if (!result.relList.contains(id) && (loopDetector == null || !loopDetector.test(obj)))
								result.relList.add(id);
							break;
		
						case Mapping.VPLM_EXTENSION: // extension
							// extension mapping, well, mapped on a type or a rel. Proceed with the extension's scopes as they will go into hasType or hasRel
							final Mapping_VPLM_EXTENSION extMapping = (Mapping_VPLM_EXTENSION) obj;
							// the extension is mapped...
							// get the scopes and find their mapping
							List<IVPLMCoreDictionaryBaseClass> scopes = extMapping.getVplmExtension(NCTX).getScopes(NCTX, false);
							if (scopes != null) {
								for (IVPLMCoreDictionaryBaseClass scope : scopes) {
									List<Mapping_VPLM_ENTITY> scopeMapping = new ArrayList<Mapping_VPLM_ENTITY>(1);
									// The scope is looked up through the extension mapping's own
									// mapping manager, not this environment's.
									Mapping_VPLM_ENTITY scopeMapp = (Mapping_VPLM_ENTITY) extMapping.getMappingManager().getEntityMapping(NCTX, scope);
									if (scopeMapp == null) {
										// if not, ignore it: only mapped scopes are used
										System.out.println("WARNING: Because not mapped, ignoring Scope \"" + scope.getName(NCTX) + "\" of Extension \"" + obj.getVplmObject(NCTX).getName(NCTX) + "\"");
									}
									scopeMapping.add(scopeMapp);
									// Recurses with all flags false on a one-entry list. A scope
									// mapped to a type lands in typeList, a relation scope in
									// relList, and a null entry is skipped.
									getImpactedTypesAndRels(scopeMapping, false, false, false, result, loopDetector, postProcess);
								}
							}
							break;

						// External class mappings add no id to any list.
						case Mapping.VPLM_CLASS_EXTERNAL:
							// no typedef
							break;
							
						case Mapping.VPLM_PATHTYPE: // path type
							PathType p = ((IMappingHoldingM1PathType) obj).getM1PathType(NCTX);
							id = gen.getM1Id(p);
							if (!result.pathList.contains(id) && (loopDetector == null || !loopDetector.test(obj)))
								result.pathList.add(id);
							break;
								
						// Any other pattern aborts generation instead of being silently ignored.
						default:
							throw new MQLGeneratorException("Target type of kind " + obj.getPatternName(NCTX) + " not supported");
					}
				}
			}
		}

		// Runs even when the scan was skipped. The clears come after it, so a set flag always
		// wins: with anyRel true, relList ends up empty whatever was collected.
		if (postProcess!= null) postProcess.postProcess(this, objList, result);
		if (result.anyType) result.typeList.clear();
		if (result.anyRel) result.relList.clear();
		if (result.anyPath) result.pathList.clear();
	}

	Mapping getMapping(final IVPLMCoreDictionaryBaseObject obj) {
		return getMapping(obj, null);
	}
	
	/**
	 * Attributes, volatiles, defined relations and path types without their own entity mapping are
	 * resolved through their owning class's mapping. A non-null baseClass overrides the owner; for
	 * example, an attribute can be looked up on a subtype's mapping instead of the declaring
	 * class's.
	 */
	Mapping getMapping(final IVPLMCoreDictionaryBaseObject obj, IVPLMCoreDictionaryBaseClass baseClass) {
		Mapping result = null;
		if (obj != null) {
			if (obj instanceof IVPLMCoreDictionaryAttribute) {
				final IVPLMCoreDictionaryAttribute att = (IVPLMCoreDictionaryAttribute) obj;
				if (baseClass == null) {
					baseClass = att.getBaseClass(NCTX);
				}
				final Mapping_VPLM_ENTITY base = (Mapping_VPLM_ENTITY) getMapping(baseClass);
				if (base != null) { 
					result = base.getAttributeMapping(NCTX, att);
				}
			} else if (obj instanceof IVPLMCoreDictionaryVolatile) {
				final IVPLMCoreDictionaryVolatile vol = (IVPLMCoreDictionaryVolatile) obj;
				if (baseClass == null) {
					baseClass = vol.getBaseClass(NCTX);
				}
				final Mapping_VPLM_ENTITY base = (Mapping_VPLM_ENTITY) getMapping(baseClass);
				if (base != null) { 
					result = base.getVolatileMapping(NCTX, vol);
				}
			} else if (obj instanceof IVPLMCoreDictionaryDefinedRelation) {
				final IVPLMCoreDictionaryDefinedRelation dr = (IVPLMCoreDictionaryDefinedRelation) obj;
				if (baseClass == null) {
					baseClass = dr.getType(NCTX);
				}
				// The relationship found is then kept only if its parent is this very base mapping
				// object, compared by identity; otherwise null is returned.
				final Mapping_VPLM_ENTITY base = (Mapping_VPLM_ENTITY) getMapping(baseClass);
				if (base != null) {
					result = base.getRelationshipMapping(NCTX, dr);
				}

				// relationship... check that it is actually on the mapping related to base
				if (result != null && result.getParent(NCTX) != base)
					result = null;
			} else if (obj instanceof IVPLMCoreDictionaryBaseClass) {
				final IVPLMCoreDictionaryBaseClass bc = (IVPLMCoreDictionaryBaseClass) obj;
				// Path types are base classes, so they try the entity mapping first and fall back
				// to their owner's path type mapping only when that lookup returns null.
				result = mappingManager.getEntityMapping(NCTX, bc);
				
				if (result == null && obj instanceof IVPLMCoreDictionaryPathType) {
					final IVPLMCoreDictionaryPathType pt = (IVPLMCoreDictionaryPathType) obj;
					if (baseClass == null) {
						baseClass = pt.getOwner(NCTX);
					}

					final Mapping_VPLM_ENTITY base = (Mapping_VPLM_ENTITY) getMapping(baseClass);
					if (base != null) { 
						result = base.getPathTypeMapping(NCTX, pt);
					}
				}
			} else if (obj instanceof IVPLMCoreDictionaryDimension) {
				final IVPLMCoreDictionaryDimension dim = (IVPLMCoreDictionaryDimension) obj;
				result = mappingManager.getDimensionMapping(NCTX, dim);
				
			} else if (obj instanceof IVPLMCoreDictionaryFlatTable) {
				final IVPLMCoreDictionaryFlatTable ft = (IVPLMCoreDictionaryFlatTable) obj;
				result = mappingManager.getFlatTableMapping(NCTX, ft);
				
			} else if (obj instanceof IVPLMCoreDictionaryModeler) {
				final IVPLMCoreDictionaryModeler mod = (IVPLMCoreDictionaryModeler) obj;
				result = mappingManager.getModelerMapping(NCTX, mod);
				
			} else if (obj instanceof IVPLMCoreDictionaryUK) {
				final IVPLMCoreDictionaryUK uk = (IVPLMCoreDictionaryUK) obj;
				result = mappingManager.getUniqueKeyMapping(NCTX, uk);
			}
		}
		// Null for a null object, for unmapped objects and for kinds not handled above.
		return result;
	}

	
}
