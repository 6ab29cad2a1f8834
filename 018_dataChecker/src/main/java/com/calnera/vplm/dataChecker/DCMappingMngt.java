/*
 * Translates between dictionary (VPLM) types and attributes and M1 business types, relationships
 * and selectable strings, using a dictionary factory and a mapping manager held in static fields.
 * init must run first, with VPMDataChecker._context set; every lookup method dereferences _dicoMgr
 * or _mappingManager without checking them. mapVPLMAttrToSelectable and mapVPLMAttrToM1RelName go
 * from a dictionary type and attribute to the M1 side, choosing the output by the mapping's
 * pattern number. mapM1Basic, mapM1Type and mapM1Rel go the other way, from M1 names to dictionary
 * objects. formatSelectable and isBasicSelectable work on selectable strings alone.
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
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_BASIC;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_MULTIVALUATED;

import java.util.ArrayList;

import matrix.db.AttributeType;
import matrix.db.BusinessType;
import matrix.db.RelationshipType;

public class DCMappingMngt {
	/**
	 * Stays null until init runs, and init uses it being non-null to skip all later work.
	 */
	static VPLMCoreDictionaryFactory _dicoMgr = null;
	/**
	 * Assigned only at the end of init, after the customization load has succeeded.
	 */
	public static MappingManager _mappingManager = null;
	
	/**
	 * Both failure paths record global return code 10, but only if no earlier code was set, so the
	 * first error's code is kept. They then throw VPMDataCheckerException; the load's exception is
	 * also printed to System.err.
	 */
	public static void init() throws VPMDataCheckerException {
		if(null==_dicoMgr) {
			if(VPMDataChecker.getVerboseMode()&&VPMDataChecker.getTraceLevel()>2) System.out.println("DCMappingMngt:init start");
				_dicoMgr = VPLMCoreDictionaryFactory.createInstance();
				if (VPMDataChecker._context != null) {
					try {
						_dicoMgr.getDictionary().loadIRPCCusto(VPMDataChecker._context);
					} catch (Exception e) {
						if(0 == VPMDataChecker.getGlobalRc()) {VPMDataChecker.setGlobalRc(10);}
						e.printStackTrace(System.err);
						throw new VPMDataCheckerException(e.getMessage());
					}
				} else {
					if(0 == VPMDataChecker.getGlobalRc()) {VPMDataChecker.setGlobalRc(10);}
					throw new VPMDataCheckerException("matrix.db.Context is null");
				}
				// Reached only when the load succeeded, because both failure branches throw before
				// this line.
				_mappingManager = MappingManager.getMappingManager(_dicoMgr.getDictionary());
			
			if(VPMDataChecker.getVerboseMode()&&VPMDataChecker.getTraceLevel()>2) System.out.println("DCMappingMngt:init end");
		}
			
	}
	
	public static VPLMCoreDictionaryFactory getDicoMgr() {
		return _dicoMgr;
	}
	
	public static MappingManager getMappingMgr() {
		return _mappingManager;
	}
	
	/**
	 * Returns the names of the attributes in the type's identifier set, in the order getAttributes
	 * gives them. The list is empty when the type, its identifier set or its attributes are
	 * missing. Only failures inside the try are wrapped with return code 10; getType and
	 * getIdentifierSet run outside it.
	 */
	public static ArrayList getIDSetAttrNameList(String type_name) throws VPMDataCheckerException {
		if(VPMDataChecker.getVerboseMode()&&VPMDataChecker.getTraceLevel()>2) System.out.println("DCMappingMngt:getIDSetAttrNameList start");
		ArrayList ats_name_list = new ArrayList();
		IVPLMCoreDictionaryType vplm_typ =_dicoMgr.getDictionary().getType(VPMDataChecker.getCtx(), type_name);
		if( null != vplm_typ) {
			IVPLMCoreDictionaryIdentifierSet vplm_ids=vplm_typ.getIdentifierSet(VPMDataChecker.getCtx(),true);
			if(null != vplm_ids) {
				try {
					// The attributes are copied into a new list, and the loop runs over that copy.
					ArrayList id_ats_list  = new ArrayList();
					id_ats_list.addAll(vplm_ids.getAttributes(VPMDataChecker.getCtx(), true));
					if( !id_ats_list.isEmpty() ) {
						IVPLMCoreDictionaryAttribute tmp = null;
						for (Object o : id_ats_list){
							tmp = (IVPLMCoreDictionaryAttribute) o;
							ats_name_list.add(tmp.getName(VPMDataChecker.getCtx()));
						}
					}
				} catch (Exception e) {
					if(0 == VPMDataChecker.getGlobalRc()) {VPMDataChecker.setGlobalRc(10);}
					e.printStackTrace(System.err);
					throw new VPMDataCheckerException(e.getMessage());
				}

			}
		}
		if(VPMDataChecker.getVerboseMode()&&VPMDataChecker.getTraceLevel()>2) System.out.println("DCMappingMngt:getIDSetAttrNameList end");
		return ats_name_list;
	}

	/**
	 * A read-only entity mapping makes both attribute lookups below return null.
	 */
	private static boolean isCBPType(Mapping_VPLM_ENTITY vplmTypeMapping) {
		return vplmTypeMapping.isReadOnly(VPMDataChecker.getCtx());
	}
	/**
	 * Returns null at the first lookup that fails: type, entity mapping, read-only mapping,
	 * attribute, attribute mapping. An unhandled pattern also gives null. Entity patterns other
	 * than 0 or 2 under attribute pattern 6 throw an unchecked RuntimeException, which is not
	 * caught here.
	 */
	public static String mapVPLMAttrToSelectable(String i_VPLMType,String i_VPLMAttr) {
		if(VPMDataChecker.getVerboseMode()&&VPMDataChecker.getTraceLevel()>2) System.out.println("DCMappingMngt:mapVPLMAttrToSelectable start.");
        String selectable  = null;

		Mapping_VPLM_ENTITY vplmTypeMapping;
		Mapping numericalMapping;
		Mapping_VPLM_SIMPLE vplmAttrMapping;

		IVPLMCoreDictionaryAttribute vplmAttribute;
		AttributeType m1Attribute;
		RelationshipType m1Relationship;
		IVPLMCoreDictionaryType vplmType =_dicoMgr.getDictionary().getType(VPMDataChecker.getCtx(), i_VPLMType);
		if(null == vplmType) {
			if(VPMDataChecker.getVerboseMode()&&VPMDataChecker.getTraceLevel()>2) System.out.println("DCMappingMngt:mapVPLMAttrToSelectable (null==vplmType).");
			return selectable;
		}
        vplmTypeMapping = (Mapping_VPLM_ENTITY) DCMappingMngt.getMappingMgr().getEntityMapping(VPMDataChecker.getCtx(), vplmType);

        if(null == vplmTypeMapping) {
        	if(VPMDataChecker.getVerboseMode()&&VPMDataChecker.getTraceLevel()>2) System.out.println("DCMappingMngt:mapVPLMAttrToSelectable (null==vplmTypeMapping).");
    		return selectable;
        }
        
        if(true == isCBPType(vplmTypeMapping)) {
        	if(VPMDataChecker.getVerboseMode()&&VPMDataChecker.getTraceLevel()>2) System.out.println("DCMappingMngt:mapVPLMAttrToSelectable (true == isCBPType(vplmTypeMapping).");
    		return selectable;
        }

        vplmAttribute = vplmType.getAttribute(VPMDataChecker.getCtx(), i_VPLMAttr);


        if(null == vplmAttribute) {
        	if(VPMDataChecker.getVerboseMode()&&VPMDataChecker.getTraceLevel()>2) System.out.println("DCMappingMngt:mapVPLMAttrToSelectable (null==vplmAttribute).");
    		return selectable;
        }

        numericalMapping = vplmTypeMapping
                        .getAttributeMapping(VPMDataChecker.getCtx(), vplmAttribute);
        if(null == numericalMapping) {
        	if(VPMDataChecker.getVerboseMode()&&VPMDataChecker.getTraceLevel()>2) System.out.println("DCMappingMngt:mapVPLMAttrToSelectable (null==vplmAttrMapping).");
    		return selectable;
        }
        // The attribute mapping's pattern picks the cast and the string shape. Pattern 6 needs
        // both a relationship and an attribute, 5 gives a plain attribute selectable, and 7 gives
        // an M1 basic name.
        switch (numericalMapping.getPattern(VPMDataChecker.getCtx())) {
			case 6:
	            Mapping_VPLM_SIMPLE_MULTIVALUATED vplmAttrMapping5 = (Mapping_VPLM_SIMPLE_MULTIVALUATED) numericalMapping;
	            m1Attribute = vplmAttrMapping5.getM1Attribute(VPMDataChecker.getCtx());
	            m1Relationship = vplmAttrMapping5.getM1Relationship(VPMDataChecker.getCtx());
	            // For pattern 6 the entity mapping's own pattern picks the prefix. With
	            // relationship R and attribute A, entity pattern 0 gives "to[R].attribute[A]" and
	            // pattern 2 gives "tomid[R].attribute[A]".
	            switch(vplmTypeMapping.getPattern(VPMDataChecker.getCtx())){
	            	case 0:
		            	selectable = "to["+ m1Relationship.getName() +"].attribute["+m1Attribute.getName()+"]";
		            	break;
	            	case 2:
		            	selectable = "tomid["+ m1Relationship.getName() +"].attribute["+m1Attribute.getName()+"]";
		            	break;
	            	default:
	            		throw new RuntimeException(
                                "Unexpected entity mapping = "
                                                + vplmTypeMapping
                                                                .getPatternName(VPMDataChecker.getCtx())
                                                + " on dic object "
                                                + vplmTypeMapping.getVplmObject(VPMDataChecker.getCtx())
                                                                .getName(VPMDataChecker.getCtx()));
	            }
	            break;
			case 5:
	            vplmAttrMapping = (Mapping_VPLM_SIMPLE) numericalMapping;
	            m1Attribute = vplmAttrMapping.getM1Attribute(VPMDataChecker.getCtx());
	            // For example, an M1 attribute named Weight gives "attribute[Weight]".
	            selectable = "attribute["+m1Attribute.getName()+"]";
	            break;
			case 7:
	            Mapping_VPLM_SIMPLE_BASIC vplmAttrMapping7 = (Mapping_VPLM_SIMPLE_BASIC) numericalMapping;
	            // The basic name is returned as it stands, with no "attribute[" wrapper.
	            selectable =vplmAttrMapping7.getM1Basic(VPMDataChecker.getCtx());
	            break;	
	        default:
	            break;
        }
		if(VPMDataChecker.getVerboseMode()&&VPMDataChecker.getTraceLevel()>2) System.out.println("DCMappingMngt:mapVPLMAttrToSelectable end selectable="+selectable);
		return selectable;
	}
	
	/**
	 * Returns the M1 relationship that carries the values of a multivaluated attribute (pattern
	 * 6), or null when values are native, or the type, its mapping or the attribute is not found.
	 */
	public static String mapVPLMAttrToM1RelName(String i_VPLMType,String i_VPLMAttr) {
		// When this flag is true the method returns before any dictionary lookup, so _dicoMgr is
		// not used.
		if(true == MappingManager.nativeMultiValAtt()) return null;
		IVPLMCoreDictionaryType vplmType =_dicoMgr.getDictionary().getType(VPMDataChecker.getCtx(), i_VPLMType);
		if(null == vplmType) return null;
		Mapping_VPLM_ENTITY vplmTypeMapping = (Mapping_VPLM_ENTITY) _mappingManager.getEntityMapping(VPMDataChecker.getCtx(), vplmType);
		if(null == vplmTypeMapping || true == isCBPType(vplmTypeMapping)) return null;
		IVPLMCoreDictionaryAttribute vplmAttribute = vplmType.getAttribute(VPMDataChecker.getCtx(), i_VPLMAttr);
		if(null == vplmAttribute) return null;
		Mapping vplmAttrMapping = vplmTypeMapping.getAttributeMapping(VPMDataChecker.getCtx(), vplmAttribute);
		// This matches the pattern 6 check in mapVPLMAttrToSelectable, and the name returned is
		// the R inside its "to[R]" or "tomid[R]". Unlike that method, it does not check the entity
		// pattern, so it never throws for other entity patterns.
		if(null == vplmAttrMapping || 6 != vplmAttrMapping.getPattern(VPMDataChecker.getCtx())) return null;
		return ((Mapping_VPLM_SIMPLE_MULTIVALUATED) vplmAttrMapping).getM1Relationship(VPMDataChecker.getCtx()).getName();
	}

	/**
	 * Looks up the entity mapping for the M1 type, then the mapping for the basic, then the
	 * dictionary attribute's name. No result is checked for null, so an unknown type or basic ends
	 * in a NullPointerException.
	 */
	public static String mapM1Basic(String i_M1Type,String i_M1Basic) {
		if(VPMDataChecker.getVerboseMode()&&VPMDataChecker.getTraceLevel()>2) System.out.println("DCMappingMngt:mapM1Basic start.");
		String vplmAttrName = null;
		
		// The type is built from its name alone; the second constructor argument is null.
		BusinessType barType = new BusinessType(i_M1Type,null);
		Mapping_VPLM_ENTITY busMappingEntity = (Mapping_VPLM_ENTITY) _mappingManager.getEntityMapping(VPMDataChecker.getCtx(), barType);
		Mapping_VPLM_SIMPLE_BASIC busMapping    = (Mapping_VPLM_SIMPLE_BASIC) busMappingEntity.get_M1Basic_Mapping(VPMDataChecker.getCtx(), i_M1Basic);
		vplmAttrName = busMapping.getVplmSimple(VPMDataChecker.getCtx()).getName(VPMDataChecker.getCtx());
		if(VPMDataChecker.getVerboseMode()&&VPMDataChecker.getTraceLevel()>2) System.out.println("DCMappingMngt:mapM1Basic end vplmAttrName="+vplmAttrName);
		
		return vplmAttrName;
	}
	/**
	 * Returns the dictionary type mapped to the M1 type, or null when the mapping manager finds no
	 * entity mapping.
	 */
	public static IVPLMCoreDictionaryType mapM1Type(String i_M1Type) {
		if(VPMDataChecker.getVerboseMode()&&VPMDataChecker.getTraceLevel()>2) System.out.println("DCMappingMngt:mapM1Type start.");
		BusinessType m1Type = new BusinessType(i_M1Type,null);
		
		Object nativeVPLMObject = _mappingManager.getEntityMapping(VPMDataChecker.getCtx(), m1Type);
		
		if(nativeVPLMObject == null) {
			// This message depends on verbose mode only, while the other traces here also need a
			// trace level above 2.
			if(VPMDataChecker._verbose_mode) System.out.println("Error mapping not found for <" + i_M1Type + ">");
			return null;
		}
		
        Mapping_VPLM_ENTITY m_TypeMapping = (Mapping_VPLM_ENTITY)nativeVPLMObject;
        // The dictionary object is cast to a type, so an entity mapping whose object is not a type
        // throws ClassCastException.
        IVPLMCoreDictionaryType vplmClass = (IVPLMCoreDictionaryType)m_TypeMapping.getVplmObject(VPMDataChecker.getCtx());
        
        if(VPMDataChecker.getVerboseMode()&&VPMDataChecker.getTraceLevel()>2) System.out.println("DCMappingMngt:mapM1Type end. dicType name="+vplmClass.getName(VPMDataChecker.getCtx()));
        
		return vplmClass;

	}
	/**
	 * A null name skips the lookup and leaves relMapping null, so the return line throws
	 * NullPointerException. Callers must pass a relationship name.
	 */
	public static IVPLMCoreDictionaryType mapM1Rel(String i_M1_rel) {
		Mapping_VPLM_REL relMapping = null;
		if(i_M1_rel != null) {
			Object nativeVPLMObject = _mappingManager.getEntityMapping(VPMDataChecker.getCtx(), new RelationshipType(i_M1_rel));
			relMapping = (Mapping_VPLM_REL) nativeVPLMObject;
		}
	      return relMapping.getVplmClass(VPMDataChecker.getCtx());
	}
	
	/**
	 * Extracts the attribute name from the first "attribute[...]" in the string. For
	 * "to[R].attribute[A]": sta is 6, the "]" in the partial string is at 11, and substring(16,
	 * 17) gives "A". Any string without "attribute[" is returned unchanged, except physicalid and
	 * logicalid in any case, which give "". If no "]" follows, end is -1 and substring throws.
	 */
	public static String formatSelectable(String i_selectable) {
		String l_selectable="";

		if(0 > i_selectable.indexOf("attribute[")) {
			if(true !=i_selectable.equalsIgnoreCase("physicalid") && true !=i_selectable.equalsIgnoreCase("logicalid")) {
				l_selectable=i_selectable;
			}
		} else {
			int sta = i_selectable.indexOf("attribute[");
			String partial_str = i_selectable.substring(sta);
			int end = partial_str.indexOf("]");
			String full_str = i_selectable.substring(sta+"attribute[".length(),sta+end);
			l_selectable=full_str;
		}
		
		return l_selectable;
	}
	
	/**
	 * The test is case-sensitive and looks anywhere in the string. So "physicalid" is basic, while
	 * "to[R].attribute[A]" and "attribute[Weight]" are not.
	 */
	public static boolean isBasicSelectable(String i_selectable) {
		boolean basic_flag=false;
		if(0 > i_selectable.indexOf("attribute[")) {
			basic_flag = true;
		}
		return basic_flag;
	}
	

}
