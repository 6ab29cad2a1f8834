/*
 * Holds the VPLM core dictionary and its M1 mapping manager in one lazily created shared instance,
 * and translates VPLM type and attribute names into M1 type names and select expressions. The
 * constructor builds the dictionary factory, the dictionary and the mapping manager in that order,
 * because each is obtained from the one before. Most methods look up the type with _dico.getType,
 * fetch its entity mapping, then switch on the attribute mapping's pattern code to produce
 * "attribute[X]", "from[R].attribute[X]" or a basic name. getVPLMTypeName and getVPLMAttribute
 * work only on the strings passed in and never consult the dictionary.
 */
package com.calnera.vplm.v5cDataChecker.Utils;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.VPLMCoreDictionaryFactory;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_BASIC;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_MULTIVALUATED;

import java.util.List;
import java.util.logging.Logger;

import matrix.db.Attribute;
import matrix.db.AttributeType;
import matrix.db.RelationshipType;
import matrix.util.StringList;

public final class V5CDictionaryMgt {

	private final Logger _log = Logger
			.getLogger("com.calnera.vplm.v5cDataChecker");

	/**
	 * Created on the first getSingleton call; the method is synchronized, so concurrent first
	 * calls still build only one instance.
	 */
	private static V5CDictionaryMgt _singleton = null;

	/**
	 * Assigned once by the constructor; being public and non-final, they can be read or replaced
	 * from outside.
	 */
	public VPLMCoreDictionaryFactory _dicoMgr = null;
	public IVPLMCoreDictionary _dico = null;
	public MappingManager _mappingManager = null;

	/***************************************************************************
	 * @return V5CDictionaryMgt The shared instance giving access to the VPLM
	 *         dictionary and its M1 mapping.
	 */
	public static synchronized V5CDictionaryMgt getSingleton() {

		if (null == _singleton) {
			_singleton = new V5CDictionaryMgt();
		}
		return _singleton;
	}

	private V5CDictionaryMgt() {
		// Each step needs the previous result: the factory gives the dictionary, and the
		// dictionary gives the mapping manager.
		_dicoMgr = VPLMCoreDictionaryFactory.createInstance();
		_dico = _dicoMgr.getDictionary();
		_mappingManager = MappingManager.getMappingManager(_dico);

	}

	/**
	 * Throws when the dictionary is absent, the type is unknown or it has no entity mapping. The
	 * cast assumes the entity mapping is a Mapping_VPLM_CLASS, and any other mapping throws
	 * ClassCastException.
	 */
	public String getM1TypeName(String vplmtypeNameName) throws V5C_CheckerException {

		_log.entering(this.getClass().getName(), "getM1TypeName");

		_log.fine("Input V6 type "+vplmtypeNameName);
		String m1TypeName = "";

		if (null == _dico) {
			throw new V5C_CheckerException("Dictionary is not initialize");
		}

		IVPLMCoreDictionaryType vplmType = _dico.getType(vplmtypeNameName);
		if (vplmType == null) {
			throw new V5C_CheckerException("Dictionary type is null for " +vplmtypeNameName);
		}

		Mapping entityMapping = _mappingManager.getEntityMapping(vplmType);
		if (entityMapping == null) {
			throw new V5C_CheckerException("Mapping type is null for " + vplmtypeNameName);
		}

		m1TypeName = ((Mapping_VPLM_CLASS) entityMapping).getM1Type().getName();

		_log.fine("Output M1 type "+m1TypeName);
		_log.exiting(this.getClass().getName(), "getM1TypeName");

		return m1TypeName;
	}

	public String getVPLMTypeName(String m1TypeName) throws V5C_CheckerException {

		_log.entering(this.getClass().getName(), "getVPLMTypeName");

		_log.finer("Input M1 type "+m1TypeName);

		String vplmtypeName = "";

		// Keeps the text after the first slash, e.g. "a/b" gives "b". With no slash, indexOf
		// returns -1, the start becomes 0 and the whole name is returned; null input throws
		// NullPointerException.
		vplmtypeName = m1TypeName.substring(m1TypeName.indexOf("/")+1);		
		
		_log.finer("Output V6 type "+vplmtypeName);
		_log.exiting(this.getClass().getName(), "getVPLMTypeName");

		return vplmtypeName;
	}

	public StringList getAttributesForVPLMTypeName(String vplmtypeNameName) throws V5C_CheckerException {
		_log.entering(this.getClass().getName(), "getAttributesForVPLMTypeName");

		StringList vplmAttributesNameList = new StringList();
		_log.finer("Input V6 type "+vplmtypeNameName);

		// Add the mandatory attributes for BO
		vplmAttributesNameList.add("id");
		vplmAttributesNameList.add("name");
		vplmAttributesNameList.add("type");
		vplmAttributesNameList.add("revision");

		if (null == _dico) {
			throw new V5C_CheckerException("Dictionary is not initialize");
		}

		IVPLMCoreDictionaryType vplmType = _dico.getType(vplmtypeNameName);
		if (vplmType == null) {
			throw new V5C_CheckerException("Dictionary type is null for " +vplmtypeNameName);
		}
		
		// An attribute without an attribute mapping is treated as unmapped, as getM1Attribute does,
		// and adds nothing to the list.
		List<IVPLMCoreDictionaryAttribute> vplmAttributesList = vplmType.getAttributes(true);
		// A type without an entity mapping leaves this null, and the first attribute lookup below
		// then throws NullPointerException.
		Mapping_VPLM_ENTITY entityMapping = (Mapping_VPLM_ENTITY) _mappingManager.getEntityMapping(vplmType);		
		for(int i=0;i<vplmAttributesList.size();i++)
		{
			
			IVPLMCoreDictionaryAttribute vplmAttribute = vplmAttributesList.get(i);
			Mapping attributeMapping = entityMapping.getAttributeMapping(vplmAttribute);
			if (null == attributeMapping)
				continue;
			String pattern = attributeMapping.getPatternName();			

			_log.finest("Treat VPLM attribute ["+vplmAttribute.getName()+"]");
			_log.finest("Pattern name ["+pattern+"]");
			String name = null;
			// 5: simple, 6: simple multivaluated, 7: simple basic
			switch(attributeMapping.getPattern())
			{
				case 5:
				{
					AttributeType simplePattern = ((Mapping_VPLM_SIMPLE)attributeMapping).getM1Attribute();
					name = "attribute["+simplePattern.getName()+"]";
					break;
				}
				case 6:
				{
					Mapping_VPLM_SIMPLE_MULTIVALUATED extended = (Mapping_VPLM_SIMPLE_MULTIVALUATED)attributeMapping;
					AttributeType simpleMultivaluatedPattern = extended.getM1Attribute();
					RelationshipType relationshipPattern = extended.getM1Relationship();

					name = "from["+relationshipPattern.getName()+"].attribute["+simpleMultivaluatedPattern.getName()+"]";
					break;
				}
				case 7:
				{
					Mapping_VPLM_SIMPLE_BASIC basicPattern = (Mapping_VPLM_SIMPLE_BASIC)attributeMapping;
					name = basicPattern.getM1Basic();
					break;
				}
				// An unknown pattern only logs, leaving name null so the attribute adds nothing.
				default:
				{
					_log.severe("Unknown pattern ["+pattern+"] for attribute ["+vplmAttribute.getName()+"]");
				}					
			}
			// An empty basic name from pattern 7 is skipped as well.
			if(null != name && name.length()>0)
			{
				vplmAttributesNameList.add(name);
			}			
		}		
		
		_log.finest("Found M1 attributes "+vplmAttributesNameList);
		_log.exiting(this.getClass().getName(), "getAttributesForVPLMTypeName");
		
		// E.g. one simple attribute X gives [id, name, type, revision, attribute[X]].
		return vplmAttributesNameList;
	}

	/**
	 * The type name is only null-checked; the result depends on m1Attribute alone.
	 */
	public String getVPLMAttribute(String vplmTypeName, String m1Attribute) throws V5C_CheckerException {
		_log.entering(this.getClass().getName(), "getVPLMAttribute");

		StringList vplmAttributesNameList = null;
		if (null == m1Attribute) {
			throw new V5C_CheckerException("Invalid m1 attribute input");
		}
		if (null == vplmTypeName) {
			throw new V5C_CheckerException("Invalid VPLM type input");
		}
		
		_log.finer("M1 attribute "+m1Attribute);
		String vplmAttributeName = null;		
		if(m1Attribute.contains("attribute["))
		{			
			// Keeps what follows the last slash and removes every "]": "from[R].attribute[p/X]"
			// gives "X". With no slash the whole string is kept, so "attribute[X]" becomes
			// "attribute[X".
			vplmAttributeName = m1Attribute.substring(m1Attribute.lastIndexOf("/")+1).replaceAll("]", "");
		}
		else
		{
			vplmAttributeName = m1Attribute;
		}
		
		_log.finer("VPLM attribute "+vplmAttributeName);
		_log.exiting(this.getClass().getName(), "getVPLMAttribute");

		return vplmAttributeName;
	}

	/**
	 * Builds the select expression the same way as getAttributesForVPLMTypeName, but for one
	 * attribute. An unmapped attribute returns its VPLM name unchanged, and an unknown pattern
	 * returns null.
	 */
	public String getM1Attribute(String vplmTypeName, String vplmAttribute) throws V5C_CheckerException {
		_log.entering(this.getClass().getName(), "getM1Attribute");

		String m1Attribute = null;
		
		if (null == vplmAttribute) {
			throw new V5C_CheckerException("Invalid m1 attribute input");
		}
		if (null == vplmTypeName) {
			throw new V5C_CheckerException("Invalid VPLM type input");
		}

		if (null == _dico) {
			throw new V5C_CheckerException("Dictionary is not initialize");
		}

		IVPLMCoreDictionaryType vplmType = _dico.getType(vplmTypeName);
		if (vplmType == null) {
			throw new V5C_CheckerException("Dictionary type is null for " +vplmTypeName);
		}

		_log.fine("VPLM attribute "+vplmAttribute+" on type "+vplmTypeName);
		Mapping_VPLM_ENTITY entityMapping = (Mapping_VPLM_ENTITY) _mappingManager.getEntityMapping(vplmType);
		IVPLMCoreDictionaryAttribute vplmAttributeObject = vplmType.getAttribute(vplmAttribute);
		Mapping attributeMapping = entityMapping.getAttributeMapping(vplmAttributeObject);
		
		if(null != attributeMapping)
		{

			
			String pattern = attributeMapping.getPatternName();
			_log.finest("Pattern name ["+pattern+"]");

			// 5: simple, 6: simple multivaluated, 7: simple basic
			switch(attributeMapping.getPattern())
			{
				case 5:
				{
					AttributeType simplePattern = ((Mapping_VPLM_SIMPLE)attributeMapping).getM1Attribute();
					m1Attribute = "attribute["+simplePattern.getName()+"]";
					break;
				}
				case 6:
				{
					Mapping_VPLM_SIMPLE_MULTIVALUATED extended = (Mapping_VPLM_SIMPLE_MULTIVALUATED)attributeMapping;
					AttributeType simpleMultivaluatedPattern = extended.getM1Attribute();
					RelationshipType relationshipPattern = extended.getM1Relationship();

					m1Attribute = "from["+relationshipPattern.getName()+"].attribute["+simpleMultivaluatedPattern.getName()+"]";
					break;
				}
				case 7:
				{
					Mapping_VPLM_SIMPLE_BASIC basicPattern = (Mapping_VPLM_SIMPLE_BASIC)attributeMapping;
					m1Attribute = basicPattern.getM1Basic();					
					break;
				}
				default:
				{
					_log.severe("Unknown pattern ["+pattern+"] for attribute ["+vplmAttribute+"]");
				}				
			}
		}
		else
		{
			m1Attribute = vplmAttribute;
		}
		_log.fine("M1 attribute "+m1Attribute);		
		_log.exiting(this.getClass().getName(), "getM1Attribute");

		return m1Attribute;
	}	
	
	/**
	 * Assumes a pattern-5 simple mapping. Other mapping kinds throw ClassCastException, and a
	 * missing mapping throws NullPointerException. The Attribute is built from the M1 attribute
	 * type and that type's name.
	 */
	public Attribute getAttributeFromVPLMAttributeAndType(String vplmTypeName, String vplmAttributeName) throws V5C_CheckerException {

		_log.entering(this.getClass().getName(), "getAttributeFromVPLMAttributeAndType");
		_log.finer("VPLM type "+vplmTypeName);
		_log.finer("VPLM attribute "+vplmAttributeName);

		
		if (null == _dico) {
			throw new V5C_CheckerException("Dictionary is not initialize");
		}

		IVPLMCoreDictionaryType vplmType = _dico.getType(vplmTypeName);
		if (vplmType == null) {
			throw new V5C_CheckerException("Dictionary type is null for " +vplmTypeName);
		}

		Mapping_VPLM_ENTITY entityMapping = (Mapping_VPLM_ENTITY) _mappingManager.getEntityMapping(vplmType);
		IVPLMCoreDictionaryAttribute vplmAttribute = vplmType.getAttribute(vplmAttributeName);
		
		Mapping attributeMapping = entityMapping.getAttributeMapping(vplmAttribute);
		String m1AttributeName = ((Mapping_VPLM_SIMPLE)attributeMapping).getM1Attribute().getName();

		Attribute m1VaultAttribute = new Attribute((AttributeType)((Mapping_VPLM_SIMPLE)attributeMapping).getM1Attribute(),m1AttributeName);		
		_log.finer("Attribute :"+m1VaultAttribute.getName());
		_log.exiting(this.getClass().getName(), "getAttributeFromVPLMAttributeAndType");

		return m1VaultAttribute;
	}	
	
	/**
	 * Returns true when the attribute has no mapping or uses pattern 7, and false for patterns 5,
	 * 6 and any other code.
	 */
	public boolean isM1Basic(String vplmTypeName, String vplmAttributeName) throws V5C_CheckerException {
		_log.entering(this.getClass().getName(), "isM1Basic");
		
		boolean isBasic = false;
		_log.finer("VPLM type "+vplmTypeName);
		_log.finer("VPLM attribute "+vplmAttributeName);

		if (null == _dico) {
			throw new V5C_CheckerException("Dictionary is not initialize");
		}

		IVPLMCoreDictionaryType vplmType = _dico.getType(vplmTypeName);
		if (vplmType == null) {
			throw new V5C_CheckerException("Dictionary type is null for " +vplmTypeName);
		}

		Mapping_VPLM_ENTITY entityMapping = (Mapping_VPLM_ENTITY) _mappingManager.getEntityMapping(vplmType);
		IVPLMCoreDictionaryAttribute vplmAttribute = vplmType.getAttribute(vplmAttributeName);

		Mapping attributeMapping = entityMapping.getAttributeMapping(vplmAttribute);
		// Pattern 7 is the simple basic pattern
		if(null == attributeMapping)
			isBasic = true;
		else if(attributeMapping.getPattern()==7)
			isBasic = true;		
		_log.finer("Is Basic attribute "+isBasic);
		_log.exiting(this.getClass().getName(), "isM1Basic");

		return isBasic;
	}
	
	
}
