/*
 * Loads a VPLM core dictionary, indexes its types and extension types by uuid so inheritance and
 * owning-modeler lookups are cheap, and resolves dictionary objects to their M1 mappings. initDico
 * sets the dictionary and rebuilds the inheritance map. initMapping must come after it, because it
 * does nothing while no dictionary is loaded. determineDicObjectLists walks every modeler except
 * the one named ERCoreModeler, registering each object into the flat list and the uuid-to-modeler
 * map, then sorts the list and rejects missing uuids or duplicate ids. getMapping reads through
 * mappingManager, so it needs initMapping to have run.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDefinedRelation;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDimension;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryExtensionType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryIdentifierSet;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUK;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUnique;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryVolatile;
import com.lanvebex.vplmcoredictionaryinterfaces.VPLMCoreDictionaryFactory;
import com.calnera.vplm.m1mapping.IMappingHoldingM1BusinessType;
import com.calnera.vplm.m1mapping.IMappingHoldingM1RelationshipType;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingFileFinder;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_EXTENSION;
import com.calnera.vplm.m1mapping.PubSub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.db.RelationshipType;

/** environment of the dictionary */
class DicEnvironment {
  /**
   * Passed as the context argument to every dictionary and mapping call in this class, so all of
   * them run with a null Context.
   */
  static final Context NCTX = null;

  /** gen */
  final MQLGenerator gen;

  /** name */
  final String name;

  /** dictionary */
  IVPLMCoreDictionary dictionary = null;

  /** mapping */
  MappingManager mappingManager = null;

  /** inheritance: uuid of an object => the object and all its descendants */
  private HashMap<String, List<IVPLMCoreDictionaryBaseObject>> inheritance =
    new HashMap<String, List<IVPLMCoreDictionaryBaseObject>>();

  /** modelers */
  private HashMap<String, IVPLMCoreDictionaryModeler> modelers =
    new HashMap<String, IVPLMCoreDictionaryModeler>();

  /** dicObjectList */
  private List<IVPLMCoreDictionaryBaseObject> dicObjectList =
    new ArrayList<IVPLMCoreDictionaryBaseObject>();

  /**
   * constructor (package scope)
   * @param gen  the main generator
   * @param name the name of the environment
   */
  DicEnvironment(MQLGenerator gen, String name) {
    this.gen = gen;
    this.name = name;
  }

  /**
   * get a String representation
   * @return a String representation
   */
  public String toString() {
    return "DicEnvironment(" + name + ")";
  }

  /**
   * Builds the dictionary from the factory's default instance and immediately rebuilds the
   * inheritance map, so getChildren matches the loaded dictionary; getModeler stays empty until
   * determineDicObjectLists runs.
   */
  void initDico() {
    dictionary = VPLMCoreDictionaryFactory.createInstance().getDictionary();
    buildInheritance();
  }

  /**
   * Same as the no-argument form, except params are handed to the factory's createInstance.
   */
  void initDico(String[] params) {
    dictionary =
      VPLMCoreDictionaryFactory.createInstance(params).getDictionary();
    buildInheritance();
  }

  void initMapping(
      MappingFileFinder finder,
      String[]          params,
      PubSub            publicationSubscription_entry
    ) {
    // With no dictionary loaded, mappingManager stays null, so initDico must be called first;
    // getMapping dereferences mappingManager for any non-null object.
    if (dictionary != null) {
      mappingManager = MappingManager.getVolatileMappingManager(
          dictionary,
          false,
					false,
          finder,
          params,
          publicationSubscription_entry,
          null
      );
    }
  }

  /**
   * get the dicObjectList
   * @return the dicObjectList
   */
	List<IVPLMCoreDictionaryBaseObject> getDicObjectList() {
    return dicObjectList;
  }
  
  /**
   * get the children.
   * @param object  the root
   * @return the children
   */
  List<IVPLMCoreDictionaryBaseObject> getChildren(IVPLMCoreDictionaryBaseObject object) {
    // Returns null for a uuid buildInheritance never saw; otherwise the list starts with the
    // object itself, followed by every type that inherits from it directly or through intermediate
    // super types.
    String key = object.getUuid(NCTX);
    return inheritance.get(key);
  }

  /**
   * get the modeler for an object.
   * @param object  the root
   * @return the modeler
   */
  IVPLMCoreDictionaryModeler getModeler(IVPLMCoreDictionaryBaseObject object) {
    // Filled only by register, so objects of the skipped ERCoreModeler, or any lookup before
    // determineDicObjectLists, give null.
    String key = object.getUuid(NCTX);
    return modelers.get(key);
  }
  /**
   * get the inheritance entry of an object, creating it if missing
   * @param object  the object
   * @return the entry (the object first, then its descendants)
   */
  private List<IVPLMCoreDictionaryBaseObject>
  getOrCreateInheritanceEntry(IVPLMCoreDictionaryBaseObject object) {
    String key = object.getUuid(NCTX);
    List<IVPLMCoreDictionaryBaseObject> entry = inheritance.get(key);
    // Creating the entry with the object as its first element means later add calls only append
    // descendants after it, which keeps the object-first order getChildren relies on.
    if (entry == null) {
      entry = new ArrayList<IVPLMCoreDictionaryBaseObject>();
      entry.add(object);
      inheritance.put(key, entry);
    }
    return entry;
  }

  /**
   * build the inheritance infos
   */
  private void buildInheritance() {
    // Clearing first keeps a second initDico call from mixing entries of the previous dictionary
    // into the new one.
    inheritance.clear();

    // Unlike determineDicObjectLists, no modeler is skipped here, so ERCoreModeler types also get
    // inheritance entries.
    List<IVPLMCoreDictionaryModeler> modelers = dictionary.getModelers(NCTX);
    for (IVPLMCoreDictionaryModeler modeler : modelers) {
      List<IVPLMCoreDictionaryType>          types  = modeler.getTypes(NCTX);
      List<IVPLMCoreDictionaryExtensionType> etypes = modeler.getExtensionTypes(NCTX);

      // Each type is appended to the entry of every ancestor up its super-type chain. Example:
      // with C extending B extending A, processing C creates C's own entry and appends C to B's
      // entry and then to A's, so getChildren(A) yields A first, followed by descendants such as B
      // and C.
      for (IVPLMCoreDictionaryType type: types) {
        IVPLMCoreDictionaryType superType = type.getSuperType(NCTX);
        // Called before the walk so even a type with no super type and no subtypes still gets its
        // one-element entry.
        getOrCreateInheritanceEntry(type);
        while (superType != null) {
          getOrCreateInheritanceEntry(superType).add(type);
          superType = superType.getSuperType(NCTX);
        }
      }

      // Extension types follow the same rule in the same uuid-keyed map, walking their own
      // extension super-type chain.
      for (IVPLMCoreDictionaryExtensionType extensionType: etypes) {
        IVPLMCoreDictionaryExtensionType superType = extensionType.getSuperType(NCTX);
        getOrCreateInheritanceEntry(extensionType);
        while (superType != null) {
          getOrCreateInheritanceEntry(superType).add(extensionType);
          superType = superType.getSuperType(NCTX);
        }
      }
    }
  }

  /**
   * register an object
   * @param object  the object to register
   * @param modeler the modeler owning the object
   */
  private void register(
                        IVPLMCoreDictionaryBaseObject object,
                        IVPLMCoreDictionaryModeler    modeler
                        ) {
    // Duplicate registrations are not rejected here; determineDicObjectLists finds them after
    // sorting. The map keeps the last modeler put for a uuid.
    dicObjectList.add(object);
    modelers.put(object.getUuid(NCTX), modeler);
  }

  /**
   * collect and sort all dictionary objects, checking that each has a unique id
   */
  void determineDicObjectLists() {
    // Only the list is cleared; the uuid-to-modeler map is overwritten entry by entry, not
    // emptied, on a repeat call.
    dicObjectList.clear();

    // With no dictionary loaded, the list stays empty and neither the sort nor the id checks run.
    if (dictionary != null) {
      List<IVPLMCoreDictionaryModeler> modelers = dictionary.getModelers(NCTX);
      for (IVPLMCoreDictionaryModeler modeler: modelers) {
	/* the ER core modeler is skipped */
	if ("ERCoreModeler".equals(modeler.getName(NCTX))){
	  continue;
	}
        // The modeler is registered as its own owner, so getModeler on a modeler returns that
        // modeler.
        register(modeler, modeler);

        // Each type is registered first, then its attributes, volatiles, defined relations,
        // identifier set, uniques and perfos indexes, all under the current modeler.
        List<IVPLMCoreDictionaryType> types = modeler.getTypes(NCTX);
        for (IVPLMCoreDictionaryType type: types) {
          register(type, modeler);

          List<IVPLMCoreDictionaryAttribute> attributes =
            type.getAttributes(NCTX, false);
          for (IVPLMCoreDictionaryAttribute attribute: attributes) {
            register(attribute, modeler);
          }

          List<IVPLMCoreDictionaryVolatile> volatiles =
            type.getVolatiles(NCTX, false);
          for (IVPLMCoreDictionaryVolatile volatile_: volatiles) {
            register(volatile_, modeler);
          }

          List<IVPLMCoreDictionaryDefinedRelation> relations =
            type.getDefinedRelations(NCTX, false);
          for (IVPLMCoreDictionaryDefinedRelation relation: relations) {
            register(relation, modeler);
          }

          IVPLMCoreDictionaryIdentifierSet identifierSet =
            type.getIdentifierSet(NCTX, false);
          // A type without an identifier set is skipped here rather than registering null.
          if (identifierSet != null) {
            register(identifierSet, modeler);
          }

          List<IVPLMCoreDictionaryUnique> uniques = type.getUniques(NCTX);
          for (IVPLMCoreDictionaryUnique unique: uniques) {
            register(unique, modeler);
          }

          List<IVPLMCoreDictionaryUnique> perfosIndexes = type.getPerfosIndexes(NCTX);
          for (IVPLMCoreDictionaryUnique perfosIndex: perfosIndexes) {
            register(perfosIndex, modeler);
          }
        }

        // Extension types register only themselves, their attributes and their volatiles, with no
        // relations, identifier set or indexes.
        List<IVPLMCoreDictionaryExtensionType> extensionTypes =
                                                   modeler.getExtensionTypes(NCTX);
        for (IVPLMCoreDictionaryExtensionType extensionType: extensionTypes) {
          register(extensionType, modeler);

          List<IVPLMCoreDictionaryAttribute> attributes =
            extensionType.getAttributes(NCTX, false);
          for (IVPLMCoreDictionaryAttribute attribute: attributes) {
            register(attribute, modeler);
          }

          List<IVPLMCoreDictionaryVolatile> volatiles =
            extensionType.getVolatiles(NCTX, false);
          for (IVPLMCoreDictionaryVolatile volatile_: volatiles) {
            register(volatile_, modeler);
          }
        }

        // UKs and dimensions are fetched from the modeler itself, not from any type.
        List<IVPLMCoreDictionaryUK> uks = modeler.getUKs(NCTX);
        for (IVPLMCoreDictionaryUK uk: uks) {
          register(uk, modeler);
        }

        List<IVPLMCoreDictionaryDimension> dimensions =
                                               modeler.getAllDimensions(NCTX);
        for (IVPLMCoreDictionaryDimension dimension: dimensions) {
          register(dimension, modeler);
        }
      }

      // Sorting by the comparator's id puts equal ids next to each other, which lets the loop
      // below detect duplicates by comparing neighbours only.
      Collections.sort(dicObjectList, gen.dicObjectComparator);

      // A list of zero or one object skips both checks, the uuid check included.
      if (dicObjectList.size() >= 2) {
        Object first = null;
        for (IVPLMCoreDictionaryBaseObject second: dicObjectList) {
          // Every object needs a non-empty uuid; the first one found without it aborts the whole
          // collection with an exception naming its class and name.
          if (    (second.getUuid(NCTX) == null)
               || (second.getUuid(NCTX).equals(""))
             ) {
            throw new MQLGeneratorException(
              "No UUID for " + second.getClass().getName() +
              " \"" + second.getName(NCTX) + "\""
            );
          }
          // Example: two registered objects whose ids are both "X" sort side by side, so when the
          // second is reached, first holds the other one, compare returns 0 and the exception
          // reports id X.
          if (    (first != null)
               && (gen.dicObjectComparator.compare(
                     (IVPLMCoreDictionaryBaseObject)first,
                     second
                  ) == 0
                 )
             ) {
            throw new MQLGeneratorException(
              "Error: registered 2 objects for id \"" +
              gen.dicObjectComparator.getId(second) + "\""
            );
          }
          // first always holds the previous element, so each comparison is between sorted
          // neighbours.
          first = second;
        }
      }
    }
  }

  /** Structure containing 2 Lists (of Types and Relationships) */
  static class ImpactedTypesAndRels {
    /** typeList */
    List<M1Id> typeList = new ArrayList<M1Id>();

    /** relList */
    List<M1Id> relList  = new ArrayList<M1Id>();

		/**
		 * Set once any call passes allTypes; it limits further mapping walks and makes
		 * getImpactedTypesAndRels empty typeList at the end.
		 */
		boolean anyType = false;

		/**
		 * Set once any call passes allRels; it makes getImpactedTypesAndRels empty relList at the
		 * end.
		 */
		boolean anyRel = false;
  }

  /** base class for filter */
  abstract static class Filter {
    /**
     * tells whether a mapping is filtered out
     * @param mapping the mapping
     * @return true to exclude the mapping
     */
    abstract boolean filter(Mapping mapping);
  }

  /** base class for post process */
  abstract static class PostProcess {
    /**
     * post-process the collected infos
     * @param env      the environment
     * @param mapping  the mapping
     * @param infos    the infos
     */
    abstract void postProcess(
      DicEnvironment env,
      Mapping_VPLM_ENTITY mapping,
      ImpactedTypesAndRels infos
    );
  }

  /** 
   * Gets the Mapping of an Object and recursively
   * fill the 2 Lists if nessaccary
   *
   * @param typeMapping   the Mapping to setup
   * @param allTypes      true if we take all Types
   * @param allRels       true if we take all Relations
   * @param infos         the resulting Lists (2 Lists containing).
   * @param filter        the filter excluding mappings (may be null)
   * @param postProcessor after all postProcessing
   */
  void getImpactedTypesAndRels(
    Mapping_VPLM_ENTITY   typeMapping,
    boolean               allTypes,
    boolean               allRels,
    ImpactedTypesAndRels  infos,
    Filter                filter,
    PostProcess           postProcessor
  ) {
    // The flags only ever go from false to true in infos, so once set by any call they stay set
    // for every later call sharing infos.
    if (allTypes) {
      infos.anyType = true;
    }
    if (allRels) {
      infos.anyRel = true;
    }
    // Mappings are walked only for a non-null mapping while at least one of the two kinds is still
    // collected id by id; the post-processor below runs either way.
    if (    (!infos.anyType || !infos.anyRel)
         && (typeMapping != null)
       ) {
      Mapping[] mappings = typeMapping.getReadMappings();

      for (int i=0 ; i<mappings.length ; i++) {
        switch (mappings[i].getPattern(NCTX)) {
          case 0: // business type
          {
            BusinessType type =
            ((IMappingHoldingM1BusinessType)mappings[i]).getM1Type(NCTX);
            M1Id id = gen.getM1Id(type);
            // The contains check adds each M1 id at most once even when several mappings or
            // recursive scopes name the same type, and a non-null filter returning true drops the
            // mapping.
            if (!infos.typeList.contains(id) && ((filter == null) || !filter.filter(mappings[i]))) {
              infos.typeList.add(id);
            }
            break;
          }

          case 1: // extension: walk the scopes
            Mapping_VPLM_EXTENSION mapping = (Mapping_VPLM_EXTENSION)mappings[i];
            // Recursion passes false for both flags and shares infos, filter and post-processor,
            // so each scope adds what its own entity maps to and the post-processor runs once more
            // per scope.
            List<IVPLMCoreDictionaryType> scopes =
              mapping.getVplmExtension(NCTX).getScopes(NCTX, false);
            if (scopes != null) {
              for (IVPLMCoreDictionaryType scope: scopes) {
                // The scope mapping comes from the manager owning typeMapping, not from this
                // environment's mappingManager.
                Mapping_VPLM_ENTITY scopeMapping = (Mapping_VPLM_ENTITY)typeMapping.getMappingManager().getEntityMapping(NCTX, scope);
                getImpactedTypesAndRels(scopeMapping, false, false, infos, filter, postProcessor);
              }
            }
            break;

          case 2: // relationship type
          {
            RelationshipType relType =
              ((IMappingHoldingM1RelationshipType)mappings[i]).getM1Relationship(NCTX);
            M1Id id = gen.getM1Id(relType);
            if (!infos.relList.contains(id) && ((filter == null) || !filter.filter(mappings[i]))) {
              infos.relList.add(id);
            }
            break;
          }

          // Pattern 4 contributes nothing and is accepted; any pattern other than 0, 1, 2 or 4
          // aborts with an exception.
          case 4:
            break;

          default:
            throw new MQLGeneratorException(
              "Target type of kind " +
              mappings[i].getPatternName(NCTX) +
              " not supported"
            );
        }
      }
    }
    // Receives typeMapping even when it is null, and runs before the lists are cleared, so it
    // still sees the collected ids.
    if (postProcessor != null) {
      postProcessor.postProcess(this, typeMapping, infos);
    }
    // Clearing comes last; with a flag already set, every recursive call also clears that list on
    // return.
    if (infos.anyType) {
      infos.typeList.clear();
    }
    if (infos.anyRel) {
      infos.relList.clear();
    }
  }

  /**
   * get the mapping associated to an object
   * @param object  the object to qualify
   * @return the mapping
   */
  Mapping getMapping(IVPLMCoreDictionaryBaseObject object) {
    // Passing null lets the owning entity be derived from the object itself.
    return getMapping(object, null);
  }

  /**
   * get the mapping associated to an object
   * @param object  the object to qualify
   * @param entity  the owning entity (derived from the object when null)
   * @return the mapping
   */
  Mapping getMapping(
                     IVPLMCoreDictionaryBaseObject object,
                     IVPLMCoreDictionaryBaseObject entity
                     ) {
    Mapping mapping = null;

    if (object != null) {
      // Attributes and volatiles are resolved inside the mapping of their owning entity: the given
      // one, else the type, else the extension type.
      if (object instanceof IVPLMCoreDictionaryAttribute) {
        IVPLMCoreDictionaryAttribute attr = (IVPLMCoreDictionaryAttribute)object;
        if (entity == null) {
          entity = attr.getType(NCTX);
          if (entity == null) {
            entity = attr.getExtensionType(NCTX);
          }
        }
        Mapping_VPLM_ENTITY entityMapping =
          (Mapping_VPLM_ENTITY)mappingManager.getEntityMapping(NCTX, entity);
        // A missing entity mapping leaves the result null.
        if (entityMapping != null) {
          mapping = entityMapping.getAttributeMapping(NCTX, attr);
        }
      }
      else if (object instanceof IVPLMCoreDictionaryVolatile) {
        IVPLMCoreDictionaryVolatile volatile_ = (IVPLMCoreDictionaryVolatile)object;
        if (entity == null) {
          entity = volatile_.getType(NCTX);
          if (entity == null) {
            entity = volatile_.getExtensionType(NCTX);
          }
        }
        Mapping_VPLM_ENTITY entityMapping =
          (Mapping_VPLM_ENTITY)mappingManager.getEntityMapping(NCTX, entity);
        if (entityMapping != null) {
          mapping = entityMapping.getVolatileMapping(NCTX, volatile_);
        }
      }
      else if (object instanceof IVPLMCoreDictionaryDefinedRelation) {
        IVPLMCoreDictionaryDefinedRelation relation =
                ( IVPLMCoreDictionaryDefinedRelation)object;
        // Defined relations fall back only to their type, never to an extension type.
        if (entity == null) {
          entity = relation.getType(NCTX);
        }
        Mapping_VPLM_ENTITY entityMapping =
          (Mapping_VPLM_ENTITY)mappingManager.getEntityMapping(NCTX, entity);
        if (entityMapping != null) {
          mapping = entityMapping.getRelationshipMapping(NCTX, relation);
        }
        // A relationship mapping whose parent is not this exact entity mapping object is
        // discarded, so only a relation mapped directly under the owning entity is returned.
        if (    (mapping != null)
             && (mapping.getParent(NCTX) != entityMapping)
           ) {
          mapping = null ;
        }
      }
      else {
        // Any other object is asked directly for its own entity mapping.
        mapping = mappingManager.getEntityMapping(NCTX, object);
      }
    }
    // Null for a null object or when no mapping is found.
    return mapping;
  }
}
