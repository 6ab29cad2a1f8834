/*
 * Turns core dictionary elements into mapping objects: types, relation types, path types,
 * extensions, attributes, volatiles, name concatenations, relations, unique keys, dimensions,
 * units, flat tables, columns and indexes. The constructor fills its lookup tables once:
 * basic-attribute renames from the manager's dictionary, mapped system attributes and per-class
 * exclusions. The create methods then read these tables without changing them. Every create method
 * returns null for null dictionary input, and each mapping it builds receives the shared
 * mappingManager. Top-level names come from buildModelerClassNameConcatenation, while attribute,
 * volatile and local path type names are prefixed with the owner's mapping name.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDefinedRelation;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDimension;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDiscipline;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryExtensionType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTable;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTableColumn;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTableIndex;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryIdentifierSet;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryPathType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryRelationType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUK;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUnit;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryVolatile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

class MappingCreationFactory
{
    /**
     * BO (0) and RO (1) choose which basic-attribute table getBasicEntry reads; any other value
     * makes getBasicEntry throw when the per-class lookup misses.
     */
    private final static int BO = 0;
    private final static int RO = BO + 1;
    final MappingManager mappingManager;
    /**
     * The two spellings collide once the space is removed: a type or discipline named with the
     * space is renamed to this form, and one already named in this form is rejected, so both can
     * never share one mapping name.
     */
    private final static String APPLIEDMATERIAL = "AppliedMaterial";
    private static final String APPLIED_MATERIAL = "Applied Material";
    /**
     * Attribute names dropped from the name concatenation in createNameMapping; the match is exact
     * and case-sensitive.
     */
    private final static Set<String> revisionAttributes = new HashSet<String>();
    /**
     * Relation UUIDs checked in createRelationMapping; a relation whose UUID is in this set gets
     * the qualified name "VPLMrel/<class>/<relation>" instead of its bare name.
     */
    private final static Set<String> mandatoryMapping;
     static {
    	 revisionAttributes.add("revision");
    	 revisionAttributes.add("majorrevision");
    	 revisionAttributes.add("minorrevision");
    	 mandatoryMapping=new HashSet<String>();
    	 mandatoryMapping.add("80A337F5008A4A3D99BADF21469A9BD7");
    	 mandatoryMapping.add("409714A3BDD8464081462A3475E69575");     
    	 mandatoryMapping.add("FDA516FA9A464CE9986B8FE8548A36D7");     
    	 mandatoryMapping.add("B14919A507B500000280030D7B000000");     
    	 mandatoryMapping.add("B3B9706FA8B300000280030D7B000000");     
    	 mandatoryMapping.add("B23FFEB6A40400000280030FD6000000");
    	 mandatoryMapping.add("827FD8151DD211B2B4500003BA353BFB");
    	 mandatoryMapping.add("FEEF96411DD111B2B44C0003BA353BFB");
    }
    /**
     * Pairs the mapped name of a system attribute with the pattern createAttributeMapping switches
     * on: 5 builds a Mapping_VPLM_SIMPLE, 7 a Mapping_VPLM_SIMPLE_BASIC, and any other value
     * throws.
     */
    static class MappedSystemAttribute
    {
        String m1Mapping;
        int pattern;
        MappedSystemAttribute(String m1Mapping, int pattern)
        {
            this.m1Mapping = m1Mapping;
            this.pattern = pattern;
        }
    }
    /**
     * Per-class overrides keyed by bare class name (see concatModelerAndClass); each inner map
     * goes from attribute name to mapped name and is consulted before the BO and RO tables.
     */
    private final Map<String, HashMap<String, String>> hardcodedBasics = new HashMap<String, HashMap<String, String>>();
    /**
     * Keyed by dictionary attribute name and read only for attributes that report
     * isSystemAttribute.
     */
    private final Map<String, MappedSystemAttribute> systemAttributes = new HashMap<String, MappedSystemAttribute>();
    /**
     * Keyed by bare class name; lists attribute and relation names for which
     * createAttributeMapping and createRelationMapping return null.
     */
    private final Map<String, HashSet<String>> notMapped = new HashMap<String, HashSet<String>>();
    private final Map<String, String> hardcodedBasicsForBO;
    private final Map<String, String> hardcodedBasicsForRO;

    /**
     * @param mappingManager
     */
    MappingCreationFactory(MappingManager mappingManager)
    {
        this.mappingManager = mappingManager;
        Context ctx = null;
        {
            this.hardcodedBasicsForBO = new HashMap<String, String>();
            // The mapped name is the dictionary name with every ':' turned into '.', so "a:b" maps
            // to "a.b"; a repeated name overwrites the earlier entry.
            for (IVPLMCoreDictionaryAttribute vplmAttribute:mappingManager.vplmDic.getBTBasics())
            {
                String vplmFullName=vplmAttribute.getName(ctx);
                String m1Mapping=vplmFullName.replace(':', '.');
                this.hardcodedBasicsForBO.put(vplmFullName,m1Mapping);
            }
        }
        {
            // Same conversion over the getRTBasics list, kept in a separate table so BO and RO
            // lookups are resolved independently.
            this.hardcodedBasicsForRO = new HashMap<String, String>();
            for (IVPLMCoreDictionaryAttribute vplmAttribute:mappingManager.vplmDic.getRTBasics())
            {
                String vplmFullName=vplmAttribute.getName(ctx);
                String m1Mapping=vplmFullName.replace(':', '.');
                this.hardcodedBasicsForRO.put(vplmFullName,m1Mapping);
            }
        }
        {
            // Override for PLMEvtOccurrence: V_user maps to "owner" whichever of BO or RO is asked
            // for.
            HashMap<String, String> myMap = new HashMap<String, String>();
            myMap.put("V_user", "owner");
            String key = concatModelerAndClass("PLMABSTRACT", "PLMEvtOccurrence");
            hardcodedBasics.put(key, myMap);
        }
        // Pattern 7 entries become basic mappings, pattern 5 entries simple mappings.
        this.systemAttributes.put("PHYSICALID", new MappedSystemAttribute("physicalid", 7));
        this.systemAttributes.put("LOGICALID", new MappedSystemAttribute("logicalid", 7));
        this.systemAttributes.put("LOCKSTATUS", new MappedSystemAttribute("reserved", 7));
        this.systemAttributes.put("LOCKUSER", new MappedSystemAttribute("reservedby", 7));
        this.systemAttributes.put("RepoPrivilege", new MappedSystemAttribute("RepoPrivilege", 5));
        // CESTAMP depends on a global feature check: when active it maps to lowercase "cestamp"
        // with pattern 7, otherwise it keeps "CESTAMP" with pattern 5.
        if (MappingManager.isUnicornFeatureActive_NoModeler(3))
            this.systemAttributes.put("CESTAMP", new MappedSystemAttribute("cestamp", 7));
        else
            this.systemAttributes.put("CESTAMP", new MappedSystemAttribute("CESTAMP", 5));
        // attributes and relations that get no mapping for the given class
        {
            HashSet<String> myNotMappedSet;
            {
                // RepoPrivilege is excluded for these two classes even though it is a mapped
                // system attribute, because createAttributeMapping checks notMapped before
                // systemAttributes.
                myNotMappedSet = new HashSet<String>();
                myNotMappedSet.add("RepoPrivilege");
                String key = concatModelerAndClass("PLMABSTRACT", "PLMEvtOccurrence");
                this.notMapped.put(key, myNotMappedSet);
            }
            {
                myNotMappedSet = new HashSet<String>();
                myNotMappedSet.add("RepoPrivilege");
                String key = concatModelerAndClass("PLMABSTRACT", "PLMStreamDescriptor");
                this.notMapped.put(key, myNotMappedSet);
            }
        }
    }

    /**
     * retrieve the physicalid attribute of the type, in lower or upper case
     * @param ctx
     * @param attr
     * @return
     */
    private IVPLMCoreDictionaryAttribute getPhysicalID(Context ctx, IVPLMCoreDictionaryType attr)
    {
        // Tries the lowercase name first and the uppercase one only when that returns null; the
        // result is null if neither exists.
        IVPLMCoreDictionaryAttribute result = attr.getAttribute(ctx, "physicalid");
        if (result == null)
            result = attr.getAttribute(ctx, "PHYSICALID");
        return result;
    }
    /**
     * retrieve the modeler which own the attribute
     * @param ctx
     * @param att
     * @return
     */
    private IVPLMCoreDictionaryModeler getModeler(Context ctx, IVPLMCoreDictionaryAttribute att)
    {
        // Returns null when the attribute has no base class, after printing an error;
        // createAttributeMapping then builds no simple mapping.
        IVPLMCoreDictionaryModeler result = null;
        IVPLMCoreDictionaryBaseClass baseClass = att.getBaseClass(ctx);
        if (baseClass != null)
            result = baseClass.getModeler(ctx);
        else
        {
            System.out.println("ERROR: no owner found for attribute " + att.getName(ctx));
            att.getBaseClass(ctx);
        }
        return result;
    }
    /**
     * retrieve the modeler which own the volatile
     * @param ctx
     * @param volatile_
     * @return
     */
    private IVPLMCoreDictionaryModeler getModeler(Context ctx, IVPLMCoreDictionaryVolatile volatile_)
    {
        // A null result makes createVolatileMapping return null for this volatile.
        IVPLMCoreDictionaryModeler result = null;
        IVPLMCoreDictionaryBaseClass baseClass = volatile_.getBaseClass(ctx);
        if (baseClass != null)
            result = baseClass.getModeler(ctx);
        else
        {
            System.out.println("ERROR: no owner found for volatile " + volatile_.getName(ctx));
        }
        return result;
    }
    /**
     * retrieve an hardcoded entry if any
     * @param type BO or RO
     * @param modelerClassName
     * @param fullName
     * @return
     */
    String getBasicEntry(int type, String modelerClassName, String fullName)
    {
        // Lookup order is the per-class override first, then the BO or RO table chosen by type;
        // for class "PLMEvtOccurrence" and "V_user" the override yields "owner" before type is
        // looked at.
        String result = null;
        HashMap<String, String> myMap = hardcodedBasics.get(modelerClassName);
        if (myMap != null)
            result = myMap.get(fullName);
        if (result == null)
            switch (type)
            {
            case BO:
                result = hardcodedBasicsForBO.get(fullName);
                break;
            case RO:
                result = hardcodedBasicsForRO.get(fullName);
                break;
            default:
                throw new RuntimeException("Unexpected type " + type);
            }
        return result;
    }
    /**
     * the modeler is not part of the result
     * @param modeler
     * @param name
     * @return
     */
    static String concatModelerAndClass(String modeler, String name)
    {
        // Only the class name comes back, so every key and mapping name built here is the bare
        // name, and equal class names from different modelers give the same key.
        return name;
    }
    static String buildModelerClassNameConcatenation(Context ctx, IVPLMCoreDictionaryBaseClass vplmEntity)
    {
        // For dictionary types only, "Applied Material" is renamed to "AppliedMaterial" and a type
        // already named "AppliedMaterial" throws.
        String result = concatModelerAndClass(vplmEntity.getModeler(ctx).getName(ctx), vplmEntity.getName(ctx));
        if (vplmEntity instanceof IVPLMCoreDictionaryType)
        {
            if (APPLIEDMATERIAL.equals(result))
                throw new RuntimeException("ERROR: \"" + APPLIEDMATERIAL + "\" in conflict with \"" + APPLIED_MATERIAL + "\"");
            else if (APPLIED_MATERIAL.equals(result))
                result = APPLIEDMATERIAL;
        }
        return result;
    }
    static String buildModelerClassNameConcatenation(Context ctx, IVPLMCoreDictionaryDiscipline discipline)
    {
        // Disciplines get the same rename and conflict check, without any type test.
        String result = concatModelerAndClass(discipline.getModeler(ctx).getName(ctx), discipline.getName(ctx));
        if (APPLIEDMATERIAL.equals(result))
            throw new RuntimeException("ERROR: \"" + APPLIEDMATERIAL + "\" in conflict with \"" + APPLIED_MATERIAL + "\"");
        else if (APPLIED_MATERIAL.equals(result))
            result = APPLIEDMATERIAL;
        return result;
    }
    static String buildModelerClassNameConcatenation(Context ctx, IVPLMCoreDictionaryUK uniqueKey)
    {
        // Unique keys, dimensions and flat tables use the bare name with no renaming.
        return concatModelerAndClass(uniqueKey.getModeler(ctx).getName(ctx), uniqueKey.getName(ctx));
    }
    static String buildModelerClassNameConcatenation(Context ctx, IVPLMCoreDictionaryDimension dimension)
    {
        return concatModelerAndClass(dimension.getModeler(ctx).getName(ctx), dimension.getName(ctx));
    }
    static String buildModelerClassNameConcatenation(Context ctx, IVPLMCoreDictionaryFlatTable flatTable)
    {
        return concatModelerAndClass(flatTable.getModeler(ctx).getName(ctx), flatTable.getName(ctx));
    }
    Mapping_VPLM_ENTITY createTypeMapping(Context ctx, IVPLMCoreDictionaryType cache, Mapping_VPLM_PACKAGE package_)
    {
        Mapping_VPLM_ENTITY result = null;
        if (result == null && cache != null)
        {
            // Types of kind PLMInstance become Mapping_VPLM_REL; every other type becomes
            // Mapping_VPLM_CLASS.
            boolean isRelation = cache.isKindOf(ctx, "PLMInstance");
            String mappingName = buildModelerClassNameConcatenation(ctx, cache);
            if (!isRelation)
            {
                // full mapping only for types that are never aggregated
                boolean isFullMappingPossible = cache.isAggregated(ctx, false) || cache.isMayBeAggregated(ctx, false);
                // The flag first holds "aggregated or may be aggregated" and is negated here, so a
                // type that may be aggregated gets false.
                isFullMappingPossible = !isFullMappingPossible;
                result = new Mapping_VPLM_CLASS(mappingManager, cache, mappingName, package_, isFullMappingPossible);
            }
            else
                result = new Mapping_VPLM_REL(mappingManager, cache, mappingName, package_);
        }
        return result;
    }
    Mapping_VPLM_ENTITY createRelationTypeMapping(Context ctx, IVPLMCoreDictionaryRelationType dictionaryRelationType,
            Mapping_VPLM_PACKAGE package_)
    {
        Mapping_VPLM_ENTITY result = null;
        if (result == null && dictionaryRelationType != null)
        {
            String mappingName = buildModelerClassNameConcatenation(ctx, dictionaryRelationType);
            result = new Mapping_VPLM_RELATIONCLASS(mappingManager, dictionaryRelationType, mappingName, package_);
        }
        return result;
    }
    Mapping_VPLM_PATHTYPE createPathTypeMapping(Context ctx, Mapping_VPLM_ENTITY entity,
            IVPLMCoreDictionaryPathType pathType, String mappingName)
    {
        Mapping_VPLM_PATHTYPE result = null;
        if (result == null && pathType != null)
        {
            // A path type yields a mapping only when it has a modeler and UF_PATHTYPE is active
            // for that modeler; otherwise null is returned without error.
            IVPLMCoreDictionaryModeler pathTypeModeler = pathType.getModeler(ctx);
            if (pathTypeModeler != null)
                if (mappingManager.isUnicornFeatureActive(ctx, pathTypeModeler, Mapping.UF_PATHTYPE))
                {
                    // This overload is for path types owned by a class, so an ownerless one
                    // throws; the name is the owner mapping name, a dot and the path type name,
                    // e.g. "Part" and "Ref" give "Part.Ref".
                    IVPLMCoreDictionaryBaseClass ownerClass = pathType.getOwner(ctx);
                    if (ownerClass == null)
                        throw new RuntimeException(
                                "Mapping cannot be local while pathtype is global in dictionary: " + pathType.getName(ctx));
                    String pathTypeMappedName = mappingName + "." + pathType.getName(ctx);
                    result = new Mapping_VPLM_PATHTYPE(mappingManager, pathType, pathTypeMappedName, entity, true);
                }
        }
        return result;
    }
    Mapping_VPLM_ENTITY createPathTypeMapping(Context ctx, IVPLMCoreDictionaryPathType cache,
            Mapping_VPLM_PACKAGE package_)
    {
        Mapping_VPLM_PATHTYPE result = null;
        if (result == null && cache != null)
        {
            IVPLMCoreDictionaryModeler pathTypeModeler = cache.getModeler(ctx);
            if (pathTypeModeler != null)
                if (mappingManager.isUnicornFeatureActive(ctx, pathTypeModeler, Mapping.UF_PATHTYPE))
                {
                    // The reverse of the local overload: a global mapping requires that the path
                    // type has no owner, and an owned one throws.
                    IVPLMCoreDictionaryBaseClass ownerClass = cache.getOwner(ctx);
                    if (ownerClass != null)
                        throw new RuntimeException(
                                "Mapping cannot be global while pathtype is local in dictionary: " + cache.getName(ctx));
                    String mappingName = buildModelerClassNameConcatenation(ctx, cache);
                    result = new Mapping_VPLM_PATHTYPE(mappingManager, cache, mappingName, package_, false);
                }
        }
        return result;
    }
    Mapping_VPLM_ENTITY createExtensionMapping(Context ctx, IVPLMCoreDictionaryExtensionType dictionaryExtensionType,
            Mapping_VPLM_PACKAGE package_)
    {
        Mapping_VPLM_ENTITY result = null;
        if (result == null && dictionaryExtensionType != null)
        {
            String mappingName = buildModelerClassNameConcatenation(ctx, dictionaryExtensionType);
            result = new Mapping_VPLM_EXTENSION(mappingManager, dictionaryExtensionType, mappingName, package_);
        }
        return result;
    }
    Mapping_VPLM_ATTRIBUTE createAttributeMapping(Context ctx, Mapping_VPLM_ENTITY entity,
            IVPLMCoreDictionaryAttribute cache, String modelerClassName, String modelerBasicClassName)
    {
        Mapping_VPLM_ATTRIBUTE result = null;
        if (result == null && cache != null)
        {
            // Exclusions come first, so a name listed in notMapped gets null even when it is a
            // mapped system attribute.
            HashSet<String> mySet = notMapped.get(modelerClassName);
            if (mySet != null && mySet.contains(cache.getName(ctx)))
                return result;

            // System attributes are mapped only through systemAttributes; one not listed there
            // yields null.
            if (cache.isSystemAttribute(ctx))
            {
                MappedSystemAttribute mappedOne = systemAttributes.get(cache.getName(ctx));
                if (mappedOne != null)
                    switch (mappedOne.pattern)
                    {
                    case 5:
                        result = new Mapping_VPLM_SIMPLE(mappingManager, cache, mappedOne.m1Mapping, entity, false);
                        break;
                    case 7:
                        result = new Mapping_VPLM_SIMPLE_BASIC(mappingManager, cache, mappedOne.m1Mapping, entity);
                        break;
                    default:
                        throw new RuntimeException("Unexpected pattern " + mappedOne.pattern);
                    }
            }
            else
            {
                // Entities whose pattern is 18 or 2 read the RO table, all others the BO table.
                int entityPattern = entity.getPattern(ctx);
                int type = entityPattern == 18
                        || entityPattern == 2 ? RO : BO;
                // The override lookup uses modelerBasicClassName, while the exclusion check and
                // the generated name use modelerClassName.
                String basicMapping = getBasicEntry(type, modelerBasicClassName, cache.getName(ctx));
                // Without a basic entry the name is "<modelerClassName>.<attribute>", e.g. "Part"
                // and "V_weight" give "Part.V_weight"; if the owner has no modeler, null is
                // returned.
                if (basicMapping == null)
                {
                    IVPLMCoreDictionaryModeler modeler = getModeler(ctx, cache);
                    if (modeler != null)
                    {
                        String attributeName = modelerClassName + "." + cache.getName(ctx);
                        result = new Mapping_VPLM_SIMPLE(mappingManager, cache, attributeName, entity, true);
                    }
                }
                else
                    result = new Mapping_VPLM_SIMPLE_BASIC(mappingManager, cache, basicMapping, entity);
            }
        }
        return result;
    }
    Mapping_VPLM_VOLATILE createVolatileMapping(Context ctx, Mapping_VPLM_ENTITY entity,
            IVPLMCoreDictionaryVolatile cache, String mappingName)
    {
        Mapping_VPLM_VOLATILE result = null;
        if (result == null && cache != null)
        {
            IVPLMCoreDictionaryModeler modeler = getModeler(ctx, cache);
            if (modeler != null)
            {
                // Volatiles also need UF_VOLATILES active for their modeler and are named like
                // attributes, with the owner mapping name as prefix.
                if (mappingManager.isUnicornFeatureActive(ctx, modeler, Mapping.UF_VOLATILES))
                {
                    String volatileName = mappingName + "." + cache.getName(ctx);
                    result = new Mapping_VPLM_VOLATILE(mappingManager, cache, volatileName, entity, true);
                }
            }
        }
        return result;
    }
    /**
     * build the "name" mapping from the identifier set or the context key attribute
     * @param ctx
     * @param cache
     * @param entity
     * @return
     */
    Mapping_VPLM_BASIC_CONCAT createNameMapping(Context ctx, IVPLMCoreDictionaryType cache, Mapping_VPLM_ENTITY entity)
    {
        Mapping_VPLM_BASIC_CONCAT result = null;
        if (cache != null)
        {
            // Parts come from the identifier set if there is one, else from a context key
            // attribute that differs from the super type's, else, for a root type only, an empty
            // list filled later with the physical id.
            IVPLMCoreDictionaryIdentifierSet identifierSet = cache.getIdentifierSet(ctx);
            IVPLMCoreDictionaryAttribute keyAttribute = cache.getContextKeyAttribute(ctx);
            List<IVPLMCoreDictionaryAttribute> attrSet=null;
            List<IVPLMCoreDictionaryAttribute> idSet=null;
            IVPLMCoreDictionaryType superType = cache.getSuperType(ctx);
            if (identifierSet != null)
            {
                // An identifier set with no attributes leaves attrSet null, so no name mapping is
                // built and the key-attribute branch is not tried.
                if (!identifierSet.getAttributes(ctx).isEmpty())
                    attrSet=new ArrayList<IVPLMCoreDictionaryAttribute>(identifierSet.getAttributes(ctx));
            }
            else if (keyAttribute != null)
            {
                IVPLMCoreDictionaryAttribute superAttribute = (superType != null) ? superType.getContextKeyAttribute(ctx)
                        : null;
                // Compared by reference: a key attribute that is the same object as the super
                // type's gives null here.
                if (keyAttribute != superAttribute)
                {
                    attrSet= new ArrayList<IVPLMCoreDictionaryAttribute>();
                    idSet= new ArrayList<IVPLMCoreDictionaryAttribute>();
                    attrSet.add(keyAttribute);
                    // Only this branch fills idSet, with the physical id of the owning type, while
                    // attrSet holds the key attribute.
                    idSet.add(getPhysicalID(ctx, cache.getOwnedByType(ctx)));
                }
            }
            else if (superType == null)
                attrSet=new ArrayList<IVPLMCoreDictionaryAttribute>();
            if (attrSet != null)
            {
                List<IVPLMCoreDictionaryAttribute> attributes =attrSet;
                List<IVPLMCoreDictionaryAttribute> filtered = null;
                {
                    filtered= new ArrayList<IVPLMCoreDictionaryAttribute>();
                    // Revision attributes are removed, e.g. [V_Name, revision] becomes [V_Name].
                    for (IVPLMCoreDictionaryAttribute attribute : attributes)
                        if (!revisionAttributes.contains(attribute.getName(ctx)))
                            filtered.add(attribute);
                }
                // When nothing remains (empty list, or only revision attributes) the type's own
                // physical id attribute is used instead.
                if (filtered.size() <= 0)
                    filtered.add(getPhysicalID(ctx, cache));
                // The concatenation mapping is always named "name".
                result = new Mapping_VPLM_BASIC_CONCAT(mappingManager, filtered, idSet, "name", entity);
            }
        }
        return result;
    }
    Mapping createRelationMapping(Context ctx, Mapping_VPLM_ENTITY entity,
            IVPLMCoreDictionaryDefinedRelation relation, String modelerClassName, IVPLMCoreDictionaryType class_, boolean local)
    {
        Mapping result = null;
        if (relation != null)
        {
            // If class_ defines a relation of the same name, this relation is skipped later,
            // unless it is a local V_Owner or V_InstanceOf.
            IVPLMCoreDictionaryDefinedRelation extendedRelation = (class_ != null) ? class_.getDefinedRelation(ctx,
                    relation.getName(ctx)) : null;
            boolean shouldSkip = extendedRelation != null;
            String scope = relation.getScope(ctx);
            // Relations scoped "Vault" or "External" never get a mapping; this is checked before
            // the exclusion list.
            if ("Vault".equals(scope) || "External".equals(scope))
            {
                return result;
            }
            {

                HashSet<String> mySet = notMapped.get(modelerClassName);
                if (mySet != null && mySet.contains(relation.getName(ctx)))
                    return result;
            }
            // Local V_Owner and V_InstanceOf become relationship-end mappings with 2 and 3
            // respectively, ahead of the skip check.
            if (local && "V_Owner".equals(relation.getName(ctx)))
                result = new Mapping_VPLM_RELATIONSHIP_END(ctx, mappingManager, relation, 2,
                        entity);
            else if (local && "V_InstanceOf".equals(relation.getName(ctx)))
            {
                result = new Mapping_VPLM_RELATIONSHIP_END(ctx, mappingManager, relation, 3,
                        entity);
            }
            else if (shouldSkip)
            {
                // Skip relation also defined on the given type
            }
            else
            {

                int end = 0;
                boolean isRonly=mandatoryMapping.contains(relation.getUuid(ctx));
                // For a non-local V_Owner, end becomes 1 when the relation type's core type is
                // PLMPort or PLMConnection; otherwise it stays 0.
                if ("V_Owner".equals(relation.getName(ctx)))
                {
                    String type = relation.getType(ctx).getCoreType(ctx);
                    if (type != null)
                    {
                        if ("PLMPort".equals(type) || "PLMConnection".equals(type))
                            end = 1;
                    }
                }
                String relationlocalName=relation.getName(ctx);
                // For a listed UUID with class "Part" and relation "V_Ref", the name becomes
                // "VPLMrel/Part/V_Ref".
                if (isRonly)
                	relationlocalName="VPLMrel/"+modelerClassName+"/"+relation.getName(ctx);
                result = new Mapping_VPLM_RELATIONSHIP(mappingManager, relation, relationlocalName, end, entity);
            }
        }
        return result;
    }
    Mapping_VPLM_UNIQUEKEY createUniqueKeyMapping(Context ctx, IVPLMCoreDictionaryUK dicUniquekey,
            Mapping_VPLM_PACKAGE package_)
    {
        Mapping_VPLM_UNIQUEKEY result = null;
        if (dicUniquekey != null)
        {
            String mappingName = buildModelerClassNameConcatenation(ctx, dicUniquekey);
            result = new Mapping_VPLM_UNIQUEKEY(mappingManager, dicUniquekey, mappingName, package_);
        }
        return result;
    }
    Mapping_VPLM_DIMENSION createDimensionMapping(Context ctx, IVPLMCoreDictionaryDimension dictionaryDimension,
            Mapping_VPLM_PACKAGE package_)
    {
        Mapping_VPLM_DIMENSION result = null;
        if (dictionaryDimension != null)
        {
            String mappingName = buildModelerClassNameConcatenation(ctx, dictionaryDimension);
            result = new Mapping_VPLM_DIMENSION(mappingManager, dictionaryDimension, mappingName, package_);
        }
        return result;
    }
    Mapping_VPLM_UNIT createUnitMapping(Context ctx, Mapping_VPLM_DIMENSION dimension, IVPLMCoreDictionaryUnit dictionaryUnit)
    {
        Mapping_VPLM_UNIT result = null;
        if (dictionaryUnit != null)
        {
            // Units, columns and indexes take their raw dictionary name with no prefix and are
            // attached to the parent mapping passed in.
            String mappingName = dictionaryUnit.getName(ctx);
            result = new Mapping_VPLM_UNIT(mappingManager, dictionaryUnit, mappingName, dimension);
        }
        return result;
    }
    Mapping_VPLM_FLATTABLE createFlatTableMapping(Context ctx, IVPLMCoreDictionaryFlatTable dictionaryFlatTable,
            Mapping_VPLM_PACKAGE package_)
    {
        Mapping_VPLM_FLATTABLE result = null;
        if (dictionaryFlatTable != null)
        {
            String mappingName = buildModelerClassNameConcatenation(ctx, dictionaryFlatTable);
            result = new Mapping_VPLM_FLATTABLE(mappingManager, dictionaryFlatTable, mappingName, package_);
        }
        return result;
    }
    Mapping_VPLM_COLUMN createColumnMapping(Context ctx, Mapping_VPLM_FLATTABLE dicFlatTableMapping,
            IVPLMCoreDictionaryFlatTableColumn dicColumn)
    {
        Mapping_VPLM_COLUMN result = null;
        if (dicColumn != null)
        {
            // Like units, a column keeps its dictionary name, so uniqueness depends on the
            // dictionary within one flat table.
            String mappingName = dicColumn.getName(ctx);
            result = new Mapping_VPLM_COLUMN(mappingManager, dicColumn, mappingName, dicFlatTableMapping);
        }
        return result;
    }
    Mapping_VPLM_INDEX createIndexMapping(Context ctx, Mapping_VPLM_FLATTABLE dicFlatTableMapping,
            IVPLMCoreDictionaryFlatTableIndex dicIndex)
    {
        Mapping_VPLM_INDEX result = null;
        if (dicIndex != null)
        {
            // Index names likewise come straight from the dictionary.
            String mappingName = dicIndex.getName(ctx);
            result = new Mapping_VPLM_INDEX(mappingManager, dicIndex, mappingName, dicFlatTableMapping);
        }
        return result;
    }
}
