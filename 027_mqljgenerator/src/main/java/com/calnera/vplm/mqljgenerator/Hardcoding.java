package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDefinedRelation;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryRelationType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL;
import com.calnera.vplm.m1mapping.Mapping_VPLM_RELATIONCLASS;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import matrix.db.AttributeType;
import matrix.db.Context;

class Hardcoding {
    static final Context NCTX=null;

    static final int OLD=0;
    static final int NEW=1;

    static final String plmEntityUUID = "70A6D59FD91B4665BFFA977C12FF9C41";
    static final String plmInstanceUUID = "194574DC5EF247FF8ED219AAE28C5256";

    static final String plmConnectionUUID = "B1B9B0ACF02700000280030D7B000000";

    static final String plmPortUUID =           "A99E5CF827C74135A2D5F6A185831C16";
    static final String plmPortVOwnerUUID =       "409714A3BDD8464081462A3475E69575";
    static final String plmConnectionVOwnerUUID= "80A337F5008A4A3D99BADF21469A9BD7";

    static final String vpmReferenceUUID = "6FBC0B4F5F11432FA56B8EFC7001CA9B";

    private final MQLGenerator gen;
    Hardcoding(MQLGenerator gen) {
        this.gen = gen;

        registeredVplmNamingException.put("4DBFE37745B64C6F87948AC1D002A80B", "Applied Material");
        registeredVplmNamingException.put("409714A3BDD8464081462A3475E69575", "VPLMrel/PLMPort/V_Owner");
        registeredVplmNamingException.put("80A337F5008A4A3D99BADF21469A9BD7", "VPLMrel/PLMConnection/V_Owner");
    }

    //----------------------------------------------------------------
    // VPLM Naming

    final Map<String,String> registeredVplmNamingException = new HashMap<String,String>();
    boolean isRegisteredVplmNamingException(IVPLMCoreDictionaryBaseObject vobject) {
        final String entryForUuid = registeredVplmNamingException.get(vobject.getUuid(NCTX));
        return entryForUuid != null && entryForUuid.equals(vobject.getName(NCTX));
    }

    //----------------------------------------------------------------
    // Renaming selectables for BTBasics and RTBasics

    private boolean initBasicPropertyRenamerDone = false;

    final BasicPropertyRenamer[] basicPropertyRenamer = { null, null };
    String renameSelectable(int oldOrNew, String selectable) {
        initBasicPropertyRenamer();
        return basicPropertyRenamer[oldOrNew].renameSelectable(selectable);
    }

    private void initBasicPropertyRenamer() {
        if (!initBasicPropertyRenamerDone) {
            // Fill basicPropertyRenamer with available OLD/NEW DMCs
            for (int oldOrNew=0; oldOrNew<2; oldOrNew++) {
                if (gen.env[oldOrNew].dictionary != null) {
                    basicPropertyRenamer[oldOrNew] = new BasicPropertyRenamer();
                    basicPropertyRenamer[oldOrNew].register(gen.env[oldOrNew].dictionary.getBTBasics());
                    basicPropertyRenamer[oldOrNew].register(gen.env[oldOrNew].dictionary.getRTBasics());
                }
            }

            initBasicPropertyRenamerDone = true;
        }
    }

    static class BasicPropertyRenamer { // Beware ! "Basic Property Renamer" != "Basics Property Renamer"
        record Entry(Pattern pattern, String repl) {}
        private final Map<String, Entry> entries = new HashMap<>();

        void register(List<IVPLMCoreDictionaryAttribute> list) {
            for (IVPLMCoreDictionaryAttribute defAttr: list) {
                final String defAttrName = defAttr.getName(NCTX);
                if (defAttrName.contains(":") && !entries.containsKey(defAttrName)) {
                    // Store pattern only once, at first registration.
                    entries.put(defAttrName, new Entry(
                                Pattern.compile("\\b"+defAttrName+"\\b"),
                                defAttrName.replace(':', '.')));
                }
            }
        }

        // Replaces each registered "a:b" attribute name by "a.b"
        String renameSelectable(String selectable) {
            final String res;
            if (selectable != null && selectable.contains(":")) {
                String s = selectable;
                for (Entry entry : entries.values())
                    s = entry.pattern().matcher(s).replaceAll(entry.repl());
                res = s;
            } else
                res = selectable;
            return res;
        }
    }

    //----------------------------------------------------------------
    // System Attributes

    static enum PropKind { DICO, UNICORN }

    private boolean initAttributeHardcodingsDone = false;
    private MappingDiff_VPLM_HARDCODED_SIMPLE.Desc[][] systemAttrDesc = null;
    private MappingDiff_VPLM_HARDCODED_SIMPLE.Desc[][] plmentityAttrDesc = null;

    private void initAttributeHardcodings() {
        if (!initAttributeHardcodingsDone) {
            systemAttrDesc = new MappingDiff_VPLM_HARDCODED_SIMPLE.Desc[4][2];
            plmentityAttrDesc = new MappingDiff_VPLM_HARDCODED_SIMPLE.Desc[1][2];
            final M1Id m1IdPLMABSTRACT = gen.getM1Id(M1Id.AdminType.PACKAGE, "PLMABSTRACT");
		    for (int oldOrNew=0;oldOrNew<2;oldOrNew++) {
                if (gen.env[oldOrNew].mappingManager != null) {
                    MQLGenerator.Metadata plmabstract = gen.metadataHashMap.get("PLMABSTRACT");
                    final boolean presetPLMABSTRACT = (plmabstract != null) ? !gen.env[oldOrNew].mappingManager.isUnicornFeatureActive(NCTX, "PLMABSTRACT", Mapping.UF_NONAMEMAPPING) : false;
                    final boolean streamDescriptors = (plmabstract != null) ? gen.env[oldOrNew].mappingManager.isUnicornFeatureActive(NCTX, "PLMABSTRACT", Mapping.UF_COREDATAATTRULE) && !gen.env[oldOrNew].mappingManager.isUnicornFeatureActive(NCTX, "PLMABSTRACT",  Mapping.UF_COREDATAATTRULEROLLBACK) : false;
                    {
                        int i=0;
                        final boolean repoPrivilege = gen.env[oldOrNew].mappingManager.isUnicornFeatureActive(NCTX, "PLMABSTRACT", Mapping.UF_HIDDENATTR);
                        systemAttrDesc[i++][oldOrNew] = new MappingDiff_VPLM_HARDCODED_SIMPLE.Desc(new AttributeType((presetPLMABSTRACT)? "VPLMsys/RepoPrivilege": "RepoPrivilege"), M1Attribute.Type.INTEGER,true,true,repoPrivilege,m1IdPLMABSTRACT,false);
                        systemAttrDesc[i++][oldOrNew] = plmentityAttrDesc[0][oldOrNew] = new MappingDiff_VPLM_HARDCODED_SIMPLE.Desc(new AttributeType((presetPLMABSTRACT)? "VPLMsys/StreamDescriptors" : "StreamDescriptors"), M1Attribute.Type.STRING,false,false,repoPrivilege,m1IdPLMABSTRACT,streamDescriptors);
                        systemAttrDesc[i++][oldOrNew] = (gen.env[oldOrNew].mappingManager.isUnicornFeatureActive(NCTX, "PLMABSTRACT", Mapping.UF_NATIVECESTAMP) ? null : new MappingDiff_VPLM_HARDCODED_SIMPLE.Desc(new AttributeType((presetPLMABSTRACT)? "VPLMsys/CESTAMP" : "CESTAMP"), M1Attribute.Type.STRING,false,false,repoPrivilege,m1IdPLMABSTRACT,false));
                        systemAttrDesc[i++][oldOrNew] = new MappingDiff_VPLM_HARDCODED_SIMPLE.Desc(new AttributeType((presetPLMABSTRACT)? "VPLMsys/RANK" : "RANK"), M1Attribute.Type.INTEGER,false,false,repoPrivilege,m1IdPLMABSTRACT,false);
                    }
                } else {
                    int i=0;
                    systemAttrDesc[i++][oldOrNew] = null;
                    systemAttrDesc[i++][oldOrNew] = plmentityAttrDesc[0][oldOrNew] = null;
                    systemAttrDesc[i++][oldOrNew] = null;
                    systemAttrDesc[i++][oldOrNew] = null;
		        }
		    }
            initAttributeHardcodingsDone = true;
        }
    }

    private MQLGenerator.Metadata.ModificationStatus getSystemAttributeModificationState() {
        MQLGenerator.Metadata plmabstract = gen.metadataHashMap.get("PLMABSTRACT");
        return (plmabstract != null) ? plmabstract.getModificationStatus() : MQLGenerator.Metadata.ModificationStatus.OTHER;
    }

    boolean filterOut(MappingDiff m) {
        return m instanceof MappingDiff_VPLM_ATTRIBUTE ma &&
                ((ma.getMapping(NEW) != null) ? ma.getVplmSimple(NEW).isSystemAttribute(NCTX) : ma.getVplmSimple(OLD).isSystemAttribute(NCTX));
    }

    @SuppressWarnings("all")
    List<MappingDiff> getAttributeModifications() {
        initAttributeHardcodings();

        final List<MappingDiff> list = new ArrayList<MappingDiff>();

        switch (getSystemAttributeModificationState()) {
        case ADDED:
            for (int i=0;i<systemAttrDesc.length;i++)
                if (systemAttrDesc[i][NEW]!=null)
                    list.add(new MappingDiff_VPLM_HARDCODED_SIMPLE(gen, null, systemAttrDesc[i][NEW]));
            break;
        case CHANGED:
            for (int i=0;i<systemAttrDesc.length;i++)
                if (systemAttrDesc[i][OLD]!=null || systemAttrDesc[i][NEW]!=null)
                    list.add(new MappingDiff_VPLM_HARDCODED_SIMPLE(gen, systemAttrDesc[i][OLD], systemAttrDesc[i][NEW]));
            break;
        case OTHER:
        default:
            break;
        }

       return list;
    }

    List<M1Id> getM1Attributes(MappingDiff_VPLM_ENTITY e, int oldOrNew) {
        initAttributeHardcodings(); // For plmentityAttrDesc

        final List<M1Id> list = new ArrayList<M1Id>();

        final IVPLMCoreDictionaryBaseObject vobj = e.getOwnedVplmObject(oldOrNew);
        if ((vobj instanceof IVPLMCoreDictionaryType || vobj instanceof IVPLMCoreDictionaryRelationType)
          &&(vobj.getName(NCTX).equals("PLMInstance")
            || vobj.getName(NCTX).equals("PLMEntity")
            )) {
            for (int i=0;i<plmentityAttrDesc.length;i++)
                list.add(gen.getM1Id(plmentityAttrDesc[i][oldOrNew].nativeM1));
        }

        return list;
    }

    //----------------------------------------------------------------
    // Mapping file filtering

    boolean filterOutMappingFile(String fileName) {
        return "RELATION".equals(fileName);
    }

    //----------------------------------------------------------------
    // Keep Relation fields undefined

    boolean keepRelFieldsUndefined(IVPLMCoreDictionaryDefinedRelation drel) {
        return false
                || plmPortVOwnerUUID.equals(drel.getUuid(NCTX))
                || plmConnectionVOwnerUUID.equals(drel.getUuid(NCTX));
    }

    //----------------------------------------------------------------
    // Override .dic file

    static final String overrideDicFileComment = "#";
    static final String overrideDicFileSeparator = "\u0007"; // BEL

    private int parseOldOrNew(String oldOrNew) {
        return switch(oldOrNew) {
        case "OLD" -> OLD;
        case "NEW" -> NEW;
        default -> throw new MQLGeneratorException("Invalid overrideDicFile row: \""+oldOrNew+"\"");
        };
    }

    // Row format: version BEL command BEL OLD|NEW BEL key BEL name [BEL value]
    void setOverrideDicFileName(String fileName) throws IOException {
        if (fileName != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)))) {
                String line;
                while (null != (line = reader.readLine())) {
                    line = line.trim();
                    if (line.length() > 0 && !line.startsWith(overrideDicFileComment)) {
                        String[] row = line.split(overrideDicFileSeparator);
                        try {
                            if (!row[0].isEmpty() && row[0].equals(gen.getVersionName())) {
                                switch(row[1]) {
                                case "SetUnicorn", "UnsetUnicorn" -> {
                                        final int oldOrNew = parseOldOrNew(row[2]);
                                        final String key = row[3];
                                        final String featureName = row[4];
                                        final String value = (row[1].equals("SetUnicorn")) ? row[5] : null;
                                        registerHardcodedProperty(PropKind.UNICORN, oldOrNew, key, featureName, value);
                                    }
                                case "SetProp", "UnsetProp" -> {
                                        final int oldOrNew = parseOldOrNew(row[2]);
                                        final String key = row[3];
                                        final String propName = row[4];
                                        final String value = (row[1].equals("SetProp")) ? row[5] : null;
                                        registerHardcodedProperty(PropKind.DICO, oldOrNew, key, propName, value);
                                    }
                                default -> throw new MQLGeneratorException("Invalid overrideDicFile row: \""+line+"\"");
                                }
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            throw new MQLGeneratorException("Invalid overrideDicFile row: \""+line+"\"");
                        }
                    }
                }
            }
        }
    }

    private record HardcodedProperty(String name, String value) {}
    private Map<String, Map<String, HardcodedProperty>> hardcodedPropertyMapForDico = new HashMap<>();
    private Map<String, Map<String, HardcodedProperty>> hardcodedPropertyMapForUnicorn = new HashMap<>();

    private String getKeyForHardcodedPropertyMap(int oldOrNew, String uuid) {
        return uuid+"+"+oldOrNew;
    }

    private Map<String, Map<String, HardcodedProperty>> getHardcodedPropertyMap(PropKind propKind) {
        return switch (propKind) {
        case DICO -> hardcodedPropertyMapForDico;
        case UNICORN -> hardcodedPropertyMapForUnicorn;
        };
    }

    private void registerHardcodedProperty(PropKind propKind, int oldOrNew, String uuid, String propName, String value) {
        final var key = getKeyForHardcodedPropertyMap(oldOrNew,uuid);
        Map<String, HardcodedProperty> propertyMap = getHardcodedPropertyMap(propKind).get(key);
        if (propertyMap == null)
            getHardcodedPropertyMap(propKind).put(key, propertyMap = new HashMap<>());
        propertyMap.put(propName, new HardcodedProperty(propName,value));
    }

    void applyHardcodedProperties(String uuid, PropKind propKind, int oldOrNew, Map<String, String> properties) {
        if (gen.getVersionName() != null && uuid != null) {
            final var key = getKeyForHardcodedPropertyMap(oldOrNew,uuid);
            final Map<String, HardcodedProperty> propertyMap = getHardcodedPropertyMap(propKind).get(key);
            if (propertyMap != null) {
                for (final var p: propertyMap.values())
                    if (p.value == null) {
                        System.out.println("WARNING: remove property "+p.name+" (key="+key+")");
                        properties.remove(p.name);
                    } else {
                        System.out.println("WARNING: set property "+p.name+" to "+p.value+" (key="+key+")");
                        properties.put(p.name,p.value);
                    }
            }
        }
    }

    String applyHardcodedProperty(String uuid, PropKind propKind, int oldOrNew, String propName, String value) {
        if (gen.getVersionName() != null && uuid != null) {
            final var key = getKeyForHardcodedPropertyMap(oldOrNew,uuid);
            Map<String, HardcodedProperty> propertyMap = getHardcodedPropertyMap(propKind).get(key);
            HardcodedProperty p = null;
            if (propertyMap != null && (p = propertyMap.get(propName)) != null) {
                if (p.value == null) {
                    System.out.println("WARNING: remove property "+p.name+" (key="+key+")");
                    value = null;
                } else {
                    System.out.println("WARNING: set property "+p.name+" to "+p.value+" (key="+key+")");
                    value = p.value;
                }
            }
        }
        return value;
    }

    //--------------------------------------------------------------------------------------
    // Add "MCAD Model" type to the impacted types of relation classes based on PLMInstance

    DicEnvironment.PostProcess getPostProcessForMCADModel(MappingDiff_VPLM_RELATIONCLASS relationclass) {
        return new PostProcessForMCADModel(gen, relationclass);
    }

    private class PostProcessForMCADModel extends DicEnvironment.PostProcess {
        private final MQLGenerator gen;
        private final boolean active;

        PostProcessForMCADModel(MQLGenerator gen, MappingDiff_VPLM_RELATIONCLASS relationclass) {
            this.gen = gen;
            boolean active = false;
            if (gen.env[NEW].dictionary.getTypeByUuid(NCTX, vpmReferenceUUID)!=null) {
                final Mapping mapping = relationclass.getMapping(NEW)!=null ? relationclass.getMapping(NEW) : relationclass.getMapping(OLD);
                switch(mapping.getPattern(NCTX)) {
                case Mapping.VPLM_REL -> active = ((Mapping_VPLM_REL)mapping).getVplmClass(NCTX).isKindOf(NCTX, "PLMInstance");
                case Mapping.VPLM_RELATIONCLASS -> active = ((Mapping_VPLM_RELATIONCLASS)mapping).getVplmRelationClass(NCTX).isKindOf(NCTX, "PLMInstance");
                default -> { }
                }
            }
            this.active = active;
        }

        @Override
        void postProcess(DicEnvironment env, List<Mapping_VPLM_ENTITY> vobjList,  DicEnvironment.ImpactedTypesAndRels res) {
            if (active) {
                if (vobjList != null && vobjList.size() > 0 && env.dictionary != null) {
                    final IVPLMCoreDictionaryType vpmReferenceType = env.dictionary.getTypeByUuid(NCTX, vpmReferenceUUID);
                    if (vpmReferenceType == null) return;
                    for (Mapping_VPLM_ENTITY mvo: vobjList) {
                        if (mvo != null && mvo.getPattern(NCTX) == Mapping.VPLM_CLASS) {
                            final IVPLMCoreDictionaryType vplmObj = ((Mapping_VPLM_CLASS)mvo).getVplmClass(NCTX);
                            final IVPLMCoreDictionaryModeler modeler = env.getModeler(vplmObj);
                            if (env.mappingManager.isUnicornFeatureActive(NCTX, modeler, Mapping.UF_CADMODEL)
                             && vpmReferenceType.isKindOf(NCTX, vplmObj)) {
                                final M1Id mcad = gen.getM1Id(M1Id.AdminType.TYPE, "MCAD Model", "type_MCADModel");
                                if (!res.typeList.contains(mcad)) {
                                    gen.traceln("PostProcessForMCADModel: "+env+" adding \"MCAD Model\" for \""+vplmObj.getName(NCTX)+"\" pointing");
                                    res.typeList.add(mcad);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //--------------------------------------------------------------------------------------
    // Add "Internal Material" and "Requirement" types to the "VPLMrel/PLMConnection/V_Owner" extension

    DicEnvironment.PostProcess getPostProcessForPLMConnectionFromTypeClauseExtension(MappingDiff_VPLM_RELATIONCLASS relationclass) {
        return new PostProcessForPLMConnectionFromTypeClauseExtension(gen, relationclass);
    }

    private class PostProcessForPLMConnectionFromTypeClauseExtension extends DicEnvironment.PostProcess {
        private final MQLGenerator gen;
        private final boolean active;

        PostProcessForPLMConnectionFromTypeClauseExtension(MQLGenerator gen, MappingDiff_VPLM_RELATIONCLASS relationclass) {
            this.gen = gen;
            this.active = (relationclass.getMapping(NEW)!=null)
                         ? relationclass.getOwnedVplmObject(NEW).getUuid(NCTX).equals(plmConnectionVOwnerUUID)
                         : relationclass.getOwnedVplmObject(OLD).getUuid(NCTX).equals(plmConnectionVOwnerUUID);
        }

        @Override
        void postProcess(DicEnvironment env, List<Mapping_VPLM_ENTITY> vobjList, DicEnvironment.ImpactedTypesAndRels res) {
            if (active && env.dictionary != null) {
                final IVPLMCoreDictionaryType internalMaterialsConnectionType = env.dictionary.getTypeByUuid(NCTX, plmConnectionUUID);
                if (internalMaterialsConnectionType == null) return;

                final IVPLMCoreDictionaryModeler internalMaterialsConnectionmodeler = internalMaterialsConnectionType.getModeler(NCTX);
                if (env.mappingManager.isUnicornFeatureActive(NCTX, internalMaterialsConnectionmodeler, Mapping.UF_INTERNALMATERIAL)) {
                    final M1Id bizId = gen.getM1Id(M1Id.AdminType.TYPE, "Internal Material", "type_InternalMaterial");
                    if (!res.typeList.contains(bizId)) {
                        gen.traceln("PostProcessForPLMConnectionFromTypeClauseExtension: "+env+" adding \""+bizId+"\" on from side of \"VPLMrel/PLMConnection/V_Owner\"");
                        res.typeList.add(bizId);
                    }
                }
                if (env.mappingManager.isUnicornFeatureActive(NCTX, internalMaterialsConnectionmodeler, Mapping.UF_REQUIREMENT)) {
                    for (M1Id bizId : Arrays.asList(
                       gen.getM1Id(M1Id.AdminType.TYPE, "Requirement", "type_Requirement"),
                       gen.getM1Id(M1Id.AdminType.TYPE, "Requirement Specification", "type_SoftwareRequirementSpecification"),
                       gen.getM1Id(M1Id.AdminType.TYPE, "Requirement Group", "type_RequirementGroup"))) {
                        if (!res.typeList.contains(bizId)) {
                            gen.traceln("PostProcessForPLMConnectionFromTypeClauseExtension: "+env+" adding \""+bizId+"\" on from side of \"VPLMrel/PLMConnection/V_Owner\"");
                            res.typeList.add(bizId);
                        }
                    }
                }
            }
        }
    }
}
