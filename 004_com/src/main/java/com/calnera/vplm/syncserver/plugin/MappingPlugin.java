/*
 * Translates dictionary entity and attribute names into their mapped M1 names through a
 * MappingManager built over the core dictionary. init must run first: it fetches the dictionary,
 * builds the manager from it and keeps the context. Until then both mapping methods throw a plain
 * Exception, because the dictionary or the manager is still null. Each mapping method resolves the
 * entity name to a dictionary type, gets that type's entity mapping and branches on the integer
 * pattern the mapping reports. mapToMXName then also resolves the attribute and branches on the
 * attribute mapping's pattern.
 */
package com.calnera.vplm.syncserver.plugin;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.VPLMCoreDictionaryFactory;
import com.calnera.fcs.common.plugins.IMappingPlugin;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_BASIC;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_CONSTANT;

import matrix.db.Context;

/**
 * 
 * Implementation of the new Mapping plugin. This component is responsible of all the mapping processing.
 *
 */
public class MappingPlugin implements IMappingPlugin {

	/**
	 * The Mapping manager
	 */
	MappingManager _mappingMan = null;
	
	/**
	 * Reference to the PLM Dictionnary
	 */
	IVPLMCoreDictionary _dico = null;
	
	/**
	 * Reference to the context
	 */
	Context _context = null;	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(Context context) throws Exception {

		// The dictionary has to exist first because the manager is obtained from it; the stored
		// context is then passed to every later dictionary and mapping lookup.
		_dico = VPLMCoreDictionaryFactory.createInstance().getDictionary();
		_mappingMan = MappingManager.getMappingManager(_dico);
		_context = context;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String mapToMXName(String entityName, String propertyName) throws Exception {
		
		if(null == _dico || null == _mappingMan){
			throw new Exception("Mapping manager and/or dictionnary have not been initialized");
		}
		
		IVPLMCoreDictionaryType dicoType = null;
		String mxAttrName = null;

		// An entity name unknown to the dictionary is rejected before any mapping call is made.
		dicoType = _dico.getType(_context, entityName);
		if(null == dicoType){
			throw new IllegalArgumentException("Unrecognised dictionary type " + entityName);
		}

		Mapping_VPLM_ENTITY entityMapping = (Mapping_VPLM_ENTITY) _mappingMan.getEntityMapping(_context, dicoType);
		
		int entityMappingPattern = entityMapping.getPattern(_context);

		switch(entityMappingPattern){

			case 0:{
				((Mapping_VPLM_CLASS)entityMapping).getM1Type(_context);
				break;
			}

			case 2:{
				((Mapping_VPLM_REL)entityMapping).getM1Relationship(_context);
				break;
			}

			default:
				break;
		}

		// The attribute is resolved on the dictionary type, not on the mapping, so a property must
		// both exist in the dictionary and have an attribute mapping on this entity.
		IVPLMCoreDictionaryAttribute dicoAttr = dicoType.getAttribute(_context, propertyName);
		if(null == dicoAttr){
			throw new IllegalArgumentException("Attribute " + propertyName + " is not part of IPML");
		}

		Mapping attrMapping = entityMapping.getAttributeMapping(_context, dicoAttr);
		if(null == attrMapping){
			throw new IllegalArgumentException("Dictionary attribute " + dicoAttr + " unknown to mapping!!");
		}

		// Generic processing of the attribute.
		int pattern = attrMapping.getPattern(_context);

		// Each handled pattern casts the mapping to its own class: 5 returns the name of the M1
		// attribute, 7 the basic name and 8 the mapping's constant value. 6 is rejected, and any
		// other value returns null.
		switch(pattern){
			case 6:
				throw new IllegalArgumentException("MUTLIVALUATED Attribute:" + propertyName + " not supported!");

			case 5:
				mxAttrName = ((Mapping_VPLM_SIMPLE)attrMapping).getM1Attribute(_context).getName();
				break;
			case 7:
				mxAttrName = ((Mapping_VPLM_SIMPLE_BASIC)attrMapping).getM1Basic(_context);
				break;
			case 8:
				mxAttrName = ((Mapping_VPLM_SIMPLE_CONSTANT)attrMapping).getConstantValue(_context);
				break;
			default:
				break;
		}
		return mxAttrName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String mapToMXType(String entityName) throws Exception {

		if(null == _dico || null == _mappingMan){
			throw new Exception("Mapping manager and/or dictionnary have not been initialized");
		}
		
		IVPLMCoreDictionaryType dicoType = null;
		String m1Name = null;

		dicoType = _dico.getType(_context, entityName);
		if(null == dicoType){
			throw new IllegalArgumentException("Unrecognised dictionary type " + entityName);
		}

		Mapping_VPLM_ENTITY entityMapping = (Mapping_VPLM_ENTITY) _mappingMan.getEntityMapping(_context, dicoType);
		
		int entityMappingPattern = entityMapping.getPattern(_context);

		// Only pattern 0 yields a result, the name of the mapped M1 type; pattern 2 and every
		// other pattern end in IllegalArgumentException, so a normal return always comes from the
		// type mapping.
		switch(entityMappingPattern){

			case 0:{
				m1Name = ((Mapping_VPLM_CLASS)entityMapping).getM1Type(_context).getName();
				break;
			}

			case 2:{
				((Mapping_VPLM_REL)entityMapping).getM1Relationship(_context);
				throw new IllegalArgumentException("No files on relation entity !!");
			}

			default:
				throw new IllegalArgumentException("Unknown mapping pattern !!");
		}


		return m1Name;
	}
}
