/*
 * Translates between dictionary types and attributes and M1 business types, relationships and
 * selectables, through a dictionary factory and a mapping manager kept in static fields. init()
 * fills those fields from VPMDataChecker and must run before any lookup, since every other method
 * except the two string helpers uses them. Dictionary-side lookups walk from type to entity
 * mapping to attribute mapping to a pattern number, and the two attribute mappers return null at
 * the first missing link. M1-side lookups build a BusinessType or RelationshipType from a name and
 * ask the mapping manager for its entity mapping. Two string helpers split selectables into
 * attribute names and basics.
 */
package com.calnera.vplm.dataChecker;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryIdentifierSet;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.VPLMCoreDictionaryFactory;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL_ITF;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_BASIC;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_MULTIVALUATED;

import java.util.ArrayList;
import java.util.Iterator;

import matrix.db.AttributeType;
import matrix.db.BusinessInterface;
import matrix.db.BusinessType;
import matrix.db.RelationshipType;
import matrix.util.StringList;

/**
 * Mapping Management between matrix and oft.
 *
 */
public class DCMappingMngt {

	/**
	 * Dictionary factory copied in by init(); it stays null until then.
	 */
	static VPLMCoreDictionaryFactory _dicoMgr = null;
	/**
	 * Mapping manager shared with the rest of the checker, also filled only by init().
	 */
	public static MappingManager _mappingManager = null;

	/**
	 * Copies the factory and manager that VPMDataChecker already holds, so both classes work on
	 * the same instances.
	 */
	public static void	init( ) throws VPMDataCheckerException
	{
		_dicoMgr = VPMDataChecker.getDicoMgr();
		// On va chercher le gestionnaire de mapping
		_mappingManager = VPMDataChecker.getMappingMgr();
	}

	/**
	 *  Returns the list of identifier constituents for a Dictionnary type.
	 * @param typeName
	 * @return list of identifier constituents
	 */
	public static ArrayList getIDSetAttrNameList( String typeName) throws VPMDataCheckerException
	{
		// Start and end trace lines print only when verbose mode is on and the trace level is
		// above 1.
		if ( VPMDataChecker.getVerboseMode() == true )
			if ( VPMDataChecker.getTraceLevel() > 1 )
				System.out.println("DCMappingMngt:getIDSetAttrNameList start");
		// Stays empty when the type or its identifier set is not found, so callers get an empty
		// list, never null.
		ArrayList listName = new ArrayList();
		IVPLMCoreDictionaryType type = _dicoMgr.getDictionary().getType(typeName);
		if (null != type)
		{
			IVPLMCoreDictionaryIdentifierSet identifierSet = type.getIdentifierSet(true);
			if (null != identifierSet)
			{
				try
				{
					// Any exception while reading the attributes is printed, recorded in the
					// global return code and rethrown as VPMDataCheckerException with the same
					// message.
					ArrayList attrList = new ArrayList( identifierSet.getAttributes(true) );
					if (false == attrList.isEmpty() )
					{
						Iterator iter = null;
						iter = attrList.iterator();
						while( iter.hasNext() )
						{
							IVPLMCoreDictionaryAttribute currentAttr = (IVPLMCoreDictionaryAttribute) iter.next();
							// Names are added in the order the identifier set's attributes are
							// iterated.
							listName.add( currentAttr.getName() );
						}
					}
				}
				catch ( Exception e )
				{
					// An earlier nonzero global return code is kept; only a zero code is raised to
					// 10.
					if ( 0 == VPMDataChecker.getGlobalRc() )
					{
						VPMDataChecker.setGlobalRc(10);
					}
					e.printStackTrace(System.err);
					throw new VPMDataCheckerException(e.getMessage());
				}
			}
		}
		if ( VPMDataChecker.getVerboseMode() == true )
			if ( VPMDataChecker.getTraceLevel() > 1 )
				System.out.println("DCMappingMngt:getIDSetAttrNameList end");
		return listName;
	}

	
	/**
	 * A type counts as CBP when its entity mapping is read-only; both attribute mappers then
	 * return null for every attribute of that type.
	 */
	private static boolean isCBPType(Mapping_VPLM_ENTITY m){
		return m.isReadOnly();
	}
	
	/**
	 *  Returns the M1 name of the relation that corresponds to a multivaluated attribute.
	 * @param vplmTypeName The dictionary type of the object.
	 * @param vplmAttrName The attribute in the dictionary.
	 * @return M1 name of the relation.
	 */
	public static String mapVPLMAttrToM1RelName(String vplmTypeName, String vplmAttrName)
	{
		if ( VPMDataChecker.getVerboseMode() == true )
			if ( VPMDataChecker.getTraceLevel() > 2 )
				System.out.println("DCMappingMngt:mapVPLMAttrToM1RelName start");
		String M1RelName = null;
		// When the mapping manager reports native multivalued attributes there is no relationship
		// to name, so null is returned before any lookup.
		if ( true == MappingManager.nativeMultiValAtt() )
		{
			return M1RelName;
		}
		IVPLMCoreDictionaryType vplmType = null;
		vplmType = _dicoMgr.getDictionary().getType(vplmTypeName);
		if ( null == vplmType )
		{
			if ( VPMDataChecker.getVerboseMode() == true )
				if ( VPMDataChecker.getTraceLevel() > 2 )
					System.out.println("DCMappingMngt:mapVPLMAttrToM1RelName (null==vplmType)");
			return M1RelName;
		}
		// The entity mapping of a dictionary type is used as a Mapping_VPLM_ENTITY for its
		// attribute mappings and read-only flag.
		Mapping_VPLM_ENTITY	vplmTypeMapping = (Mapping_VPLM_ENTITY) _mappingManager.getEntityMapping ( vplmType );
		if ( null == vplmTypeMapping )
		{
			return M1RelName;
		}
		if ( true == isCBPType( vplmTypeMapping ) )
		{
			if ( VPMDataChecker.getVerboseMode() == true )
				if ( VPMDataChecker.getTraceLevel() > 2 )
					System.out.println("DCMappingMngt:mapVPLMAttrToM1RelName (true == isCBPType(vplmTypeMapping) M1RelName=" + M1RelName);
			return M1RelName;
		}
		IVPLMCoreDictionaryAttribute vplmAttribute = vplmType.getAttribute(vplmAttrName);
		if ( null == vplmAttribute )
		{
			if ( VPMDataChecker.getVerboseMode() == true )
				if ( VPMDataChecker.getTraceLevel() > 2 )
					System.out.println("DCMappingMngt:mapVPLMAttrToM1RelName (null==vplmAttribute)");
			return M1RelName;
		}
		Mapping vplmAttrMapping = vplmTypeMapping.getAttributeMapping( vplmAttribute );
		if ( null == vplmAttrMapping )
		{
			if ( VPMDataChecker.getVerboseMode() == true )
				if ( VPMDataChecker.getTraceLevel() > 2 )
					System.out.println("DCMappingMngt:mapVPLMAttrToM1RelName (null==vplmAttrMapping)");
			return M1RelName;
		}
		int vplmAttrPattern = vplmAttrMapping.getPattern();
		// 6: multivaluated simple attribute
		if ( vplmAttrPattern == 6 )
		{
			Mapping_VPLM_SIMPLE_MULTIVALUATED vplmAttrMVE = (Mapping_VPLM_SIMPLE_MULTIVALUATED) (Object) vplmAttrMapping;
			M1RelName = vplmAttrMVE.getM1Relationship().getName();
		}
		if ( VPMDataChecker.getVerboseMode() == true )
			if ( VPMDataChecker.getTraceLevel() > 2 )
				System.out.println("DCMappingMngt:mapVPLMAttrToM1RelName end. M1RelName=" + M1RelName);
		return M1RelName;
	}
	
	/**
	 *  Returns the M1 name of the selectable that corresponds to a DS attribute.
	 * @param vplmTypeName The dictionary type of the object.
	 * @param vplmAttrName The attribute in the dictionary.
	 * @return M1 name of the selectable.
	 */
	public static String mapVPLMAttrToSelectable(String vplmTypeName, String vplmAttrName)
	{
		if ( VPMDataChecker.getVerboseMode() == true )
			if ( VPMDataChecker.getTraceLevel() > 2 )
				System.out.println("DCMappingMngt:mapVPLMAttrToSelectable start.");
		// Null is the result for each missing link, for CBP types and for attribute patterns other
		// than 5, 6 and 7.
		String m1Selectable = null;
		IVPLMCoreDictionaryType	vplmType = _dicoMgr.getDictionary().getType(vplmTypeName);
		if ( null == vplmType )
		{
			if ( VPMDataChecker.getVerboseMode() == true )
				if ( VPMDataChecker.getTraceLevel() > 2 )
					System.out.println("DCMappingMngt:mapVPLMAttrToSelectable (null==vplmType).");
			return m1Selectable;
		}
		Mapping_VPLM_ENTITY	vplmTypeMapping = (Mapping_VPLM_ENTITY) _mappingManager.getEntityMapping ( vplmType );
		if ( null == vplmTypeMapping )
		{
			if ( VPMDataChecker.getVerboseMode() == true )
				if ( VPMDataChecker.getTraceLevel() > 2 )
					System.out.println("DCMappingMngt:mapVPLMAttrToSelectable (null==vplmTypeMapping).");
			return m1Selectable;
		}
		if ( true == isCBPType( vplmTypeMapping ) )
		{
			if ( VPMDataChecker.getVerboseMode() == true )
				if ( VPMDataChecker.getTraceLevel() > 2 )
					System.out.println("DCMappingMngt:mapVPLMAttrToSelectable (true == isCBPType(vplmTypeMapping).");
			return m1Selectable;
		}
		IVPLMCoreDictionaryAttribute vplmAttribute = vplmType.getAttribute(vplmAttrName);
		if ( null == vplmAttribute )
		{
			if ( VPMDataChecker.getVerboseMode() == true )
				if ( VPMDataChecker.getTraceLevel() > 2 )
					System.out.println("DCMappingMngt:mapVPLMAttrToSelectable (null==vplmAttribute).");
			return m1Selectable;
		}
		Mapping vplmAttrMapping = vplmTypeMapping.getAttributeMapping( vplmAttribute );
		if ( null == vplmAttrMapping )
		{
			if ( VPMDataChecker.getVerboseMode() == true )
				if ( VPMDataChecker.getTraceLevel() > 2 )
					System.out.println("DCMappingMngt:mapVPLMAttrToSelectable (null==vplmAttrMapping).");
			return m1Selectable;
		}
		int vplmAttrPattern = vplmAttrMapping.getPattern();
		// The attribute pattern picks the selectable's shape: 7 gives the basic name as stored, 5
		// wraps the attribute name, 6 also depends on how the owning type is mapped.
		switch ( vplmAttrPattern )
		{
		//The DS attribute maps to a  DS basic
		case 7:
			m1Selectable = ((Mapping_VPLM_SIMPLE_BASIC) (Object) vplmAttrMapping).getM1Basic();
			break;
		//The DS attribute maps to a  M1 simple attribute.
		case 5:
			AttributeType m1Attribute = ( (Mapping_VPLM_SIMPLE) (Object) vplmAttrMapping).getM1Attribute();
			// For example an M1 attribute named Weight gives "attribute[Weight]", which
			// formatSelectable turns back into "Weight".
			m1Selectable = "attribute["+m1Attribute.getName() + "]";
			break;
		//The DS attribute maps to a  M1 multivaluated attribute.
		case 6:
			Mapping_VPLM_SIMPLE_MULTIVALUATED vplmAttrMVE = (Mapping_VPLM_SIMPLE_MULTIVALUATED) (Object) vplmAttrMapping;
			AttributeType m1Attr = vplmAttrMVE.getM1Attribute();
			RelationshipType m1Rel = vplmAttrMVE.getM1Relationship();
			// A multivaluated attribute lives on a relationship, so the path to it depends on the
			// entity pattern: 0 reads it through to[...], 2 and 3 through tomid[...].
			int vplmTypePattern = vplmTypeMapping.getPattern();
			switch ( vplmTypePattern )
			{
			case 0:
				// For example relationship R and attribute A give "to[R].attribute[A]".
				m1Selectable = "to["+m1Rel.getName()+"].attribute["+m1Attr.getName()+"]";
				break;
			case 2:
			case 3:
				m1Selectable = "tomid["+m1Rel.getName()+"].attribute["+m1Attr.getName()+"]";
				break;
			// Any other entity pattern throws a RuntimeException naming the pattern and the
			// dictionary object instead of returning null.
			default:
				throw new RuntimeException("Unexpected entity mapping = "
						+vplmTypeMapping.getPatternName() +" on dic object " + vplmTypeMapping.getVplmObject().getName());
			}
			// Attribute patterns other than 5, 6 and 7 fall out of the switch and leave the
			// selectable null.
			break;
		}
		if ( VPMDataChecker.getVerboseMode() == true )
			if ( VPMDataChecker.getTraceLevel() > 2 )
				System.out.println("DCMappingMngt:mapVPLMAttrToSelectable end selectable=" + m1Selectable);
		return m1Selectable;
	}

	/**
	 *  Returns the dictionary attribute name mapped to an M1 basic.
	 * @param dsTypeName The M1 type name.
	 * @param dsBasicName The M1 basic name.
	 * @return Name of the dictionary attribute.
	 */
	public static String mapM1Basic(String dsTypeName, String dsBasicName)
	{
		if ( VPMDataChecker.getVerboseMode() == true )
			if ( VPMDataChecker.getTraceLevel() > 2 )
				System.out.println("DCMappingMngt:mapM1Basic start.");
		String retour = null;
		// The BusinessType is built from the name alone, with a null second argument, only to key
		// the mapping lookup.
		BusinessType definitionBusinessType = new BusinessType(dsTypeName, null);
		Mapping_VPLM_ENTITY mappingDefinition = (Mapping_VPLM_ENTITY) _mappingManager.getEntityMapping(definitionBusinessType);
		// Finds the basic's mapping on the type's entity mapping and reads back the dictionary
		// attribute it comes from.
		Mapping m1_basic = mappingDefinition.get_M1Basic_Mapping(dsBasicName);
		Mapping_VPLM_SIMPLE_BASIC	basicmappingDefinition = (Mapping_VPLM_SIMPLE_BASIC) (Object) m1_basic;
		retour=basicmappingDefinition.getVplmSimple().getName();
		if ( VPMDataChecker.getVerboseMode() == true )
			if ( VPMDataChecker.getTraceLevel() > 2 )
				System.out.println("DCMappingMngt:mapM1Basic end vplmAttrName=" + retour);
		return retour;
	}

	/**
	 *  Returns the OFT imapping of a Business type.
	 * @param selectName The M1 type name.
	 * @return The dictionary type.
	 */
	public static IVPLMCoreDictionaryType	mapM1Type(String selectName)
	{
		if ( VPMDataChecker.getVerboseMode() == true )
			if ( VPMDataChecker.getTraceLevel() > 2 )
				System.out.println("DCMappingMngt:mapM1Type start.");
		BusinessType definitionBusinessType = new BusinessType(selectName, null);
		Mapping_VPLM_ENTITY mappingDefinition = (Mapping_VPLM_ENTITY) _mappingManager.getEntityMapping(definitionBusinessType);
		// A missing mapping prints an error in verbose mode, with no trace level check, and gives
		// null.
		if (mappingDefinition == null)
		{
			if (VPMDataChecker._verbose_mode)
				System.out.println("Error mapping not found for <"+selectName+">");
			return null;
		}
		// For a business type, the dictionary object of the entity mapping is taken as a
		// dictionary type.
		IVPLMCoreDictionaryType  dicType = (IVPLMCoreDictionaryType) mappingDefinition.getVplmObject();
		if ( VPMDataChecker.getVerboseMode() == true )
			if ( VPMDataChecker.getTraceLevel() > 2 )
				System.out.println("DCMappingMngt:mapM1Type end. dicType name=" + dicType.getName() );
		return dicType;
	}

	/**
	 * Returns the OFT imapping for a relationship.
	 * @param selectName The M1 relationshipType.
	 * @return The class
	 */
	public static IVPLMCoreDictionaryType	mapM1Rel(String selectName)
	{
		Mapping_VPLM_REL vplm_RelMapping = null;
		if (selectName != null)
		{
			// The mapping manager is keyed by a RelationshipType built from the name; its result
			// is used as a relationship mapping whose dictionary class is returned.
			vplm_RelMapping = (Mapping_VPLM_REL) (Object) _mappingManager.getEntityMapping(new RelationshipType(selectName));
		}
		return vplm_RelMapping.getVplmClass();
	}

	/**
	 * Returns the OFT imapping for an interfaced relationship.
	 * @param selectName The M1 relationshipType.
	 * @param interfaceNames The M1 interfaces.
	 * @return The class
	 */
	public static IVPLMCoreDictionaryType	mapM1Rel(String selectName, StringList interfaceNames)
	{
		// Starts empty so the loop below can stop as soon as one interface yields a mapping.
		Mapping_VPLM_REL_ITF vplm_RelItfMapping = null;
		if (vplm_RelItfMapping == null)
		{
			if (selectName != null)
			{
				if (interfaceNames!=null)
				{
					// Stops at the first interface that has a mapping
					Iterator aIterator = interfaceNames.iterator();
					// Interfaces are tried in list order; with [I1, I2] where only I2 has a
					// mapping, I2's mapping is used, and any interface after the first match is
					// never looked up.
					while (aIterator.hasNext() && vplm_RelItfMapping==null)
						vplm_RelItfMapping = (Mapping_VPLM_REL_ITF) (Object) _mappingManager.getEntityMapping(new RelationshipType(selectName), new BusinessInterface((String)aIterator.next(), null));
				}
			}
		}
		return vplm_RelItfMapping.getVplmClass();
	}

	/**
	 * Returns the attribute name inside an attribute[...] selectable, the selectable itself
	 * for other basics, and an empty name for physicalid and logicalid.
	 */
	public static String formatSelectable(String selectable) {
		// Empty result for physicalid and logicalid, compared case-insensitively.
		String attrName = "";
		if (selectable.indexOf("attribute[")<0) {
			if (selectable.equalsIgnoreCase("physicalid") || selectable.equalsIgnoreCase("logicalid"))
				return attrName;
			else {
				// Any other selectable without "attribute[" is returned unchanged, for example
				// "name" gives "name".
				return selectable;
			}
		} else {
			int pos0 = selectable.indexOf("attribute[");
			// The first "]" is searched from "attribute[" onward and shifted back to a
			// whole-string index; for "to[R].attribute[A]" pos0 is 6, the "]" sits 11 further on,
			// pos1 is 17, and substring(16, 17) gives "A".
			int pos1 = pos0 + selectable.substring(pos0).indexOf("]");
			// 10 is the length of "attribute[", so the name starts right after the bracket; only
			// the first attribute[...] in the selectable is read.
			attrName = selectable.substring(pos0+10,pos1);
			return attrName;
		}
	}
	
	/**
	 * A selectable counts as basic exactly when it has no "attribute[" part, so
	 * "to[R].attribute[A]" is not basic while "name" and "physicalid" are.
	 */
	public static boolean isBasicSelectable(String selectable) {
		if (selectable.indexOf("attribute[")<0)
			return true;
		else return false;
	}

}
