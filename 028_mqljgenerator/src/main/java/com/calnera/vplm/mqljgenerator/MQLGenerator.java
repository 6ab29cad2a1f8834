/*
 * Builds a set of MQL schema orders and mapping files from the difference between two dictionary
 * environments, held as the OLD and NEW entries of env. The run method fixes the order: load both
 * dictionaries, decide which modelers are processed and which are only loaded as prerequisites,
 * load mappings, pair old and new dictionary objects, turn each pair into a MappingDiff, then
 * build, check and write the orders. The identifier registry m1Ids and the schemaDefinitions map
 * are shared state that the diffs and admin objects fill through getM1Id and push. Policies for
 * deletes, IP protection and metadata outside the processed set are read back by the collaborating
 * classes through the accessors here.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingFileFinderDefaultJars;
import com.calnera.vplm.m1mapping.MappingFileFinderFilterIn;
import com.calnera.vplm.m1mapping.MappingFileFinderFilterOut;
import com.calnera.vplm.m1mapping.MappingFileFinderHardcoded;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS_EXTERNAL;
import com.calnera.vplm.m1mapping.Mapping_VPLM_DIMENSION;
import com.calnera.vplm.m1mapping.Mapping_VPLM_EXTENSION;
import com.calnera.vplm.m1mapping.Mapping_VPLM_PACKAGE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL;
import com.calnera.vplm.m1mapping.Mapping_VPLM_RELATIONSHIP;
import com.calnera.vplm.m1mapping.Mapping_VPLM_RELATIONSHIP_END;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_BASIC;
import com.calnera.vplm.m1mapping.Mapping_VPLM_UNIQUEKEY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_VOLATILE;
import com.calnera.vplm.m1mapping.PackageType;
import com.calnera.vplm.m1mapping.PubSub;
import com.calnera.vplm.m1mapping.UniqueKeyType;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.AttributeType;
import matrix.db.BusinessInterface;
import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.db.Dimension;
import matrix.db.ErrorObject;
import matrix.db.RelationshipType;

/**
 * Single-use driver: the identifier and definition maps are replaced by initDico and
 * buildM1AdminObjects, so one instance is meant for one run call.
 */
class MQLGenerator {
  /**
   * Null context passed to every dictionary, mapping and MQL object call in this class.
   */
  static final Context NCTX = null;
  /**
   * Tracing is on when the environment variable is defined at all, whatever its value.
   */
  private boolean traceOn = null != com.calnera.jsystem.util.Sys.getEnv("VPLMStructureGeneratorTraces");
  
  /**
   * Indexes into env, into Metadata.dicModeler and into the name pairs given to getM1Id.
   */
  static final int OLD = 0;
  static final int NEW = 1;
  
  static final String MAPPINGSUBPATH = "vplm/matrixone/m1mapping/files/";
  static final String MAPPINGEXTENSION = ".m1mapping";
  static final String METADATASUBPATH1 = "vplm/metadata/";
  static final String METADATASUBPATH2 = "Resources/dictionary/metadata/";
  static final String METADATAEXTENSION = ".metadata";

  /**
   * Stored for the collaborating classes; nothing in this class reads it besides the getter.
   */
  String creatorName = null;
  
  /**
   * Index OLD holds the starting dictionary, index NEW the target; both are built in the
   * constructor, so they are never null once the generator exists.
   */
  DicEnvironment env[] = new DicEnvironment[2];

  DicObjectComparator dicObjectComparator = new DicObjectComparator();

  /**
   * Null until initDico runs, so any getM1Id call needs initDico first; a renamed object is stored
   * under both its old and its new key.
   */
  private HashMap<String,M1Id> m1Ids = null; //map from m1Id key to m1Id
  /**
   * Null until buildM1AdminObjects runs; filled only through push, which refuses a second entry
   * for the same key.
   */
  private HashMap<String,SchemaDefinition> schemaDefinitions = null; //map from m1Id key to schemaDefinition

  /**
   * Rebuilt by determineMetadataLists, after initDico, because its constructor reads the loaded
   * dictionaries.
   */
  MetadataHashMap metadataHashMap = null;

  /**
   * Holds the accepted diffs after hardcoding filtering; computeMqlOrders reads it to find
   * modified objects.
   */
  List<MappingDiff> mappingDiffs = null;
  
  private final String VPLM_APPLICATION_NAME = "VPLM";
  
  private M1Application vplmApplication = null;
  
  /**
   * Never set to null in this class, although several methods still test it for null.
   */
  private Hardcoding hardcoding = new Hardcoding(this);

  
  /**
   * Final and false, so applyDeletes always returns false and computeMqlOrders treats every delete
   * command as a modification.
   */
  private final boolean applyDeletes = false;
  private final boolean applyIPProtection = true;
  /**
   * Only setting that can change after construction besides the policy, creator and version name.
   */
  private boolean applyRelItfToRelDataMigration = true;
  
  /**
   * Built at the start of buildM1AdminObjects and kept out of schemaDefinitions; push adds or
   * swaps symbolic-name properties on its main object.
   */
  private SchemaDefinition m1ProgramForSymbolicNames = null;
  private final String M1PROGRAMFORSYMBOLICNAMES_NAME = "eServiceSchemaVariableMapping.tcl";
  
  /**
   * Value handed in by the caller; this class only returns it through getContext.
   */
  private final int context;
  
  private String versionName = null;
  
  /**
   * Keyed by the attribute identifier key, so two M1Id objects with the same key share one entry.
   */
  private final Map<String,M1Id> attributOriginOwnerMap = new HashMap<String,M1Id>();
  
  /**
   * Policy values: _RAISEERROR throws when a diff touches metadata not marked for processing,
   * _FILTEROUT drops such diffs in buildM1AdminObjects, and _PROCESS only prints a warning in
   * checkIfModificationAllowed.
   */
  static final int _RAISEERROR = 0;    //default behavior
  static final int _FILTEROUT  = 1;
  static final int _PROCESS    = 2;
  private int unexpectedMetadataManagementPolicy = _RAISEERROR;
  
  /**
   * The environments are created here but stay empty until run calls initDico.
   */
  MQLGenerator(final int context){
    this.context = context;
    env[OLD] = new DicEnvironment(this,"OLD");
    env[NEW] = new DicEnvironment(this,"NEW");
  }
  
  int getContext(){
    return this.context;
  }
  
  Hardcoding getHardcoding(){
    return this.hardcoding;
  }
  
  /**
   * @return true if push has to apply "DROP" statements ; else false
   */
  boolean applyDeletes() {
    // Backed by a final false field, so this never returns true.
    return this.applyDeletes;
  }
  
  /**
   * @return true if push has to support export/proctection of data restrained by IP ; else false
   */
  boolean applyIPProtection() {
    return this.applyIPProtection;
  }
  
  /**
   * @return true if push has to support data migration for attributes impacted when converting relation names to interfaces
   */
  boolean applyRelItfToRelDataMigration() {
    return this.applyRelItfToRelDataMigration;
  }
  
  void setApplyRelItfToRelDataMigration(boolean applyRelItfToRelDataMigration) {
    this.applyRelItfToRelDataMigration = applyRelItfToRelDataMigration;
  }
 
  int getUnexpectedMetadataManagementPolicy() {
    return unexpectedMetadataManagementPolicy;
  }

  void setUnexpectedMetadataManagementPolicy(final int unexpectedMetadataManagementPolicy) {
    this.unexpectedMetadataManagementPolicy = unexpectedMetadataManagementPolicy;
  }
  
  void setCreatorName(final String creatorName) {
    this.creatorName = creatorName;
  }
  
  String getCreatorName() {
    return this.creatorName;
  }
  
  void setVersionName(final String versionName) {
    this.versionName = versionName;
  }
  
  String getVersionName() {
    return this.versionName;
  }
  
  /**
   * Writes to standard error only when the trace environment variable was present at construction.
   */
  void traceln(final String x){
    if (traceOn) {
      System.err.println(x);
    }
  }
  
  M1Application getVplmApplication(){
    return this.vplmApplication;
  }
  
  SchemaDefinition getM1ProgramForSymbolicNames(){
    return this.m1ProgramForSymbolicNames;
  }

  /**
   * A later call for the same attribute key replaces the earlier owner.
   */
  void setAttributeOriginOwner(final M1Id attributeM1Id, final M1Id relationshipM1Id){
    this.attributOriginOwnerMap.put(attributeM1Id.getKey(), relationshipM1Id);
  }
  
  M1Id getAttributeOriginOwner(final M1Id attributeM1Id){
    return this.attributOriginOwnerMap.get(attributeM1Id.getKey());
  }
  
  /********************************************************************************
   * contains all informations related to a metadata between the start (old Dico)
   * and finish (new Dico) dictionaries.
   */
  static class Metadata {
    /**
     * Stays OTHER unless determineMetadataLists assigns ADDED, CHANGED or REMOVED.
     */
    private int modificationStatus = MetadataHashMap.OTHER;
    private boolean toProcess = false;
    private boolean mappingToLoad = false;
    /**
     * Index OLD or NEW; a null slot means the modeler is absent from that dictionary.
     */
    private IVPLMCoreDictionaryModeler dicModeler[] = { null, null };

    void setModificationStatus(final int modificationStatus) {
      this.modificationStatus = modificationStatus;
    }
    void setToProcess() {
      this.toProcess = true;
    }
    void setMappingToLoad() {
      // A modeler whose new version is named RELATION never gets the flag; a modeler with no new
      // version does.
      if (dicModeler[NEW] == null || !"RELATION".equals(dicModeler[NEW].getName(NCTX))) {
        this.mappingToLoad = true;
      }
    }
    void setDicModeler(final int environnementIndex, final IVPLMCoreDictionaryModeler dicModeler) {
      this.dicModeler[environnementIndex] = dicModeler;
    }
  
    int getModificationStatus() {
      return this.modificationStatus;
    }
    boolean hasToBeProcessed() {
      return this.toProcess;
    }
    boolean hasMappingToBeLoaded() {
      return this.mappingToLoad;
    }
    IVPLMCoreDictionaryModeler getDicModeler(final int environnementIndex) {
      return this.dicModeler[environnementIndex];
    }
  }
  
  /********************************************************************************
   * contains all metadatas
   */
  final class MetadataHashMap extends HashMap<String, Metadata> {
    private static final long serialVersionUID = 1L;
    
    final static int ADDED=0;
    final static int REMOVED=1;
    final static int CHANGED=2;
    final static int OTHER=3;
    
    /**
     * Merges the modelers of both dictionaries by name, so a modeler present in both gets one
     * Metadata with both slots filled.
     */
    private MetadataHashMap() {
      super();
      int environnementIndex;
      List<IVPLMCoreDictionaryModeler> dicModelers;
      // An environment with a null dictionary is skipped, leaving its slot null in every entry.
      for (environnementIndex=0 ; environnementIndex<2 ; environnementIndex++) {
        if (env[environnementIndex].dictionary!=null) {
          dicModelers = env[environnementIndex].dictionary.getModelers(NCTX);
          for (IVPLMCoreDictionaryModeler dicModeler : dicModelers) {
            Metadata metadata = this.get(dicModeler.getName(NCTX));
            if (metadata == null) {
              this.put(dicModeler.getName(NCTX), metadata = new Metadata());
            }
            metadata.setDicModeler(environnementIndex, dicModeler);
          }
        }
      }
    }
  }
  
  /**
   * Single-name forms register no symbolic name, so the later consistency check is skipped.
   */
  M1Id getM1Id(final int type, final String name) {
    return getM1Id(type, name, null);
  }
  M1Id getM1Id(final int type, final String names[]) {
    return getM1Id(type, names, null);
  }
  /**
   * Returns the registered identifier for the key or creates one; a later call with a different
   * non-null symbolic name throws.
   */
  M1Id getM1Id(final int type, final String name, final String symbolicName) {
    final String key = M1Id.getKey(type, name);
    M1Id m1Id = this.m1Ids.get(key);
    if (m1Id == null) {
      this.m1Ids.put(key, m1Id = new M1Id(type, name, symbolicName));
    }
    // The check runs for existing and new entries alike, but a freshly created one always matches
    // since it was built with this symbolic name.
    if (symbolicName != null && !m1Id.getSymbolicName().equals(symbolicName)) {
      throw new MQLGeneratorException("symbolic name inconsistency : expected \""+symbolicName+"\" and found \""+m1Id.getSymbolicName()+"\"");
    }
    return m1Id;
  }
  /**
   * Links an old and a new name to one identifier: with names old A and new B and neither key
   * known, one M1Id is stored under both keys; if only B is known, that M1Id takes A as its OLD
   * name and is also stored under A's key.
   */
  M1Id getM1Id(final int type, final String names[], final String symbolicName) {
    final String oldKey = M1Id.getKey(type, names[OLD]);
    final String newKey = M1Id.getKey(type, names[NEW]);
    M1Id m1Id_1 = this.m1Ids.get(oldKey);
    M1Id m1Id_2 = this.m1Ids.get(newKey);
    if (m1Id_1 == null && m1Id_2 == null) {
      m1Id_1 = new M1Id(type, names, symbolicName);
      this.m1Ids.put(oldKey, m1Id_1);
      this.m1Ids.put(newKey, m1Id_1);
    } else if (m1Id_1 == null && m1Id_2 != null) {
      m1Id_1 = m1Id_2;
      m1Id_1.setName(OLD, names[OLD]);
      this.m1Ids.put(oldKey, m1Id_1);
    } else if (m1Id_1 != null && m1Id_2 == null) {
      m1Id_2 = m1Id_1;
      m1Id_2.setName(NEW, names[NEW]);
      this.m1Ids.put(newKey, m1Id_2);
    } else if (m1Id_1 != m1Id_2) {
      throw new MQLGeneratorException(m1Id_1+" and "+m1Id_2+" already registered separately");
    }
    // The symbolic name is compared against the merged identifier, which may have been created
    // earlier with another symbolic name.
    if (symbolicName != null && !m1Id_1.getSymbolicName().equals(symbolicName)) {
      throw new MQLGeneratorException("symbolic name inconsistency : expected \""+symbolicName+"\" and found \""+m1Id_1.getSymbolicName()+"\"");
    }
    return m1Id_1;
  }

  /**
   * Type code per matrix type follows the ErrorObject dispatch below: 3 business type, 5
   * interface, 1 dimension, 4 relationship, 2 attribute, 0 package, 8 unique key.
   */
  M1Id getM1Id(final BusinessType businessType) {
    return this.getM1Id(3,businessType.getName());
  }
  M1Id getM1Id(final BusinessInterface businessInterface) {
    return this.getM1Id(5,businessInterface.getName());
  }
  M1Id getM1Id(final Dimension dimension) {
    return this.getM1Id(1,dimension.getName());
  }
  M1Id getM1Id(final RelationshipType relationshipType) {
    return this.getM1Id(4,relationshipType.getName());
  }
  M1Id getM1Id(final AttributeType attributeType) {
    return this.getM1Id(2,attributeType.getName());
  }
  M1Id getM1Id(final PackageType packageType) {
    return this.getM1Id(0,packageType.getName());
  }
  M1Id getM1Id(final UniqueKeyType uniqueKeyType){
    return this.getM1Id(8,uniqueKeyType.getName());
  }
  /**
   * Dispatches on the runtime class with the same codes as the typed overloads; any other
   * ErrorObject subtype throws.
   */
  M1Id getM1Id(final ErrorObject errorObject) {
    if       (errorObject instanceof BusinessType) {
      return this.getM1Id(3,errorObject.getName());
    } else if (errorObject instanceof BusinessInterface) {
      return this.getM1Id(5,errorObject.getName());
    } else if (errorObject instanceof Dimension) {
      return this.getM1Id(1,errorObject.getName());
    } else if (errorObject instanceof RelationshipType) {
      return this.getM1Id(4,errorObject.getName());
    } else if (errorObject instanceof AttributeType) {
      return this.getM1Id(2,errorObject.getName());
    } else if(errorObject instanceof PackageType) {
      return this.getM1Id(0,errorObject.getName());
    } else if(errorObject instanceof UniqueKeyType){
      return this.getM1Id(8,errorObject.getName());
    } else {
      throw new MQLGeneratorException("Unhandled Matrix Type : "+errorObject.getClass().getName());
    }
  }
  /**
   * Both objects must have exactly the same runtime class, so a subclass paired with its parent
   * class falls through to the exception.
   */
  M1Id getM1Id(final ErrorObject errorObject_1, final ErrorObject errorObject_2) {
    if (errorObject_1.getClass().equals(errorObject_2.getClass())) {
      if       (errorObject_1 instanceof BusinessType) {
        return this.getM1Id(3,new String[] { errorObject_1.getName(), errorObject_2.getName() });
      } else if (errorObject_1 instanceof BusinessInterface) {
        return this.getM1Id(5,new String[] { errorObject_1.getName(), errorObject_2.getName() });
      } else if (errorObject_1 instanceof Dimension) {
        return this.getM1Id(1,new String[] { errorObject_1.getName(), errorObject_2.getName() });
      } else if (errorObject_1 instanceof RelationshipType) {
        return this.getM1Id(4,new String[] { errorObject_1.getName(), errorObject_2.getName() });
      } else if (errorObject_1 instanceof AttributeType) {
        return this.getM1Id(2,new String[] { errorObject_1.getName(), errorObject_2.getName() });
      } else if(errorObject_1 instanceof PackageType) {
        return this.getM1Id(0,new String[] { errorObject_1.getName(), errorObject_2.getName() });
      } else if(errorObject_1 instanceof UniqueKeyType){
        return this.getM1Id(8,new String[] { errorObject_1.getName(), errorObject_2.getName() });
      }
    }
    throw new MQLGeneratorException("Unhandled Matrix Type : "+errorObject_1.getClass().getName()+" and "+errorObject_2.getClass().getName());
  }
  
  /**
   * A renamed identifier appears twice in the values, once per key.
   */
  Collection<M1Id> getAllM1Ids() {
   return m1Ids.values();
  }

  SchemaDefinition push(final M1AdminObject m1AdminObject){
    // Only commands 0, 1 and 2 are accepted; 2 is treated as the delete command here and in
    // isDeleted.
    if (!(m1AdminObject.getCommand() == 0
        || m1AdminObject.getCommand() == 1
        || m1AdminObject.getCommand() == 2)) {
      throw new MQLGeneratorException("Object has an unexpected command : "+m1AdminObject.getCommandName());
    }
    // The definition is registered before the symbolic-name update, and m1ProgramForSymbolicNames
    // must already exist, which buildM1AdminObjects ensures by creating it before the first push.
    final SchemaDefinition schemaDefinition = new SchemaDefinition(this, m1AdminObject);
    // The map already holds the new definition when the duplicate exception is thrown.
    if (this.schemaDefinitions.put(m1AdminObject.getKey(), schemaDefinition)!=null) {
      throw new MQLGeneratorException("Duplicated schemaDefinitions entry for "+m1AdminObject.getM1Id());
    }
    switch (m1AdminObject.getCommand()) {
      case 0:
      {
        // Command 0 adds a symbolic-name property for the object on the symbolic-names program.
        final M1Id m1Id = m1AdminObject.getM1Id();
        this.m1ProgramForSymbolicNames.getMainM1Object().addProperty(new M1Property(this, m1Id.getSymbolicName(), null, m1Id));
        }
       break;
      case 1:
      {
        final M1Id m1Id = m1AdminObject.getM1Id();
        // Command 1 swaps the property only when the symbolic name differs between the OLD and NEW
        // sides of the identifier.
        if (!m1Id.getSymbolicName(OLD).equals(m1Id.getSymbolicName(NEW))) {
          this.m1ProgramForSymbolicNames.getMainM1Object().removeProperty(new M1Property(this, m1Id.getSymbolicName(OLD), null, m1Id));
          this.m1ProgramForSymbolicNames.getMainM1Object().addProperty(new M1Property(this, m1Id.getSymbolicName(NEW), null, m1Id));
        }
      }
      break;
      default:
      // nothing to do for the delete command
      break;
    }
    return schemaDefinition;
  }
  
  /**
   * Returns null for a null identifier or one with no pushed definition.
   */
  M1AdminObject getM1AdminObject(final M1Id m1Id) {
    if (m1Id != null) {
      final SchemaDefinition schemaDefinition = this.schemaDefinitions.get(m1Id.getKey());
      if (schemaDefinition != null) {
        return schemaDefinition.getMainM1Object();
      }
    }
    return null;
  }

  /**
   * True only for an object pushed with command 2; an object never pushed counts as not deleted.
   */
  boolean isDeleted(final M1Id m1Id) {
    final M1AdminObject m1AdminObject = this.getM1AdminObject(m1Id);
    if (m1AdminObject != null && m1AdminObject.getCommand() == 2) {
      return true;
    }
    return false;
  }
  
  
  /*************************************************************************/
  
  private void initDico(final boolean noCheckOld, final String metadataFolderPaths[]) {
    // A fresh registry per run, created before the dictionaries load so identifiers from a
    // previous run are dropped.
    this.m1Ids = new HashMap<String,M1Id>();
    // With noCheckOld the old dictionary is not loaded, so MetadataHashMap later sees only new
    // modelers and every named modeler comes out ADDED or stays unpaired.
    if (!noCheckOld) {
      env[OLD].initDico();
    }
    // Given root folders make the new dictionary load from them; otherwise the environment loads
    // its default dictionary.
    if (metadataFolderPaths != null && metadataFolderPaths.length > 0) {
      env[NEW].initDico(metadataFolderPaths);
    } else {
      env[NEW].initDico();
    }
  }
  
  private void initMapping(final String mappingFolderPaths[], final PubSub pubSub) {
    
    // Collects every modeler flagged for mapping load, which includes all processed ones after
    // postProcessMetadataHashMap.
    final List<String> tmp = new ArrayList<String>();
    for (Map.Entry<String,Metadata> me : this.metadataHashMap.entrySet()) {
      final String modelerName = me.getKey();
      final Metadata metadata = me.getValue();
      if (metadata.hasMappingToBeLoaded()) {
        tmp.add(modelerName);
      }
    }
    
    // An environment suffix is appended to the dimensions modeler name, so a value "2" loads
    // "DSDimensions2"; without the variable it is plain "DSDimensions".
    final String mag = System.getenv("ODT_OVERLOAD_MAGNITUDE");
    final String modelerDSDimensionsName = "DSDimensions"+(mag != null ? mag : "");
    if (!tmp.contains(modelerDSDimensionsName)) {
      tmp.add(modelerDSDimensionsName);
    }
    // Names are added once only, since the dimensions name is checked before being appended.
    final String mappingToLoad[] = tmp.toArray(new String[tmp.size()]);
    
    // Element OLD finds mapping files in the default jars of the old dictionary, element NEW uses
    // the hardcoded finder; both restrict to the collected names.
    final MappingFileFinderFilterIn mappingFileFilters[] =
    {
        new MappingFileFinderFilterIn(NCTX,new MappingFileFinderDefaultJars(NCTX, env[OLD].dictionary),mappingToLoad),
        new MappingFileFinderFilterIn(NCTX,new MappingFileFinderHardcoded(NCTX)                    ,mappingToLoad),
    };

    // "RELATION" and "ERCoreModeler" metadata are not included
    final MappingFileFinderFilterOut mappingFileFilters_ER014212[] =
      {
        new MappingFileFinderFilterOut(NCTX,mappingFileFilters[OLD],new String[] { "RELATION", "ERCoreModeler" } ),
        new MappingFileFinderFilterOut(NCTX,mappingFileFilters[NEW],new String[] { "RELATION", "ERCoreModeler" } ),
      };
    
    // Only the new environment receives the extra mapping folders; both publish through the same
    // PubSub.
    this.env[OLD].initMapping(mappingFileFilters_ER014212[OLD],                                                            null,pubSub);
    this.env[NEW].initMapping(mappingFileFilters_ER014212[NEW],mappingFolderPaths,pubSub);
    
    for (Map.Entry<String,Metadata> me : this.metadataHashMap.entrySet()) {
      final String modelerName = me.getKey();
      final Metadata metadata = me.getValue();
      // Version check applies only to processed CHANGED modelers; equal versions pass, while old 3
      // and new 2 throws.
      if (metadata.hasToBeProcessed() && metadata.getModificationStatus() == MetadataHashMap.CHANGED) {
        final int oldVersion = this.env[OLD].mappingManager.getMappingVersion(NCTX, modelerName);
        final int newVersion = this.env[NEW].mappingManager.getMappingVersion(NCTX, modelerName);
        if (oldVersion > newVersion) {
          throw new MQLGeneratorException("metadata \""+modelerName+"\" cannot be downgraded from version "+oldVersion+" to "+newVersion);
        }
      }
    }
  }
  
  
  /**
   * Needs initMapping first, since the environments pair dictionary objects with loaded mappings.
   */
  private void determineDicObjectLists() {
    env[OLD].determineDicObjectLists();
    env[NEW].determineDicObjectLists();
  }

  
  
  /**************************************************
   * post process 
   * to solve dependencies between modelers
   */
  private void postProcessMetadataHashMap(final Metadata metadata) {
    // The flag is set before walking used modelers, so a modeler already flagged is not walked
    // again and cycles end, except through a modeler whose new version is named RELATION.
    if (!metadata.hasMappingToBeLoaded()) {
      metadata.setMappingToLoad();
      // Dependencies are taken from both the old and the new modeler, so a prerequisite dropped in
      // the new version is still loaded.
      for (int ii = 0; ii < 2; ii++) {
        final IVPLMCoreDictionaryModeler modeler = metadata.getDicModeler(ii);
        if (modeler != null) {
          final List<String> useModelerNames = modeler.getUseModelerNames(NCTX);
          for (final String useModelerName : useModelerNames) {
            // Each used modeler name must be a key of metadataHashMap for the recursive call to
            // work.
            postProcessMetadataHashMap(this.metadataHashMap.get(useModelerName));
          }
        }
      }
    }
  }
  
  /**
   * Starts only from processed modelers; their dependencies become mapping-only prerequisites.
   */
  private void postProcessMetadataHashMap() {
    for (final Metadata metadata : this.metadataHashMap.values()) {
      if (metadata.hasToBeProcessed()) {
        postProcessMetadataHashMap(metadata);
      }
    }
  }
  
  

  /**************************************************/

  private void checkIfModificationAllowed(final MappingDiff mappingDiff, final M1AdminObject m1AdminObject) {
    // A side without a mapping, as for an added or removed object, is not checked.
    for (int ii = 0 ; ii<2 ; ii++) {
      if (mappingDiff.getMapping(ii) != null) {
        final IVPLMCoreDictionaryBaseObject dicObject = mappingDiff.getOwnedVplmObject(ii);
        if (!isProcessingAllowed(dicObject, ii)) {
          final String message = "Needs to update "+m1AdminObject+", belonging to "+((ii == OLD) ? "old " : "new ")+env[ii].getModeler(dicObject).getName(NCTX)+" metadata file, which was not asked to be processed";
          // Under _RAISEERROR and _FILTEROUT alike the call throws, stopping computeMqlOrders at
          // the first offending object.
          if (getUnexpectedMetadataManagementPolicy() == _PROCESS) { //Request for ALL Files including not listed ; just warn or raise error if other policy
            System.err.println("WARNING : "+message);
          } else {
            throw new MQLGeneratorException(message);
          }
        }
      }
    }
  }
  
  /**
   * A null dictionary object, the missing side of an added or removed pair, always counts as
   * allowed.
   */
  boolean isProcessingAllowed(final IVPLMCoreDictionaryBaseObject dicObject, final int environnementIndex) {
    if (dicObject != null) {
      final IVPLMCoreDictionaryModeler modeler = env[environnementIndex].getModeler(dicObject);
      final Metadata metadata = this.metadataHashMap.get(modeler.getName(NCTX));
      // A modeler absent from metadataHashMap is refused just like one not marked for processing.
      if (metadata == null || !metadata.hasToBeProcessed()) {
        return false;
      }
    }
    return true;
  }
  

  /**************************************************/

  private void getMetadataListForTrace(final List<String> listToProcess, final List<String> listOfMappingOnly) {
    // Reused across iterations and suffixed only for processed entries, so mapping-only names go
    // out bare.
    String metadataName;
    for (final Map.Entry<String,Metadata> me : this.metadataHashMap.entrySet()) {
      metadataName = me.getKey();
      final Metadata metadata = me.getValue();
      // Processed entries get a status suffix, for example "Foo (changed)"; unprocessed entries go
      // to the second list only if their mapping is loaded.
      if (metadata.hasToBeProcessed()) {
        switch (metadata.getModificationStatus()) {
          case MetadataHashMap.ADDED:
            metadataName += " (added)";
            break;
          case MetadataHashMap.REMOVED:
            metadataName += " (removed)";
            break;
          case MetadataHashMap.CHANGED:
            metadataName += " (changed)";
            break;
          case MetadataHashMap.OTHER:
            metadataName += " (other)";
            break;
        }
        listToProcess.add(metadataName);
      } else if (metadata.hasMappingToBeLoaded()) {
        listOfMappingOnly.add(metadataName);
      }
    }
    // Sorting includes the suffix, so the order is by modeler name first.
    Collections.sort(listToProcess);
    Collections.sort(listOfMappingOnly);
  }

  private void traceMetadataLists() {
    if (traceOn) {
      // Index 0 holds processed modelers, index 1 the prerequisites, matching the two messages.
      final ArrayList<String> lists[] = new ArrayList[] { new ArrayList<String>(), new ArrayList<String>() };
      final String messages[] = { "Metadata to process:", "Metadata to load as prerequisite:" };
      getMetadataListForTrace(lists[0],lists[1]);
      for (int kk = 0 ; kk < 2 ; kk++) {
        traceln(messages[kk]);
        for (final Iterator<String> it = lists[kk].iterator() ; it.hasNext() ; ) {
          final String metadataName = it.next();
          traceln("  "+metadataName);
        }
        traceln("---");
      }
   }
  }

  private String[] getMetadataToProcess(final String filteringFolderPaths[]) {
    // Accepts regular files ending in the metadata extension; directories with that suffix are
    // ignored.
    final FileFilter metadataFilter = new FileFilter() {
      @Override
      public boolean accept(final File file) {
        return file.isFile() && file.getName().endsWith(METADATAEXTENSION);
      }
    };    
    // A set, so the same modeler found under several roots is returned once.
    final HashSet<String> hashSet = new HashSet<String>();
    for (int ii = 0; ii < filteringFolderPaths.length; ii++) {
      File metadataDirectory = new File(filteringFolderPaths[ii],METADATASUBPATH1);
      // The second sub-path is tried only when the first does not exist at all; an existing
      // non-directory there makes the root contribute nothing.
      if (!metadataDirectory.exists()) {
        metadataDirectory = new File(filteringFolderPaths[ii],METADATASUBPATH2);
      }
      if (metadataDirectory.isDirectory()) {
        final File files[] = metadataDirectory.listFiles(metadataFilter);
        for (int jj = 0; jj < files.length; jj++) {
          final String fileName = files[jj].getName();
          // Strips the extension, turning "Foo.metadata" into "Foo".
          hashSet.add(fileName.substring(0,fileName.length()-METADATAEXTENSION.length()));
        }
      }
    }
    // Sorted so the caller processes modelers in name order.
    final String sorted[] = hashSet.toArray(new String[hashSet.size()]);
    Arrays.sort(sorted);
    return sorted;
  }
  
  /**
   * Despite the parameter name, it receives modeler names from getMetadataToProcess, not folder
   * paths.
   */
  private void determineMetadataLists(final String filteringFolderPaths[]) {
    String modelerName;
    // Must run after initDico, because the map is filled from the dictionaries of both
    // environments.
    this.metadataHashMap = new MetadataHashMap();
    for (int ii=0; ii<filteringFolderPaths.length; ii++) {
      modelerName = filteringFolderPaths[ii];
      Metadata metadata = this.metadataHashMap.get(modelerName);
      if (metadata == null) {
        throw new MQLGeneratorException("metadata not found in dictionary : \""+modelerName+'"');
      } else if (metadata.getDicModeler(OLD) == null && metadata.getDicModeler(NEW) != null) {
        metadata.setModificationStatus(MetadataHashMap.ADDED);
      } else if (metadata.getDicModeler(OLD) != null && metadata.getDicModeler(NEW) != null) {
        metadata.setModificationStatus(MetadataHashMap.CHANGED);
      } else if (metadata.getDicModeler(OLD) != null && metadata.getDicModeler(NEW) == null) {
        metadata.setModificationStatus(MetadataHashMap.REMOVED);
      }
      // Every listed name is processed whatever its status.
      metadata.setToProcess();
    }
    // Runs after all names are marked so the dependency walk starts from the complete processed
    // set.
    postProcessMetadataHashMap();
    traceMetadataLists();
  }
  
  /**
   * Builds the metadata lists from the metadata names explicitly given as added, modified and removed,
   * checking them against the old and new environments.
   */
  private void determineMetadataLists(final String addedMetadataFolderPaths[], final String modifiedMetadataFolderPaths[], final String removedMetadataFolderPaths[]) {
    String modelerName;
    // Each declared status is checked against presence in both dictionaries, and any mismatch
    // throws except the one case below.
    this.metadataHashMap = new MetadataHashMap();
    for (int ii=0; ii<addedMetadataFolderPaths.length; ii++) {
      modelerName = addedMetadataFolderPaths[ii];
      Metadata metadata = this.metadataHashMap.get(modelerName);
      if (metadata == null) {
        throw new MQLGeneratorException("metadata not found in dictionary : "+modelerName);
      }
      if (metadata.getDicModeler(OLD) != null) {
        // For this single version name and the ERCoreModeler modeler, being present in the old
        // dictionary only warns; the modeler is still marked ADDED.
        if ("V6R2015x".equals(getVersionName()) && "ERCoreModeler".equals(modelerName)) {
          System.err.println("WARNING : inconsistent status for \""+modelerName+METADATAEXTENSION+"\" : found in old environment while input arguments declared it as added");
        } else {
          throw new MQLGeneratorException("inconsistent status for \""+modelerName+METADATAEXTENSION+"\" : found in old environment while input arguments declared it as added");
        }
      }
      // An added modeler must exist in the new dictionary even when the old-side check only
      // warned.
      if (metadata.getDicModeler(NEW)==null) {
        throw new MQLGeneratorException("inconsistent status for \""+modelerName+METADATAEXTENSION+"\" : not found in new environment while input arguments declared it as added");
      }
      metadata.setToProcess();
      metadata.setModificationStatus(MetadataHashMap.ADDED);
    }
    for (int ii=0; ii<modifiedMetadataFolderPaths.length; ii++) {
      modelerName = modifiedMetadataFolderPaths[ii];
      Metadata metadata = this.metadataHashMap.get(modelerName);
      if (metadata == null) {
        throw new MQLGeneratorException("metadata not found in dictionary : "+modelerName);
      }
      if (metadata.getDicModeler(OLD)==null) {
        throw new MQLGeneratorException("inconsistent status for \""+modelerName+METADATAEXTENSION+"\" : not found in old environment while input arguments declared it as modified");
      }
      if (metadata.getDicModeler(NEW)==null) {
        throw new MQLGeneratorException("inconsistent status for \""+modelerName+METADATAEXTENSION+"\" : not found in new environment while input arguments declared it as modified");
      }
      metadata.setToProcess();
      metadata.setModificationStatus(MetadataHashMap.CHANGED);
    }
    // A removed modeler must be in the old dictionary and absent from the new one.
    for (int ii=0; ii<removedMetadataFolderPaths.length; ii++) {
      modelerName = removedMetadataFolderPaths[ii];
      Metadata metadata = this.metadataHashMap.get(modelerName);
      if (metadata == null) {
        throw new MQLGeneratorException("metadata not found in dictionary : "+modelerName);
      }
      if (metadata.getDicModeler(OLD) == null) {
        throw new MQLGeneratorException("inconsistent status for \""+modelerName+METADATAEXTENSION+"\" : not found in old environment while input arguments declared it as removed");
      }
      if (metadata.getDicModeler(NEW) != null) {
        throw new MQLGeneratorException("inconsistent status for \""+modelerName+METADATAEXTENSION+"\" : found in new environment while input arguments declared it as removed");
      }
      metadata.setToProcess();
      metadata.setModificationStatus(MetadataHashMap.REMOVED);
    }
    // Same tail as the single-list variant: mark prerequisites, then trace both lists.
    postProcessMetadataHashMap();
    traceMetadataLists();

  }



  
  /**************************************************/
  
  private void buildM1AdminObjects(final MappingDiffVisitor diffVisitors[][]) {
    
    // Lists come from determineDicObjectLists and are paired below by DoubleList using
    // dicObjectComparator.
    final List<IVPLMCoreDictionaryBaseObject> oldDicObjectList = env[OLD].getDicObjectList();
    final List<IVPLMCoreDictionaryBaseObject> newDicObjectList = env[NEW].getDicObjectList();
    
    // Created here, so push cannot run before this method.
    this.schemaDefinitions = new HashMap<String,SchemaDefinition>();
    
    // The symbolic-names program uses type code 11 and command 1 and is built before the first
    // push, which writes properties onto it.
    this.m1ProgramForSymbolicNames = new SchemaDefinition(this,new M1Program(this,this.getM1Id(11,M1PROGRAMFORSYMBOLICNAMES_NAME),1));
    
    // Command 0 when hardcoding asks for the application to be created, otherwise 1.
    final int vplmApplicationCommand = (this.hardcoding != null && this.hardcoding.needVPLMApplicationCreation()) ? 0 : 1;
    this.vplmApplication = new M1Application(this,this.getM1Id(6,VPLM_APPLICATION_NAME),vplmApplicationCommand);
    // Registers the application definition through push, which also records its symbolic name when
    // the command is 0.
    this.push(this.vplmApplication);
    
    this.mappingDiffs = new ArrayList<MappingDiff>();
    
    MappingDiff mappingDiff;
    // Each couple pairs matching objects from old and new lists; an object on one side only comes
    // with a null partner.
    for (final DoubleList.Couple couple : new DoubleList<IVPLMCoreDictionaryBaseObject>(oldDicObjectList, newDicObjectList, dicObjectComparator)) {
      
      final IVPLMCoreDictionaryBaseObject dicObj_1 = (IVPLMCoreDictionaryBaseObject) couple.obj1;
      final IVPLMCoreDictionaryBaseObject dicObj_2 = (IVPLMCoreDictionaryBaseObject) couple.obj2;
      // Pairs with no mapping on either side are skipped entirely.
      final Mapping mapping_1 = this.env[OLD].getMapping(dicObj_1);
      final Mapping mapping_2 = this.env[NEW].getMapping(dicObj_2);
      if (mapping_1 != null || mapping_2 != null) {
        
        mappingDiff = null;
        // The old mapping decides the pattern when present; otherwise the new one does.
        int pattern = mapping_1 != null ? mapping_1.getPattern(NCTX) : mapping_2.getPattern(NCTX);
        if (mapping_1 != null && mapping_2 != null) {
          // A pair with mappings on both sides must keep the same dictionary class and, except
          // below, the same pattern.
          if (dicObj_1.getClass() != dicObj_2.getClass()) {
            throw new MQLGeneratorException("Type Change : \""+dicObj_1.getUuid(NCTX)+','+dicObj_1.getClass()+"\" became \""+dicObj_2.getUuid(NCTX)+','+dicObj_2.getClass()+'"');
          } else if (mapping_1.getPattern(NCTX) != mapping_2.getPattern(NCTX)) {
            // only the change from pattern 6 to a multivaluated simple attribute (pattern 5) is supported
            if (mapping_1.getPattern(NCTX) == 6 && mapping_2.getPattern(NCTX) == 5 && ((IVPLMCoreDictionaryAttribute)dicObj_2).isMultiValuated(NCTX)) {
              // Pattern 6 to 5 is accepted only when the new attribute is multivalued, and the
              // pair is then handled as pattern 5.
              pattern = 5;
            } else {
              throw new MQLGeneratorException("Mapping Pattern Change : \""+mapping_1+"\" became \""+mapping_2+'"');
            }
          }
        }
        if (mappingDiff == null) {
          // Each pattern selects the MappingDiff subclass whose mapping types the two mappings are
          // cast to; a one-sided pair passes a null mapping for the missing side.
          switch (pattern){
            case 0:
              mappingDiff = new MappingDiff_VPLM_CLASS                (this,(Mapping_VPLM_CLASS                )mapping_1,(Mapping_VPLM_CLASS                )mapping_2);
              break;
            case 4:
              mappingDiff = new MappingDiff_VPLM_CLASS_EXTERNAL       (this,(Mapping_VPLM_CLASS_EXTERNAL       )mapping_1,(Mapping_VPLM_CLASS_EXTERNAL       )mapping_2);
              break;
            case 2:
              mappingDiff = new MappingDiff_VPLM_REL                  (this,(Mapping_VPLM_REL                  )mapping_1,(Mapping_VPLM_REL                  )mapping_2);
              break;
            case 15:
              mappingDiff = new MappingDiff_VPLM_UNIQUEKEY      (this,(Mapping_VPLM_UNIQUEKEY      )mapping_1,(Mapping_VPLM_UNIQUEKEY      )mapping_2);
              break;
            case 1:
              mappingDiff = new MappingDiff_VPLM_EXTENSION            (this,(Mapping_VPLM_EXTENSION            )mapping_1,(Mapping_VPLM_EXTENSION            )mapping_2);
              break;
            case 7:
              mappingDiff = new MappingDiff_VPLM_SIMPLE_BASIC         (this,(Mapping_VPLM_SIMPLE_BASIC         )mapping_1,(Mapping_VPLM_SIMPLE_BASIC         )mapping_2);
              break;
            case 5:
              mappingDiff = new MappingDiff_VPLM_SIMPLE               (this,(Mapping_VPLM_SIMPLE               )mapping_1,(Mapping_VPLM_SIMPLE               )mapping_2);
              break;
            case 10:
              mappingDiff = new MappingDiff_VPLM_RELATIONSHIP         (this,(Mapping_VPLM_RELATIONSHIP         )mapping_1,(Mapping_VPLM_RELATIONSHIP         )mapping_2);
              break;
            case 11:
              mappingDiff = new MappingDiff_VPLM_RELATIONSHIP_END     (this,(Mapping_VPLM_RELATIONSHIP_END     )mapping_1,(Mapping_VPLM_RELATIONSHIP_END     )mapping_2);
              break;
            case 14:
              mappingDiff = new MappingDiff_VPLM_VOLATILE             (this,(Mapping_VPLM_VOLATILE             )mapping_1,(Mapping_VPLM_VOLATILE             )mapping_2);
              break;
            case 13:
              mappingDiff = new MappingDiff_VPLM_PACKAGE              (this,(Mapping_VPLM_PACKAGE              )mapping_1,(Mapping_VPLM_PACKAGE              )mapping_2);
              break;
            case 16:
              mappingDiff = new MappingDiff_VPLM_DIMENSION            (this,(Mapping_VPLM_DIMENSION            )mapping_1,(Mapping_VPLM_DIMENSION            )mapping_2);
              break;
            default:
              throw new MQLGeneratorException("Unexpected pattern "+pattern);
          }
        }
        boolean accept = true;
        // Under _FILTEROUT a diff is dropped when either side belongs to metadata not marked for
        // processing; other policies keep it here and check later.
        if (this.unexpectedMetadataManagementPolicy==_FILTEROUT && !(this.isProcessingAllowed(dicObj_1,OLD) && this.isProcessingAllowed(dicObj_2,NEW)) ) {
          accept = false;
        }
        if (accept) {
          this.mappingDiffs.add(mappingDiff);
          this.traceln("candidate for diff : "+mappingDiff);
        } else {
          this.traceln("candidate for diff (filtered out) : "+mappingDiff);
        }
      }
    }
    
    // Hardcoding may drop accepted diffs and appends its own attribute modifications after the
    // remaining ones.
    if (this.hardcoding!=null) { //hardcoding
      List<MappingDiff> hardcodedList = new ArrayList<MappingDiff>(this.mappingDiffs.size());
      for (final MappingDiff diff : this.mappingDiffs) {
        if (this.hardcoding.filterOut(diff)) {
          this.traceln("hardcoding -> filtered out : "+diff);
        } else {
          hardcodedList.add(diff);
        }
      }
      for (final MappingDiff diff : this.hardcoding.getAttributeModifications()) {
        hardcodedList.add(diff);
        this.traceln("hardcoding -> adding diff : "+diff);
      }
      this.mappingDiffs = hardcodedList;
    }

    final MappingDiffVisitor diffVisitorList[] = diffVisitors;
    // Visitor groups run in order, each over every diff before the next group starts, so a later
    // group sees the effects of earlier groups on all diffs.
    for (int ii=0;ii<diffVisitorList.length;ii++) {
      final MappingDiffVisitor oneDiffVisitorList[] = diffVisitorList[ii];
      for (final MappingDiff diff : this.mappingDiffs) {
        if (oneDiffVisitorList != null) {
          for (int jj=0;jj<oneDiffVisitorList.length;jj++) {
            diff.accept(oneDiffVisitorList[jj]);
          }
        }
      }
    }

    // prepare
    for (final SchemaDefinition schemaDefinition : this.schemaDefinitions.values()) {
      // Prepares only definitions registered through push; the symbolic-names program is not in
      // this map.
      final M1AdminObject m1AdminObject = schemaDefinition.getMainM1Object();
      m1AdminObject.prepare();
    }
    
  }
  
  /**************************************************/
  
  private void computeMqlOrders(final M1ElementVisitor m1ElementVisitors[]){
    
    // The symbolic-names program is added to the copy so it gets its orders built and visited too.
    final List<SchemaDefinition> schemaDefinitionList = new ArrayList<SchemaDefinition>(this.schemaDefinitions.size());
    schemaDefinitionList.addAll(this.schemaDefinitions.values());
    schemaDefinitionList.add(this.getM1ProgramForSymbolicNames());
    
    // All orders are built before any element visitor runs.
    for (final SchemaDefinition schemaDefinition : schemaDefinitionList) {
      schemaDefinition.buildMQLOrders();
    }
    
    // For each definition, each visitor walks all its objects before the next visitor.
    if (m1ElementVisitors.length>0) {
      for (final SchemaDefinition schemaDefinition : schemaDefinitionList) {
        for (int ii=0;ii<m1ElementVisitors.length;ii++) {
          for (final M1Object m1Object : schemaDefinition.getAllM1Object()) {
            m1Object.accept(m1ElementVisitors[ii]);
          }
        }
      }
    }
      
    M1AdminObject vplmObjects[];
    // An owned object counts as modified when its definition produced orders or is a delete, since
    // DROP statements are never applied.
    for (final MappingDiff diff : this.mappingDiffs) {
      vplmObjects = diff.getOwnedM1AdminObjects();
      for (int ii=0;ii<vplmObjects.length;ii++) {
        final M1AdminObject vplmObject = vplmObjects[ii];
        // a delete command counts as a modification even when no DROP order is generated
        if (!vplmObject.getSchemaDefinition().getMQLOrders().isEmpty() || ( vplmObject.getSchemaDefinition().getMainM1Object().getCommand() == 2 && !this.applyDeletes() )) {
          // May throw, depending on the policy, for the first modified object whose metadata is
          // outside the processed set.
          this.checkIfModificationAllowed(diff,vplmObject);
          this.traceln("modification detected for : "+vplmObject);
        }
      }
    }
  }
      
  /**************************************************/
  
  private void dumpMqlOrders(final MQLWriter mqlWriters[]) throws IOException {

    // The header lists processed modelers and prerequisites computed the same way as the trace
    // lists.
    final MQLText header = new MQLText();
    final List<String> l1 = new ArrayList<String>();
    final List<String> l2 = new ArrayList<String>();
    getMetadataListForTrace(l1,l2);
    // The header starts with a local date and time stamp, so two runs never produce identical
    // files.
    header
      .push("Generated MQL file ("+DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.LONG).format(new Date())+")").push(1)
      .push(1)
      ;
    // Sections are written only when their list is non-empty.
    if (l2.size() > 0) {
      header
        .push("Prerequisite : following metadata files must have already been installed :").push(1)
        ;
      for (final String metadataName : l2) {
        header
          .push(metadataName).push(1)
         ;
      }
      header
        .push(1)
        ;
    }
    if (l1.size() > 0) {
      header
        .push("Processed metadata files :").push(1)
        ;
      for (final String metadataName : l1) {
        header
          .push(metadataName).push(1)
         ;
      }
      header.push(1);
    }
          
    // Every writer gets the same definitions and header, in array order.
    for (int ii=0;ii<mqlWriters.length;ii++){
      this.traceln("Dumping MQL orders to "+mqlWriters[ii]);
      mqlWriters[ii].write(this.schemaDefinitions.values(),header);
      this.traceln("Dumping MQL orders to "+mqlWriters[ii]+" done.");
    }
  }
  
  /**************************************************/

  private void dumpMapping(final FileSetOut fileSetOuts[]) throws IOException {
    // Each output set is opened and closed around one full pass over the metadata.
    for (int ii=0; ii<fileSetOuts.length; ii++) {
      fileSetOuts[ii].open();
      for (final Map.Entry<String,Metadata> me : this.metadataHashMap.entrySet()) {
        final String metadataName = me.getKey();
        final Metadata metadata = me.getValue();
        // Writes a mapping file for each processed modeler that hardcoding does not filter out and
        // that still exists in the new environment.
        if (metadata.hasToBeProcessed() && (this.hardcoding==null || !this.hardcoding.filterOutMappingFile(metadataName)) && metadata.getModificationStatus() != MetadataHashMap.REMOVED) {
          // For modeler "Foo" the entry is "vplm/matrixone/m1mapping/files/Foo.m1mapping".
          final String fileName = MAPPINGSUBPATH+metadataName+MAPPINGEXTENSION;
          fileSetOuts[ii].openFile(fileName);
          final Writer writer = fileSetOuts[ii].getWriter();
          // Content comes from the new environment's mapping manager, so it reflects the target
          // dictionary.
          this.env[NEW].mappingManager.dump(NCTX,writer,metadataName);
          fileSetOuts[ii].closeFile();
        }
      }
      fileSetOuts[ii].close();
    }
  }
  
  /**
   * Uses the same modeler selection as dumpMapping, sorted by name, and hands it to the new
   * mapping manager.
   */
  private void dumpIndexConfig(final String csvPathName, final String indexableAttributes[]) throws IOException {
    // No CSV path means no index configuration is written.
    if (csvPathName != null) {
      final HashSet<String> indexableAttributeSet = new HashSet<String>();
      // A null attribute array gives an empty set.
      if (indexableAttributes!=null) {
        for (int ii=0; ii<indexableAttributes.length; ii++) {
          indexableAttributeSet.add(indexableAttributes[ii]);
        }
      }
      final List<String> orderedModelerNameList = new ArrayList<String>();
      for (final Map.Entry<String,Metadata> me : this.metadataHashMap.entrySet()) {
        final String metadataName = me.getKey();
        final Metadata metadata = me.getValue();
        if (metadata.hasToBeProcessed() && (this.hardcoding==null || !this.hardcoding.filterOutMappingFile(metadataName)) && metadata.getModificationStatus() != MetadataHashMap.REMOVED) {
          orderedModelerNameList.add(metadataName);
        }
      }
      Collections.sort(orderedModelerNameList);
      final List<IVPLMCoreDictionaryModeler> modelerList = new ArrayList<IVPLMCoreDictionaryModeler>();
      for (final String modelerName : orderedModelerNameList) {
        // Modelers are looked up in the new dictionary; a name it does not return is skipped.
        final IVPLMCoreDictionaryModeler modeler = this.env[NEW].dictionary.getModeler(NCTX, modelerName);
        if (modeler != null) { //should not occur
          modelerList.add(modeler);
        }
      }
      this.env[NEW].mappingManager.dumpIndexConfig(NCTX,csvPathName,modelerList,indexableAttributeSet);
    }
  }
  
  /**************************************************/
  
  void run(final boolean noCheckOld, final String rootFolderPaths[], final String addedMetadataFolderPaths[], final String modifiedMetadataFolderPaths[], final String removedMetadataFolderPaths[], 
      final MappingDiffVisitor diffVisitors[][], final M1ElementVisitor m1ElementVisitors[], final FileSetOut mappingFileSetOuts[], final MQLWriter mqlWriters[],
      final String mappingFolderPaths[],
      final String indexableAttributes[],
      final String pubSubError, final String pubSubChannel,
      final String versionName,
      final String catalogCsvPathName) throws IOException {
    // Set first because determineMetadataLists reads it to relax one consistency check.
    setVersionName(versionName);
    // Dictionaries must load before metadata lists, since MetadataHashMap reads them.
    initDico(noCheckOld,rootFolderPaths); 
    // With all three lists empty, the modelers found under the root folders are processed;
    // otherwise only the named ones are.
    if (addedMetadataFolderPaths.length == 0 && modifiedMetadataFolderPaths.length == 0 && removedMetadataFolderPaths.length == 0) {
      determineMetadataLists(getMetadataToProcess(rootFolderPaths));
    } else {
      determineMetadataLists(addedMetadataFolderPaths,modifiedMetadataFolderPaths,removedMetadataFolderPaths);
    }    
    // Mapping load needs the metadata flags set by the step before.
    initMapping(mappingFolderPaths,new PubSub(NCTX,7,pubSubError,pubSubChannel)); 
    determineDicObjectLists(); 
    // Diffs and definitions are built after the object lists are paired with mappings.
    buildM1AdminObjects(diffVisitors);
    // Orders must exist before anything is written; policy errors raised here stop the run before
    // any output.
    computeMqlOrders(m1ElementVisitors); 
    // Mapping files are written before the MQL files and the index configuration.
    dumpMapping(mappingFileSetOuts); 
    dumpMqlOrders(mqlWriters);
    dumpIndexConfig(catalogCsvPathName,indexableAttributes);
  }
}
