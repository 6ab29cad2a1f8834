/*
 * Writes an XML index configuration that describes how VPLM dictionary types, relations and
 * extensions, through their mappings to M1 business types and relationships, become index type
 * nodes and field nodes. The public dumpModeler collects the entity mappings of one modeler and
 * sorts them. dumpEntity then resolves each mapping's attributes and writes, for the
 * business-object and relationship kinds in turn, a fields block, a type node and extension nodes
 * to the one writer opened by the constructor. Every field with an explicit SIXW vocabulary is
 * recorded in a map that checkSixwIntegrity later reads, so that check reflects only what was
 * dumped before it runs. close must be called to flush and release the output file.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryExtensionType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryPathType;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import matrix.db.Context;

class IndexConfigDumper
{
//
// constants
//

  // line indexes
  private static final int BO = 0;
  /**
   * BO and RO index every two-slot array in this class, including typeNames_ and impactedTypes_ in
   * dumpEntity, whose loop runs over exactly these two values.
   */
  private static final int RO = 1;

  // line prefixes
  private static final String [] PREFIX = new String [2];
  static {
    // The prefix starts both field names and fields-block names, so an M1 entity named X gets a
    // block named "bo.X" or "ro.X".
    PREFIX[BO] = "bo.";
    PREFIX[RO] = "ro.";
  }

  // tag keys
  private static final String [] KEY = {
    "bo",
    "rel",
  };

  // support flags
  private static final boolean [] SUPPORTED = new boolean [2];
  static {
    // Both kinds are enabled, so the SUPPORTED test in dumpEntity never skips a kind as the code
    // stands.
    SUPPORTED[BO] = true;
    SUPPORTED[RO] = true;
  }

  // xml tags and attributes
  private static final String [] TAG_TYPE    = new String [2];
  private static final String [] TAG_TYPEEXT = new String [2];
  private static final String [] TAG_FIELDS  = new String [2];

  static {
    TAG_TYPE[BO] = "BOTYPE";
    TAG_TYPE[RO] = "RELATIONSHIPTYPE";

    // Extension nodes use the type tag plus a suffix, for example "BOTYPE.EXTFIELDS".
    TAG_TYPEEXT[BO] = TAG_TYPE[BO] + ".EXTFIELDS";
    TAG_TYPEEXT[RO] = TAG_TYPE[RO] + ".EXTFIELDS";

    TAG_FIELDS[BO] = "BOTYPEFIELDS";
    TAG_FIELDS[RO] = "RELATIONSHIPTYPEFIELDS";
  }

  /**
   * Element name for each field line written by dumpField.
   */
  private static final String TAG_FIELD = "FIELD";

  // DS6W / DS6WG
  private static final String GENERATED_VOCABULARY_PREFIX = "ds6wg:";
  /**
   * SIXW_DIC is the dictionary property that is read for the vocabulary, and SIXW_CONFIG is the
   * XML attribute name it is written under.
   */
  private static final String SIXW_DIC="SIXW";
  private static final String SIXW_CONFIG="sixw";

  // Searchable and Expansible
  private static final String SEARCHABLE = "Searchable";
  /**
   * A relation whose Expansible property equals "Yes", ignoring case, gets EXPANSIBLE_INC added to
   * its includes list.
   */
  private static final String EXPANSIBLE_DIC = "Expansible";
  /**
   * Also used for the RamBased property, where the comparison is case-sensitive.
   */
  private static final String EXPANSIBLE_YES = "Yes";
  private static final String EXPANSIBLE_INC = "cv.rel";

  // RamBased
  private static final String RAM_BASED_DIC = "RamBased";

  // DateTime
  private static final String INDEXED_AS_DATETIME = "CreateAsDateTime";
  /**
   * Only an exact "Yes" on CreateAsDateTime turns a DATE field into DATETIME.
   */
  private static final String INDEXED_AS_DATETIME_YES = "Yes";

  // VPLM attribute type -> M1 index attribute type
  private static final Map<String,String> dic2IdxType = new HashMap<String,String>();
  /**
   * Lookup table used by getIdxType, which throws for any dictionary type missing here.
   */
  static
  {
    dic2IdxType.put("Boolean",    "BOOLEAN");
    dic2IdxType.put("Integer",    "NUM");
    dic2IdxType.put("Date",       "DATE");
    dic2IdxType.put("Double",     "DOUBLE");
    dic2IdxType.put("String",     "STRING"); 
    dic2IdxType.put("Binary",     "STRING");
    dic2IdxType.put("Clob",       "STRING");
    dic2IdxType.put("Url",        "STRING");
    // Former enums, which are Integer attributes, are switched to "String" before this lookup, so
    // they end up as STRING, not NUM.
    dic2IdxType.put("Enumeration","NUM"); // And NOT "ENUM" !
  }

//
// Instance stuff
//

  private final MappingManager mappingManager;
  /**
   * Opened in the constructor and written by every dump method; nothing reaches the file reliably
   * until close flushes it.
   */
  private final Writer out;
  /**
   * May be null, and both isTypeIndexable and isTypeSearchable check for that before using it.
   */
  private final Set<String> typesExcludedFromIndex;
  private final TypeHierarchy typeHierarchy;
  /**
   * When set, a relation that would be searchable=true gets no searchable attribute at all.
   */
  private final boolean dmcMode;

  public IndexConfigDumper(Context context
                           , MappingManager mappingManager_
                           , String xmlFilePath_
                           , Set<String> typesExcludedFromIndex_
                           , boolean dmcMode_
                           ) throws IOException
  {
    mappingManager = mappingManager_;
    // FileWriter without append truncates any existing file at this path.
    out = new BufferedWriter(new FileWriter(new File(xmlFilePath_)));
    typesExcludedFromIndex = typesExcludedFromIndex_;
    // Built once and used by fillImpactedTypeExt to order extension scopes.
    typeHierarchy = new TypeHierarchy(context, mappingManager_);
    dmcMode = dmcMode_;
  }

  // former enum case is a Integer with 2 properties: RangeAsEnumName and RangeAsEnumAuthorizedValues
  private boolean isFormerEnum(Context context, IVPLMCoreDictionaryAttribute attr_)
  {
    // Only Integer attributes can be former enums, and both properties must be present; their
    // order does not matter.
    if ("Integer".equals(attr_.getAttributeType(context)))
    {
      @SuppressWarnings("unchecked")
      List<String> propertiesNames_ = (List<String>)(List<?>)attr_.getPropertiesNames(context);
      boolean foundRangeAsEnumName = false, foundRangeAsEnumAuthorizedValues = false;
      for (String propName_ : propertiesNames_)
      {
        switch (propName_)
        {
          case "RangeAsEnumName": foundRangeAsEnumName = true; break;
          case "RangeAsEnumAuthorizedValues": foundRangeAsEnumAuthorizedValues = true; break;
        }
      }

      return foundRangeAsEnumName && foundRangeAsEnumAuthorizedValues;
    }

    return false;
  }

  // private unless the exposition is External or Free
  private boolean isExpositionPrivate(Context context, IVPLMCoreDictionaryAttribute attr_)
  {
    String expoName_ = attr_.getPLMExposition(context);
    // A null or any other exposition counts as private, because the comparisons call equals on the
    // literals.
    return !("External".equals(expoName_) || "Free".equals(expoName_));
  }

  // types excluded from index are not indexable
  private boolean isTypeIndexable(Context context, IVPLMCoreDictionaryBaseClass type_)
  {
    // Exclusion matches the dictionary name and prints a warning on every call; for a class,
    // isTypeSearchable repeats the same check and prints its own warning.
    if (typesExcludedFromIndex!=null && typesExcludedFromIndex.contains(type_.getName(context))) {
      System.out.println("WARNING: mapping: enforcing isIndexable()==false for "+type_.getName(context));
      return false;
    }
    return true;
  }

  // null means no searchable information
  private Boolean isTypeSearchable(Context context, IVPLMCoreDictionaryType type_)
  {
    if (typesExcludedFromIndex!=null && typesExcludedFromIndex.contains(type_.getName(context))) {
      System.out.println("WARNING: mapping: enforcing isSearchable()==false for "+type_.getName(context));
      return Boolean.FALSE;
    }

    // An empty value is treated the same as a missing one.
    final String inheritedFlagStr_ = type_.getPropertyValue(context, SEARCHABLE);
    if (inheritedFlagStr_ == null || inheritedFlagStr_.isEmpty())
    {
      final String customerExposure_ = type_.getCustomerExposition(context);
      // Without the property, the result is null (no searchable attribute) for abstract types and
      // for any exposition other than ProgrammerOnly or None; a concrete type exposed as None gets
      // FALSE.
      if ((!"ProgrammerOnly".equalsIgnoreCase(customerExposure_) && !"None".equalsIgnoreCase(customerExposure_))
          || type_.isAbstract(context))
        return null; // no info about the searchable case
      else
        return Boolean.FALSE;
    }
    // Any value other than "Yes", ignoring case, gives FALSE; for example "true" gives FALSE.
    return "Yes".equalsIgnoreCase(inheritedFlagStr_) ? Boolean.TRUE : Boolean.FALSE;
  }

  /**
   * Walks up the super types until a non-empty RelationNature is found, and returns null when the
   * root is reached without one; with recurse false, only the type's own value is returned.
   */
  private String _getRelationNature(Context context, IVPLMCoreDictionaryBaseClass type, boolean recurse)
  {
    String relNature = null;
    if (type!=null)
    {
      relNature = type.getPropertyValue(context, "RelationNature");
      if ((relNature==null || relNature.isEmpty()) && recurse) relNature = _getRelationNature(context, type.getSuperType(context), recurse);
    }
    return relNature;
  }

  // Instanciation && Programmer -> searchable=true, unless Searchable is "No"; in DMC mode true becomes null
  private Boolean isRelSearchable(Context context,IVPLMCoreDictionaryBaseClass type)
  {
    Boolean res;
    final String searchable = type.getPropertyValue(context, SEARCHABLE);
    // An explicit "No" wins before exposition and nature are consulted.
    if ("No".equalsIgnoreCase(searchable)) res = Boolean.FALSE;
    else
    {
      final String customerExposure = type.getCustomerExposition(context);
      final String relNature = _getRelationNature(context, type, true);
      // Both comparisons are case-sensitive, and the nature may be inherited from a super type.
      if ("Programmer".equals(customerExposure) && "Instanciation".equals(relNature)) res = Boolean.TRUE;
      else res = Boolean.FALSE; // no search either on other relations
    }
    // The identity test works because res is only ever assigned the Boolean constants.
    if (dmcMode && res==Boolean.TRUE) res = null;
    return res;
  }

  private boolean isParametric(Context context, IVPLMCoreDictionaryAttribute attr_, String idxType_)
  {
    // DOUBLE fields are never marked parametric, whatever the dictionary says.
    if ("DOUBLE".equals(idxType_)) return false;
    return attr_.isParametric(context);
  }

  private String getDS6W(Context context, IVPLMCoreDictionaryAttribute attr_) { return attr_.getPropertyValue(context, SIXW_DIC); }

  // generated vocabulary: ds6wg:<base class>.<attribute>
  private String getDS6WG(Context context, IVPLMCoreDictionaryAttribute attr_)
  {
    IVPLMCoreDictionaryBaseClass bc = attr_.getBaseClass(context);
    String bcName = bc.getName(context);
    String attrName = attr_.getName(context);
    // For base class "A" and attribute "b", this returns "ds6wg:A.b".
    return GENERATED_VOCABULARY_PREFIX+bcName+"."+attrName;
  }

  private String getExtraInclude(Context context, IVPLMCoreDictionaryBaseClass type)
  {
    final String expansible = type.getPropertyValue(context, EXPANSIBLE_DIC);
    // The value returned here is joined into the includes attribute of the relationship's type
    // node.
    if (EXPANSIBLE_YES.equalsIgnoreCase(expansible)) return EXPANSIBLE_INC; // 'includes=...' xml attribute
    else return null;
  }

  private boolean isRAMBased(Context context,IVPLMCoreDictionaryAttribute attr_)
  {
    // Unlike Expansible, this comparison is case-sensitive.
    return EXPANSIBLE_YES.equals(attr_.getPropertyValue(context, RAM_BASED_DIC));
  }

  private String getIdxType(Context context, IVPLMCoreDictionaryAttribute attr_)
  {
    String attrType_ = attr_.getAttributeType(context);

    // former enums are indexed as strings
    if (isFormerEnum(context, attr_)) attrType_ = "String";
    // After a DATE result, an attribute whose CreateAsDateTime property is exactly "Yes" is
    // reported as DATETIME instead.
    String res = dic2IdxType.get(attrType_);
    if (res == null) throw new RuntimeException("unexpected attribute type "+attrType_);

    // in case of Date
    if("DATE".equals(res) && INDEXED_AS_DATETIME_YES.equals(attr_.getPropertyValue(context, INDEXED_AS_DATETIME)))
      res = "DATETIME";

    return res;
  }

  // dump the <(BOTYPEFIELDS|RELATIONSHIPTYPEFIELDS) name=...> node for the given attribute mappings; returns whether it was written
  private boolean dumpFieldsBlock(Context context, int index, String includeFields, List<Mapping> attrMappings) throws IOException
  {
    // Fields are collected in a buffer first, so the enclosing element is written only when at
    // least one field exists; the return value tells dumpEntity whether to reference this block in
    // includes.
    StringBuffer xmlFields = new StringBuffer(1024);
    for (Mapping aMapping_ : attrMappings)
    {
      String m1Attr = null, key = null, field = null, ds6w = null;
      boolean isPrivate = false, mustSearch = false, ramBased = false;

      // Type and parametric flag are computed for every mapping before the pattern switch, so an
      // unknown attribute type throws even for BASIC or CONSTANT mappings that produce no field.
      final String mType = getIdxType(context, ((Mapping_VPLM_ATTRIBUTE)aMapping_).getVplmSimple(context));
      mustSearch = isParametric(context, ((Mapping_VPLM_ATTRIBUTE)aMapping_).getVplmSimple(context), mType);
      switch (aMapping_.getPattern(context))
      {
        case Mapping.VPLM_SIMPLE: // simple attribute
          final Mapping_VPLM_SIMPLE attrMapping = (Mapping_VPLM_SIMPLE)aMapping_;
          // The field name uses the M1 attribute's name, for example "bo.X", while the select
          // expression embeds its string form inside attribute[...].
          field = PREFIX[index] + attrMapping.getM1Attribute(context).getName();
          m1Attr = "attribute[" + attrMapping.getM1Attribute(context) + "]";
          isPrivate = isExpositionPrivate(context, attrMapping.getVplmSimple(context));

          // Private attributes keep only an explicit SIXW value, which may be absent; non-private
          // ones fall back to the generated ds6wg: vocabulary and lose the parametric flag.
          ds6w = getDS6W(context, attrMapping.getVplmSimple(context));
          // non-private attributes without SIXW get a generated vocabulary and are not parametric
          if (!isPrivate && (ds6w == null || ds6w.isEmpty()))
          {
            ds6w = getDS6WG(context, attrMapping.getVplmSimple(context));
            mustSearch = false;
          }

          ramBased = isRAMBased(context, attrMapping.getVplmSimple(context));
          break;
        // These patterns leave m1Attr null, so no field line is written for them.
        case Mapping.VPLM_SIMPLE_BASIC:
        case Mapping.VPLM_SIMPLE_CONSTANT:
          break; // no field
        default:
          throw new RuntimeException("unexpected mapping pattern " + aMapping_.getPatternName(context));
      }

      if("physicalid".equals(m1Attr))
        dumpField(xmlFields, index, "id", KEY[index], "id", "STRING", false, true, true, null, false);

      // A private attribute becomes hidden="true" fts="false"; a public one gets neither
      // attribute.
      final boolean hidden = isPrivate;
      boolean fts = !isPrivate;

      // key stays null here, so attribute fields never carry a key attribute.
      if (m1Attr != null)
        dumpField(xmlFields, index, field, key, m1Attr, mType, mustSearch, hidden, fts, ds6w, ramBased);
    }

    // dumps
    if(xmlFields.length()>0) {
      // The block name is the includeFields string that dumpEntity also places in the includes of
      // the type and extension nodes.
      out.write("  <");
      out.write(TAG_FIELDS[index]);
      out.write(" name=\"");
      out.write(includeFields);
      out.write("\" >\n");
      out.write(xmlFields.toString());
      out.write("  </");
      out.write(TAG_FIELDS[index]);
      out.write(">\n");
      return true;
    }
    return false;
  }

  /**
   * A parametric field's type gets a suffix, for example "STRING" becomes "STRING,PARAMETRIC", and
   * that suffixed value is also what the integrity check records.
   */
  private void dumpField(StringBuffer buf_, int index_, String field_, String key_, String m1Attr_, String mType_, boolean mustSearch_, boolean hidden_, boolean fts_, String ds6w_, boolean ramBased){
    if(mustSearch_) mType_ = mType_+",PARAMETRIC";
    buf_.append("    <").append(TAG_FIELD);
    buf_.append(" name=\"").append(field_).append("\"");
    // The key attribute is written only when non-empty.
    if(key_!=null && !key_.isEmpty())  buf_.append(" key=\"").append(key_).append("\"");
    buf_.append(" select=\"").append(m1Attr_).append("\"");
    buf_.append(" type=\"").append(mType_).append("\"");
    if(hidden_)  buf_.append(" hidden=\"true\"");
    if(!fts_)    buf_.append(" fts=\"false\"");
    if(ds6w_ != null && !ds6w_.isEmpty())
      buf_.append(" ").append(SIXW_CONFIG).append("=\"").append(ds6w_).append("\"");
    if(ramBased) buf_.append(" ramBased=\"true\"");
    buf_.append(" />\n");
    // Every non-empty vocabulary is passed on, but registerSixwForIntegrityCheck ignores generated
    // ds6wg: values.
    if(ds6w_ != null && !ds6w_.isEmpty()) registerSixwForIntegrityCheck(ds6w_, mType_, field_);
  }

  /**
   * For type "T", includes "cv.rel,ro.T", inheritFields false, indexable true and searchable null,
   * the output is <RELATIONSHIPTYPE name="T" includes="cv.rel,ro.T" active="true" excludetypes=""
   * excludepolicies="" excludestates="" />.
   */
  private void dumpTypeBlock(int index_, String type_, String includes_, boolean inheritFields_, boolean indexable_, Boolean searchable_) throws IOException
  {
    out.write("  <");  out.write(TAG_TYPE[index_]);
    out.write(" name=\""); out.write(type_); out.write("\" ");
    if(includes_!=null && !includes_.isEmpty()) { out.write("includes=\""); out.write(includes_); out.write("\" "); }
    if(inheritFields_)   { out.write("inheritfields=\"true\" "); }
    out.write("active=\""+(indexable_?"true":"false")+"\" ");
    // A null searchable leaves the attribute out, which is how the "no information" and DMC cases
    // are expressed.
    if(searchable_!=null) { out.write("searchable=\""+searchable_.toString().toLowerCase()+"\" "); }
    out.write("excludetypes=\"\" excludepolicies=\"\" excludestates=\"\" />\n");
  }

  private void dumpTypeExtBlock(int index_, String ext_, String includes_) throws IOException
  {
    // With empty includes nothing is written, so an extension with no fields and no extra include
    // produces no extension node.
    if(includes_!=null && !includes_.isEmpty()) {
      out.write("  <");  out.write(TAG_TYPEEXT[index_]);
      out.write(" name=\""); out.write(ext_); out.write("\" ");
      out.write("includes=\""); out.write(includes_); out.write("\" />\n");
    }
  }

  // impacted types are the effective extension scopes that are not path types
  private void fillImpactedTypeExt(Context context, Mapping_VPLM_EXTENSION extMapping_, HashSet<String>[] impactedTypes_)
  {
    // Path types among the scopes are dropped, because only business types and relations can carry
    // extension nodes.
    final IVPLMCoreDictionaryExtensionType vplmExt = extMapping_.getVplmExtension(context);

    final List<IVPLMCoreDictionaryBaseClass> vplmScopeTypes_ = new ArrayList<IVPLMCoreDictionaryBaseClass>();
    for (Object scope_ : vplmExt.getScopes(context, true))
      if (!(scope_ instanceof IVPLMCoreDictionaryPathType)) vplmScopeTypes_.add((IVPLMCoreDictionaryBaseClass)scope_);

    // keep only 1st degree types in vplmScopeTypes_ and ignore sub-types
    List<IVPLMCoreDictionaryBaseClass> filteredTypes_;
    // With zero or one scope, no hierarchy lookup or filtering is needed.
    if (vplmScopeTypes_.size()>1)
    {
      filteredTypes_ = new ArrayList<IVPLMCoreDictionaryBaseClass>(vplmScopeTypes_.size());

      // sort the hierarchy types
      List<TypeHierarchy.Type> sortedTypes_ = new ArrayList<TypeHierarchy.Type>(vplmScopeTypes_.size());
      for (IVPLMCoreDictionaryBaseClass vplmType_ : vplmScopeTypes_)
      {
        final TypeHierarchy.Type hType_ = typeHierarchy.getEntity(context, vplmType_);
        if (hType_!=null) sortedTypes_.add(hType_);
        else throw new RuntimeException("no type hierarchy found for [relation]type "+vplmType_.getName(context)+" ("+vplmType_.getUuid(context)+")");
      }
      // The loop below compares each type only with the last type it kept, so it relies on this
      // sort placing subtypes after their ancestors.
      Collections.sort(sortedTypes_);

      // keep most generic types
      TypeHierarchy.Type previousType_ = null;
      for (TypeHierarchy.Type aType_ : sortedTypes_)
        if(previousType_==null || !aType_.isSubTypeOf(previousType_)) {
          previousType_ = aType_;
          filteredTypes_.add(aType_.dicType);
        }
    } else filteredTypes_ = vplmScopeTypes_;

    for (IVPLMCoreDictionaryBaseClass aType_ : filteredTypes_)
    {
      // Every kept scope must have a mapping; otherwise the whole dump aborts.
      final Mapping mapping = mappingManager.getEntityMapping(context, aType_);
      if(mapping == null)
        throw new RuntimeException("no mapping found for [relation]type "+aType_.getName(context)+" ("+aType_.getUuid(context)+")");
      switch (mapping.getPattern(context))
      {
        // Business-type scopes feed the BO set and relation scopes feed the RO set; the sets drop
        // duplicate M1 names.
        case Mapping.VPLM_CLASS: // business type
          final IMappingHoldingM1BusinessType typeMapping_ = (IMappingHoldingM1BusinessType)mapping;
          impactedTypes_[BO].add(typeMapping_.getM1Type(context).getName());
          break;
        case Mapping.VPLM_REL: // relationship
        case Mapping.VPLM_RELATIONCLASS:
          final IMappingHoldingM1RelationshipType relMapping = (IMappingHoldingM1RelationshipType)mapping;
          impactedTypes_[RO].add(relMapping.getM1Relationship(context).getName());
          break;
        case Mapping.VPLM_CLASS_EXTERNAL: // nothing to do
        case Mapping.VPLM_PATHTYPE:
          break;
        default:
          throw new RuntimeException("unexpected mapping pattern " + mapping.getPatternName(context));
      }
    }
  }

  private void dumpEntity(Context context, Mapping_VPLM_ENTITY entityMapping) throws IOException
  {
    List<IVPLMCoreDictionaryAttribute> vplmAttributes_ = null;
    String cvInclude = null, mEntityName=null;
    // Classes fill only the BO slot and relations only the RO slot; extensions fill neither and
    // rely on impactedTypes_ instead.
    String [] typeNames_ = new String[] { null, null }; // BO name, RO name
    @SuppressWarnings("unchecked")
    HashSet<String> [] impactedTypes_ = new HashSet[] { new HashSet<String>(), new HashSet<String>() }; // BO extensions, RO extensions
    boolean indexable_ = true;
    Boolean searchable_ = null;

    // The flag is passed to getAttributes, and its negation becomes inheritfields="true" on the
    // type node.
    boolean vplmInheritAttributes = (entityMapping.getSuperClassMapping(context) == null) || (entityMapping.getM1Inheritance()==1);
    switch (entityMapping.getPattern(context)) {
      case Mapping.VPLM_CLASS: // class
        final Mapping_VPLM_CLASS typeMapping_ = (Mapping_VPLM_CLASS)entityMapping;
        final IVPLMCoreDictionaryType vplmTypeMapped_ = typeMapping_.getVplmClass(context);
        mEntityName = typeMapping_.getM1Type(context).getName();

        typeNames_[BO] = typeMapping_.getM1Type(context).getName();
        vplmAttributes_ = vplmTypeMapped_.getAttributes(context, vplmInheritAttributes);
        indexable_ = isTypeIndexable(context, vplmTypeMapped_);
        searchable_ = isTypeSearchable(context, vplmTypeMapped_);
        break;
      // Extensions keep indexable_ true and searchable_ null, but those values go unused because
      // no type node is written for them.
      case Mapping.VPLM_EXTENSION: // extension
        final Mapping_VPLM_EXTENSION extMapping_ = (Mapping_VPLM_EXTENSION)entityMapping;
        final IVPLMCoreDictionaryExtensionType vplmExt_ = extMapping_.getVplmExtension(context);
        mEntityName = extMapping_.getM1Interface(context).getName();

        fillImpactedTypeExt(context, extMapping_, impactedTypes_);
        vplmAttributes_ = vplmExt_.getAttributes(context, vplmInheritAttributes);
        break;

      case Mapping.VPLM_REL: // relationship
      case Mapping.VPLM_RELATIONCLASS:
        final IMappingHoldingM1RelationshipType relMapping = (IMappingHoldingM1RelationshipType)entityMapping;
        final IVPLMCoreDictionaryBaseClass vplmRel = entityMapping.getVplmObject(context);
        mEntityName = relMapping.getM1Relationship(context).getName();

        typeNames_[RO] = relMapping.getM1Relationship(context).getName();
        vplmAttributes_ = vplmRel.getAttributes(context, vplmInheritAttributes);
        cvInclude = getExtraInclude(context, vplmRel);
        indexable_ = isTypeIndexable(context, vplmRel);
        searchable_ = isRelSearchable(context, vplmRel);
        break;
      // External classes return before anything is written.
      case Mapping.VPLM_CLASS_EXTERNAL: // nothing to do
        return;
      default:
        throw new RuntimeException("unexpected mapping pattern " + entityMapping.getPatternName(context));
    }

    // First sort attributes by name
    List<Mapping> attrMappings_ = new ArrayList<Mapping>();
    // Sorting a copy leaves the dictionary's list untouched and makes the field order stable by
    // name.
    List<IVPLMCoreDictionaryAttribute> vplmAttributes_sorted = new ArrayList<IVPLMCoreDictionaryAttribute>(vplmAttributes_);
    Collections.sort(vplmAttributes_sorted, (IVPLMCoreDictionaryAttribute o1, IVPLMCoreDictionaryAttribute o2) -> o1.getName(context).compareTo(o2.getName(context)));

    // Next get list of attributes
    for (IVPLMCoreDictionaryAttribute vplmAttr_ : vplmAttributes_sorted) {
      Mapping mapping = entityMapping.getAttributeMapping(context, vplmAttr_);
      // Attributes without a mapping are reported and left out of every fields block.
      if (mapping != null) attrMappings_.add(mapping);
      else System.out.println("WARNING: mapping: No \""+vplmAttr_.getName(context)+"\" attribute mapping found for "+entityMapping);
    }

    // dump current VPLM entity description
    String includes_;
    for (int i_=0; i_<2; ++i_)
    {
      if (!SUPPORTED[i_])
        continue;
      // A kind is skipped when there is neither a type node nor an extension scope for it.
      if (typeNames_[i_] == null && impactedTypes_[i_].size()==0)
        continue;
      
      final String includeFields_ = PREFIX[i_] + mEntityName;
      // The same attribute mappings are dumped once per active kind, so an extension scoped to
      // both business types and relations writes both a bo. block and a ro. block.
      boolean hasSubNode = dumpFieldsBlock(context, i_, includeFields_, attrMappings_);
      // For example, cvInclude "cv.rel" with a written block "ro.R" gives "cv.rel,ro.R"; with
      // neither it gives "", which both dump methods treat as no includes.
      includes_= Stream.of(cvInclude, hasSubNode ? includeFields_ : null).filter(s -> s != null).collect(Collectors.joining(","));

      // 1 type node
      if (typeNames_[i_]!=null) dumpTypeBlock(i_, typeNames_[i_], includes_, !vplmInheritAttributes, indexable_, searchable_);

      // n ext nodes
      List<String> tmp = new ArrayList<String>(impactedTypes_[i_]);
      // Sorting fixes the output order, which a HashSet would otherwise leave unspecified.
      Collections.sort(tmp);
      for (String anImpactedType_ : tmp) dumpTypeExtBlock(i_, anImpactedType_, includes_);
    }
  }

  private void dumpModeler(Context context, String modelerName, List<Mapping_VPLM_ENTITY> mappings) throws IOException
  {
    out.write("  <!-- "+modelerName+" -->\n");
    // The PLMCORE and PLMABSTRACT modelers are replaced by a marker comment.
    if(!"PLMCORE".equals(modelerName) && !"PLMABSTRACT".equals(modelerName))
    {
      for (Mapping mappingEntity : mappings)
        if(mappingEntity instanceof Mapping_VPLM_ENTITY) dumpEntity(context, (Mapping_VPLM_ENTITY)mappingEntity);
    } else out.write("  <!-- filtered out -->\n");
  }

//
// Integrity check for SIXW
//
  private final Map<String, Map<String, List<String>>>  sixwIntegrityMap = new HashMap<String, Map<String, List<String>>>();
  /**
   * -1 means the limit has not been resolved yet; getSixwIntegrityCheckListMaxSize fills it on
   * first use.
   */
  private int sixwIntegrityCheckListMaxSize = -1;

  void registerSixwForIntegrityCheck(String sixw_, String nodeType_, String attribute_)
  {
    // Only explicit vocabularies are tracked; generated ds6wg: ones are skipped.
    if(!sixw_.startsWith(GENERATED_VOCABULARY_PREFIX))
    {
      Map<String, List<String>> type2AttributeMap_ = sixwIntegrityMap.get(sixw_);
      // The nested map and list are created on first use for a vocabulary and type.
      if(type2AttributeMap_ == null) sixwIntegrityMap.put(sixw_, type2AttributeMap_ = new HashMap<String, List<String>>());
      List<String> attributeArray_ = type2AttributeMap_.get(nodeType_);
      if(attributeArray_ == null) type2AttributeMap_.put(nodeType_, attributeArray_ = new ArrayList<String>());
      attributeArray_.add(attribute_);
    }
  }

  // allow tuning more datails easily if needed: by default 5 value should be enough to understand the issue
  int getSixwIntegrityCheckListMaxSize()
  {
    // The environment variable is read only once; an unparsable, zero or negative value falls back
    // to 5, for example "abc" or "0" gives 5 and "12" gives 12 with a warning.
    if(sixwIntegrityCheckListMaxSize < 0){
      // allow the tuning if needed
      String EVK_SIXW_INTEGRITY_CHECK_LIST_MAX_SIZE_str = System.getenv("SIXW_INTEGRITY_CHECK_LIST_MAX_SIZE");
      if(EVK_SIXW_INTEGRITY_CHECK_LIST_MAX_SIZE_str!=null){
        try{
          sixwIntegrityCheckListMaxSize=Integer.parseInt(EVK_SIXW_INTEGRITY_CHECK_LIST_MAX_SIZE_str);
        }catch(NumberFormatException nfe) {/* keep default */}
      }
      if(sixwIntegrityCheckListMaxSize > 0)
        System.out.println("WARNING: SIXW_INTEGRITY_CHECK_LIST_MAX_SIZE overriden to "+sixwIntegrityCheckListMaxSize);
      else sixwIntegrityCheckListMaxSize = 5;
    }
    return sixwIntegrityCheckListMaxSize;
  }

  /**
   * Prints warnings to standard output for every vocabulary used with more than one index type.
   */
  void checkSixwIntegrity() throws InvalidSixwException
  {
    for(Map.Entry<String,Map<String,List<String>>>sixwEntry:sixwIntegrityMap.entrySet())
    {
      Map<String,List<String>> type2typeMap_ = sixwEntry.getValue();
      // "STRING" and "STRING,PARAMETRIC" count as two different types here.
      if(type2typeMap_.keySet().size() > 1)
      {
        final int sixwIntegrityCheckListMaxSize_=getSixwIntegrityCheckListMaxSize();
        // Ok at least two different
        final String sixwValue = sixwEntry.getKey();
        System.out.println("WARNING: Different types detected for "+SIXW_CONFIG+"=\""+sixwValue+"\":");
        for(Map.Entry<String, List<String>> typeEntry:type2typeMap_.entrySet())
        {
          final String typeNameValue = typeEntry.getKey();
          List<String> typeNames = typeEntry.getValue();
          final int nEntries = typeNames.size();
          // With 8 names and a limit of 5, the first five names are printed followed by "+ 3 other
          // entries...", while the count still reads 8.
          if(nEntries > sixwIntegrityCheckListMaxSize_) {
            typeNames=typeNames.subList(0,sixwIntegrityCheckListMaxSize_);
            typeNames.add("+ "+(nEntries-sixwIntegrityCheckListMaxSize_)+" other entries...");
          }
          System.out.println("-> "+nEntries+" "+(nEntries==1?"entry":"entries")+" for type ["+typeNameValue+"]: " + String.join(", ", typeNames));
        }
        System.out.println("-----");
      }
    }
  }

//
// modeler dump
//

  void dumpModeler(Context context, IVPLMCoreDictionaryModeler modeler) throws IOException
  {
    // Types come first, then relation types, then extension types; unmapped entries and non-entity
    // mappings are dropped.
    List<IVPLMCoreDictionaryBaseClass> arrayOfVPLMBaseClass_ = new ArrayList<>();
    arrayOfVPLMBaseClass_.addAll(modeler.getTypes(context)); // order types
    arrayOfVPLMBaseClass_.addAll(modeler.getRelationTypes(context)); // then relations
    arrayOfVPLMBaseClass_.addAll(modeler.getExtensionTypes(context)); // then extensions
    final List<Mapping_VPLM_ENTITY> mappingEntities_ = new ArrayList<Mapping_VPLM_ENTITY>();
    for (IVPLMCoreDictionaryBaseClass vplmType : arrayOfVPLMBaseClass_) {
      final Mapping mapping = mappingManager.getEntityMapping(context, vplmType);
      if (mapping != null)
        if(mapping instanceof Mapping_VPLM_ENTITY) mappingEntities_.add((Mapping_VPLM_ENTITY)mapping);
    }
    // order mappings with the mapping comparator
    Collections.sort(mappingEntities_, new Mapping.MappingComparator(context, mappingManager));
    dumpModeler(context, modeler.getName(context), mappingEntities_);
  }

  /**
   * Flushes the buffered output; without this call the file may be left incomplete.
   */
  void close() throws IOException { out.close(); }

}
