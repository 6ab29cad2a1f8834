/*
 * Supplies hard-coded attribute descriptions and diffs that the generator adds on top of what the
 * mapping files yield. These cover the PLMABSTRACT system attributes, the PLMEntity attributes
 * that feature 26 of PLMCORE makes local to PLMInstance, and a post-process that adds the "MCAD
 * Model" type to impacted types. initAttributeHardcodings builds the lookup data once, in arrays
 * indexed by attribute and then by OLD/NEW side, and both getAttributeModifications and
 * getM1Attributes call it first. filterOut and filterOutMappingFile let the generator skip system
 * attributes, certain PLMInstance attributes and the RELATION mapping file.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_VOLATILE;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import matrix.db.AttributeType;
import matrix.db.Context;

class Hardcoding
{

	/**
	 * Adds the "MCAD Model" M1 type to an entity's impacted types when the entity reads through a
	 * class mapping whose class is VPMReference or one of its supertypes, and feature 7 is active
	 * for that class's modeler.
	 */
	static class PostProcessForMCADModel extends DicEnvironment.PostProcess
	{
		private final MQLGenerator gen;
		private final boolean active;

		PostProcessForMCADModel(MQLGenerator gen)
		{
			this.gen = gen;
			// Decided once from the NEW dictionary, so the post-process does nothing for either
			// side when NEW has no VPMReference type.
			active = gen.env[NEW].dictionary.getTypeByUuid(NCTX, vpmReferenceUUID) != null;
		}

		@Override
		void postProcess(DicEnvironment env, Mapping_VPLM_ENTITY entity, DicEnvironment.ImpactedTypesAndRels itr)
		{
			if (active == false) {
				return;
			}
			if (env.dictionary == null || entity == null) {
				return;
			}
			// Looked up again in the environment being processed, which may be OLD or NEW, so that
			// isKindOf compares types from the same dictionary.
			IVPLMCoreDictionaryType vpmReference = env.dictionary.getTypeByUuid(NCTX, vpmReferenceUUID);
			if (vpmReference == null) {
				return;
			}

			Mapping[] mappings = entity.getReadMappings();
			for (int i = 0; i < mappings.length; i++) {
				// only class mappings
				if (mappings[i].getPattern(NCTX) != 0) {
					continue;
				}
				Mapping_VPLM_CLASS mvplmclass = (Mapping_VPLM_CLASS) (mappings[i]);
				IVPLMCoreDictionaryType vpmRefOrConnection = mvplmclass.getVplmClass(NCTX);
				IVPLMCoreDictionaryModeler modeler = env.getModeler(vpmRefOrConnection);
				if (env.mappingManager.isUnicornFeatureActive(NCTX, modeler, 7) == false) {
					continue;
				}
				// isKindOf is asked of VPMReference, so this passes when the mapped class is
				// VPMReference itself or an ancestor of it.
				if (vpmReference.isKindOf(NCTX, vpmRefOrConnection) == false) {
					continue;
				}
				M1Id m1ReferenceType = gen.getM1Id(3, "MCAD Model", "type_MCADModel");
				// The contains check keeps the type from being added twice when several entities
				// trigger this post-process.
				if (itr.typeList.contains(m1ReferenceType) == false) {
					gen.traceln("PostProcessForMCADModel: " + env + " adding \"MCAD Model\" for \"" + vpmRefOrConnection.getName(NCTX) + "\" pointing");
					itr.typeList.add(m1ReferenceType);
				}
				// Stops after the first class mapping that passes every check, so later mappings
				// of the same entity are not examined.
				return;
			}
		}
	}

	/**
	 * Null context handed to every dictionary and mapping call in this class.
	 */
	static final Context NCTX = null;
	/**
	 * OLD and NEW index gen.env and the second dimension of the Desc arrays.
	 */
	static final int OLD = 0;
	static final int NEW = 1;
	private final MQLGenerator gen;
	Hardcoding(MQLGenerator gen)
	{
		this.gen = gen;
	}
	private boolean initAttributeHardcodingsDone = false;



	/**
	 * Indexed [attribute][side]; a null slot means that attribute does not exist on that side.
	 */
	private MappingDiff_VPLM_HARDCODED_SIMPLE.Desc[][] systemAttrDesc = null;
	/**
	 * Holds only StreamDescriptors, the same Desc objects that systemAttrDesc row 1 holds.
	 */
	private MappingDiff_VPLM_HARDCODED_SIMPLE.Desc[][]  plmentityAttrDesc = null;
	/**
	 * Diffs for PLMEntity attributes made local to PLMInstance; getAttributeModifications appends
	 * them after the system attribute diffs.
	 */
	private List<MappingDiff> plminstanceDups = null;

	final static String plmEntityUUID = "70A6D59FD91B4665BFFA977C12FF9C41";
	final static String plmInstanceUUID = "194574DC5EF247FF8ED219AAE28C5256";
	final static String plmConnectionUUID = "B1B9B0ACF02700000280030D7B000000";
	final static String plmPortUUID = "A99E5CF827C74135A2D5F6A185831C16";
	final static String plmConnectionVOwnerUUID = "80A337F5008A4A3D99BADF21469A9BD7";
	final static String vpmReferenceUUID = "6FBC0B4F5F11432FA56B8EFC7001CA9B";

	private void initAttributeHardcodings()
	{
		if (initAttributeHardcodingsDone) {
			return;
		}

		// The loop below must assign exactly this many rows, because ai runs from 0 to 3 and a
		// fifth assignment would throw ArrayIndexOutOfBoundsException.
		systemAttrDesc = new MappingDiff_VPLM_HARDCODED_SIMPLE.Desc[4][2]; // 4 is the number of attributes in the description below
		plmentityAttrDesc = new MappingDiff_VPLM_HARDCODED_SIMPLE.Desc[1][2]; // 1 is the number of attributes in the description below

		String cadXMap = MappingManager.nameMapping() ? "VPLMpac/" : "";
		// One application id, taken from OLD, is shared by the descriptors of both sides.
		M1Id m1ApplicationId = gen.getM1Id(OLD, cadXMap + "PLMABSTRACT");
		
		
		for (int iDoc = OLD; iDoc <= NEW; iDoc++) {
			if(gen.env[iDoc].mappingManager != null){
				// the PLMABSTRACT application decides on the name mapping if its metadata is known
				boolean nameMap = MappingManager.nameMapping();
				if ((MQLGenerator.Metadata) gen.metadataHashMap.get("PLMABSTRACT") != null) {
					// With PLMABSTRACT metadata known, feature 26 active turns the prefix off,
					// e.g. "RepoPrivilege" instead of "VPLMsys/RepoPrivilege".
					nameMap = !gen.env[iDoc].mappingManager.isUnicornFeatureActive(NCTX, "PLMABSTRACT", 26);
				}
				int ai= 0;
				int pai = 0;
				boolean filterSystemAttr = gen.env[iDoc].mappingManager.isUnicornFeatureActive(NCTX, "PLMABSTRACT", 25);
	
				{
	
					systemAttrDesc[ai++][iDoc] = new MappingDiff_VPLM_HARDCODED_SIMPLE.Desc(new AttributeType(nameMap ? "VPLMsys/RepoPrivilege" : "RepoPrivilege"), 0, 2, true, true, filterSystemAttr, m1ApplicationId);
	
				}
	
				// The chained assignment stores the same Desc object in both arrays.
				systemAttrDesc[ai++][iDoc] = plmentityAttrDesc[pai++][iDoc] = new MappingDiff_VPLM_HARDCODED_SIMPLE.Desc(new AttributeType(nameMap ? "VPLMsys/StreamDescriptors" : "StreamDescriptors"), 1, 2,
						false,
						false,
						filterSystemAttr, m1ApplicationId);
	
				// The slot is left null when feature 3 is active, and getAttributeModifications
				// then emits no CESTAMP diff for this side.
				systemAttrDesc[ai++][iDoc] = gen.env[iDoc].mappingManager.isUnicornFeatureActive(NCTX, "PLMABSTRACT", 3) ? null : new MappingDiff_VPLM_HARDCODED_SIMPLE.Desc(new AttributeType(nameMap ? "VPLMsys/CESTAMP" : "CESTAMP"), 1, 2, false, false, filterSystemAttr, m1ApplicationId);
				systemAttrDesc[ai++][iDoc] = new MappingDiff_VPLM_HARDCODED_SIMPLE.Desc(new AttributeType(nameMap ? "VPLMsys/RANK" : "RANK"), 0, 1, false, false, filterSystemAttr, m1ApplicationId);
			}
			else{
				// A side without a mapping manager gets all-null slots, so case 2 of
				// getAttributeModifications sees pure additions or removals.
				int ai= 0;
				int pai = 0;
				systemAttrDesc[ai++][iDoc] =  null;
				systemAttrDesc[ai++][iDoc] =  plmentityAttrDesc[pai++][iDoc] =  null;
				systemAttrDesc[ai++][iDoc] =  null;
				systemAttrDesc[ai++][iDoc] =  null;
			}

		}

		// PLMInstance
		plminstanceDups = new ArrayList();
		if (needPLMInstanceLocalAtt() == true) {
			// Unicorn Feature in case of Attributes from PLMEntity
			ArrayList[] entityManagedAtt = new ArrayList[2];
			entityManagedAtt[OLD] = new ArrayList();
			entityManagedAtt[NEW] = new ArrayList();


			// Interfaces
			IVPLMCoreDictionaryType[] plmEntity = new IVPLMCoreDictionaryType[2];
			IVPLMCoreDictionaryType[] plmInstance = new IVPLMCoreDictionaryType[2];
			for (int iDoc = OLD; iDoc <= NEW; iDoc++) {
				if(gen.env[iDoc].mappingManager != null){
					plmEntity[iDoc] = gen.env[iDoc].dictionary.getTypeByUuid(NCTX, plmEntityUUID);
					plmInstance[iDoc] = gen.env[iDoc].dictionary.getTypeByUuid(NCTX, plmInstanceUUID);
					if (plmInstance[iDoc] != null) {
						// PLMEntity's attributes and volatiles are collected only when PLMInstance
						// exists on that side; otherwise the list stays empty.
						entityManagedAtt[iDoc].addAll(plmEntity[iDoc].getAttributes(NCTX, true));
						entityManagedAtt[iDoc].addAll(plmEntity[iDoc].getVolatiles(NCTX, true));
					}
				}
			}

			// rename the old PLMEntity attributes to PLMInstance attributes
			if (isPLMInstanceLocalAttMigration() == true) {
				for (Iterator iter = entityManagedAtt[OLD].iterator(); iter.hasNext();) {
					IVPLMCoreDictionaryBaseObject oldPLMEntityAtt = (IVPLMCoreDictionaryBaseObject) iter.next();
					Mapping cMapping = gen.env[OLD].getMapping(oldPLMEntityAtt, plmInstance[OLD]);
					if (cMapping == null)
						continue;
					// only simple mappings
					if (!(cMapping.getPattern(NCTX) == 5)) {
						continue;
					}
					Mapping_VPLM_SIMPLE cSimpleMapping = (Mapping_VPLM_SIMPLE) cMapping;
					String oldM1Name = cSimpleMapping.getM1Attribute(NCTX).getName();
					if (oldM1Name.startsWith("VPLMatt/PLMEntity/")) {
						String newM1Name = "VPLMatt/PLMInstance/" + oldM1Name.substring("VPLMatt/PLMEntity/".length());
						cSimpleMapping.updateM1AttributeName(NCTX, newM1Name, true);
					}
				}
			}

			// DoubleList pairs old and new attributes with gen.dicObjectComparator, and either
			// member of a pair may be null, as the checks below allow.
			for (DoubleList.Couple couple : new DoubleList<>(entityManagedAtt[OLD], entityManagedAtt[NEW], gen.dicObjectComparator)) {
				IVPLMCoreDictionaryBaseObject oldPLMEntityAtt = (IVPLMCoreDictionaryBaseObject) couple.obj1;
				IVPLMCoreDictionaryBaseObject newPLMEntityAtt = (IVPLMCoreDictionaryBaseObject) couple.obj2;
				Mapping oldMapping = gen.env[OLD].getMapping(oldPLMEntityAtt, plmInstance[OLD]);
				Mapping newMapping = gen.env[NEW].getMapping(newPLMEntityAtt, plmInstance[NEW]);
				// For this version name only, when the NEW attribute has no mapping in the
				// PLMInstance context, PLMInstance's own attribute of the same name is tried
				// instead.
				if("V6R2015x".equals(gen.getVersionName()) && newPLMEntityAtt!=null && newMapping==null){
					newPLMEntityAtt = plmInstance[NEW].getAttribute(NCTX, newPLMEntityAtt.getName(NCTX));
					newMapping = gen.env[NEW].getMapping(newPLMEntityAtt, plmInstance[NEW]);
				}
				if (oldMapping == null && newMapping == null)
					continue;

				MappingDiff entityManagedAttribute = null;
				// A pattern that differs between the two sides cannot be diffed, so generation
				// aborts.
				if (oldMapping != null && newMapping != null && oldMapping.getPattern(NCTX) != newMapping.getPattern(NCTX)) {
					throw new MQLGeneratorException("Mapping Pattern Change : \"" + oldMapping + "\" became \"" + newMapping + "\"");
				}
				// The pattern comes from whichever side has a mapping; both-null pairs were
				// skipped above.
				int pattern = oldMapping != null ? oldMapping.getPattern(NCTX) : newMapping.getPattern(NCTX);
				switch (pattern) {
				case 5: // simple
					Mapping_VPLM_SIMPLE oldSimpleMapping = (Mapping_VPLM_SIMPLE) oldMapping;
					Mapping_VPLM_SIMPLE newSimpleMapping = (Mapping_VPLM_SIMPLE) newMapping;
					// A diff is produced only if the M1 attribute is local on at least one side.
					if ((oldSimpleMapping != null && oldSimpleMapping.isM1AttributeLocal(NCTX) == true) || (newSimpleMapping != null && newSimpleMapping.isM1AttributeLocal(NCTX) == true)) {
						entityManagedAttribute = new MappingDiff_VPLM_SIMPLE(gen, oldSimpleMapping, newSimpleMapping);
					}
					break;

				case 14: // volatile
					Mapping_VPLM_VOLATILE oldVolatileMapping = (Mapping_VPLM_VOLATILE) oldMapping;
					Mapping_VPLM_VOLATILE newVolatileMapping = (Mapping_VPLM_VOLATILE) newMapping;
					if ((oldVolatileMapping != null && oldVolatileMapping.isM1AttributeLocal(NCTX) == true) || (newVolatileMapping != null && newVolatileMapping.isM1AttributeLocal(NCTX) == true)) {
						entityManagedAttribute = new MappingDiff_VPLM_VOLATILE(gen, oldVolatileMapping, newVolatileMapping);
					}
					break;
				// Patterns 6 and 7 yield no diff, and any other pattern aborts generation.
				case 6:
				case 7:
					break;
				default:
					throw new MQLGeneratorException("Unexpected pattern " + pattern);
				} // end switch

				if (entityManagedAttribute == null) {
					continue;
				}

				// filter attributes whose processing is not allowed
				boolean filterOut = false;
				// Under policy 1, processing must be allowed on both sides, otherwise the diff is
				// only traced and not kept.
				if (gen.getUnexpectedMetadataManagementPolicy() == 1 && !(gen.isProcessingAllowed(oldPLMEntityAtt, OLD) && gen.isProcessingAllowed(newPLMEntityAtt, NEW))) {
					filterOut = true;
				}
				if (filterOut) {
					gen.traceln("candidate for diff (filtered out) : " + entityManagedAttribute);
				} else {
					plminstanceDups.add(entityManagedAttribute);
					gen.traceln("candidate for diff : " + entityManagedAttribute);
				}
				
			} // end for
		} // End PLMInstance
		// Set last, so a call that throws leaves the flag false and the next call rebuilds
		// everything.
		initAttributeHardcodingsDone = true;
	}


	/**
	 * True when feature 26 of PLMCORE is active on either side that has a mapping manager.
	 */
	private boolean needPLMInstanceLocalAtt(){
		return (gen.env[OLD].mappingManager!=null && gen.env[OLD].mappingManager.isUnicornFeatureActive(NCTX, "PLMCORE", 26) == true) ||	(gen.env[NEW].mappingManager!=null && gen.env[NEW].mappingManager.isUnicornFeatureActive(NCTX, "PLMCORE", 26) == true);
	
	}

	/**
	 * True only for the transition from feature off in OLD to feature on in NEW, with both mapping
	 * managers present.
	 */
	private boolean isPLMInstanceLocalAttMigration(){
		 return gen.env[OLD].mappingManager!=null && gen.env[NEW].mappingManager!=null && gen.env[OLD].mappingManager.isUnicornFeatureActive(NCTX, "PLMCORE", 26) == false && gen.env[NEW].mappingManager.isUnicornFeatureActive(NCTX, "PLMCORE", 26) == true;
	}

	private int getSystemAttributeModificationState()
	{
		MQLGenerator.Metadata plmStdAfx = gen.metadataHashMap.get("PLMABSTRACT");
		// Without PLMABSTRACT metadata the state is 3, for which getAttributeModifications adds no
		// system attribute diffs.
		return plmStdAfx != null ? plmStdAfx.getModificationStatus() : 3;
	}

	boolean needVPLMApplicationCreation()
	{
		return getSystemAttributeModificationState() == 0;
	}

	/**
	 * UUIDs checked by filterOut, which drops added diffs for these attributes under one version
	 * name.
	 */
	private final static HashSet<String> plmInstanceReportedAttributes = new HashSet<String>();
	static {
		// UUIDs of reported PLMInstance attributes
		plmInstanceReportedAttributes.add("372E1EF6FAB5421B86FFF301E43DC36A");
		plmInstanceReportedAttributes.add("15E7E416F90D4D9498549D9580C3B30C");
		plmInstanceReportedAttributes.add("B5707BFF8B79414A83065BA293878783");
		plmInstanceReportedAttributes.add("DA1BEC36F73846E8B89B399AA7930EDF");
		plmInstanceReportedAttributes.add("D0E4620991FF4E5FAEAC19A481414881");
		plmInstanceReportedAttributes.add("505AE8DAE08649C6B09D81E702389F88");
		plmInstanceReportedAttributes.add("8D24209382974CE89DDCB374B528A71F");
		plmInstanceReportedAttributes.add("BBE18EF49A5A455B9B79DBD89370654F");
		plmInstanceReportedAttributes.add("BBD9A5869E6B44A7BB0D953AB225E1BB");
		plmInstanceReportedAttributes.add("C11A33817B0443C6B971096F3491A14C");
		plmInstanceReportedAttributes.add("D573414209624DD1BC2929D443021CA0");
	}
	boolean filterOut(MappingDiff diff)
	{
		if (diff instanceof MappingDiff_VPLM_ATTRIBUTE) {
			MappingDiff_VPLM_ATTRIBUTE attrDiff = (MappingDiff_VPLM_ATTRIBUTE) diff;
			// The NEW simple mapping is preferred when a NEW mapping exists, otherwise the OLD one
			// is used.
			Mapping_VPLM_SIMPLE anyVplmSimple = (attrDiff.getMapping(NEW) != null ? attrDiff.getVplmSimple(NEW) : attrDiff.getVplmSimple(OLD));
			if (anyVplmSimple.isSystemAttribute(NCTX)) {
				return true;
			}
			// For this version name, added diffs (state 0) of the listed PLMInstance attributes
			// are dropped as well.
			if ("V6R2015x".equals(gen.getVersionName()) && attrDiff.getState() == 0) {
				if (plmInstanceReportedAttributes.contains(attrDiff.getVplmSimple(NEW).getUuid(NCTX))) {
					// filter added reported attributes of PLMInstance
					return true;
				}
			}
		}
		return false;
	}

	List<MappingDiff> getAttributeModifications()
	{
		initAttributeHardcodings();
		List<MappingDiff> attributeModifications = new ArrayList();
		// State 0 emits NEW-only descriptors as additions, state 2 pairs OLD with NEW for each
		// row, and any other state emits none; the PLMInstance diffs are appended in every case.
		switch (getSystemAttributeModificationState()) {
		case 0:
			for (int ai = 0; ai < systemAttrDesc.length; ai++) {
				if (systemAttrDesc[ai][NEW] != null) {
					attributeModifications.add(new MappingDiff_VPLM_HARDCODED_SIMPLE(gen, null, systemAttrDesc[ai][NEW]));
				}
			}
			break;

		case 2:
			for (int ai = 0; ai < systemAttrDesc.length; ai++) {
				if (systemAttrDesc[ai][OLD] != null || systemAttrDesc[ai][NEW] != null) {
					attributeModifications.add(new MappingDiff_VPLM_HARDCODED_SIMPLE(gen, systemAttrDesc[ai][OLD], systemAttrDesc[ai][NEW]));
				}
			}
			break;

		default:
			break;
		}
		attributeModifications.addAll(plminstanceDups);

		return attributeModifications;
	}


	List<M1Id> getM1Attributes(MappingDiff_VPLM_ENTITY entityDiff, int ti)
	{
		initAttributeHardcodings();
		List<M1Id> m1Attrs = new ArrayList();
		IVPLMCoreDictionaryBaseObject vplmObject = entityDiff.getOwnedVplmObject(ti);


		if (vplmObject instanceof IVPLMCoreDictionaryType) {
			IVPLMCoreDictionaryType vplmType = (IVPLMCoreDictionaryType) vplmObject;
			// Because && binds tighter than ||, inheritance is checked only for types other than
			// PLMInstance and PLMEntity. Such a type qualifies when it is a kind of PLMEntity and
			// the entity diff processes inherited attributes on side ti.
			if (vplmType.getName(NCTX).equals("PLMInstance") || vplmType.getName(NCTX).equals("PLMEntity") || entityDiff.doProcessInheritedAttributes(ti) && vplmType.isKindOf(NCTX, "PLMEntity")) {
				for (int pi = 0; pi < plmentityAttrDesc.length; pi++) {
					m1Attrs.add(gen.getM1Id(plmentityAttrDesc[pi][ti].nativeM1));
				}
			}
		}
		return m1Attrs;
	}

	boolean filterOutMappingFile(String mappingFileName)
	{
		// Only the exact, case-sensitive name "RELATION" is filtered.
		return mappingFileName.equals("RELATION");
	}

} // end class
