/*
 * Translates between VPLM dictionary types and attributes and their M1 counterparts for the data
 * checker, including M1 select expressions for attributes. A lazily created singleton builds the
 * dictionary factory, the dictionary and the mapping manager once, and each lookup reads those
 * shared fields. The context-based lookups share one path: resolve the VPLM type through the
 * dictionary, get its entity mapping from the mapping manager, then read the per-attribute mapping
 * and branch on its pattern code (5 simple, 6 multivaluated through a relationship, 7 basic).
 * getVPLMTypeName and getVPLMAttribute work on the input strings alone and never touch the
 * dictionary.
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
import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.util.StringList;

/**
 * Manager of dictionary for data checker 
 * <ul>
 * 	<li>V6 type <-> M1 type</li>
 * 	<li>V6 attribute <-> M1 attribute</li>
 * </ul>
 */
public final class V5CDictionaryMgt 
{
	
	private final Logger _log = Logger.getLogger("com.calnera.vplm.v5cDataChecker");
	/**
	 * Holds the one shared instance; it is assigned only inside the synchronized getSingleton, so
	 * it is never replaced once set.
	 */
	private static V5CDictionaryMgt _singleton = null;

	/**
	 * Public and filled once by the constructor; every dictionary-based method reads _dico and
	 * _mappingManager, so reassigning them from outside changes all later lookups.
	 */
	public VPLMCoreDictionaryFactory _dicoMgr = null;
	public IVPLMCoreDictionary _dico = null ;
	public MappingManager _mappingManager =null;
	
	/**
	 * Get the singleton of the dictionary interface
	 * @return dictionary interface
	 */
	public static synchronized V5CDictionaryMgt getSingleton() 
	{
		// The method is synchronized, so concurrent first calls create exactly one instance and
		// the dictionary setup in the constructor runs only once.
		if(null == _singleton )
		{
			_singleton = new V5CDictionaryMgt();  
		}
		return _singleton;  
	}

	private V5CDictionaryMgt() 
    {
    	// The order matters: the dictionary comes from the factory, and the mapping manager is
    	// built from that dictionary.
    	_dicoMgr = VPLMCoreDictionaryFactory.createInstance();
    	_dico = _dicoMgr.getDictionary();
    	_mappingManager = MappingManager.getMappingManager(_dico);

    }

	
	/**
	 * Get a M1 type from a V6 type
	 * @param context
	 * @param vplmType
	 * @return a M1 type name
	 * @throws V5C_CheckerException
	 */
	public String getM1TypeName(Context context, String vplmType) throws V5C_CheckerException
	{
		_log.entering(getClass().getName(), "getM1TypeName");
		
		_log.fine("Input V6 type " + vplmType);
		String m1Type ="";

		if (null == _dico)
			throw new V5C_CheckerException("Dictionary is not initialize");
		IVPLMCoreDictionaryType dictVPLMType = _dico.getType(context, vplmType);
		if (dictVPLMType == null)
			throw new V5C_CheckerException("Dictionary type is null for " + vplmType);

		// A null mapping is turned into a checked exception here, so callers get
		// V5C_CheckerException rather than a failure at the cast below.
		Mapping entityMapping = _mappingManager.getEntityMapping(context, dictVPLMType);
		if (entityMapping == null)
			throw new V5C_CheckerException("Mapping type is null for " + vplmType);
		// The entity mapping is expected to be a Mapping_VPLM_CLASS; the name of its M1 type is
		// what gets returned.
		m1Type = ((Mapping_VPLM_CLASS)(entityMapping)).getM1Type(context).getName();
		

		_log.fine("Output M1 type " + m1Type);
		_log.exiting(getClass().getName(), "getM1TypeName");
		
		return m1Type;
	}

	/**
	 * Get the V6 type name from the M1 type
	 * @param m1Type	M1 type
	 * @return the V6 type name
	 * @throws V5C_CheckerException
	 */
	public String getVPLMTypeName(String m1Type) throws V5C_CheckerException
	{
		_log.entering(getClass().getName(), "getVPLMTypeName");
		_log.finer("Input M1 type " + m1Type);
		
		String vplmType= "";
		// Keeps the text after the first "/", so "A/B" gives "B"; with no "/", indexOf returns -1
		// and substring(0) returns the whole input unchanged.
		vplmType = m1Type.substring(m1Type.indexOf("/")+1);
		
		_log.finer("Output V6 type " + vplmType);
		_log.exiting(getClass().getName(), "getVPLMTypeName");
		return vplmType;
	}
	
	/**
	 * Get list of M1 attributes names for a given V6 type name
	 * @param context
	 * @param vplmType
	 * @return list of M1 attribute names
	 * @throws V5C_CheckerException
	 */
	public StringList getAttributesForVPLMTypeName(Context context, String vplmType) throws V5C_CheckerException
	{
		_log.entering(getClass().getName(), "getAttributesForVPLMTypeName");

		StringList m1Attributes = new StringList();
		_log.finer("Input V6 type " + vplmType);

		// basic selectables are always part of the list
		m1Attributes.add("id");
		m1Attributes.add("name");
		m1Attributes.add("type");
		m1Attributes.add("revision");
		
		if (null == _dico)
			throw new V5C_CheckerException("Dictionary is not initialize");
		// A type unknown to the dictionary fails with an exception, even though the four basic
		// selectables were already added.
		IVPLMCoreDictionaryType dictVPLMType = _dico.getType(context, vplmType);
		if (dictVPLMType == null)
			throw new V5C_CheckerException("Dictionary type is null for " + vplmType);

		List vplmAttributes = dictVPLMType.getAttributes(context, true);
		// The entity mapping is cast to Mapping_VPLM_ENTITY without a null check, unlike
		// getM1TypeName, which checks first.
		Mapping_VPLM_ENTITY entityMapping = 
			(Mapping_VPLM_ENTITY)(_mappingManager.getEntityMapping(context, dictVPLMType));
		
		for(int idx=0; idx<vplmAttributes.size(); idx++)
		{
			IVPLMCoreDictionaryAttribute currentAttribute = (IVPLMCoreDictionaryAttribute)vplmAttributes.get(idx);
			// An attribute without a mapping is treated as unmapped, as getM1Attribute does, and
			// adds nothing to the list.
			Mapping currentMapping = (entityMapping).getAttributeMapping(context, currentAttribute);
			if (null == currentMapping)
				continue;
			String patternName = currentMapping.getPatternName(context);

			_log.finest("Treat VPLM attribute [" + currentAttribute.getName(context) + "]");
			_log.finest("Pattern name [" + patternName + "]");

			String m1Attr = null;
			// Each pattern produces a select expression: 6 reaches the attribute through a
			// relationship, for example relationship R and attribute A give
			// "from[R].attribute[A]"; 5 gives "attribute[A]"; 7 uses the basic name as returned by
			// the mapping.
			switch(currentMapping.getPattern(context))
			{
			case 6: // simple multivaluated
				{
					AttributeType m1Attribute = ((Mapping_VPLM_SIMPLE_MULTIVALUATED)currentMapping).getM1Attribute(context);
					RelationshipType m1Relationship = ((Mapping_VPLM_SIMPLE_MULTIVALUATED)currentMapping).getM1Relationship(context);
					m1Attr = "from[" + m1Relationship.getName() + "].attribute[" + m1Attribute.getName() + "]";
				}
				break;
			case 5: // simple
				{
					AttributeType m1Attribute = ((Mapping_VPLM_SIMPLE)currentMapping).getM1Attribute(context);
					m1Attr = "attribute[" + m1Attribute.getName() + "]";
				}
				break;
			case 7: // simple basic
				{
					m1Attr = ((Mapping_VPLM_SIMPLE_BASIC)currentMapping).getM1Basic(context);
				}
				break;
			default:
				{
					// m1Attr stays null for an unknown pattern, so the attribute is logged and
					// left out of the list rather than stopping the loop.
					_log.severe("Unknown pattern [" + patternName + "] for attribute [" + currentAttribute.getName(context) + "]");					
				}
			}
						
			// A basic mapping can give back null or an empty name; both are skipped, so only
			// non-empty expressions reach the list.
			if(null != m1Attr && m1Attr.length()>0)
			{
				m1Attributes.add(m1Attr);
			}

		}
		
		_log.finest("Found M1 attributes " + m1Attributes);
		_log.exiting(getClass().getName(), "getAttributesForVPLMTypeName");
		
		return m1Attributes;
	}

	/**
	 * Get the V6 attribute name from the M1 attribute
	 * @param vplmType
	 * @param m1Attribute
	 * @return the V6 attribute name
	 * @throws V5C_CheckerException
	 */
	public String getVPLMAttribute(String vplmType, String m1Attribute) throws V5C_CheckerException
	{
		_log.entering(getClass().getName(), "getVPLMAttribute");
		String vplmAttribute = null;

		if (null == m1Attribute)
			throw new V5C_CheckerException("Invalid m1 attribute input");
		if (null == vplmType)
			throw new V5C_CheckerException("Invalid VPLM type input");
			
		_log.finer("M1 attribute " + m1Attribute);

		// For an attribute expression, keeps the text after the last "/" and strips every "]". For
		// example, "from[R].attribute[P/Q]" gives "Q". Input without "attribute[" is taken as
		// already being a VPLM name and is returned unchanged.
		if(m1Attribute.contains("attribute["))
			vplmAttribute = m1Attribute.substring(m1Attribute.lastIndexOf("/")+1).replaceAll("]", "");
		else
			vplmAttribute = m1Attribute;
		_log.finer("VPLM attribute " + vplmAttribute);
		
		_log.exiting(getClass().getName(), "getVPLMAttribute");

		return vplmAttribute;
	}

	/**
	 * Get the M1 attribute from the V6 attribute name. An attribute without mapping returns back the V6 name
	 * @param context
	 * @param vplmType
	 * @param vplmAttribute
	 * @return the M1 attribute name
	 * @throws V5C_CheckerException
	 */
	public String getM1Attribute(Context context, String vplmType, String vplmAttribute) throws V5C_CheckerException
	{
		_log.entering(getClass().getName(), "getM1Attribute");
		String m1Attribute = null;

		if (null == vplmAttribute)
			throw new V5C_CheckerException("Invalid m1 attribute input");
		if (null == vplmType)
			throw new V5C_CheckerException("Invalid VPLM type input");

		if (null == _dico)
			throw new V5C_CheckerException("Dictionary is not initialize");
		IVPLMCoreDictionaryType dictVPLMType = _dico.getType(context, vplmType);
		if (dictVPLMType == null)
			throw new V5C_CheckerException("Dictionary type is null for " + vplmType);
		
		_log.fine("VPLM attribute " + vplmAttribute + " on type " + vplmType);
		
		Mapping entityMapping = 
			(Mapping_VPLM_ENTITY)(_mappingManager.getEntityMapping(context, dictVPLMType));
		// The attribute is looked up on the resolved type, and the result goes to the mapping
		// without a null check.
		IVPLMCoreDictionaryAttribute dictVPLMAttribute =
			dictVPLMType.getAttribute(context, vplmAttribute);		
		Mapping attributeMapping = ((Mapping_VPLM_ENTITY)(entityMapping)).getAttributeMapping(context, 
				dictVPLMAttribute);
		
		if(null != attributeMapping)
		{
			String patternName = attributeMapping.getPatternName(context);
			
			_log.finest("Pattern name [" + patternName + "]");
	
			// Uses the same pattern-to-expression rules as getAttributesForVPLMTypeName, so both
			// methods build identical select expressions for a given attribute.
			switch(attributeMapping.getPattern(context))
			{
			case 6: // simple multivaluated
				{
					AttributeType m1AttributeType = ((Mapping_VPLM_SIMPLE_MULTIVALUATED)attributeMapping).getM1Attribute(context);
					RelationshipType m1Relationship = ((Mapping_VPLM_SIMPLE_MULTIVALUATED)attributeMapping).getM1Relationship(context);
					m1Attribute = "from[" + m1Relationship.getName() + "].attribute[" + m1AttributeType.getName() + "]";
				}
				break;
			case 5: // simple
				{
					AttributeType m1AttributeType = ((Mapping_VPLM_SIMPLE)attributeMapping).getM1Attribute(context);				
					m1Attribute = "attribute[" + m1AttributeType.getName() + "]";
				}
				break;
			case 7: // simple basic
				{
					m1Attribute = ((Mapping_VPLM_SIMPLE_BASIC)attributeMapping).getM1Basic(context);
				}
				break;
			default:
				{
					// For an unknown pattern, m1Attribute stays null, so the method returns null.
					// An unmapped attribute instead returns its VPLM name.
					_log.severe("Unknown pattern [" + patternName + "] for attribute [" + vplmAttribute + "]");
				}
			}
		}
		else
		{
			m1Attribute = vplmAttribute;
		}
		
		_log.fine("M1 attribute " + m1Attribute);
		_log.exiting(getClass().getName(), "getM1Attribute");
		return m1Attribute;
	}
	
	/**
	 * Get the M1 attribute mapped on a V6 attribute of a V6 type
	 * @param context
	 * @param vplmType
	 * @param vplmAttribute
	 * @return the M1 attribute
	 * @throws V5C_CheckerException 
	 */
	public Attribute getAttributeFromVPLMAttributeAndType(Context context, String vplmType, String vplmAttribute) throws V5C_CheckerException{
		_log.entering(getClass().getName(), "getAttributeFromVPLMAttributeAndType");
		_log.finer("VPLM type " + vplmType);
		_log.finer("VPLM attribute " + vplmAttribute);
		
		if (null == _dico)
			throw new V5C_CheckerException("Dictionary is not initialize");
		IVPLMCoreDictionaryType dictVPLMType = _dico.getType(context, vplmType);
		if (dictVPLMType == null)
			throw new V5C_CheckerException("Dictionary type is null for " + vplmType);
		
		Mapping entityMapping = 
			(Mapping_VPLM_ENTITY)(_mappingManager.getEntityMapping(context, dictVPLMType));
		IVPLMCoreDictionaryAttribute dictVPLMAttribute =
			dictVPLMType.getAttribute(context, vplmAttribute);		
		Mapping attributeMapping = ((Mapping_VPLM_ENTITY)(entityMapping)).getAttributeMapping(context, 
				dictVPLMAttribute);
		
		String attrName;
		Attribute attr;

		// The mapping is assumed to use the simple pattern; the Attribute is built from the mapped
		// M1 AttributeType together with that type's name.
		attrName =((Mapping_VPLM_SIMPLE)(attributeMapping)).getM1Attribute(context).getName();
		attr = 	new Attribute(((Mapping_VPLM_SIMPLE)(attributeMapping)).getM1Attribute(context), attrName);
		_log.finer("Attribute :" + attr.getName());
		
		_log.exiting(getClass().getName(), "getAttributeFromVPLMAttributeAndType");
		return attr;
	}
	
	
	/**
	 * Tells whether an attribute is read as a plain name rather than through an "attribute[...]"
	 * expression, matching getM1Attribute, which returns a bare name both for unmapped attributes
	 * and for the basic pattern.
	 */
	public boolean isM1Basic(Context context, String vplmType, String vplmAttribute) throws V5C_CheckerException
	{
		_log.entering(getClass().getName(), "isM1Basic");
		boolean isM1Basic = false;

		_log.finer("VPLM type " + vplmType);
		_log.finer("VPLM attribute " + vplmAttribute);
		
		if (null == _dico)
			throw new V5C_CheckerException("Dictionary is not initialize");
		IVPLMCoreDictionaryType dictVPLMType = _dico.getType(context, vplmType);
		if (dictVPLMType == null)
			throw new V5C_CheckerException("Dictionary type is null for " + vplmType);
		
		Mapping entityMapping = 
			(Mapping_VPLM_ENTITY)(_mappingManager.getEntityMapping(context, dictVPLMType));
		IVPLMCoreDictionaryAttribute dictVPLMAttribute =
			dictVPLMType.getAttribute(context, vplmAttribute);		
		Mapping attributeMapping = ((Mapping_VPLM_ENTITY)(entityMapping)).getAttributeMapping(context, 
				dictVPLMAttribute);
		
		// True for no mapping or for pattern 7. Patterns 5 and 6, and any unknown pattern, leave
		// the result false.
		if( null == attributeMapping)
			isM1Basic = true;
		else if( attributeMapping.getPattern(context) == 7 ) // simple basic
			isM1Basic = true;
		
		_log.finer("Is Basic attribute " + isM1Basic);
		_log.exiting(getClass().getName(), "isM1Basic");
		
		return isM1Basic;
	}
	
	
}
