/*
 * Writes an index configuration file that describes which business types, relationship types and
 * extension targets are indexed and which fields each one carries, built from dictionary modelers
 * and their mappings. The package-level dumpModeler(context, dicModeler) gathers the entity
 * mappings of one modeler, sorts them, and passes each one to dumpEntity. dumpEntity builds a
 * fields block through dumpFieldsBlock and dumpField, then writes type blocks and extension blocks
 * that refer to it. Every method writes to the single buffered file writer opened by the
 * constructor, so close() must be called after the last dumpModeler call.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryExtensionType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import matrix.db.Context;

class IndexConfigDumper {

    /**
     * BO and RO are the index kinds and select the entry of every parallel array below, for
     * example PREFIX[RO] is "ro." and KEY[RO] is "rel".
     */
    private static final int         BO                    = 0;
    private static final int         RO                    = 1;

    private static final String[]    PREFIX                = { "bo.", "ro." };
    private static final String[]    KEY                   = { "bo", "rel" };
    /**
     * Both kinds are enabled, so dumpEntity's loop considers the bo and rel index for every
     * entity.
     */
    private static final boolean[]   SUPPORTED             = { true,//
                                                               true, };

    private static final String[]    TAG_TYPE              = { "BOTYPE", "RELATIONSHIPTYPE" };
    private static final String[]    TAG_TYPEEXT           = { "BOTYPE.EXTFIELDS", "RELATIONSHIPTYPE.EXTFIELDS" };
    private static final String[]    TAG_FIELDS            = { "BOTYPEFIELDS", "RELATIONSHIPTYPEFIELDS" };

    private static final String      TAG_FIELD             = "FIELD";

    // DS6W Grand Vocabulary special attribute concatenation
    private static final String      GENERATED_VOCABULARY_PREFIX = "ds6wg:";

    private static final String      SIXW_DIC              = "SIXW";
    private static final String      SIXW_CONFIG           = "sixw";

    private static final String      SEARCHABLE            = "Searchable";

    private static final String      EXPANSIBLE_DIC        = "Expansible";
    private static final String      EXPANSIBLE_YES        = "Yes";
    private static final String      EXPANSIBLE_INC        = "cv.rel";

    static private final HashSet<String> taxonomiesHardcodedByIndexInfrastructure = new HashSet<String>();

    static {
        taxonomiesHardcodedByIndexInfrastructure.add("program[emxTypeLineage -method getLineage '${TYPE}']");
        taxonomiesHardcodedByIndexInfrastructure.add("execute[emxInterfaceLineage -method getLineage interface]");
        taxonomiesHardcodedByIndexInfrastructure.add("program[emxTagLineage -method getLineage '${OBJECTID}']");
    }

    /**
     * dumpField drops any field whose select expression is in this set, for example a basic mapped
     * to "owner", so these selects never produce a FIELD line.
     */
    static private final HashSet<String> fieldsHardcodedByIndexInfrastructure = new HashSet<String>();

    static {
        fieldsHardcodedByIndexInfrastructure.add("originated");
        fieldsHardcodedByIndexInfrastructure.add("modified");
        fieldsHardcodedByIndexInfrastructure.add("reservedby");
        fieldsHardcodedByIndexInfrastructure.add("owner");
        fieldsHardcodedByIndexInfrastructure.add("organization");
        fieldsHardcodedByIndexInfrastructure.add("project");
        fieldsHardcodedByIndexInfrastructure.add("id");
        fieldsHardcodedByIndexInfrastructure.add("policy");
        fieldsHardcodedByIndexInfrastructure.add("revision");
        fieldsHardcodedByIndexInfrastructure.add("majorrevision");
        fieldsHardcodedByIndexInfrastructure.add("minorrevision");
        fieldsHardcodedByIndexInfrastructure.add("current");
        fieldsHardcodedByIndexInfrastructure.add("evaluate[revision == last]");
    }

    /**
     * Maps a dictionary attribute type to the index field type; getIdxType throws for any
     * dictionary type missing here, so a new attribute type must be added before it can be dumped.
     */
    static private final HashMap<String, String> dic2IdxType = new HashMap<String, String>();

    static {
        dic2IdxType.put("Boolean", "BOOLEAN");
        dic2IdxType.put("Integer", "NUM");
        dic2IdxType.put("Date", "DATE");
        dic2IdxType.put("Double", "DOUBLE");
        dic2IdxType.put("String", "STRING");
        dic2IdxType.put("Binary", "STRING");
        dic2IdxType.put("Clob", "STRING");
        dic2IdxType.put("Url", "STRING");
        dic2IdxType.put("Enumeration", "NUM");
    }

    private final MappingManager     mappingManager;
    private final Writer             out;
    private final Set<String>        typesExcludedFromIndex;
    private final TypeHierarchy      typeHierarchy;

    public IndexConfigDumper(final Context context, final MappingManager mappingManager, final String filename, final Set<String> typesExcludedFromIndex) throws IOException {
        this.mappingManager = mappingManager;
        // Opening the writer creates or truncates the target file at construction time, before
        // anything is dumped.
        this.out = new BufferedWriter(new FileWriter(new File(filename)));
        this.typesExcludedFromIndex = typesExcludedFromIndex;
        // The hierarchy is only consulted by fillImpactedTypeExt, to drop extension scopes that
        // are subtypes of other scopes.
        this.typeHierarchy = new TypeHierarchy(context, mappingManager);
    }

    // an Integer attribute carrying both range-as-enum properties is a former enumeration
    private boolean isFormerEnum(final Context context, final IVPLMCoreDictionaryAttribute dicAttribute) {
        // Only Integer attributes can qualify, and both property names must be present in any
        // order; an attribute with just one of them stays a plain Integer and is indexed as NUM.
        if ("Integer".equals(dicAttribute.getAttributeType(context))) {
            boolean hasEnumName = false;
            boolean hasEnumValues = false;
            for (String name : (List<String>) (List) dicAttribute.getPropertiesNames(context)) {
                switch (name) {
                case "RangeAsEnumName":
                    hasEnumName = true;
                    break;
                case "RangeAsEnumAuthorizedValues":
                    hasEnumValues = true;
                    break;
                default:
                    // ignore
                }
            }
            return hasEnumName && hasEnumValues;
        }
        return false;
    }

    private boolean isExpositionPrivate(final Context context, final IVPLMCoreDictionaryAttribute dicAttribute) {
        final String exposition = dicAttribute.getPLMExposition(context);
        // Any exposition other than External or Free, including null, counts as private;
        // dumpFieldsBlock then marks the field hidden and excludes it from full-text search.
        return !("External".equals(exposition) || "Free".equals(exposition));
    }

    private boolean isTypeIndexable(final Context context, final IVPLMCoreDictionaryType dicType) {
        // Only the exclusion set can make a type inactive; with a null set every type is
        // indexable, and the warning is printed once per excluded type.
        if (null != typesExcludedFromIndex && typesExcludedFromIndex.contains(dicType.getName(context))) {
            System.err.println("mapping : Warning: enforcing isIndexable()==false for " + dicType.getName(context));
            return false;
        }
        return true;
    }

    /**
     * Returns a three-way result: false for excluded types, the Searchable property when it is set
     * (only "Yes", ignoring case, gives true), false for concrete types exposed as ProgrammerOnly
     * or None, and otherwise null so that dumpTypeBlock omits the searchable attribute entirely.
     */
    private Boolean isTypeSearchable(final Context context, final IVPLMCoreDictionaryType dicType) {
        if (null != typesExcludedFromIndex && typesExcludedFromIndex.contains(dicType.getName(context))) {
            System.err.println("mapping : Warning: enforcing isSearchable()==false for " + dicType.getName(context));
            return false;
        }

        final String value = dicType.getPropertyValue(context, SEARCHABLE);
        if (null != value && !value.isEmpty()) {
            return "Yes".equalsIgnoreCase(value);
        } else {
            final String exposition = dicType.getCustomerExposition(context);
            if (("ProgrammerOnly".equalsIgnoreCase(exposition) || "None".equalsIgnoreCase(exposition)) && !dicType.isAbstract(context)) return false;
            return null;
        }
    }

    private boolean isParametric(final Context context, final IVPLMCoreDictionaryAttribute dicAttribute, final String idxType) {
        // DOUBLE fields are never written as parametric, whatever the dictionary says.
        if ("DOUBLE".equals(idxType)) return false;
        return dicAttribute.isParametric(context);
    }

    private String getDS6W(final Context context, final IVPLMCoreDictionaryAttribute dicAttribute) {
        return dicAttribute.getPropertyValue(context, SIXW_DIC);
    }

    // generate a dedicated Grand Vocabulary attribute from BaseClass.Name
    private String getDS6WG(final Context context, final IVPLMCoreDictionaryAttribute dicAttribute) {
        // For example, attribute B of base class A yields "ds6wg:A.B".
        return GENERATED_VOCABULARY_PREFIX + dicAttribute.getBaseClass(context).getName(context) + "." + dicAttribute.getName(context);
    }

    private String getExtraInclude(final Context context, final IVPLMCoreDictionaryBaseClass dicBaseClass) {
        // A base class whose Expansible property is Yes, ignoring case, adds "cv.rel" to the
        // includes of its type block; any other value adds nothing.
        if (EXPANSIBLE_YES.equalsIgnoreCase(dicBaseClass.getPropertyValue(context, EXPANSIBLE_DIC))) return EXPANSIBLE_INC;
        return null;
    }

    private String getIdxType(final Context context, final IVPLMCoreDictionaryAttribute dicAttribute) {
        // Example: an Integer attribute with both range-as-enum properties becomes "String" and is
        // indexed as STRING, while a plain Integer is indexed as NUM.
        String dicType = dicAttribute.getAttributeType(context);

        // former enumerations are indexed as strings
        if (isFormerEnum(context, dicAttribute)) dicType = "String";

        final String idxType = dic2IdxType.get(dicType);
        if (null == idxType) throw new RuntimeException("unexpected attribute type " + dicType);
        return idxType;
    }

    /**
     * Builds the FIELD lines of one index kind in memory and writes the enclosing block only when
     * at least one line was produced; the boolean result tells dumpEntity whether the block name
     * may be referenced from the type block's includes.
     */
    private boolean dumpFieldsBlock(final Context context, final int indexKind, final String fields, final List<Mapping> attributes) throws IOException {
        final StringBuffer buffer = new StringBuffer(1024);

        for (final Mapping entry : attributes) {
            String key = null, name = null, select = null, ds6w = null;
            boolean ds6 = false;
            // Every entry is cast to the attribute mapping and its index type resolved before the
            // pattern switch, so an unknown attribute type throws even for pattern 8 entries that
            // would then be skipped.
            final String idxType = getIdxType(context, ((Mapping_VPLM_ATTRIBUTE) entry).getVplmSimple(context));
            boolean parametric = isParametric(context, ((Mapping_VPLM_ATTRIBUTE) entry).getVplmSimple(context), idxType);
            switch (entry.getPattern(context)) {
            // Example: for the bo kind an M1 attribute X gives name "bo.X", no key, and select
            // "attribute[X]".
            case 5: // simple attribute
                final Mapping_VPLM_SIMPLE me = (Mapping_VPLM_SIMPLE) entry;
                name = PREFIX[indexKind] + me.getM1Attribute(context).getName();
                key = null;
                select = "attribute[" + me.getM1Attribute(context) + "]";
                ds6 = isExpositionPrivate(context, me.getVplmSimple(context));
                ds6w = getDS6W(context, me.getVplmSimple(context));
                // On the bo index only, a non-private attribute without its own SIXW vocabulary
                // gets the generated ds6wg name and loses the parametric flag.
                if (BO == indexKind && !ds6 && (ds6w == null || ds6w.isEmpty())) {
                    ds6w = getDS6WG(context, me.getVplmSimple(context));
                    parametric = false;
                }
                break;
            case 7: // simple attribute mapped to a basic
                // The basic name serves as both field name and select, and the key is "bo" or
                // "rel" depending on the kind.
                final Mapping_VPLM_SIMPLE_BASIC mb = (Mapping_VPLM_SIMPLE_BASIC) entry;
                name = mb.getM1Basic(context);
                key = KEY[indexKind];
                select = mb.getM1Basic(context);
                ds6 = isExpositionPrivate(context, mb.getVplmSimple(context));
                ds6w = getDS6W(context, mb.getVplmSimple(context));
                break;
            // Pattern 8 entries contribute no field at all.
            case 8:
                continue;
            default:
                throw new RuntimeException("unexpected mapping pattern " + entry.getPatternName(context));
            }

            if ("physicalid".equals(select)) {
                dumpField(buffer, indexKind, "id", KEY[indexKind], "id", "STRING", false, true, true, null);
            }

            // hidden and fts are always opposites here: private attributes are hidden and not
            // full-text searchable, public ones are visible and searchable.
            if (null != select)
                dumpField(buffer, indexKind, name, key, select, idxType, parametric, ds6, !ds6, ds6w);
        }

        // With no field lines nothing is written and false is returned, so the type block gets no
        // reference to an empty block.
        if (buffer.length() > 0) {
            out.write("  <");
            out.write(TAG_FIELDS[indexKind]);
            out.write(" name=\"");
            out.write(fields);
            out.write("\" >\n");
            out.write(buffer.toString());
            out.write("  </");
            out.write(TAG_FIELDS[indexKind]);
            out.write(">\n");
            return true;
        }
        return false;
    }

    /**
     * Appends one FIELD line with attributes in fixed order name, key, select, type, hidden, fts,
     * vocabulary. Example: name "bo.X", select "attribute[X]", type STRING, parametric, not
     * hidden, fts true and no vocabulary give only name, select and type "STRING,PARAMETRIC".
     */
    private void dumpField(final StringBuffer out, final int indexKind, final String name, final String key, final String select, final String type, final boolean parametric, final boolean hidden, final boolean fts, final String ds6w)
                    throws IOException {

        // The check uses the select, not the name, so the same selection is filtered however the
        // field is named.
        if (fieldsHardcodedByIndexInfrastructure.contains(select)) return;

        out.append("    <").append(TAG_FIELD);
        out.append(" name=\"").append(name).append("\"");

        if (null != key && !key.isEmpty()) {
            out.append(" key=\"").append(key).append("\"");
        }

        out.append(" select=\"").append(select).append("\"");
        // Parametric is encoded as a ",PARAMETRIC" suffix on the type value.
        out.append(" type=\"").append(type).append(parametric ? ",PARAMETRIC\"" : "\"");

        if (hidden) out.append(" hidden=\"true\"");

        // fts is written only when false; full-text search is left implicit otherwise.
        if (!fts) out.append(" fts=\"false\"");

        if (null != ds6w && !ds6w.isEmpty()) out.append(" ").append(SIXW_CONFIG).append("=\"").append(ds6w).append("\"");

        out.append(" />\n");
    }

    /**
     * Writes the type element; includes appears only when non-empty, inheritfields only when lazy
     * (dumpEntity passes the negation of flat), active always, searchable only when non-null, and
     * the three exclusion attributes always empty.
     */
    private void dumpTypeBlock(final int indexKind, final String name, final String include, final boolean lazy, final boolean indexable, final Boolean searchable) throws IOException {
        out.write("  <");
        out.write(TAG_TYPE[indexKind]);
        out.write(" name=\"");
        out.write(name);
        out.write("\" ");
        if (null != include && !include.isEmpty()) {
            out.write("includes=\"");
            out.write(include);
            out.write("\" ");
        }
        if (lazy) {
            out.write("inheritfields=\"true\" ");
        }
        out.write("active=\"" + (indexable ? "true" : "false") + "\" ");
        if (null != searchable) out.write("searchable=\"" + searchable.toString().toLowerCase() + "\" ");

        out.write("excludetypes=\"\" excludepolicies=\"\" excludestates=\"\" ");
        out.write("/>\n");
    }

    private void dumpTypeExtBlock(final int indexKind, final String name, final String include) throws IOException {
        // Without includes nothing is written, so an extension that produced neither a fields
        // block nor an extra include leaves no trace for its targets.
        if (null != include && !include.isEmpty()) {
            out.write("  <");
            out.write(TAG_TYPEEXT[indexKind]);
            out.write(" name=\"");
            out.write(name);
            out.write("\" includes=\"");
            out.write(include);
            out.write("\" ");
            out.write("/>\n");
        }
    }

    /**
     * Collects the M1 names of the types and relationships an extension applies to into
     * entities[BO] and entities[RO], so dumpEntity can attach the extension's fields to each of
     * them.
     */
    private void fillImpactedTypeExt(final Context context, final Mapping_VPLM_EXTENSION m, final HashSet<String>[] entities) {
        List<IVPLMCoreDictionaryBaseClass> scopes = new ArrayList<IVPLMCoreDictionaryBaseClass>();
        scopes.addAll(m.getVplmExtension(context).getScopes(context, true));
        // With one scope there is nothing to reduce; with several, the scopes are mapped to
        // hierarchy types and sorted before subtypes are dropped.
        if (scopes.size() > 1) {
            // remove types that are redundant with other types (i.e. that are already
            // included in other type).

            List<TypeHierarchy.Type> scopesTypes = new ArrayList<TypeHierarchy.Type>(scopes.size());
            for (IVPLMCoreDictionaryBaseClass scope : scopes) {
                final TypeHierarchy.Type scopeType = typeHierarchy.getEntity(context, scope);
                if (scopeType == null) {
                    // A scope absent from the hierarchy aborts the whole dump instead of being
                    // skipped.
                    throw new RuntimeException("no type hierarchy found for [relation]type " + scope.getName(context) + " (" + scope.getUuid(context) + ")");
                }
                scopesTypes.add(scopeType);
            }
            Collections.sort(scopesTypes);

            List<IVPLMCoreDictionaryBaseClass> impactedTypes = new ArrayList<IVPLMCoreDictionaryBaseClass>(scopesTypes.size());
            TypeHierarchy.Type baseType = null;
            // Each type is compared only with the last kept type, so it is dropped only when it
            // comes directly after the kept supertype in sorted order. Example: sorted A, A1
            // (subtype of A), B keeps A and B.
            for (TypeHierarchy.Type scopeType : scopesTypes) {
                if (baseType == null || !scopeType.isSubTypeOf(baseType)) {
                    baseType = scopeType;
                    impactedTypes.add(scopeType.dicType);
                }
            }

            scopes = impactedTypes; // scopes used by the final code below..
        }

        for (IVPLMCoreDictionaryBaseClass scope : scopes) {
            final Mapping scopeMapping = mappingManager.getEntityMapping(context, scope);
            if (scopeMapping == null)
                throw new RuntimeException("no mapping found for [relation]type " + scope.getName(context) + " (" + scope.getUuid(context) + ")");
            // Business type mappings feed the bo set, relationship patterns 2 and 18 feed the rel
            // set, patterns 4 and 19 are accepted without effect, and any other pattern throws.
            switch (scopeMapping.getPattern(context)) {
            case 0: // business type
                entities[BO].add(((IMappingHoldingM1BusinessType) scopeMapping).getM1Type(context).getName());
                break;
            case 2: // relationship type
            case 18:
                entities[RO].add(((IMappingHoldingM1RelationshipType) scopeMapping).getM1Relationship(context).getName());
                break;
            case 4:
            case 19:
                break;
            default:
                throw new RuntimeException("unexpected mapping pattern " + scopeMapping.getPatternName(context));
            }
        }
    }

    /**
     * Writes everything for one entity mapping: fields blocks per index kind, then the type block
     * of the entity itself or extension blocks for the types an extension targets.
     */
    private void dumpEntity(final Context context, final Mapping_VPLM_ENTITY m) throws IOException {
        String model = null, include = null;
        final String[] entity = { null, null };
        // entity holds the entity's own M1 name per kind and entities the extension target names
        // per kind; either one being filled decides whether a kind is dumped.
        final HashSet<String>[] entities = new HashSet[] { new HashSet<String>(), new HashSet<String>() };

        // An entity is flat when it has no mapped superclass or its M1 inheritance is 1; flat is
        // passed to getAttributes, and its negation becomes inheritfields so non-flat types take
        // inherited fields from the index.
        boolean flat = (m.getSuperClassMapping(context) == null) || (m.getM1Inheritance() == 1);

        boolean indexable = true;
        Boolean searchable = null;
        final List<? extends IVPLMCoreDictionaryAttribute> attributes;

        // Business types fill only the bo slot, relationships only the rel slot plus an optional
        // include, extensions only the target sets, and pattern 4 produces nothing.
        switch (m.getPattern(context)) {
        case 0: // business type
            final Mapping_VPLM_CLASS mClass = (Mapping_VPLM_CLASS) m;
            final IVPLMCoreDictionaryType dicType = mClass.getVplmClass(context);
            model = mClass.getM1Type(context).getName();
            entity[BO] = mClass.getM1Type(context).getName();
            attributes = dicType.getAttributes(context, flat);
            indexable = isTypeIndexable(context, dicType);
            searchable = isTypeSearchable(context, dicType);
            break;
        case 2: // relationship type
        case 18:
            final IMappingHoldingM1RelationshipType mRelation = (IMappingHoldingM1RelationshipType) m;
            final IVPLMCoreDictionaryBaseClass dicRelation = m.getVplmObject(context);
            // Relationships that are not kinds of PLMInstance are skipped with a warning and
            // produce no blocks.
            if (!dicRelation.isKindOf(context, "PLMInstance")) {
                System.err.println("mapping : Warning: Filtered out during index config dump (since not a PLMInstance) : " + dicRelation.getName(context));
                return;
            }
            model = mRelation.getM1Relationship(context).getName();
            entity[RO] = mRelation.getM1Relationship(context).getName();
            attributes = dicRelation.getAttributes(context, flat);
            include = getExtraInclude(context, dicRelation);
            break;
        case 1: // extension
            final Mapping_VPLM_EXTENSION mExtension = (Mapping_VPLM_EXTENSION) m;
            final IVPLMCoreDictionaryExtensionType dicExtension = mExtension.getVplmExtension(context);
            model = mExtension.getM1Interface(context).getName();
            fillImpactedTypeExt(context, mExtension, entities);
            attributes = dicExtension.getAttributes(context, flat);
            break;
        case 4:
            // ignore
            return;
        default:
            throw new RuntimeException("unexpected mapping pattern " + m.getPatternName(context));
        }

        List<Mapping> mappings = new ArrayList<Mapping>();
        // Attributes are sorted by name so the field order in the output is stable between runs;
        // attributes without a mapping are reported and left out.
        List<IVPLMCoreDictionaryAttribute> sorted = new ArrayList<IVPLMCoreDictionaryAttribute>(attributes);
        Collections.sort(sorted, (IVPLMCoreDictionaryAttribute a, IVPLMCoreDictionaryAttribute b) -> {
            return a.getName(context).compareTo(b.getName(context));
        });
        for (IVPLMCoreDictionaryAttribute a : sorted) {
            Mapping attrMapping = m.getAttributeMapping(context, a);
            if(attrMapping != null) {
                mappings.add(attrMapping);
            }else {
                System.err.println("mapping : Warning: No \"" + a.getName(context) + "\" attribute mapping found for " + m);
            }
        }

        // The same attribute mappings are dumped for each kind that has an entity or targets, so
        // an extension applying to both types and relationships gets both a bo and a rel fields
        // block.
        for (int indexKind = 0; indexKind < 2; indexKind++) {
            if (SUPPORTED[indexKind]) {
                if (null != entity[indexKind] || entities[indexKind].size() > 0) {
                    // Example: model M on the rel kind gives the block name "ro.M".
                    final String fields = PREFIX[indexKind] + model;
                    final boolean haveFieldsBlock = dumpFieldsBlock(context, indexKind, fields, mappings);
                    // Joins the extra include and the fields block name with commas, dropping
                    // nulls: include "cv.rel" with block "ro.M" gives "cv.rel,ro.M", and neither
                    // gives an empty string, which suppresses the includes attribute.
                    final String extra = Stream.of(include, haveFieldsBlock ? fields : null).filter(s -> null != s).collect(Collectors.joining(","));

                    if (null != entity[indexKind])
                        dumpTypeBlock(indexKind, entity[indexKind], extra, !flat, indexable, searchable);

                    List<String> sortedImpactedTypes = new ArrayList<String>(entities[indexKind]);
                    Collections.sort(sortedImpactedTypes);
                    // Extension blocks are written in sorted name order, each pointing at the same
                    // includes.
                    for (String e : sortedImpactedTypes) {
                        dumpTypeExtBlock(indexKind, e, extra);
                    }
                }
            }
        }
    }

    private void dumpModeler(final Context context, final String modeler, final List<Mapping_VPLM_ENTITY> entities) throws IOException {
        // The modeler name is written as a comment before its entities, even for modelers whose
        // entities are filtered out.
        out.write("  <!-- ");
        out.write(modeler);
        out.write(" -->\n");

        // The PLMCORE and PLMABSTRACT modelers get only a "filtered out" marker and none of their
        // entities are dumped.
        if ("PLMCORE".equals(modeler) || "PLMABSTRACT".equals(modeler)) {
            out.write("  <!-- filtered out -->\n");
        } else {
            for (final Mapping e : entities) {
                if ((e instanceof Mapping_VPLM_ENTITY)) dumpEntity(context, (Mapping_VPLM_ENTITY) e);
            }
        }
    }

    /**
     * Entry point for one modeler; may be called repeatedly on the same dumper, each call
     * appending to the same file.
     */
    void dumpModeler(final Context context, final IVPLMCoreDictionaryModeler dicModeler) throws IOException {
        // Types, relation types and extension types are gathered in that order, but the later sort
        // decides the final output order.
        final List<IVPLMCoreDictionaryBaseClass>[] dicEntities = new List[] { dicModeler.getTypes(context), dicModeler.getRelationTypes(context), dicModeler.getExtensionTypes(context) };

        // convert to mappings, then sort them

        final List<Mapping_VPLM_ENTITY> mEntities = new ArrayList<Mapping_VPLM_ENTITY>();
        for (int i = 0; i < dicEntities.length; i++)
            for (final IVPLMCoreDictionaryBaseClass dicEntity : dicEntities[i]) {
                final Mapping e = mappingManager.getEntityMapping(context, dicEntity);
                // Dictionary entities without a mapping, or whose mapping is not an entity
                // mapping, are silently dropped.
                if (null != e) {
                    if (e instanceof Mapping_VPLM_ENTITY) mEntities.add((Mapping_VPLM_ENTITY) e);
                }
            }

        // Sorting with the mapping comparator fixes the order in which entities reach dumpEntity,
        // and thus the order of blocks in the file.
        Collections.sort(mEntities, new Mapping.MappingComparator(context, mappingManager));

        dumpModeler(context, dicModeler.getName(context), mEntities);
    }

    /**
     * Closing flushes the buffered writer; output written after the last flush is lost if this is
     * never called.
     */
    void close() throws IOException {
        out.close();
    }
}
