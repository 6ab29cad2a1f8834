// Stand-in for the platform's dictionary: the objects of plain XML .metadata files, one modeler a file.
package com.lanvebex.vplmcoredictionaryinterfaces;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import matrix.db.Context;

/**
 * Each element of a metadata file is one dictionary object; its XML attributes are its values
 * (names in lists are separated by spaces) and its {@code <property name= value=>} children its
 * properties. A UUID not given by a {@code uuid} attribute is the MD5 of the object's kind and
 * path. Types, relation types, path types, extensions, unique keys, dimensions, flat tables and
 * enumerations are found by name across the dictionary.
 */
class MetadataDictionary implements IVPLMCoreDictionary {

    private final List<IVPLMCoreDictionaryModeler> modelers = new ArrayList<>();
    private final Map<String, Map<String, Item>> byName = new HashMap<>();
    private final List<Item> all = new ArrayList<>();

    MetadataDictionary(List<URL> files) {
        Map<String, Element> roots = new LinkedHashMap<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            for (URL file : files) {
                try (InputStream in = file.openStream()) {
                    Element root = factory.newDocumentBuilder().parse(in, file.toExternalForm()).getDocumentElement();
                    roots.remove(root.getAttribute("name"));
                    roots.put(root.getAttribute("name"), root);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the metadata: " + e.getMessage(), e);
        }
        for (Element root : roots.values()) {
            modelers.add((ModelerImpl) build(root, null, null));
        }
    }

    private Item build(Element e, Item owner, ModelerImpl modeler) {
        Item item;
        switch (e.getTagName()) {
        case "modeler": item = modeler = new ModelerImpl(); break;
        case "type": item = new TypeImpl(); break;
        case "relationType": item = new RelationTypeImpl(); break;
        case "pathType": item = new PathTypeImpl(); break;
        case "extension": item = new ExtensionImpl(); break;
        case "attribute": item = new AttributeImpl(); break;
        case "volatile": item = new VolatileImpl(); break;
        case "relation": item = new RelationImpl(); break;
        case "identifierSet": item = new IdentifierSetImpl(); break;
        case "unique": item = new UniqueImpl(); break;
        case "uniqueKey": item = new UKImpl(); break;
        case "dimension": item = new DimensionImpl(); break;
        case "unit": item = new UnitImpl(); break;
        case "flatTable": item = new FlatTableImpl(); break;
        case "column": item = new ColumnImpl(); break;
        case "index": item = new IndexImpl(); break;
        case "enum": item = new EnumImpl(); break;
        case "enumerator": item = new EnumeratorImpl(); break;
        case "discipline": item = new DisciplineImpl(); break;
        default: throw new IllegalStateException("unexpected metadata element " + e.getTagName());
        }
        item.el = e;
        item.owner = owner;
        item.modeler = modeler;
        all.add(item);
        byName.computeIfAbsent(e.getTagName(), k -> new HashMap<>()).put(e.getAttribute("name"), item);
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && !"property".equals(((Element) n).getTagName())) {
                item.children.add(build((Element) n, item, modeler));
            }
        }
        return item;
    }

    @SuppressWarnings("unchecked")
    <T> T find(String kind, String name) {
        Map<String, Item> items = byName.get(kind);
        return items == null || name == null ? null : (T) items.get(name);
    }

    /** The classes named in a list, looked up as types, relation types, path types and extensions. */
    List<IVPLMCoreDictionaryBaseClass> classes(String names) {
        List<IVPLMCoreDictionaryBaseClass> result = new ArrayList<>();
        for (String name : words(names)) {
            for (String kind : new String[] {"type", "relationType", "pathType", "extension"}) {
                IVPLMCoreDictionaryBaseClass c = find(kind, name);
                if (c != null) {
                    result.add(c);
                    break;
                }
            }
        }
        return result;
    }

    static List<String> words(String list) {
        return list == null || list.isBlank() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(list.trim().split("\\s+")));
    }

    @SuppressWarnings("unchecked")
    private <T> T byUuid(Class<T> kind, String uuid) {
        for (Item item : all) {
            if (kind.isInstance(item) && item.getUuid(null).equals(uuid)) {
                return (T) item;
            }
        }
        return null;
    }

    private List<IVPLMCoreDictionaryAttribute> basics(String side) {
        List<IVPLMCoreDictionaryAttribute> result = new ArrayList<>();
        for (Item item : all) {
            if (item instanceof AttributeImpl && side.equals(item.str("basic"))) {
                result.add((IVPLMCoreDictionaryAttribute) item);
            }
        }
        return result;
    }

    public List<IVPLMCoreDictionaryModeler> getModelers(Context ctx) { return modelers; }
    public IVPLMCoreDictionaryModeler getModeler(Context ctx, String name) { return find("modeler", name); }
    public IVPLMCoreDictionaryType getType(Context ctx, String name) { return find("type", name); }
    public IVPLMCoreDictionaryRelationType getRelationType(Context ctx, String name) { return find("relationType", name); }
    public IVPLMCoreDictionaryPathType getPathType(Context ctx, String name) { return find("pathType", name); }
    public IVPLMCoreDictionaryExtensionType getExtensionType(Context ctx, String name) { return find("extension", name); }
    public IVPLMCoreDictionaryUK getUK(Context ctx, String name) { return find("uniqueKey", name); }
    public IVPLMCoreDictionaryDimension getDimension(Context ctx, String name) { return find("dimension", name); }
    public IVPLMCoreDictionaryFlatTable getFlatTable(Context ctx, String name) { return find("flatTable", name); }
    public IVPLMCoreDictionaryType getTypeByUuid(Context ctx, String uuid) { return byUuid(IVPLMCoreDictionaryType.class, uuid); }
    public IVPLMCoreDictionaryRelationType getRelationTypeByUuid(Context ctx, String uuid) { return byUuid(IVPLMCoreDictionaryRelationType.class, uuid); }
    public IVPLMCoreDictionaryPathType getPathTypeByUuid(Context ctx, String uuid) { return byUuid(IVPLMCoreDictionaryPathType.class, uuid); }
    public IVPLMCoreDictionaryExtensionType getExtensionTypeByUuid(Context ctx, String uuid) { return byUuid(IVPLMCoreDictionaryExtensionType.class, uuid); }
    public IVPLMCoreDictionaryBaseClass getBaseClassByUuid(Context ctx, String uuid) { return byUuid(IVPLMCoreDictionaryBaseClass.class, uuid); }
    public List<IVPLMCoreDictionaryAttribute> getBTBasics() { return basics("bo"); }
    public List<IVPLMCoreDictionaryAttribute> getRTBasics() { return basics("ro"); }
    public boolean isNoBasicMappingMode() { return getBTBasics().isEmpty() && getRTBasics().isEmpty(); }

    /** One object of a metadata file. */
    abstract class Item implements IVPLMCoreDictionaryBaseObject {
        Element el;
        Item owner;
        ModelerImpl modeler;
        final List<Item> children = new ArrayList<>();

        String str(String attribute) {
            return el.hasAttribute(attribute) ? el.getAttribute(attribute) : null;
        }

        boolean yes(String attribute) {
            return "yes".equals(el.getAttribute(attribute));
        }

        @SuppressWarnings("unchecked")
        <T> List<T> own(Class<T> kind) {
            List<T> result = new ArrayList<>();
            for (Item child : children) {
                if (kind.isInstance(child)) {
                    result.add((T) child);
                }
            }
            return result;
        }

        <T extends IVPLMCoreDictionaryBaseObject> T named(List<T> items, String name) {
            for (T item : items) {
                if (item.getName(null).equals(name)) {
                    return item;
                }
            }
            return null;
        }

        String path() {
            return (owner == null ? "" : owner.path() + "/") + el.getAttribute("name");
        }

        public String getName(Context ctx) { return el.getAttribute("name"); }
        public IVPLMCoreDictionaryModeler getModeler(Context ctx) { return modeler; }

        public String getUuid(Context ctx) {
            if (el.hasAttribute("uuid")) {
                return el.getAttribute("uuid");
            }
            try {
                byte[] md5 = MessageDigest.getInstance("MD5").digest((el.getTagName() + ":" + path()).getBytes(StandardCharsets.UTF_8));
                return String.format("%032X", new BigInteger(1, md5));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        public String getPropertyValue(Context ctx, String name) {
            for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "property".equals(((Element) n).getTagName()) && name.equals(((Element) n).getAttribute("name"))) {
                    return ((Element) n).getAttribute("value");
                }
            }
            return null;
        }

        public List<String> getPropertiesNames(Context ctx) {
            List<String> names = new ArrayList<>();
            for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "property".equals(((Element) n).getTagName())) {
                    names.add(((Element) n).getAttribute("name"));
                }
            }
            return names;
        }

        @Override
        public String toString() {
            return el.getTagName() + " " + path();
        }
    }

    /** A type, relation type, path type or extension: its own members, and those of its super types when inherited. */
    abstract class ClassItem extends Item implements IVPLMCoreDictionaryBaseClass {
        public ClassItem getSuperType(Context ctx) { return find(el.getTagName(), str("superType")); }

        <T> List<T> members(Class<T> kind, boolean inherited) {
            List<T> result = inherited && getSuperType(null) != null ? getSuperType(null).members(kind, true) : new ArrayList<>();
            result.addAll(own(kind));
            return result;
        }

        String inheritedStr(String attribute, boolean inherited) {
            String value = str(attribute);
            return value == null && inherited && getSuperType(null) != null ? getSuperType(null).inheritedStr(attribute, true) : value;
        }

        @SuppressWarnings("unchecked")
        public <T extends IVPLMCoreDictionaryBaseClass> List<T> getSubTypes(Context ctx, boolean recursive) {
            List<T> result = new ArrayList<>();
            for (Item item : all) {
                if (item.getClass() == getClass() && item != this) {
                    ClassItem c = ((ClassItem) item).getSuperType(ctx);
                    if (c == this || recursive && c != null && c.isKindOf(ctx, this)) {
                        result.add((T) item);
                    }
                }
            }
            return result;
        }

        public boolean isKindOf(Context ctx, String name) {
            return getName(ctx).equals(name) || getSuperType(ctx) != null && getSuperType(ctx).isKindOf(ctx, name);
        }

        public boolean isKindOf(Context ctx, IVPLMCoreDictionaryBaseClass other) {
            return this == other || getSuperType(ctx) != null && getSuperType(ctx).isKindOf(ctx, other);
        }

        public String getCoreType(Context ctx) { return str("coreType"); }
        public String getCustomerExposition(Context ctx) { return str("customerExposition"); }
        public String getInstName(Context ctx) { return str("instName"); }
        public boolean isAbstract(Context ctx) { return yes("abstract"); }
        public boolean is3DXMLExposed(Context ctx) { return yes("xmlExposed"); }
        public boolean isCAADerivable(Context ctx) { return yes("caaDerivable"); }
        public boolean isCustomerExtensible(Context ctx) { return yes("customerExtensible"); }
        public boolean isDiscipline(Context ctx) { return yes("discipline"); }
        public boolean isExtensible(Context ctx) { return yes("extensible"); }
        public boolean isSpecializable(Context ctx) { return yes("specializable"); }
        public List<IVPLMCoreDictionaryAttribute> getAttributes(Context ctx, boolean inherited) { return members(IVPLMCoreDictionaryAttribute.class, inherited); }
        public IVPLMCoreDictionaryAttribute getAttribute(Context ctx, String name) { return named(getAttributes(ctx, true), name); }
        public List<IVPLMCoreDictionaryVolatile> getVolatiles(Context ctx, boolean inherited) { return members(IVPLMCoreDictionaryVolatile.class, inherited); }
        public IVPLMCoreDictionaryVolatile getVolatile(Context ctx, String name) { return named(getVolatiles(ctx, true), name); }
        public List<IVPLMCoreDictionaryPathType> getPathTypes(Context ctx, boolean inherited) { return members(IVPLMCoreDictionaryPathType.class, inherited); }
        public IVPLMCoreDictionaryPathType getPathType(Context ctx, String name, boolean inherited) { return named(getPathTypes(ctx, inherited), name); }
        public List<IVPLMCoreDictionaryDefinedRelation> getDefinedRelations(Context ctx, boolean inherited) { return members(IVPLMCoreDictionaryDefinedRelation.class, inherited); }
        public IVPLMCoreDictionaryDefinedRelation getDefinedRelation(Context ctx, String name) { return named(getDefinedRelations(ctx, true), name); }
        public IVPLMCoreDictionaryIdentifierSet getIdentifierSet(Context ctx) { return getIdentifierSet(ctx, false); }

        public IVPLMCoreDictionaryIdentifierSet getIdentifierSet(Context ctx, boolean inherited) {
            List<IVPLMCoreDictionaryIdentifierSet> sets = members(IVPLMCoreDictionaryIdentifierSet.class, inherited);
            return sets.isEmpty() ? null : sets.get(sets.size() - 1);
        }

        public List<IVPLMCoreDictionaryUnique> getUniques(Context ctx) { return uniques(false); }
        public List<IVPLMCoreDictionaryUnique> getPerfosIndexes(Context ctx) { return uniques(true); }

        private List<IVPLMCoreDictionaryUnique> uniques(boolean perfos) {
            List<IVPLMCoreDictionaryUnique> result = new ArrayList<>();
            for (UniqueImpl u : own(UniqueImpl.class)) {
                if (u.yes("perfos") == perfos) {
                    result.add(u);
                }
            }
            return result;
        }

        List<IVPLMCoreDictionaryBaseClass> ends(String attribute, boolean inherited) { return classes(inheritedStr(attribute, inherited)); }
        boolean end(String attribute, boolean inherited) { return "yes".equals(inheritedStr(attribute, inherited)); }

        IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypeCardinality cardinality(String attribute, boolean inherited) {
            String value = inheritedStr(attribute, inherited);
            return value == null ? IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypeCardinality.UNDEFINED
                    : IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypeCardinality.valueOf(value);
        }
    }

    class TypeImpl extends ClassItem implements IVPLMCoreDictionaryType {
        public TypeImpl getSuperType(Context ctx) { return (TypeImpl) super.getSuperType(ctx); }
        public IVPLMCoreDictionaryAttribute getContextKeyAttribute(Context ctx) { return getAttribute(ctx, str("contextKey")); }
        public IVPLMCoreDictionaryType getOwnedByType(Context ctx) { return find("type", str("ownedBy")); }
        public List<IVPLMCoreDictionaryRelation> getRelations(Context ctx, boolean inherited) { return new ArrayList<>(getDefinedRelations(ctx, inherited)); }
        public boolean isAggregated(Context ctx, boolean inherited) { return "yes".equals(inheritedStr("aggregated", inherited)); }
        public boolean isMayBeAggregated(Context ctx, boolean inherited) { return "yes".equals(inheritedStr("mayBeAggregated", inherited)); }
        public String getPublicResourceURI(Context ctx) { return str("publicResourceURI"); }
    }

    /** A class with from and to ends: relation and path types. */
    abstract class EndedItem extends ClassItem {
        public List<IVPLMCoreDictionaryBaseClass> getFromType(Context ctx, boolean inherited) { return ends("from", inherited); }
        public List<IVPLMCoreDictionaryBaseClass> getToType(Context ctx, boolean inherited) { return ends("to", inherited); }
        public List<IVPLMCoreDictionaryBaseClass> getFromRelation(Context ctx, boolean inherited) { return ends("fromRelation", inherited); }
        public List<IVPLMCoreDictionaryBaseClass> getToRelation(Context ctx, boolean inherited) { return ends("toRelation", inherited); }
        public boolean isFromTypeAll(Context ctx, boolean inherited) { return end("fromTypeAll", inherited); }
        public boolean isToTypeAll(Context ctx, boolean inherited) { return end("toTypeAll", inherited); }
        public boolean isFromRelationAll(Context ctx, boolean inherited) { return end("fromRelationAll", inherited); }
        public boolean isToRelationAll(Context ctx, boolean inherited) { return end("toRelationAll", inherited); }
    }

    class RelationTypeImpl extends EndedItem implements IVPLMCoreDictionaryRelationType {
        public RelationTypeImpl getSuperType(Context ctx) { return (RelationTypeImpl) super.getSuperType(ctx); }
        public IVPLMCoreDictionaryRelationTypeCardinality getFromCardinality(Context ctx, boolean inherited) { return cardinality("fromCardinality", inherited); }
        public IVPLMCoreDictionaryRelationTypeCardinality getToCardinality(Context ctx, boolean inherited) { return cardinality("toCardinality", inherited); }
        public IVPLMCoreDictionaryRelationTypeRevisionAction getFromRevisionAction(Context ctx, boolean inherited) { return action("fromRevisionAction", inherited); }
        public IVPLMCoreDictionaryRelationTypeRevisionAction getToRevisionAction(Context ctx, boolean inherited) { return action("toRevisionAction", inherited); }
        public IVPLMCoreDictionaryRelationTypeRevisionAction getFromCloneAction(Context ctx, boolean inherited) { return action("fromCloneAction", inherited); }
        public IVPLMCoreDictionaryRelationTypeRevisionAction getToCloneAction(Context ctx, boolean inherited) { return action("toCloneAction", inherited); }
        public IVPLMCoreDictionaryRelationTypePropagate getFromPropagateModify(Context ctx, boolean inherited) { return propagate("fromPropagateModify", inherited); }
        public IVPLMCoreDictionaryRelationTypePropagate getToPropagateModify(Context ctx, boolean inherited) { return propagate("toPropagateModify", inherited); }
        public IVPLMCoreDictionaryRelationTypePropagate getFromPropagateConnection(Context ctx, boolean inherited) { return propagate("fromPropagateConnection", inherited); }
        public IVPLMCoreDictionaryRelationTypePropagate getToPropagateConnection(Context ctx, boolean inherited) { return propagate("toPropagateConnection", inherited); }
        public boolean isCompositional(Context ctx, boolean inherited) { return end("compositional", inherited); }
        public String getPublicResourceURI(Context ctx) { return str("publicResourceURI"); }

        private IVPLMCoreDictionaryRelationTypeRevisionAction action(String attribute, boolean inherited) {
            String value = inheritedStr(attribute, inherited);
            return value == null ? IVPLMCoreDictionaryRelationTypeRevisionAction.UNDEFINED : IVPLMCoreDictionaryRelationTypeRevisionAction.valueOf(value);
        }

        private IVPLMCoreDictionaryRelationTypePropagate propagate(String attribute, boolean inherited) {
            String value = inheritedStr(attribute, inherited);
            return value == null ? IVPLMCoreDictionaryRelationTypePropagate.UNDEFINED : IVPLMCoreDictionaryRelationTypePropagate.valueOf(value);
        }
    }

    class PathTypeImpl extends EndedItem implements IVPLMCoreDictionaryPathType {
        public IVPLMCoreDictionaryBaseClass getOwner(Context ctx) { return owner instanceof ClassItem ? (ClassItem) owner : null; }
        public IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypeCardinality getFromCardinality(Context ctx, boolean inherited) { return cardinality("fromCardinality", inherited); }
        public String getOrientation(Context ctx) { return str("orientation"); }
        public String getProtection(Context ctx) { return str("protection"); }
        public String getSemantics(Context ctx) { return str("semantics"); }
        public String getSynchroSensitivity(Context ctx) { return str("synchroSensitivity"); }
        public IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypePropagate getAdaptativeToMinor(Context ctx) { return flag(str("adaptativeToMinor")); }
        public IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypePropagate getRerouteOnEffectivityChange(Context ctx) { return flag(str("rerouteOnEffectivityChange")); }

        /** yes, no, or not given. */
        private IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypePropagate flag(String value) {
            return value == null ? IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypePropagate.UNDEFINED : IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypePropagate.valueOf(value.toUpperCase());
        }
    }

    class ExtensionImpl extends ClassItem implements IVPLMCoreDictionaryExtensionType {
        public ExtensionImpl getSuperType(Context ctx) { return (ExtensionImpl) super.getSuperType(ctx); }

        public List<IVPLMCoreDictionaryBaseClass> getScopes(Context ctx, boolean inherited) {
            List<IVPLMCoreDictionaryBaseClass> scopes = inherited && getSuperType(ctx) != null ? getSuperType(ctx).getScopes(ctx, true) : new ArrayList<>();
            scopes.addAll(classes(str("scopes")));
            return scopes;
        }

        public boolean isAllTypeScope(Context ctx) { return yes("allTypes"); }
        public boolean isAllRelationScope(Context ctx) { return yes("allRelations"); }
        public boolean isAllPathScope(Context ctx) { return yes("allPaths"); }
    }

    class ModelerImpl extends Item implements IVPLMCoreDictionaryModeler {
        public List<IVPLMCoreDictionaryType> getTypes(Context ctx) { return own(IVPLMCoreDictionaryType.class); }
        public List<IVPLMCoreDictionaryRelationType> getRelationTypes(Context ctx) { return own(IVPLMCoreDictionaryRelationType.class); }
        public List<IVPLMCoreDictionaryPathType> getPathTypes(Context ctx) { return own(IVPLMCoreDictionaryPathType.class); }
        public List<IVPLMCoreDictionaryExtensionType> getExtensionTypes(Context ctx) { return own(IVPLMCoreDictionaryExtensionType.class); }
        public List<IVPLMCoreDictionaryDiscipline> getDisciplines(Context ctx) { return own(IVPLMCoreDictionaryDiscipline.class); }
        public List<IVPLMCoreDictionaryUK> getUKs(Context ctx) { return own(IVPLMCoreDictionaryUK.class); }
        public List<IVPLMCoreDictionaryFlatTable> getFlatTables(Context ctx) { return own(IVPLMCoreDictionaryFlatTable.class); }
        public List<IVPLMCoreDictionaryEnum> getEnums(Context ctx) { return own(IVPLMCoreDictionaryEnum.class); }
        public String getCustomerExposition(Context ctx) { return str("customerExposition"); }
        public List<String> getUseModelerNames(Context ctx) { return words(str("use")); }
        public boolean isDeployment(Context ctx) { return yes("deployment"); }
        public boolean isSpecialization(Context ctx) { return yes("specialization"); }
        public boolean isKindOfModelerType(Context ctx, String modelerType) { return modelerType.equals(str("modelerType")); }
        public String getArchitecture(Context ctx) { return str("architecture"); }

        public List<IVPLMCoreDictionaryDimension> getAllDimensions(Context ctx) {
            List<IVPLMCoreDictionaryDimension> result = new ArrayList<>();
            for (Item item : all) {
                if (item instanceof DimensionImpl) {
                    result.add((DimensionImpl) item);
                }
            }
            return result;
        }
    }

    class AttributeImpl extends Item implements IVPLMCoreDictionaryAttribute {
        public IVPLMCoreDictionaryBaseClass getBaseClass(Context ctx) { return (ClassItem) owner; }
        public IVPLMCoreDictionaryExtensionType getExtensionType(Context ctx) { return owner instanceof ExtensionImpl ? (ExtensionImpl) owner : null; }
        public String getAttributeType(Context ctx) { return str("type"); }
        public String getPLMExposition(Context ctx) { return str("exposition"); }
        public String getManipulationUnit(Context ctx) { return str("manipulationUnit"); }
        public String getCustomerExposition(Context ctx) { return str("customerExposition"); }
        public String getCollectionType(Context ctx) { return str("collectionType"); }
        public String getDefaultValue(Context ctx) { return str("default"); }
        public String getIntDefaultValue(Context ctx) { return str("default"); }
        public String getMagnitude(Context ctx) { return str("magnitude"); }
        public String getMaxLength(Context ctx) { return str("maxLength"); }
        public String getProtection(Context ctx) { return str("protection"); }
        public List<String> getEqualsValues(Context ctx) { return words(str("equals")); }
        public List<String> getNotEqualsValues(Context ctx) { return words(str("notEquals")); }
        public boolean hasDefault(Context ctx) { return str("default") != null; }
        public boolean isEnumType(Context ctx) { return str("enum") != null; }
        public boolean isSystemAttribute(Context ctx) { return yes("system"); }
        public boolean isParametric(Context ctx) { return yes("parametric"); }
        public boolean is3DXMLExposed(Context ctx) { return yes("xmlExposed"); }
        public boolean isExtendedEnterprise(Context ctx) { return yes("extendedEnterprise"); }
        public boolean isMandatory(Context ctx) { return yes("mandatory"); }
        public boolean isMultiValuated(Context ctx) { return yes("multiValuated"); }
        public boolean isMultiline(Context ctx) { return yes("multiline"); }
        public boolean isPLMImpacting(Context ctx) { return yes("plmImpacting"); }
        public boolean isResetOnCloning(Context ctx) { return yes("resetOnCloning"); }
        public boolean isResetOnNewVersion(Context ctx) { return yes("resetOnNewVersion"); }
    }

    class VolatileImpl extends Item implements IVPLMCoreDictionaryVolatile {
        public IVPLMCoreDictionaryBaseClass getBaseClass(Context ctx) { return (ClassItem) owner; }
        public String getTypeName(Context ctx) { return str("type"); }
        public String getAccessor(Context ctx) { return str("accessor"); }
        public String getAccessMode(Context ctx) { return str("accessMode"); }
    }

    class RelationImpl extends Item implements IVPLMCoreDictionaryDefinedRelation {
        public IVPLMCoreDictionaryType getType(Context ctx) { return (TypeImpl) owner; }
        public IVPLMCoreDictionaryBaseClass getTargetType(Context ctx) { List<IVPLMCoreDictionaryBaseClass> t = classes(str("target")); return t.isEmpty() ? null : t.get(0); }
        public String getScope(Context ctx) { return str("scope"); }
        public String getSemantics(Context ctx) { return str("semantics"); }
        public boolean isMultiValuated(Context ctx) { return yes("multiValuated"); }
    }

    /** Attribute names resolved on the owning class (identifier sets, uniques) or on the key's type or extension. */
    List<IVPLMCoreDictionaryAttribute> attributes(ClassItem on, String names) {
        List<IVPLMCoreDictionaryAttribute> result = new ArrayList<>();
        for (String name : words(names)) {
            result.add(on.getAttribute(null, name));
        }
        return result;
    }

    class IdentifierSetImpl extends Item implements IVPLMCoreDictionaryIdentifierSet {
        public List<IVPLMCoreDictionaryAttribute> getAttributes(Context ctx) { return attributes((ClassItem) owner, str("attributes")); }
        public List<IVPLMCoreDictionaryAttribute> getAttributes(Context ctx, boolean inherited) { return getAttributes(ctx); }
    }

    class UniqueImpl extends Item implements IVPLMCoreDictionaryUnique {
    }

    class UKImpl extends Item implements IVPLMCoreDictionaryUK {
        public IVPLMCoreDictionaryType getType(Context ctx) { return find("type", str("type")); }
        public IVPLMCoreDictionaryExtensionType getExtension(Context ctx) { return find("extension", str("extension")); }
        public List<IVPLMCoreDictionaryAttribute> getAttributes(Context ctx) { return attributes(getType(ctx) != null ? (TypeImpl) getType(ctx) : (ExtensionImpl) getExtension(ctx), str("attributes")); }
        public boolean includesComposer(Context ctx) { return yes("includesComposer"); }
    }

    class DimensionImpl extends Item implements IVPLMCoreDictionaryDimension {
        public List<IVPLMCoreDictionaryUnit> getUnits(Context ctx) { return own(IVPLMCoreDictionaryUnit.class); }
        public IVPLMCoreDictionaryUnit getUnit(Context ctx, String name) { return named(getUnits(ctx), name); }
        public IVPLMCoreDictionaryUnit getDefaultUnit(Context ctx) { return getUnit(ctx, str("defaultUnit")); }
        public IVPLMCoreDictionaryUnit getMKSUnit(Context ctx) { return getUnit(ctx, str("mksUnit")); }
        public String getAliasOf(Context ctx) { return str("aliasOf"); }
        public String getEpsilon(Context ctx) { return str("epsilon"); }
        public String getMKSFactors(Context ctx) { return str("mksFactors"); }
    }

    class UnitImpl extends Item implements IVPLMCoreDictionaryUnit {
        public String getLabel(Context ctx) { return str("label"); }
        public String getMultiplier(Context ctx) { return str("multiplier"); }
        public String getOffset(Context ctx) { return str("offset"); }
    }

    class FlatTableImpl extends Item implements IVPLMCoreDictionaryFlatTable {
        public List<IVPLMCoreDictionaryFlatTableColumn> getColumns(Context ctx) { return own(IVPLMCoreDictionaryFlatTableColumn.class); }
        public IVPLMCoreDictionaryFlatTableColumn getColumn(Context ctx, String name) { return named(getColumns(ctx), name); }
        public List<IVPLMCoreDictionaryFlatTableIndex> getIndexes(Context ctx) { return own(IVPLMCoreDictionaryFlatTableIndex.class); }
        public IVPLMCoreDictionaryFlatTableIndex getIndex(Context ctx, String name) { return named(getIndexes(ctx), name); }
        public boolean isAddOnly(Context ctx) { return yes("addOnly"); }
    }

    class ColumnImpl extends Item implements IVPLMCoreDictionaryFlatTableColumn {
        public IVPLMCoreDictionaryFlatTable getOwner(Context ctx) { return (FlatTableImpl) owner; }
        public String getColumnType(Context ctx) { return str("type"); }
        public String getDefaultValue(Context ctx) { return str("default"); }
        public String getDefaultSelectColumn(Context ctx) { return str("defaultSelectColumn"); }
        public String getDefaultSelectable(Context ctx) { return str("defaultSelectable"); }
        public boolean isNullAllowed(Context ctx) { return yes("nullAllowed"); }
        public boolean isSubTableColumn(Context ctx) { return yes("subTable"); }
        public Integer getMaxLength(Context ctx) { return str("maxLength") == null ? null : Integer.valueOf(str("maxLength")); }
    }

    class IndexImpl extends Item implements IVPLMCoreDictionaryFlatTableIndex {
        public IVPLMCoreDictionaryFlatTable getOwner(Context ctx) { return (FlatTableImpl) owner; }
        public boolean isUniqueIndex(Context ctx) { return yes("unique"); }
        public boolean isSubTableIndex(Context ctx) { return yes("subTable"); }

        public List<IVPLMCoreDictionaryFlatTableColumn> getColumns(Context ctx) {
            List<IVPLMCoreDictionaryFlatTableColumn> result = new ArrayList<>();
            for (String name : words(str("columns"))) {
                result.add(getOwner(ctx).getColumn(ctx, name));
            }
            return result;
        }
    }

    class EnumImpl extends Item implements IVPLMCoreDictionaryEnum {
        public List<IVPLMCoreDictionaryEnumerator> getEnumerators() { return own(IVPLMCoreDictionaryEnumerator.class); }
    }

    class EnumeratorImpl extends Item implements IVPLMCoreDictionaryEnumerator {
        public String getValue() { return str("value"); }
    }

    class DisciplineImpl extends Item implements IVPLMCoreDictionaryDiscipline {
    }
}
