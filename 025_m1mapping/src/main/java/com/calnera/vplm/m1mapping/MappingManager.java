/*
 * Holds the mapping between VPLM dictionary objects and M1 schema objects, indexed by VPLM UUID,
 * by M1 id and by modeler name, plus a mapping version per modeler. The tables are filled through
 * addMapping and setMappingVersion, and getVolatileMappingManager runs an Initializer with the
 * given file finder before returning the manager. Lookups try the stored tables first and fall
 * back to the DynamicMappingManager when virtual mappings are on. getMappingManager lazily builds
 * one shared read-only instance, while getVolatileMappingManager builds independent ones with
 * their own options; mappings can be written out as XML, whole or per modeler.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDimension;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTable;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUK;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessInterface;
import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.db.Dimension;
import matrix.db.PathType;
import matrix.db.RelationshipType;

public final class MappingManager {

	static final String XML_NAMESPACE = "http://www.vendor.example/enovia-matrixone/vplm-m1/mapping";
	/**
	 * True whenever the VPLMDictionaryMappingTraces environment variable exists, whatever its
	 * value; in this class it only gates the singleton setup messages.
	 */
	static final boolean traces = System.getenv("VPLMDictionaryMappingTraces") != null;
	/**
	 * Volatile so the double-checked lock in initSingleton publishes a fully built manager to
	 * threads that read it without locking.
	 */
	private static volatile MappingManager singleton = null;

	final IVPLMCoreDictionary vplmDic;

	/**
	 * Looked up with the id from getVplmId; addMapping skips mappings whose own VPLM id is null,
	 * so a null key is never stored and a null lookup returns null.
	 */
	Map<String,Mapping> vplmHash = new HashMap<String,Mapping>();	// id -> mapping
	/**
	 * Keyed by the M1 id built by the mapping classes' static getM1Id helpers; a later mapping
	 * with the same id silently replaces the earlier one.
	 */
	Map<String,Mapping> m1Hash = new HashMap<String,Mapping>();		// id -> mapping
	/**
	 * Lets dump write a single modeler; a mapping is listed here even when its VPLM id is null.
	 */
	Map<String,List<Mapping>> vplmHashByModeler = new HashMap<String,List<Mapping>>();	// modelerName -> List<Mapping>
	/**
	 * A modeler missing from this map counts as version 0 in getMappingVersion.
	 */
	Map<String,Integer> modelerNameToVersion = new HashMap<String,Integer>();
	private final boolean readOnly;
	private final boolean assertValidUUIDs;

	final BackwardCompatibility instanceMappingBackwardCompatibility;

	final MappingCreationFactory mappingCreationFactory;
	final DynamicMappingManager dynamicMappingManager;

	public enum BackwardCompatibility { NONE, VPMSERVER, DMC };

	public static boolean newInstanceMapping() {
		return true;
	}

	public static boolean nameMapping() {
		return false;
	}

	/**
	 * Multivaluated attributes are native M1 attributes once the library's mapping version has
	 * the feature, so no M1 relationship carries their values.
	 */
	public static boolean nativeMultiValAtt() {
		return isUnicornFeatureActive_NoModeler(Mapping.UF_NATIVEMULTIVAL);
	}

	MappingManager(IVPLMCoreDictionary vplmDic, boolean readOnly, boolean virtualMappings, boolean assertValidUUIDs, BackwardCompatibility instanceMappingBackwardCompatibility) {
		this.vplmDic = vplmDic;
		this.readOnly = readOnly;
		mappingCreationFactory = new MappingCreationFactory(this);
		// Null unless virtual mappings are requested; each fallback lookup checks for null before
		// using it.
		dynamicMappingManager = virtualMappings ? new DynamicMappingManager(this) : null;
		this.instanceMappingBackwardCompatibility = instanceMappingBackwardCompatibility;
		this.assertValidUUIDs = assertValidUUIDs;
	}

	void addMapping(Context context, Mapping mapping) {
		addMapping(context, mapping, true, true);
	}
	void addMapping(Context context, Mapping mapping, boolean enterVplmMapping, boolean enterM1Mapping) {
		if (enterVplmMapping) {
			Mapping otherMapping;
			final String vplmId = mapping.getVplmId(context);
			// The put runs before the check, so on a duplicate the new mapping has already
			// replaced the old one in vplmHash when the exception is thrown, and it is not added
			// to the modeler list.
			if (vplmId != null && (otherMapping = vplmHash.put(vplmId, mapping)) != null)
				throw new DuplicatedMappingEntryException("Duplicated VPLM Mapping Entry \""+vplmId+"\" : { "+otherMapping+" , "+mapping+" }");
			// getModeler throws for a pattern it does not list, so every mapping entered on the
			// VPLM side needs one of those patterns.
			final String modelerName = getModeler(context, mapping).getName(context);
			List<Mapping> lMapping = vplmHashByModeler.get(modelerName);
			if (lMapping == null)
				vplmHashByModeler.put(modelerName, lMapping = new ArrayList<Mapping>());
			lMapping.add(mapping);
		}
		if (enterM1Mapping) {
			final String m1Id = mapping.getM1Id();
			if (m1Id != null)
				m1Hash.put(m1Id, mapping);
		}
	}
	Collection<Mapping> getMappingEntries() {
		// A live HashMap view: it holds only mappings with a VPLM id, has no defined order and
		// reflects later additions.
		return vplmHash.values();
	}
	Mapping getMappingForVplm(Context context, IVPLMCoreDictionaryBaseObject vplmObject) {
		final String vplmId = getVplmId(context, vplmObject);
		return vplmHash.get(vplmId);
	}
	Mapping getMappingForM1(String m1Id) { return m1Hash.get(m1Id); }

	/**
	 * Casts the mapping to the holder interface for its pattern and asks for the modeler;
	 * relationship mappings reach it through the relationship's type, and a package mapping
	 * returns its package, which is itself the modeler.
	 */
	private IVPLMCoreDictionaryModeler getModeler(Context context, Mapping mapping) {
		switch (mapping.getPattern(context)) {
		case Mapping.VPLM_CLASS :
		case Mapping.VPLM_REL :
		case Mapping.VPLM_CLASS_EXTERNAL :
			return ((IMappingHoldingVPLMType)mapping).getVplmClass(context).getModeler(context);
		case Mapping.VPLM_EXTENSION :
			return ((IMappingHoldingVPLMExtensionType)mapping).getVplmExtension(context).getModeler(context);
		case Mapping.VPLM_RELATIONSHIP :
		case Mapping.VPLM_RELATIONSHIP_END :
			return ((IMappingHoldingVPLMDefinedRelation)mapping).getVplmRelationship(context).getType(context).getModeler(context);
		case Mapping.VPLM_PACKAGE :
			return ((IMappingHoldingVPLMModeler)mapping).getVplmPackage(context);
		case Mapping.VPLM_UNIQUEKEY :
			return ((IMappingHoldingVPLMUK)mapping).getVplmUniqueKey(context).getModeler(context);
		case Mapping.VPLM_DIMENSION :
			return ((IMappingHoldingVPLMDimension)mapping).getVplmDimension(context).getModeler(context);
		case Mapping.VPLM_RELATIONCLASS :
			return ((IMappingHoldingVPLMRelationType)mapping).getVplmRelationClass(context).getModeler(context);
		case Mapping.VPLM_PATHTYPE :
			return ((IMappingHoldingVPLMPathType)mapping).getVplmPathType(context).getModeler(context);
		case Mapping.VPLM_FLATTABLE :
			return ((IMappingHoldingVPLMFlatTable)mapping).getVplmFlatTable(context).getModeler(context);
		}
		throw new RuntimeException("unexpected pattern "+mapping.getPatternName(context));
	}


	String getVplmId(Context context, IVPLMCoreDictionaryBaseObject vplmObject) {
		String vplmId = null;
		if (vplmObject != null) {
			vplmId = vplmObject.getUuid(context);
			// A valid UUID has exactly 32 characters; null or any other length is an error with
			// assertValidUUIDs, otherwise the object simply gets no id and so cannot be found in
			// vplmHash.
			if (vplmId == null || vplmId.length() != 32) {
				if (assertValidUUIDs)
					throw new InvalidUUIDException(vplmObject.getClass().getSimpleName()+" \""+vplmObject.getName(context)+"\" has an invalid UUID: \""+vplmId+"\"");
				vplmId = null;
			}
		}
		return vplmId;
	}

	private static void initSingleton(final IVPLMCoreDictionary vplmDic) {
		if (singleton == null) {
			synchronized (MappingManager.class) {
				if (singleton == null) {
					if (traces)
						System.out.println("SINGLETON INITIALIZATION {");
					Context context = null;
					// The context stays null during setup, so the finders and the dump below run
					// without a database context.
					MappingFileFinderDefaultJars mappingFileFinder0 = new MappingFileFinderDefaultJars(context, vplmDic);
					MappingFileFinderFilterOut mappingFileFinder = new MappingFileFinderFilterOut(context, mappingFileFinder0, "RELATION");
					String dumpFile = System.getenv("VPLMDictionaryMappingDumpFile");
					// The shared instance is read-only, uses virtual mappings, skips no files, has
					// no PubSub, tolerates invalid UUIDs and uses VPMSERVER compatibility; the
					// dump file comes from VPLMDictionaryMappingDumpFile and is null when that
					// variable is unset.
					MappingManager mappingManager = getVolatileMappingManager(vplmDic, true, true, mappingFileFinder, null, null, false, BackwardCompatibility.VPMSERVER, dumpFile);
					if (traces)
						System.out.println("SINGLETON INITIALIZATION }");
					// Assigned only after loading finishes, so unlocked readers never see a
					// half-filled manager.
					singleton = mappingManager;
				}
			}
		}
	}

	void dump(Context context, String filename) throws IOException {
		Writer writer = new BufferedWriter(new FileWriter(new File(filename)));
		dump(context, writer, null);
		writer.close();
	}

	void setMappingVersion(String modelerName, int mappingVersion) {
		// A second call for the same modeler replaces its earlier version.
		modelerNameToVersion.put(modelerName, new Integer(mappingVersion));
	}

	void validateModification() {
		// Guards changes on read-only managers such as the shared singleton.
		if (readOnly) throw new RuntimeException("MappingManager is read-only");
	}

	// Methods for the different areas.
	// Init area.
	public static MappingManager getMappingManager(final IVPLMCoreDictionary vplmDic) {
		// Skips the lock once the singleton exists; vplmDic matters only on the first call, later
		// calls get the existing instance whatever dictionary they pass.
		if (singleton == null)	initSingleton(vplmDic);
		return singleton;
	}
	public static MappingManager getVolatileMappingManager(final IVPLMCoreDictionary vplmDic,
			final boolean readOnly,
			final boolean virtualMappings,
			final MappingFileFinder mappingFileFinder,
			final String[] skipFilesWith,
			final PubSub pubSub,
			final boolean assertValidUUIDs,
			final BackwardCompatibility instanceMappingBackwardCompatibility,
			final String dumpFilename) {
		MappingManager mappingManager = new MappingManager(vplmDic, readOnly, virtualMappings, assertValidUUIDs, instanceMappingBackwardCompatibility);
		Initializer initializer = new Initializer(vplmDic, mappingManager);
		// Loading completes before the manager is returned, so callers receive it already filled.
		initializer.init(mappingFileFinder, skipFilesWith, pubSub);
		if (dumpFilename != null) {
			System.out.println("mapping : Dumping vplm-m1 dictionary mapping to file "+dumpFilename);
			try {
				// A failed dump is printed to standard error and ignored; the manager is still
				// returned.
				mappingManager.dump(null, dumpFilename);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
		return mappingManager;
	}

	// Dump area.
	public void dump(Context context, Writer writer, String modelerName) throws IOException {
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		String mappingVersion = "";
		final int verint = getMappingVersion(context, modelerName);
		// E.g. version 3 gives <mapping ... version="3">; version 0, which an unknown modeler also
		// gets, omits the attribute.
		if (verint > 0) mappingVersion = " version=\"" + verint + "\"";
		writer.write("<mapping xmlns=\""+XML_NAMESPACE + "\"" + mappingVersion +">\n"
				+ "\n"
		);
		List<Mapping> lMapping;
		// With a modeler name the stored list itself is sorted in place below; without one, all
		// modelers' lists are first merged into a fresh list. An unknown modeler yields an empty
		// mapping element.
		if (modelerName != null)
			lMapping = vplmHashByModeler.get(modelerName);
		else {
			lMapping = new ArrayList<Mapping>();
			for (Collection<Mapping> lMapping2 : vplmHashByModeler.values()) {
				lMapping.addAll(lMapping2);
			}
		}
		if (lMapping != null && !lMapping.isEmpty()) {
			Collections.sort(lMapping, new Mapping.MappingComparator(context, this));
			for (Mapping mapping : lMapping) {
				// Only mappings without a parent are written at this level.
				if (mapping.getParent(context) == null)
					mapping.dump(context, writer, "  ");
			}
		}
		writer.write("</mapping>\n");
	}
	public void dumpIndexConfig(Context context, String filename, List<IVPLMCoreDictionaryModeler> lVplmModelerMapped, Set<String> lModelerPrecise, boolean ignoreUnassignedWorkspaceRole) throws IOException {
		IndexConfigDumper dumper = new IndexConfigDumper(context, this, filename, lModelerPrecise, ignoreUnassignedWorkspaceRole);
		for (IVPLMCoreDictionaryModeler vplmModeler : lVplmModelerMapped)
			dumper.dumpModeler(context, vplmModeler);
		// The integrity check runs only after every listed modeler has been written, then the
		// dumper is closed.
		dumper.checkSixwIntegrity();
		dumper.close();
	}

	public Mapping getEntityMapping(Context context, IVPLMCoreDictionaryBaseClass vplmClass) {
		// Looks up by VPLM UUID first; the dynamic manager is asked only when nothing is stored
		// and virtual mappings are on. The unique key, dimension and flat table lookups below
		// follow the same order.
		Mapping mapping = getMappingForVplm(context, vplmClass);
		if (mapping == null && dynamicMappingManager != null)
			mapping = dynamicMappingManager.getDynamicEntityMapping(context, vplmClass);
		return mapping;
	}
	public Mapping getUniqueKeyMapping(Context context, IVPLMCoreDictionaryUK vplmlUniqueKey) {
		Mapping mapping = getMappingForVplm(context, vplmlUniqueKey);
		if (mapping == null && dynamicMappingManager != null)
			mapping = dynamicMappingManager.getDynamicUniqueKeyMapping(context, vplmlUniqueKey);
		return mapping;
	}
	public Mapping getDimensionMapping(Context context, IVPLMCoreDictionaryDimension vplmDimension) {
		Mapping mapping = getMappingForVplm(context, vplmDimension);
		if (mapping == null && dynamicMappingManager != null)
			mapping = dynamicMappingManager.getDynamicDimensionMapping(context, vplmDimension);
		return mapping;
	}
	public Mapping getFlatTableMapping(Context context, IVPLMCoreDictionaryFlatTable vplmFlatTable) {
		Mapping mapping = getMappingForVplm(context, vplmFlatTable);
		if (mapping == null && dynamicMappingManager != null)
			mapping = dynamicMappingManager.getDynamicFlatTableMapping(context, vplmFlatTable);
		return mapping;
	}
	public Mapping getEntityMapping(Context context, BusinessType businessType) {
		// The M1 type name is turned into the m1Hash key by the matching mapping class, then the
		// same dynamic fallback applies; the other M1-side lookups below work alike.
		Mapping mapping = getMappingForM1(Mapping_VPLM_CLASS.getM1Id(businessType.getName()));
		if (mapping == null && dynamicMappingManager != null)
			mapping = dynamicMappingManager.getDynamicEntityMapping(context, businessType);
		return mapping;
	}
	public Mapping getEntityMapping(Context context, BusinessInterface businessInterface) {
		Mapping mapping = getMappingForM1(Mapping_VPLM_EXTENSION.getM1Id(businessInterface.getName()));
		if (mapping == null && dynamicMappingManager != null)
			mapping = dynamicMappingManager.getDynamicEntityMapping(context, businessInterface);
		return mapping;
	}
	public Mapping getEntityMapping(Context context, RelationshipType relationshipType) {
		Mapping mapping = getMappingForM1(Mapping_VPLM_RELATIONCLASS.getM1Id(relationshipType.getName()));
		if (mapping == null && dynamicMappingManager != null)
			mapping = dynamicMappingManager.getDynamicEntityMapping(context, relationshipType);
		return mapping;
	}
	public Mapping getEntityMapping(Context context, PathType pathType) {
		Mapping mapping = getMappingForM1(Mapping_VPLM_PATHTYPE.getM1Id(pathType.getName()));
		if (mapping == null && dynamicMappingManager != null)
			mapping = dynamicMappingManager.getDynamicEntityMapping(context, pathType);
		return mapping;
	}
	public Mapping getUniqueKeyMapping(Context context, UniqueKeyType uniqueKeyType) {
		Mapping mapping = getMappingForM1(Mapping_VPLM_UNIQUEKEY.getM1Id(uniqueKeyType.getName()));
		if (mapping == null && dynamicMappingManager != null)
			mapping = dynamicMappingManager.getDynamicUniqueKeyMapping(context, uniqueKeyType);
		return mapping;
	}
	public Mapping getDimensionMapping(Context context, Dimension dimension) {
		Mapping mapping = getMappingForM1(Mapping_VPLM_DIMENSION.getM1Id(dimension.getName()));
		if (mapping == null && dynamicMappingManager != null)
			mapping = dynamicMappingManager.getDynamicDimensionMapping(context, dimension);
		return mapping;
	}
	public Mapping getFlatTableMapping(Context context, FlatTableType flatTableType) {
		Mapping mapping = getMappingForM1(Mapping_VPLM_FLATTABLE.getM1Id(flatTableType.getName()));
		if (mapping == null && dynamicMappingManager != null)
			mapping = dynamicMappingManager.getDynamicFlatTableMapping(context, flatTableType);
		return mapping;
	}
	/**
	 * A class goes through the entity lookup, with its dynamic fallback; a modeler gives its
	 * package mapping, and any other object the mapping registered under its VPLM id.
	 */
	public Mapping getEntityMapping(Context context, IVPLMCoreDictionaryBaseObject vplmObject) {
		if (vplmObject instanceof IVPLMCoreDictionaryBaseClass)
			return getEntityMapping(context, (IVPLMCoreDictionaryBaseClass) vplmObject);
		return getMappingForVplm(context, vplmObject);
	}
	/**
	 * The mapping of an interfaced relationship: the mapping of the M1 relationship, when it also
	 * holds the M1 interface.
	 */
	public Mapping getEntityMapping(Context context, RelationshipType relationshipType, BusinessInterface businessInterface) {
		Mapping mapping = getMappingForM1(Mapping_VPLM_RELATIONCLASS.getM1Id(relationshipType.getName()));
		// Interface names are compared, not objects; a stored relationship mapping holding a
		// different interface, or none, yields null.
		if (mapping instanceof IMappingHoldingM1BusinessInterface
				&& ((IMappingHoldingM1BusinessInterface) mapping).getM1Interface(context).getName().equals(businessInterface.getName()))
			return mapping;
		return null;
	}
	/**
	 * The end mapping of an M1 relationship, m1End 2 for the from end and 3 for the to end.
	 */
	public Mapping getRelationshipMapping(Context context, RelationshipType relationshipType, int m1End) {
		// Unlike the entity lookups this has no dynamic fallback.
		return getMappingForM1(Mapping_VPLM_RELATIONSHIP.getM1Id(relationshipType.getName(), m1End));
	}
	public Mapping getModelerMapping(Context context, IVPLMCoreDictionaryModeler vplmModeler) {
		// No dynamic fallback either; an invalid modeler UUID yields null or throws, as in
		// getVplmId.
		return getMappingForVplm(context, vplmModeler);
	}
	public int getMappingVersion(Context context, String modelerName) {
		final Integer version = modelerNameToVersion.get(modelerName);
		if (version != null) return version.intValue();
		return 0;
	}
	public boolean isUnicornFeatureActive(Context context, IVPLMCoreDictionaryModeler vplmModeler, int ufId) {
		return isUnicornFeatureActive(context, vplmModeler.getName(context), ufId);
	}
	public boolean isUnicornFeatureActive(Context context, String modelerName, int ufId) {
		// E.g. a modeler at version 5 has a feature introduced at level 5 active and one
		// introduced at 6 inactive; an unknown modeler is at version 0.
		return getMappingVersion(context, modelerName) >= Mapping.ufIntroductionLevel[ufId];
	}

	static boolean isUnicornFeatureActive_NoModeler(int ufId) {
		// Compares the library's own Mapping.VERSION, not any modeler's loaded version, so the
		// answer is the same for all modelers.
		return Mapping.VERSION >= Mapping.ufIntroductionLevel[ufId];
	}
}
