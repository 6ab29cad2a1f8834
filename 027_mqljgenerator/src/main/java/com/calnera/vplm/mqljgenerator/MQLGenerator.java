/*
 * Compares an old and a new dictionary environment (each a dictionary plus its mappings) and turns
 * their differences into MQL schema orders, updated mapping files and an index configuration.
 * `run` fixes the call order: load both dictionaries, pick the metadata to process and its
 * prerequisites, load mappings, pair dictionary objects into per-pattern `MappingDiff`s, let
 * visitors build `SchemaDefinition`s through `push`, compute MQL orders, then write everything
 * out. The steps share state held on the instance: the `m1Ids` registry, `schemaDefinitions`,
 * `metadataHashMap` and `mappingDiffs`. Each of these stays null until its step in `run` creates
 * it, so `getM1Id`, `push` and the dump methods only work once the earlier steps have run.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.calnera.vplm.m1mapping.FlatTableType;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingFileFinderDefaultJars;
import com.calnera.vplm.m1mapping.MappingFileFinderFilterIn;
import com.calnera.vplm.m1mapping.MappingFileFinderFilterOut;
import com.calnera.vplm.m1mapping.MappingFileFinderHardcoded;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS_EXTERNAL;
import com.calnera.vplm.m1mapping.Mapping_VPLM_DIMENSION;
import com.calnera.vplm.m1mapping.Mapping_VPLM_EXTENSION;
import com.calnera.vplm.m1mapping.Mapping_VPLM_FLATTABLE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_PACKAGE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_PATHTYPE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL;
import com.calnera.vplm.m1mapping.Mapping_VPLM_RELATIONCLASS;
import com.calnera.vplm.m1mapping.Mapping_VPLM_RELATIONSHIP;
import com.calnera.vplm.m1mapping.Mapping_VPLM_RELATIONSHIP_END;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_BASIC;
import com.calnera.vplm.m1mapping.Mapping_VPLM_UNIQUEKEY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_VOLATILE;
import com.calnera.vplm.m1mapping.PackageType;
import com.calnera.vplm.m1mapping.PubSub;
import com.calnera.vplm.m1mapping.UniqueKeyType;
import com.calnera.vplm.mqljgenerator.MQLText.TokenType;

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
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.AttributeType;
import matrix.db.BusinessInterface;
import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.db.Dimension;
import matrix.db.ErrorObject;
import matrix.db.PathType;
import matrix.db.RelationshipType;

class MQLGenerator {
	/**
	 * Passed as the context argument to every dictionary and mapping call in this class.
	 */
	static final Context NCTX = null;	// no context
	/**
	 * OLD and NEW index `env`, `Metadata.dicModeler` and the two-name arrays given to `getM1Id`:
	 * slot 0 is the old environment and slot 1 the new one.
	 */
	static final int OLD = 0;
	static final int NEW = 1;
	/**
	 * `dumpMapping` builds each output path as `MAPPINGSUBPATH` + modeler name +
	 * `MAPPINGEXTENSION`; for example, modeler "Foo" gives
	 * "vplm/matrixone/m1mapping/files/Foo.m1mapping".
	 */
	static final String MAPPINGSUBPATH = "vplm/matrixone/m1mapping/files/";
	static final String MAPPINGEXTENSION = ".m1mapping";
	/**
	 * `getMetadataToProcess` looks under `METADATASUBPATH1` first and uses `METADATASUBPATH2` only
	 * when the first path does not exist.
	 */
	static final String METADATASUBPATH1 = "vplm/metadata/";
	static final String METADATASUBPATH2 = "Resources/dictionary/metadata/";
	static final String METADATAEXTENSION = ".metadata";
	/**
	 * Name of the program whose main object holds one property per symbolic name; `push` keeps
	 * those properties in step with added and renamed admin objects.
	 */
	static final String M1PROGRAMFORSYMBOLICNAMES_NAME = "eServiceSchemaVariableMapping.tcl";
	static final String M1CDRULE_NAME = "LocationControl";
	/**
	 * Tracing is on when this environment variable is set to any value, even an empty one; it is
	 * read once per instance.
	 */
	private boolean traceOn = System.getenv("VPLMStructureGeneratorTraces")!=null;
	String creatorName = null;
	/**
	 * Both slots are filled in the constructor, so `env[OLD]` and `env[NEW]` are never null.
	 */
	DicEnvironment[] env = new DicEnvironment[2];
	DicObjectComparator dicObjectComparator = new DicObjectComparator();
	/**
	 * Keyed by `M1Id.getKey(type, name)`. An object whose name differs between the environments is
	 * stored under both keys, and both keys point to the same `M1Id`. Created afresh by
	 * `initDico`.
	 */
	private Map<String, M1Id> m1Ids = null;
	/**
	 * Keyed by the main admin object's key. Created in `buildM1AdminObjects` and filled by `push`,
	 * which rejects a second entry for the same key.
	 */
	private Map<String, SchemaDefinition> schemaDefinitions = null;
	/**
	 * One entry per modeler name found in either environment, built by `_initMetadataHashMap`.
	 */
	Map<String, Metadata> metadataHashMap = null;
	List<MappingDiff> mappingDiffs = null;
	private Hardcoding hardcoding = new Hardcoding(this);
	private final boolean applyDeletesByDefault = false;
	private SchemaDefinition m1ProgramForSymbolicNames = null;
	private M1Id m1CDRule = null;
	private final MQLGeneratorAPI.Context context;

	private String versionName = null;

	enum UnexpectedMetadataManagementPolicy {
		RAISEERROR, FILTEROUT, PROCESS // PROCESS implies WARNING message
	};

	/**
	 * With RAISEERROR, `checkIfModificationAllowed` throws when a change touches metadata that was
	 * not asked to be processed. PROCESS only prints a warning. FILTEROUT drops such diffs
	 * earlier, in `buildM1AdminObjects`.
	 */
	private UnexpectedMetadataManagementPolicy unexpectedMetadataManagementPolicy = UnexpectedMetadataManagementPolicy.RAISEERROR;

	/**
	 * Keyed by the attribute's `M1Id` key, so several `M1Id` instances with the same key share one
	 * origin entry.
	 */
	private final Map<String, M1Id> attributeOriginOwnerMap = new HashMap<String, M1Id>();

	MQLGenerator(MQLGeneratorAPI.Context context) {
		super();
		this.context = context;
		// Both environments are created here, before any dictionary is loaded, so later steps can
		// index `env` without null checks.
		env[OLD] = new DicEnvironment(this, "OLD");	// this "OLD" string identifier is used for traces only
		env[NEW] = new DicEnvironment(this, "NEW");	// this "NEW" string identifier is used for traces only
	}

	MQLGeneratorAPI.Context getContext() {
		return context;
	}
	
	Hardcoding getHardcoding() {
		return hardcoding;
	}

	boolean applyDeletesByDefault() {
		return applyDeletesByDefault;
	}

	UnexpectedMetadataManagementPolicy getUnexpectedMetadataManagementPolicy() {
		return unexpectedMetadataManagementPolicy;
	}

	void setUnexpectedMetadataManagementPolicy(
			UnexpectedMetadataManagementPolicy unexpectedMetadataManagementPolicy) {
		this.unexpectedMetadataManagementPolicy = unexpectedMetadataManagementPolicy;
	}

	void setCreatorName(String name) {
		this.creatorName = name;
	}

	String getCreatorName() {
		return creatorName;
	}

	void setVersionName(String name) {
		this.versionName = name;
	}

	String getVersionName() {
		return versionName;
	}

	void traceln(String s) {
		if (traceOn)
			System.out.println(s);
	}

	SchemaDefinition getM1ProgramForSymbolicNames() {
		return m1ProgramForSymbolicNames;
	}

	M1Id getM1CDRule() {
		return m1CDRule;
	}

	void setAttributeOriginOwner(M1Id attribute, M1Id origin) {
		attributeOriginOwnerMap.put(attribute.getKey(), origin);
	}

	M1Id getAttributeOriginOwner(M1Id attribute) {
		return attributeOriginOwnerMap.get(attribute.getKey());
	}

	/**
	 * Per-modeler record shared by the metadata-selection, mapping-loading and dump steps. A
	 * `dicModeler` slot is null when the modeler is absent from that environment.
	 */
	static final class Metadata {
		enum ModificationStatus {ADDED, REMOVED, CHANGED, OTHER};
		private final String modelerName;
		/**
		 * Stays OTHER unless one of the `determineMetadataLists` overloads lists this modeler.
		 */
		private ModificationStatus modificationStatus = ModificationStatus.OTHER;
		private boolean toProcess = false;
		private boolean mappingToLoad = false;
		private IVPLMCoreDictionaryModeler[] dicModeler = new IVPLMCoreDictionaryModeler[] {null, null};
		private Metadata(String modelerName) {
			this.modelerName = modelerName;
		}
		void setModificationStatus(ModificationStatus s) {
			modificationStatus = s;
		}
		void setToProcess() {
			toProcess = true;
		}
		void setMappingToLoad() {
			// A modeler named "RELATION" in the new environment is never flagged for loading. A
			// modeler missing from the new environment is always flagged.
			if (dicModeler[NEW] == null || (!"RELATION".equals(dicModeler[NEW].getName(NCTX)))) {
				mappingToLoad = true;
			}
		}
		void setDicModeler(int index, IVPLMCoreDictionaryModeler modeler) {
			dicModeler[index] = modeler;
		}
		ModificationStatus getModificationStatus() {
			return modificationStatus;
		}
		boolean hasToBeProcessed() {
			return toProcess;
		}
		boolean hasMappingToBeLoaded() {
			return mappingToLoad;
		}
		IVPLMCoreDictionaryModeler getDicModeler(int index) {
			return dicModeler[index];
		}
		String getModelerName() {
			return modelerName;
		}
	}

	/**
	 * Holds a set of normalized identifiers; any diff whose owned dictionary object on either side
	 * has one of these UUIDs is dropped before visitors run.
	 */
	static final class ExcludedMappingDiffObjects {
		private HashSet<String> excluded = new HashSet<String>();

		// Input strings are normalized: dashes removed and upper-cased, to be compared with VPLM UUIDs
		private ExcludedMappingDiffObjects(String[] excludedNames) {
			for (int i=0;i<excludedNames.length;i++) {
				// For example, "ab-12-cd" is stored as "AB12CD", to match the form compared
				// against `getUuid`.
				excluded.add(excludedNames[i].replace("-", "").toUpperCase());
			}
		}

		// Returns true when the diff is to be ignored during generation.
		private boolean filterOut(MappingDiff diff) {
			// Returns true when at least one owner mapping is to be ignored
			for (int i=0;i<2;i++) {
				// A side with no mapping is skipped; one matching side on either environment is
				// enough to exclude the whole diff.
				if (diff.getMapping(i)==null)
					continue;
				IVPLMCoreDictionaryBaseObject obj = diff.getOwnedVplmObject(i);
				if (obj !=null && excluded.contains(obj.getUuid(NCTX)))
					return true;
			}
			return false;
		}
	}

	/**
	 * Without a symbolic name, the consistency check in the three-argument form never fires.
	 */
	M1Id getM1Id(M1Id.AdminType type, String name) {
		return getM1Id(type, name, (String) null);
	}
	M1Id getM1Id(M1Id.AdminType type, String[] name) {
		return getM1Id(type, name, (String) null);
	}

	/**
	 * Looks up the id or creates and registers it. The symbolic name only shapes a newly created
	 * id; a later call with a different non-null symbolic name throws instead of overwriting it.
	 */
	M1Id getM1Id(M1Id.AdminType type, String name, String symbolicName) {
		M1Id t;
		String key = M1Id.getKey(type, name);
		t = m1Ids.get(key);
		if (t==null) {
			t = new M1Id(type, name, symbolicName);
			m1Ids.put(key, t);
		}
		if (symbolicName != null && !t.getSymbolicName().equals(symbolicName)) {
			throw new MQLGeneratorException("symbolic name inconsistency : " +
					"expected \"" + symbolicName + "\" and found \"" + t.getSymbolicName() + "\"");
		}
		return t;
	}
	/**
	 * Handles an object whose old name (index 0) and new name (index 1) may differ. For example,
	 * TYPE with ["A","B"] where only "B" is already registered reuses that id, records "A" as its
	 * OLD name and registers it under the "A" key as well. If both keys already map to different
	 * ids, this throws. Identical names simply resolve to one key.
	 */
	M1Id getM1Id(M1Id.AdminType type, String[] name, String symbolicName) {
		M1Id t0, t1, t;
		String key0 = M1Id.getKey(type, name[0]);
		String key1 = M1Id.getKey(type, name[1]);
		t0 = m1Ids.get(key0);
		t1 = m1Ids.get(key1);
		if (t0==null && t1==null) {
			t = new M1Id(type, name, symbolicName);
			m1Ids.put(key0, t);
			m1Ids.put(key1, t);
		} else if (t0==null && t1!=null) {
			t = t1;
			t.setName(OLD, name[OLD]);
			m1Ids.put(key0, t);
		} else if (t0!=null && t1==null) {
			t = t0;
			t.setName(NEW, name[NEW]);
			m1Ids.put(key1, t);
		} else if (t0!=t1) {
			throw new MQLGeneratorException(t0 + " and " + t1 + " already registered separately");
		} else {
			t=t0;
		}
		if (symbolicName != null && !t.getSymbolicName().equals(symbolicName)) {
			throw new MQLGeneratorException("symbolic name inconsistency : " +
					"expected \"" + symbolicName + "\" and found \"" + t.getSymbolicName() + "\"");
		}
		return t;
	}
	M1Id getM1Id(BusinessType t) {
		return getM1Id(M1Id.AdminType.TYPE, t.getName());
	}
	M1Id getM1Id(BusinessInterface t) {
		return getM1Id(M1Id.AdminType.INTERFACE, t.getName());
	}
	M1Id getM1Id(Dimension t) {
		return getM1Id(M1Id.AdminType.DIMENSION, t.getName());
	}
	M1Id getM1Id(FlatTableType t) {
		return getM1Id(M1Id.AdminType.FLATTABLETYPE, t.getName());
	}
	M1Id getM1Id(RelationshipType t) {
		return getM1Id(M1Id.AdminType.RELATIONSHIP, t.getName());
	}
	M1Id getM1Id(AttributeType t) {
		return getM1Id(M1Id.AdminType.ATTRIBUTE, t.getName());
	}
	M1Id getM1Id(PackageType t) {
		return getM1Id(M1Id.AdminType.PACKAGE, t.getName());
	}
	M1Id getM1Id(UniqueKeyType t) {
		return getM1Id(M1Id.AdminType.UNIQUEKEY, t.getName());
	}
	M1Id getM1Id(PathType t) {
		return getM1Id(M1Id.AdminType.PATHTYPE, t.getName());
	}
	/**
	 * Both objects must have the same Java class and one of the listed types; any other pairing
	 * falls through to the exception.
	 */
	M1Id getM1Id(ErrorObject<?> t0, ErrorObject<?> t1) {
		if (t0.getClass().equals(t1.getClass())) {
			if (t0 instanceof BusinessType) {
				return getM1Id(M1Id.AdminType.TYPE, new String[]{t0.getName(), t1.getName()});
			} else if (t0 instanceof BusinessInterface) {
				return getM1Id(M1Id.AdminType.INTERFACE, new String[]{t0.getName(), t1.getName()});
			} else if (t0 instanceof Dimension) {
				return getM1Id(M1Id.AdminType.DIMENSION, new String[]{t0.getName(), t1.getName()});
			} else if (t0 instanceof FlatTableType) {
				return getM1Id(M1Id.AdminType.FLATTABLETYPE, new String[]{t0.getName(), t1.getName()});
			} else if (t0 instanceof RelationshipType) {
				return getM1Id(M1Id.AdminType.RELATIONSHIP, new String[]{t0.getName(), t1.getName()});
			} else if (t0 instanceof AttributeType) {
				return getM1Id(M1Id.AdminType.ATTRIBUTE, new String[]{t0.getName(), t1.getName()});
			} else if (t0 instanceof PackageType) {
				return getM1Id(M1Id.AdminType.PACKAGE, new String[]{t0.getName(), t1.getName()});
			} else if (t0 instanceof UniqueKeyType) {
				return getM1Id(M1Id.AdminType.UNIQUEKEY, new String[]{t0.getName(), t1.getName()});
			} else if (t0 instanceof PathType) {
				return getM1Id(M1Id.AdminType.PATHTYPE, new String[]{t0.getName(), t1.getName()});
			}
		}
		throw new MQLGeneratorException("Unhandled Matrix Type : " + t0.getClass().getName() + " and " + t1.getClass().getName());
	}
	Collection<M1Id> getAllM1Ids() {
		return m1Ids.values();
	}
	/**
	 * Only valid while `buildM1AdminObjects` runs, because it needs `schemaDefinitions` and the
	 * symbolic-names program that step creates. ADD registers the id's symbolic name as a
	 * property. MODIFY replaces the property only when the symbolic name differs between OLD and
	 * NEW. DELETE leaves the properties unchanged.
	 */
	SchemaDefinition push(M1AdminObject adminObject) {
		if (adminObject.getCommand()!=com.calnera.vplm.mqljgenerator.M1Object.Command.ADD && adminObject.getCommand()!=com.calnera.vplm.mqljgenerator.M1Object.Command.MODIFY && adminObject.getCommand()!=com.calnera.vplm.mqljgenerator.M1Object.Command.DELETE)
			throw new MQLGeneratorException("Object has an unexpected command : " + adminObject.getCommandName());
		SchemaDefinition ret = new SchemaDefinition(this, adminObject);
		// `put` returns the previous value, so any earlier definition under the same key triggers
		// the exception.
		if (schemaDefinitions.put(adminObject.getKey(), ret)!=null)
			throw new MQLGeneratorException("Duplicated schemaDefinitions entry for " + adminObject.getM1Id());
		switch (adminObject.getCommand()) {
		case ADD:
			M1Id m1Id = adminObject.getM1Id();
			m1ProgramForSymbolicNames.getMainM1Object().addProperty(new M1Property(this, m1Id.getSymbolicName(), (String)null, m1Id));
			break;
		case MODIFY:
			m1Id = adminObject.getM1Id();
			if (!m1Id.getSymbolicName(OLD).equals(m1Id.getSymbolicName(NEW))) {
				m1ProgramForSymbolicNames.getMainM1Object().removeProperty(new M1Property(this, m1Id.getSymbolicName(OLD), (String) null, m1Id));
				m1ProgramForSymbolicNames.getMainM1Object().addProperty(new M1Property(this, m1Id.getSymbolicName(NEW), (String) null, m1Id));
			}
			break;
		default:
			break;
		}
		return ret;
	}
	/**
	 * An id is deleted when its admin object is a DELETE.
	 */
	boolean isDeleted(M1Id m1Id) {
		M1AdminObject m1AdminObject = getM1AdminObject(m1Id);
		return m1AdminObject != null && m1AdminObject.getCommand() == M1Object.Command.DELETE;
	}
	/**
	 * Returns null for a null id, or for an id that no `push` has registered yet.
	 */
	M1AdminObject getM1AdminObject(M1Id m1Id) {
		if (m1Id!=null) {
			SchemaDefinition sd = schemaDefinitions.get(m1Id.getKey());
			if (sd!=null) {
				return sd.getMainM1Object();
			}
		}
		return null;
	}

	private void initDico(boolean skipOldDictionary, String[] dicoFileNames) {
		// Resets the id registry, so ids from a previous run never carry over.
		m1Ids = new HashMap<String, M1Id>();
		// When the debug flag skips the old dictionary, `env[OLD].initDico()` is not called;
		// `_initMetadataHashMap` checks `dictionary` for null before using it.
		if (!skipOldDictionary)
			env[OLD].initDico();
		// The new dictionary is built from the given files only when the array is non-empty; null
		// or empty falls back to the no-argument load.
		if (dicoFileNames!=null && dicoFileNames.length > 0)
			env[NEW].initDico(dicoFileNames);
		else
			env[NEW].initDico();
	}

	/**
	 * Loads mappings only for modelers that `postProcessMetadataHashMap` flagged, plus a
	 * dimensions metadata whose name takes the value of ODT_OVERLOAD_MAGNITUDE as a suffix. For
	 * example, value "X" gives "DSDimensionsX", and an unset variable gives "DSDimensions".
	 */
	private void initMapping(String[] mappingFiles, PubSub creationBinding) {
		List<String> l = new ArrayList<String>();
		for (Metadata ma : metadataHashMap.values()) {
			if (ma.hasMappingToBeLoaded()) {
				l.add(ma.getModelerName());
			}
		}
		String mag = System.getenv("ODT_OVERLOAD_MAGNITUDE");
		String dsdimensionOverloadMetadata = "DSDimensions" + (mag!=null?mag:"");
		if (!l.contains(dsdimensionOverloadMetadata))
			l.add(dsdimensionOverloadMetadata);

		String[] mappingsMetadataNeeded = l.toArray(new String[l.size()]);

		// The old finder reads mappings from the old dictionary's default jars and the new finder
		// from the hardcoded source. Both keep only the needed names, then exclude "RELATION" and
		// "ERCoreModeler".
		MappingFileFinderFilterIn oldMappingFileFinder = new MappingFileFinderFilterIn(NCTX, new MappingFileFinderDefaultJars(NCTX, env[OLD].dictionary), mappingsMetadataNeeded);
		MappingFileFinderFilterIn newMappingFileFinder = new MappingFileFinderFilterIn(NCTX, new MappingFileFinderHardcoded(NCTX), mappingsMetadataNeeded);
		MappingFileFinderFilterOut f1 = new MappingFileFinderFilterOut(NCTX, oldMappingFileFinder, new String[] {"RELATION", "ERCoreModeler"});
		MappingFileFinderFilterOut f2 = new MappingFileFinderFilterOut(NCTX, newMappingFileFinder, new String[] {"RELATION", "ERCoreModeler"});
		
		env[OLD].initMapping(f1, null, creationBinding);
		// Only the new environment receives the caller's explicit mapping files.
		env[NEW].initMapping(f2, mappingFiles, creationBinding);

		// ensure that processed metadata do not get downgraded
		for (Metadata m : metadataHashMap.values()) {
			// Only processed CHANGED metadata is checked. An old version of 3 with a new version
			// of 2 throws; equal versions pass.
			if (m.hasToBeProcessed() && m.getModificationStatus()==Metadata.ModificationStatus.CHANGED) {
				int vOld = env[OLD].mappingManager.getMappingVersion(NCTX, m.getModelerName());
				int vNew = env[NEW].mappingManager.getMappingVersion(NCTX, m.getModelerName());
				if (vOld > vNew) {
					throw new MQLGeneratorException("metadata \"" + m.getModelerName() + "\" cannot be downgraded from version " + vOld + " to " + vNew);
				}
			}
		}
	}

	private void determineDicObjectLists() {
		env[OLD].determineDicObjectLists();
		env[NEW].determineDicObjectLists();
	}

	/**
	 * Flags `m` for mapping loading, then recurses into every name the old and new environments
	 * report as used by its modeler. The `hasMappingToBeLoaded` guard stops revisits of flagged
	 * modelers. Every returned name must be a key of `metadataHashMap`.
	 */
	private void postProcessMetadataHashMap(Metadata m) {
		// determine which metadata mappings have to be loaded
		if (!m.hasMappingToBeLoaded()) {
			m.setMappingToLoad();
			for (int i=0;i<2;i++) {
				IVPLMCoreDictionaryModeler modeler = m.getDicModeler(i);
				if (modeler != null) {
					for (String name : env[i].getUseNamesAndScopes(modeler.getName(NCTX))) {
						postProcessMetadataHashMap(metadataHashMap.get(name));
					}
				}
			}
		}
	}

	private void postProcessMetadataHashMap() {
		// force the mapping files for all the metadata for which the "toProcess" flag is set to be loaded
		for (Metadata m : metadataHashMap.values()) {
			if (m.hasToBeProcessed()) {
				postProcessMetadataHashMap(m);
			}
		}
	}

	/**
	 * Checks each side that has a mapping. A side whose owning metadata is not processed throws
	 * under RAISEERROR and FILTEROUT, and only prints a warning under PROCESS.
	 */
	private void checkIfModificationAllowed(MappingDiff diff, M1AdminObject adminObject) {
		// is a modification allowed on this object, regarding which is owner metadata is processed
		for (int i=0;i<2;i++) {
			if (diff.getMapping(i)!=null) {
				IVPLMCoreDictionaryBaseObject obj = diff.getOwnedVplmObject(i);
				if (!isProcessingAllowed(obj, i)) {
					String msg = "Needs to update " + adminObject + ", belonging to " + ((i==OLD) ? "old " : "new ") + env[i].getModeler(obj).getName(NCTX) + " metadata file, which was not asked to be processed";
					if (getUnexpectedMetadataManagementPolicy() != UnexpectedMetadataManagementPolicy.PROCESS)
						throw new MQLGeneratorException(msg);
					else
						System.out.println("WARNING: " + msg);
				}
			}
		}
	}

	/**
	 * A null object (the side absent from that environment) is always allowed. Otherwise its
	 * modeler must appear in `metadataHashMap` and be flagged to process.
	 */
	boolean isProcessingAllowed(IVPLMCoreDictionaryBaseObject obj, int index) {
		if (obj!=null) {
			IVPLMCoreDictionaryModeler modeler = env[index].getModeler(obj);
			Metadata m = metadataHashMap.get(modeler.getName(NCTX));
			if (m==null || !m.hasToBeProcessed()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Splits metadata into processed names, each with a status suffix such as "Foo (changed)", and
	 * prerequisites that are loaded but not processed. Both lists are sorted so traces and the MQL
	 * header are stable. Used by `traceMetadataLists` and `dumpMqlOrders`.
	 */
	private void getMetadataListForTrace(List<String> metadataToProcess, List<String> metadataPrerequisite) {
		for (Metadata m : metadataHashMap.values()) {
			if (m.hasToBeProcessed()) {
				String modelerName = m.getModelerName();
				String csts;
				switch(m.getModificationStatus()) {
				case ADDED:
					csts = " (added)";
					break;
				case REMOVED:
					csts = " (removed)";
					break;
				case CHANGED:
					csts = " (changed)";
					break;
				case OTHER:
					csts = " (other)";
					break;
				default:
					throw new IncompatibleClassChangeError();
				}
				metadataToProcess.add(modelerName + csts);
			} else {
				if (m.hasMappingToBeLoaded()) {
					metadataPrerequisite.add(m.getModelerName());
				}
			}
		}
		Collections.sort(metadataToProcess);
		Collections.sort(metadataPrerequisite);
	}

	private void traceMetadataLists() {
		if (traceOn) {
			// Index 0 receives the processed list and index 1 the prerequisites, matching the
			// headings in `hl`.
			List<String>[] l = new List[] {new ArrayList<String>(), new ArrayList<String>()};
			String[] hl = new String[] {"Metadata to process:", "Metadata to load as prerequisite:"};
			getMetadataListForTrace(l[0], l[1]);
			for (int i=0;i<2;i++) {
				traceln(hl[i]);
				for (String s : l[i])
					traceln("  " + s);
				traceln("---");
			}
		}
	}

	/**
	 * Collects the base names of `.metadata` files found in each dictionary location; for example,
	 * "Foo.metadata" gives "Foo". The set merges names found in several locations.
	 */
	private String[] getMetadataToProcess(String[] dicoFiles) {
		FileFilter ff = new FileFilter() {
			public boolean accept(final File file) {
				return file.isFile() && file.getName().endsWith(METADATAEXTENSION);
			}
		};

		Set<String> s = new HashSet<String>();
		for (int i=0;i<dicoFiles.length;i++) {
			File dd = new File(dicoFiles[i], METADATASUBPATH1);
			if (!dd.exists()) {
				dd = new File(dicoFiles[i], METADATASUBPATH2);
			}
			// A location where neither subpath is a directory contributes nothing.
			if (dd.isDirectory()) {
				File[] ddd = dd.listFiles(ff);
				for (int j=0;j<ddd.length;j++) {
					String dfn = ddd[j].getName();
					s.add(dfn.substring(0, dfn.length()-METADATAEXTENSION.length()));
				}
			}
		}
		
		String[] ret = s.toArray(new String[s.size()]);
		Arrays.sort(ret);  // Ensure the result is the same for each call
		return ret;
	}

	/**
	 * Builds the union of modelers from both environments. A name present in both shares one
	 * `Metadata` that has both slots filled.
	 */
	private void _initMetadataHashMap() {
		metadataHashMap = new HashMap<String, Metadata>();
		for (int i=0;i<2;i++) {
			if (env[i].dictionary!=null) {
				for (IVPLMCoreDictionaryModeler modeler : (List<IVPLMCoreDictionaryModeler>) (List) env[i].dictionary.getModelers(NCTX)) {
					String modelerName = modeler.getName(NCTX);
					Metadata m = metadataHashMap.get(modelerName);
					if (m==null) {
						m = new Metadata(modelerName);
						metadataHashMap.put(modelerName, m);
					}
					m.setDicModeler(i, modeler);
				}
			}
		}
	}

	/**
	 * Status comes from presence alone: new only gives ADDED, both gives CHANGED, old only gives
	 * REMOVED. Every listed name must exist in at least one dictionary, or this throws.
	 */
	private void determineMetadataLists(String[] dicoFiles) {
		_initMetadataHashMap();
		for (int i=0;i<dicoFiles.length;i++) {
			Metadata m = metadataHashMap.get(dicoFiles[i]);
			if (m==null) {
				throw new MQLGeneratorException("metadata not found in dictionary : \"" + dicoFiles[i] + "\"");
			}
			if (m.getDicModeler(OLD)==null && m.getDicModeler(NEW)!=null) { 
				m.setModificationStatus(Metadata.ModificationStatus.ADDED);
			} else if (m.getDicModeler(OLD)!=null && m.getDicModeler(NEW)!=null) { 
				m.setModificationStatus(Metadata.ModificationStatus.CHANGED);
			} else if (m.getDicModeler(OLD)!=null && m.getDicModeler(NEW)==null) { 
				m.setModificationStatus(Metadata.ModificationStatus.REMOVED);
			}
			m.setToProcess();
		}
		postProcessMetadataHashMap();
		traceMetadataLists();
	}

	/**
	 * Each caller-declared status is checked against presence in the two environments. For
	 * example, an "added" name that already exists in the old environment throws rather than being
	 * reclassified.
	 */
	private void determineMetadataLists(String[] added, String[] modified, String[] removed) {
		_initMetadataHashMap();
		for (int i=0;i<added.length;i++) {
			Metadata m = metadataHashMap.get(added[i]);
			if (m==null) {
				throw new MQLGeneratorException("metadata not found in dictionary : " + added[i]);
			}
			if (m.getDicModeler(OLD)!=null) { 
				throw new MQLGeneratorException("inconsistent status for \"" + added[i] + ".metadata\" : found in old environment while input arguments declared it as added");
			}
			if (m.getDicModeler(NEW)==null) { 
				throw new MQLGeneratorException("inconsistent status for \"" + added[i] + ".metadata\" : not found in new environment while input arguments declared it as added");
			}
			m.setToProcess();
			m.setModificationStatus(Metadata.ModificationStatus.ADDED);
		}
		for (int i=0;i<modified.length;i++) {
			Metadata m = metadataHashMap.get(modified[i]);
			if (m==null) {
				throw new MQLGeneratorException("metadata not found in dictionary : " + modified[i]);
			}
			if (m.getDicModeler(OLD)==null) { 
				throw new MQLGeneratorException("inconsistent status for \"" + modified[i] + ".metadata\" : not found in old environment while input arguments declared it as modified");
			}
			if (m.getDicModeler(NEW)==null) { 
				throw new MQLGeneratorException("inconsistent status for \"" + modified[i] + ".metadata\" : not found in new environment while input arguments declared it as modified");
			}
			m.setToProcess();
			m.setModificationStatus(Metadata.ModificationStatus.CHANGED);
		}
		for (int i=0;i<removed.length;i++) {
			Metadata m = metadataHashMap.get(removed[i]);
			if (m==null) {
				throw new MQLGeneratorException("metadata not found in dictionary : " + removed[i]);
			}
			if (m.getDicModeler(OLD)==null) { 
				throw new MQLGeneratorException("inconsistent status for \"" + removed[i] + ".metadata\" : not found in old environment while input arguments declared it as removed");
			}
			if (m.getDicModeler(NEW)!=null) { 
				throw new MQLGeneratorException("inconsistent status for \"" + removed[i] + ".metadata\" : found in new environment while input arguments declared it as removed");
			}
			m.setToProcess();
			m.setModificationStatus(Metadata.ModificationStatus.REMOVED);
		}
		postProcessMetadataHashMap();
		traceMetadataLists();
	}

	/**
	 * Pairs old and new dictionary objects, builds one `MappingDiff` per pair that has a mapping,
	 * applies the policy and exclusion filters, runs the visitor passes (which call `push`), and
	 * finally prepares every main admin object.
	 */
	private void buildM1AdminObjects(MappingDiffVisitor[][] mDiffVisitor, String[] excludedMappingDiffObjectsArg) {
		ExcludedMappingDiffObjects excludedMappingDiffObjects = new ExcludedMappingDiffObjects(excludedMappingDiffObjectsArg);
		List<IVPLMCoreDictionaryBaseObject> list0 = env[OLD].getDicObjectList();
		List<IVPLMCoreDictionaryBaseObject> list1 = env[NEW].getDicObjectList();
		schemaDefinitions = new HashMap<String, SchemaDefinition>();
		// The symbolic-names program is always a MODIFY and is created before the visitors so
		// `push` can add properties to it. It is kept outside `schemaDefinitions` and appended in
		// `computeMqlOrders`.
		m1ProgramForSymbolicNames = new SchemaDefinition(this, new M1Program(this, getM1Id(M1Id.AdminType.PROGRAM, M1PROGRAMFORSYMBOLICNAMES_NAME), M1Object.Command.MODIFY));
		m1CDRule = getM1Id(M1Id.AdminType.RULE, M1CDRULE_NAME);
		mappingDiffs = new ArrayList<MappingDiff>();
		// `DoubleList` pairs objects from the two lists using `dicObjectComparator`. The code
		// below treats either side of a pair as possibly absent.
		for (DoubleList.Couple c : new DoubleList<IVPLMCoreDictionaryBaseObject>(list0, list1, dicObjectComparator)) {
			IVPLMCoreDictionaryBaseObject dicObject0 = (IVPLMCoreDictionaryBaseObject) c.obj1;
			IVPLMCoreDictionaryBaseObject dicObject1 = (IVPLMCoreDictionaryBaseObject) c.obj2;
			Mapping mapping0 = env[OLD].getMapping(dicObject0);
			Mapping mapping1 = env[NEW].getMapping(dicObject1);
			// A pair with no mapping in either environment produces no diff.
			if (mapping0==null && mapping1==null) {
				continue;
			}
			MappingDiff mDiff = null;
			// The pattern comes from the old mapping when one exists, otherwise from the new one.
			int pattern = mapping0!=null ? mapping0.getPattern(NCTX) : mapping1.getPattern(NCTX);
			// identify peculiar cases
			if (mapping0!=null && mapping1!=null) {
				// REL to RELATIONCLASS and RELATIONSHIP to RELATIONCLASS are the only pattern
				// changes accepted across classes. Each is handled by the diff class of the old
				// pattern, given the new RELATIONCLASS mapping.
				if (mapping0.getPattern(NCTX)==Mapping.VPLM_REL && mapping1.getPattern(NCTX)==Mapping.VPLM_RELATIONCLASS) {
					mDiff = new MappingDiff_VPLM_REL(this, (Mapping_VPLM_REL) mapping0, (Mapping_VPLM_RELATIONCLASS) mapping1);
				} else if (mapping0.getPattern(NCTX)==Mapping.VPLM_RELATIONSHIP && mapping1.getPattern(NCTX)==Mapping.VPLM_RELATIONCLASS) {
					mDiff = new MappingDiff_VPLM_RELATIONSHIP(this, (Mapping_VPLM_RELATIONSHIP) mapping0, (Mapping_VPLM_RELATIONCLASS) mapping1);
				} else if (dicObject0.getClass()!=dicObject1.getClass()) {
					throw new MQLGeneratorException("Type Change : \"" + dicObject0.getUuid(NCTX) + "," + dicObject0.getClass() + "\" became \"" + dicObject1.getUuid(NCTX) + "," + dicObject1.getClass()+"\"");
				} else if (mapping0.getPattern(NCTX)!=mapping1.getPattern(NCTX)) {
					// SIMPLE_MULTIVALUATED to SIMPLE is accepted only when the new attribute
					// reports itself as multivaluated; the pattern is then forced to SIMPLE so the
					// switch below builds the diff.
					if (mapping0.getPattern(NCTX)==Mapping.VPLM_SIMPLE_MULTIVALUATED && mapping1.getPattern(NCTX)==Mapping.VPLM_SIMPLE &&
						((IVPLMCoreDictionaryAttribute) dicObject1).isMultiValuated(NCTX)) {
						pattern=Mapping.VPLM_SIMPLE;
					} else
						throw new MQLGeneratorException("Mapping Pattern Change : \"" + mapping0 + "\" became \"" + mapping1+"\"");
				}
			}
			if (mDiff==null) {
				// Each branch casts both mappings to the pattern's class; a missing side passes
				// through as null.
				switch(pattern) {
				case Mapping.VPLM_CLASS:
					mDiff = new MappingDiff_VPLM_CLASS(this, (Mapping_VPLM_CLASS) mapping0, (Mapping_VPLM_CLASS) mapping1);
					break;
				case Mapping.VPLM_PACKAGE:
					mDiff = new MappingDiff_VPLM_PACKAGE(this, (Mapping_VPLM_PACKAGE) mapping0, (Mapping_VPLM_PACKAGE) mapping1);
					break;
				case Mapping.VPLM_SIMPLE:
					mDiff = new MappingDiff_VPLM_SIMPLE(this, (Mapping_VPLM_SIMPLE) mapping0, (Mapping_VPLM_SIMPLE) mapping1);
					break;
				case Mapping.VPLM_SIMPLE_BASIC:
					mDiff = new MappingDiff_VPLM_SIMPLE_BASIC(this, (Mapping_VPLM_SIMPLE_BASIC) mapping0, (Mapping_VPLM_SIMPLE_BASIC) mapping1);
					break;
				case Mapping.VPLM_VOLATILE:
					mDiff = new MappingDiff_VPLM_VOLATILE(this, (Mapping_VPLM_VOLATILE) mapping0, (Mapping_VPLM_VOLATILE) mapping1);
					break;
				case Mapping.VPLM_UNIQUEKEY:
					mDiff = new MappingDiff_VPLM_UNIQUEKEY(this, (Mapping_VPLM_UNIQUEKEY) mapping0, (Mapping_VPLM_UNIQUEKEY) mapping1);
					break;
				case Mapping.VPLM_DIMENSION:
					mDiff = new MappingDiff_VPLM_DIMENSION(this, (Mapping_VPLM_DIMENSION) mapping0, (Mapping_VPLM_DIMENSION) mapping1);
					break;
				case Mapping.VPLM_REL:
					mDiff = new MappingDiff_VPLM_REL(this, (Mapping_VPLM_REL) mapping0, (Mapping_VPLM_REL) mapping1);
					break;
				case Mapping.VPLM_RELATIONCLASS:
					mDiff = new MappingDiff_VPLM_RELATIONCLASS(this, (Mapping_VPLM_RELATIONCLASS) mapping0, (Mapping_VPLM_RELATIONCLASS) mapping1);
					break;
				case Mapping.VPLM_RELATIONSHIP:
					mDiff = new MappingDiff_VPLM_RELATIONSHIP(this, (Mapping_VPLM_RELATIONSHIP) mapping0, (Mapping_VPLM_RELATIONSHIP) mapping1);
					break;
				case Mapping.VPLM_RELATIONSHIP_END:
					mDiff = new MappingDiff_VPLM_RELATIONSHIP_END(this, (Mapping_VPLM_RELATIONSHIP_END) mapping0, (Mapping_VPLM_RELATIONSHIP_END) mapping1);
					break;
				case Mapping.VPLM_EXTENSION:
					mDiff = new MappingDiff_VPLM_EXTENSION(this, (Mapping_VPLM_EXTENSION) mapping0, (Mapping_VPLM_EXTENSION) mapping1);
					break;
				case Mapping.VPLM_CLASS_EXTERNAL:
					mDiff = new MappingDiff_VPLM_CLASS_EXTERNAL(this, (Mapping_VPLM_CLASS_EXTERNAL) mapping0, (Mapping_VPLM_CLASS_EXTERNAL) mapping1);
					break;
				case Mapping.VPLM_PATHTYPE:
					mDiff = new MappingDiff_VPLM_PATHTYPE(this, (Mapping_VPLM_PATHTYPE) mapping0, (Mapping_VPLM_PATHTYPE) mapping1);
					break;
				case Mapping.VPLM_FLATTABLE:
					mDiff = new MappingDiff_VPLM_FLATTABLE(this, (Mapping_VPLM_FLATTABLE) mapping0, (Mapping_VPLM_FLATTABLE) mapping1);
					break;
				default:
					throw new MQLGeneratorException("Unexpected pattern " + pattern);
				}
			}

			// management of unexpected metadata
			boolean doAdd = true;
			// Only FILTEROUT drops a diff here, when either side belongs to metadata that is not
			// processed. The other policies keep the diff and defer the check to
			// `computeMqlOrders`.
			if (getUnexpectedMetadataManagementPolicy()==UnexpectedMetadataManagementPolicy.FILTEROUT && (!isProcessingAllowed(dicObject0, OLD) || !isProcessingAllowed(dicObject1, NEW))) {
				doAdd = false;
			}
			if (doAdd) {
				mappingDiffs.add(mDiff);
				traceln("candidate for diff : " + mDiff);
			} else {
				traceln("candidate for diff (filtered out) : " + mDiff);
			}
		}

		if (hardcoding!=null) {
			// filter out diffs for specific objects
			List<MappingDiff> l = new ArrayList<MappingDiff>(mappingDiffs.size());
			for (MappingDiff mDiff : mappingDiffs) {
				if (excludedMappingDiffObjects.filterOut(mDiff)) {
					System.out.println("WARNING: filtered out: " + mDiff);
					continue;
				}
				if (hardcoding.filterOut(mDiff)) {
					traceln("hardcoding -> filtered out : " + mDiff);
				} else {
					l.add(mDiff);
				}
			}

			// complete the diff list with the specific objects to modify
			for (MappingDiff mDiff : hardcoding.getAttributeModifications()) {
				l.add(mDiff);
				traceln("hardcoding -> adding diff : " + mDiff);
			}
			mappingDiffs = l;
		}

		// run diff visitors
		for (int i=0;i<mDiffVisitor.length;i++) {
			MappingDiffVisitor[] mdvs = mDiffVisitor[i];
			for (MappingDiff mDiff : mappingDiffs) {
				if (mdvs!=null) {
					for (int j=0;j<mdvs.length;j++) {
						mDiff.accept(mdvs[j]);
					}
				}
			}
		}

		// call the prepare methods on main M1AdminObjects
		for (SchemaDefinition sd : schemaDefinitions.values()) {
			sd.getMainM1Object().prepare();
		}
	}

	/**
	 * Builds the MQL orders of every schema definition plus the symbolic-names program. It then
	 * lets each element visitor see every `M1Object` of each definition, and finally checks that
	 * each detected change belongs to processed metadata.
	 */
	private void computeMqlOrders(M1ElementVisitor[] m1EVisitor) {
		List<SchemaDefinition> l = new ArrayList<SchemaDefinition>(schemaDefinitions.size());
		l.addAll(schemaDefinitions.values());
		l.add(getM1ProgramForSymbolicNames());
		for (SchemaDefinition sd : l) {
			sd.buildMQLOrders();
		}
		if (m1EVisitor.length > 0) {
			for (SchemaDefinition sd : l) {
				for (int i=0;i<m1EVisitor.length;i++) {
					for (M1Object t : sd.getAllM1Object()) {
						t.accept(m1EVisitor[i]);
					}
				}
			}
		}

		for (MappingDiff mDiff : mappingDiffs) {
			M1AdminObject[] a = mDiff.getOwnedM1AdminObjects();
			for (int i=0;i<a.length;i++) {
				M1AdminObject m1ao = a[i];
				List<?> lso = m1ao.getSchemaDefinition().getMQLOrders();
				M1AdminObject mo = m1ao.getSchemaDefinition().getMainM1Object();
				// A change is detected when the owning definition produced orders, or when its
				// main object is a DELETE that does not apply deletes. Either case goes through
				// the policy check.
				if (!lso.isEmpty() || (mo.getCommand()==com.calnera.vplm.mqljgenerator.M1Object.Command.DELETE && !mo.applyDeletes())) {
					checkIfModificationAllowed(mDiff, m1ao);
					traceln("modification detected for : " + m1ao);
				}
			}
		}
	}

	private void dumpMqlOrders(MQLWriter[] mqlWriters) throws IOException {
		MQLText t = new MQLText();
		List<String> metadataToProcess = new ArrayList<String>();
		List<String> metadataPrerequisite = new ArrayList<String>();

		getMetadataListForTrace(metadataToProcess, metadataPrerequisite);
		// The header holds the generation time, then the prerequisite list and the processed list;
		// each list section is omitted when empty.
		t.push("Generated MQL file (" + DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(new Date()) + ")").push(TokenType.ENDL);
		t.push(TokenType.ENDL);

		if (!metadataPrerequisite.isEmpty()) {
			t.push("Prerequisite : following metadata files must have already been installed :").push(TokenType.ENDL);
			for (String ma : metadataPrerequisite) {
				t.push(ma).push(TokenType.ENDL);
			}
			t.push(TokenType.ENDL);
		}
		if (!metadataToProcess.isEmpty()) {
			t.push("Processed metadata files :").push(TokenType.ENDL);
			for (String ma : metadataToProcess) {
				t.push(ma).push(TokenType.ENDL);
			}
			t.push(TokenType.ENDL);
		}

		// Every writer receives the same definitions and the same header text.
		for (int i=0;i<mqlWriters.length;i++) {
			traceln("Dumping MQL orders to " + mqlWriters[i]);
			mqlWriters[i].write(schemaDefinitions.values(), t);
			traceln("Dumping MQL orders to " + mqlWriters[i] + " done.");
		}
	}

	/**
	 * For each output set, writes one mapping file per processed metadata that hardcoding does not
	 * exclude. The content is dumped from the NEW mapping manager, so REMOVED metadata, which has
	 * no new mapping, is skipped.
	 */
	private void dumpMapping(FileSetOut[] mappingFiles) throws IOException {
		for (int i=0;i<mappingFiles.length;i++) {
			mappingFiles[i].open();
			for (Metadata m : metadataHashMap.values()) {
				if (m.hasToBeProcessed() && (hardcoding==null || !hardcoding.filterOutMappingFile(m.getModelerName()))) {
					if (m.getModificationStatus()!=Metadata.ModificationStatus.REMOVED) {
						String mappingFileName = MAPPINGSUBPATH + m.getModelerName() + MAPPINGEXTENSION;
						mappingFiles[i].openFile(mappingFileName);
						Writer w = mappingFiles[i].getWriter();
						env[NEW].mappingManager.dump(NCTX, w, m.getModelerName());
						mappingFiles[i].closeFile();
					}
				}
			}
			mappingFiles[i].close();
		}
	}

	/**
	 * Does nothing when no output is given. Uses the same selection as `dumpMapping`, sorts it by
	 * name, and skips names the new dictionary no longer resolves to a modeler.
	 */
	private void dumpIndexConfig(String optionOutput, String[] optionExcludeKey, boolean interactiveMode) throws IOException {
		if (optionOutput!=null) {
			Set<String> excludeKeys = new HashSet<String>();
			if (optionExcludeKey != null) {
				for (int i=0;i<optionExcludeKey.length;i++) {
					excludeKeys.add(optionExcludeKey[i]);
				}
			}
			List<String> l = new ArrayList<String>();
			for (Metadata m : metadataHashMap.values()) {
				if (m.hasToBeProcessed() && (hardcoding==null || !hardcoding.filterOutMappingFile(m.getModelerName()))) {
					if (m.getModificationStatus()!=Metadata.ModificationStatus.REMOVED) {
						l.add(m.getModelerName());
					}
				}
			}
			Collections.sort(l);
			List<IVPLMCoreDictionaryModeler> l2 = new ArrayList<IVPLMCoreDictionaryModeler>();
			for (String s : l) {
				IVPLMCoreDictionaryModeler m = env[NEW].dictionary.getModeler(NCTX, s);
				if (m!=null) {
					l2.add(m);
				}
			}
			env[NEW].mappingManager.dumpIndexConfig(NCTX, optionOutput, l2, excludeKeys, interactiveMode);
		}
	}

	/**
	 * Runs the whole pipeline in a fixed order. Each step reads state the previous one created:
	 * the dictionaries before the metadata lists, the metadata flags before mapping loading, the
	 * mappings before diffs, and the diffs before orders and dumps.
	 */
	void run(boolean debug_skipOldDictionary,
			String[] fileDico,
			String[] added, String[] modified, String[] removed,
			MappingDiffVisitor[][] mDiffVisitor, M1ElementVisitor[] m1EVisitor,
			FileSetOut[] mappingFiles,
			MQLWriter[] mqlWriters,
			String[] fileMetaDico,
			String[] excludeKey,
			String[] excludedDiffs,
			String hardcodingFileName,
			String pubSubType,
			String pubSubName,
			String creatorName,
			String do_dump_file,
			boolean interactive_mode) throws IOException {
		setVersionName(creatorName);

		// The hardcoding override file is set before any dictionary or diff step uses the
		// hardcoding rules.
		hardcoding.setOverrideDicFileName(hardcodingFileName);
		initDico(debug_skipOldDictionary, fileDico);
		// When no explicit lists are given, every `.metadata` file found under the dictionary
		// locations is processed, so `fileDico` must not be null in that case.
		if (added.length==0 && modified.length==0 && removed.length==0) {
			determineMetadataLists(getMetadataToProcess(fileDico));
		} else {
			determineMetadataLists(added, modified, removed);
		}
		PubSub creationBinding = new PubSub(NCTX, 7, pubSubType, pubSubName);
		// Mappings can only be loaded after the metadata lists exist, because `initMapping` reads
		// the load flags set there.
		initMapping(fileMetaDico, creationBinding);
		determineDicObjectLists();
		buildM1AdminObjects(mDiffVisitor, excludedDiffs);
		computeMqlOrders(m1EVisitor);
		dumpMapping(mappingFiles);
		dumpMqlOrders(mqlWriters);
		dumpIndexConfig(do_dump_file, excludeKey, interactive_mode);
	}
}
