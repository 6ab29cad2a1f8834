/*
 * Builds a tree of mapping objects from one dictionary modeler and registers each mapping in the
 * mapping manager reached through the initializer. init first creates the package mapping for the
 * modeler. It then walks types, relation types, path types, extensions, disciplines, unique keys,
 * dimensions and flat tables in that order. Each top-level visitor asks the MappingCreationFactory
 * for a mapping, registers it in the manager and in the package, then adds child mappings such as
 * attributes, volatiles, relations, units, columns or indexes to it. Mappings for classes named at
 * construction get the shared PubSub attached.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDefinedRelation;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDimension;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDiscipline;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryExtensionType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTable;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTableColumn;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTableIndex;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryPathType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryRelationType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUK;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUnit;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryVolatile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import matrix.db.Context;

class HardcodedInitializer {
	/**
	 * Names of the classes whose mappings receive the PubSub, each stored as both key and value.
	 * Only key lookups are made, so a name repeated in the constructor array ends up as one entry.
	 */
	private final Map<String, String> pubSubClassHash = new HashMap<>();
	private final PubSub pubSub;

	/**
	 * Every registration and every duplicate check in this class goes through
	 * initializer.mappingManager.
	 */
	private Initializer initializer ;

	/**
	 * Reads the factory from the manager on each call instead of caching it, so it always returns
	 * the factory the manager holds at that moment.
	 */
	private MappingCreationFactory getMappingCreationFactory()
	{
		return initializer.mappingManager.mappingCreationFactory;
	}

	/**
	 * A null name array leaves the set empty, so no mapping gets the PubSub.
	 */
	HardcodedInitializer(Initializer initializer, final String[] pubSubClassNames, final PubSub pubSub) {
		this.pubSub = pubSub;
		this.initializer = initializer;
		if (pubSubClassNames != null)
			for (int i = 0; i < pubSubClassNames.length; i++)
				pubSubClassHash.put(pubSubClassNames[i], pubSubClassNames[i]);
	}

	/**
	 * Stores Mapping.VERSION under the modeler's name before the duplicate check runs, then visits
	 * the modeler's contents one category at a time in the order listed in the overview.
	 */
	void init(final Context ctx, final IVPLMCoreDictionaryModeler modeler) {

		initializer.mappingManager.setMappingVersion(modeler.getName(ctx), Mapping.VERSION);

		IVPLMCoreDictionaryType cls;
		IVPLMCoreDictionaryRelationType relcls;
		IVPLMCoreDictionaryPathType pathcls;
		IVPLMCoreDictionaryExtensionType exttype;
		IVPLMCoreDictionaryUK enumc;
		IVPLMCoreDictionaryDimension enumd;
		IVPLMCoreDictionaryFlatTable enumt;
		IVPLMCoreDictionaryDiscipline disc;

		// A modeler whose id is already in vplmHash aborts the whole run with an exception, while
		// the per-element visitors below just return on a repeat.
		if (modeler == null || initializer.mappingManager.vplmHash.get(initializer.mappingManager.getVplmId(ctx,modeler)) != null)
			throw new RuntimeException("Error on modeler \"" + modeler.getName(ctx) + "\" : UUID \""
					+ initializer.mappingManager.getVplmId(ctx,modeler) + "\" already registered");

		String modelerName=modeler.getName(ctx);
		// The package mapping is registered before any element is visited, so each visitor can add
		// its mapping to the package as it goes.
		Mapping_VPLM_PACKAGE mvplmpackage = new Mapping_VPLM_PACKAGE(initializer.mappingManager,modeler,modelerName);
		initializer.mappingManager.addMapping(ctx, mvplmpackage);

		for (Iterator<IVPLMCoreDictionaryType> i_data = modeler.getTypes(ctx).iterator(); i_data.hasNext();)
		{
			cls = i_data.next();
			initType(ctx, cls, mvplmpackage);
		}

		for (Iterator<IVPLMCoreDictionaryRelationType> i_data = modeler.getRelationTypes(ctx).iterator(); i_data.hasNext();)
		{
			relcls = i_data.next();
			initRelationType(ctx, relcls, mvplmpackage);
		}

		for (Iterator<IVPLMCoreDictionaryPathType> i_data = modeler.getPathTypes(ctx).iterator(); i_data.hasNext();)
		{
			pathcls = i_data.next();
			initPathType(ctx, pathcls, mvplmpackage);
		}

		for (Iterator<IVPLMCoreDictionaryExtensionType> i_data = modeler.getExtensionTypes(ctx).iterator(); i_data.hasNext();)
		{
			exttype = i_data.next();
			initExtension(ctx, exttype, mvplmpackage);
		}

		for (Iterator<IVPLMCoreDictionaryDiscipline> i_data = modeler.getDisciplines(ctx).iterator(); i_data.hasNext();)
		{
			disc = i_data.next();
			initDiscipline(ctx, disc, mvplmpackage);
		}

		for (Iterator<IVPLMCoreDictionaryUK> i_data = modeler.getUKs(ctx).iterator(); i_data.hasNext();)
		{
			enumc = i_data.next();
			initUniqueKey(ctx, enumc,mvplmpackage);
		}

		for (Iterator<IVPLMCoreDictionaryDimension> i_data = modeler.getAllDimensions(ctx).iterator(); i_data.hasNext();) {
			enumd = i_data.next();
			initDimension(ctx, enumd,mvplmpackage);
		}

		for (Iterator<IVPLMCoreDictionaryFlatTable> i_data = modeler.getFlatTables(ctx).iterator(); i_data.hasNext();) {
			enumt = i_data.next();
			initFlatTable(ctx, enumt,mvplmpackage);
		}
	}

	/**
	 * Returns without doing anything when the type is null or its id is already registered.
	 * Because of this, a type reached a second time adds no duplicate mapping.
	 */
	void initType(final Context ctx, final IVPLMCoreDictionaryType cls,final Mapping_VPLM_PACKAGE mvplmpackage) {

		if (cls == null || initializer.mappingManager.vplmHash.get(initializer.mappingManager.getVplmId(ctx,cls)) != null)
			return;

		// A null super type marks a root type, and this one value drives both the default
		// externals and the attribute flag below.
		IVPLMCoreDictionaryType superCls = cls.getSuperType(ctx);

		Mapping_VPLM_ENTITY mvplmentity = getMappingCreationFactory().createTypeMapping(ctx, cls,mvplmpackage);

		// True when the type is a kind of PLMInstance. The value chooses which defined relations
		// are fetched and is passed on to relation mapping creation.
		boolean behavior=cls.isKindOf(ctx,"PLMInstance");
		// Qualified name used as the prefix for every child attribute, volatile, path type and
		// relation created for this type.
		String prefix=MappingCreationFactory.buildModelerClassNameConcatenation(ctx,cls)  ;

		initializer.mappingManager.addMapping(ctx, mvplmentity);
		if(mvplmpackage!= null) {
			mvplmpackage.addMapping(ctx,mvplmentity);
		}

		// Root types get the default expand, identification and query services
		if (superCls == null) {
			mvplmentity.addExternal("ExpandMethod","com.calnera.plmql.cmd.VPLMExpandMethod");
			mvplmentity.addExternal("PLMID", "com.calnera.vplm.identification.VPLM_PLMIDSelector");
			mvplmentity.addExternal("QueryServices","com.calnera.plmql.cmd.query.VPLMQuery");
		}

		// Passes true to getAttributes only for root types and false for subtypes.
		for (Iterator<IVPLMCoreDictionaryAttribute> i_data = cls.getAttributes(ctx,superCls == null).iterator(); i_data.hasNext();)
			initAttribute(ctx, mvplmentity, i_data.next(), prefix);

		for (Iterator<IVPLMCoreDictionaryVolatile> i_data = cls.getVolatiles(ctx,false).iterator(); i_data.hasNext();)
			initVolatile(ctx, mvplmentity, i_data.next(), prefix);

		for (Iterator<IVPLMCoreDictionaryPathType> i_data = cls.getPathTypes(ctx,false).iterator(); i_data.hasNext();)
			initPathType(ctx, mvplmentity, i_data.next(), prefix);

		// Each defined relation receives the super type, so initRelation can tell an inherited
		// relation from a new one.
		for (Iterator<IVPLMCoreDictionaryDefinedRelation> i_data = cls.getDefinedRelations(ctx,behavior).iterator(); i_data.hasNext();)
			initRelation(ctx, mvplmentity, i_data.next(), prefix, superCls, behavior);

		// The name mapping is built after all attributes and relations have been added to the
		// entity.
		initNameMapping(ctx, cls, mvplmentity);

		// The match is on the exact dictionary name, so the name must appear in the constructor
		// array exactly as the dictionary spells it.
		if (pubSubClassHash.containsKey(cls.getName(ctx)))
			mvplmentity.setPubSub(pubSub);
	}

	/**
	 * Follows the same steps as initType, but adds no defined relations and no name mapping, and
	 * the factory result is used without a null check.
	 */
	void initRelationType(final Context ctx, final IVPLMCoreDictionaryRelationType cls,final Mapping_VPLM_PACKAGE mvplmpackage) {
		if (cls == null || initializer.mappingManager.vplmHash.get(initializer.mappingManager.getVplmId(ctx,cls)) != null)
			return;

		IVPLMCoreDictionaryRelationType superCls = cls.getSuperType(ctx);

		Mapping_VPLM_ENTITY mvplmentity = getMappingCreationFactory().createRelationTypeMapping(ctx, cls,mvplmpackage);

		String prefix= MappingCreationFactory.buildModelerClassNameConcatenation(ctx,cls)  ;

		initializer.mappingManager.addMapping(ctx, mvplmentity);
		if (mvplmpackage != null)
			mvplmpackage.addMapping(ctx, mvplmentity);
		if (superCls == null) {
			mvplmentity.addExternal("ExpandMethod","com.calnera.plmql.cmd.VPLMExpandMethod");
			mvplmentity.addExternal("PLMID", "com.calnera.vplm.identification.VPLM_PLMIDSelector");
			mvplmentity.addExternal("QueryServices","com.calnera.plmql.cmd.query.VPLMQuery");
		}

		for (Iterator<IVPLMCoreDictionaryAttribute> i_data = cls.getAttributes(ctx,superCls == null).iterator(); i_data.hasNext();)
			initAttribute(ctx, mvplmentity, i_data.next(), prefix);

		for (Iterator<IVPLMCoreDictionaryVolatile> i_data = cls.getVolatiles(ctx,false).iterator(); i_data.hasNext();)
			initVolatile(ctx, mvplmentity, i_data.next(), prefix);

		for (Iterator<IVPLMCoreDictionaryPathType> i_data = cls.getPathTypes(ctx,false).iterator(); i_data.hasNext();)
			initPathType(ctx, mvplmentity, i_data.next(), prefix);

		if (pubSubClassHash.containsKey(cls.getName(ctx)))
			mvplmentity.setPubSub(pubSub);
	}

	/**
	 * Allows letters, digits, underscore, dot and hyphen. With the star and matches(), the whole
	 * name must consist of these characters. For example, "Mod.Disc-1" passes, but "Mod Disc"
	 * fails because of the space.
	 */
	private static final Pattern pattern=Pattern.compile("[a-zA-Z0-9_.-]*");

	/**
	 * Only checks the discipline's qualified name. It creates no mapping and registers nothing. A
	 * name with any other character throws an exception and stops init.
	 */
	void initDiscipline(final Context ctx, final IVPLMCoreDictionaryDiscipline cls,final Mapping_VPLM_PACKAGE mvplmpackage)  {
		if (cls == null)
			return;

		String name=MappingCreationFactory.buildModelerClassNameConcatenation(ctx,cls)  ;
		if (!pattern.matcher(name).matches())
			throw new RuntimeException("Error on discipline \"" + cls.getModeler(ctx).getName(ctx) + "/" + name + "\" : contains at least one unsupported caracter");
	}

	/**
	 * When the factory returns null, the entity gets no name mapping.
	 */
	void initNameMapping(final Context ctx, final IVPLMCoreDictionaryType cls,final Mapping_VPLM_ENTITY entity) {
		Mapping_VPLM_BASIC_CONCAT vplmConcat=getMappingCreationFactory().createNameMapping(ctx,cls,entity);
		if (vplmConcat!=null) {
			entity.addMapping(ctx,vplmConcat);
		}
	}

	/**
	 * Top-level path type. When the factory returns null, nothing is registered and the path
	 * type's attributes are skipped.
	 */
	void initPathType(final Context ctx, final IVPLMCoreDictionaryPathType cls, final Mapping_VPLM_PACKAGE mvplmpackage) {
		if (cls == null || initializer.mappingManager.vplmHash.get(initializer.mappingManager.getVplmId(ctx,cls)) != null)
			return;

		String prefix=MappingCreationFactory.buildModelerClassNameConcatenation(ctx,cls)  ;

		Mapping_VPLM_ENTITY vplmEntity =getMappingCreationFactory().createPathTypeMapping(ctx,cls,mvplmpackage);
		if(vplmEntity!=null) {
			initializer.mappingManager.addMapping(ctx,vplmEntity);
			if (mvplmpackage !=null)
				mvplmpackage.addMapping(ctx,vplmEntity);

			for (Iterator<IVPLMCoreDictionaryAttribute> e_data = cls.getAttributes(ctx,false).iterator(); e_data.hasNext();)
				initAttribute(ctx, vplmEntity,e_data.next(), prefix);
		}
	}

	/**
	 * Path type nested under an entity. The mapping is added only to that entity and not to the
	 * manager. Its attributes get the prefix extended by a dot and the path type name, so prefix P
	 * with path type Owner gives "P.Owner".
	 */
	void initPathType(final Context ctx, final Mapping_VPLM_ENTITY entity,IVPLMCoreDictionaryPathType cls, final String prefix) {
		Mapping_VPLM_PATHTYPE pathtype=getMappingCreationFactory().createPathTypeMapping(ctx,entity,cls,prefix);
		if(pathtype!=null) {
			entity.addMapping(ctx,pathtype);
			for (Iterator<IVPLMCoreDictionaryAttribute> e_data = cls.getAttributes(ctx,false).iterator(); e_data.hasNext();)
				initAttribute(ctx, pathtype,e_data.next(), prefix+"."+cls.getName(ctx));
		}
	}

	/**
	 * Registers the extension in the manager and the package, then adds attributes and volatiles.
	 * No path types are added and no factory null check is made.
	 */
	void initExtension(final Context ctx, final IVPLMCoreDictionaryExtensionType cls,final Mapping_VPLM_PACKAGE mvplmpackage)  {
		if (cls == null || initializer.mappingManager.vplmHash.get(initializer.mappingManager.getVplmId(ctx,cls)) != null)
			return;

		String prefix=MappingCreationFactory.buildModelerClassNameConcatenation(ctx,cls)  ;

		Mapping_VPLM_ENTITY mvplmentity =getMappingCreationFactory().createExtensionMapping(ctx,cls,mvplmpackage);

		initializer.mappingManager.addMapping(ctx,mvplmentity);
		if(mvplmpackage!=null) mvplmpackage.addMapping(ctx,mvplmentity);

		for (Iterator<IVPLMCoreDictionaryAttribute> i_data = cls.getAttributes(ctx,false).iterator(); i_data.hasNext();)
			initAttribute(ctx, mvplmentity,i_data.next(), prefix);

		for (Iterator<IVPLMCoreDictionaryVolatile> i_data = cls.getVolatiles(ctx,false).iterator(); i_data.hasNext();)
			initVolatile(ctx, mvplmentity,i_data.next(), prefix);

	}

	/**
	 * Looks up a relation of the same name on the super type. For a root type, superCls is null,
	 * so there is no super relation and the relation is never an alias.
	 */
	void initRelation(final Context ctx, final Mapping_VPLM_ENTITY entity ,final IVPLMCoreDictionaryDefinedRelation cls, final String prefix, final IVPLMCoreDictionaryType superCls,final boolean behavior) {

		IVPLMCoreDictionaryDefinedRelation superRelation=superCls==null?
				null
				:superCls.getDefinedRelation(ctx,cls.getName(ctx));

		// A relation inherited unchanged from the super type is registered as an alias
		boolean isAlias=superRelation!=null
				&&initializer.mappingManager.getVplmId(ctx,cls).equals(initializer.mappingManager.getVplmId(ctx,superRelation));

		// Whether or not it is an alias, a non-null mapping is always added to the entity. Only
		// the manager registration differs: an alias uses the overload with flags false and true
		// instead of the default one.
		Mapping mapping=getMappingCreationFactory().createRelationMapping(ctx,entity, cls,prefix,  superCls,behavior);
		if(mapping!=null) {
			entity.addMapping(ctx,mapping);
			if(!isAlias)
				initializer.mappingManager.addMapping(ctx,mapping);
			else  {
				initializer.mappingManager.addMapping(ctx,mapping,false, true);
			}
		}
	}

	/**
	 * Uses the same prefix for both the name and the identification.
	 */
	void initAttribute(final Context ctx, final Mapping_VPLM_ENTITY entity, final IVPLMCoreDictionaryAttribute cls, final String prefix) {
		initAttribute(ctx, entity, cls, prefix, prefix);
	}

	/**
	 * The factory may return null, and then the entity gets no attribute mapping.
	 */
	void initAttribute(final Context ctx, final Mapping_VPLM_ENTITY entity, final IVPLMCoreDictionaryAttribute cls, final String prefixName, final String prefixIdentification) {
		Mapping_VPLM_ATTRIBUTE attribute=getMappingCreationFactory().createAttributeMapping(ctx,entity,cls,prefixName,prefixIdentification);
		if(attribute!=null) {
			entity.addMapping(ctx,attribute);
		}
	}

	/**
	 * A volatile is added only to its entity and is never registered in the manager directly.
	 */
	void initVolatile(final Context ctx, final  Mapping_VPLM_ENTITY entity, final IVPLMCoreDictionaryVolatile cls, final String prefix) {

		Mapping_VPLM_VOLATILE volatile_=getMappingCreationFactory().createVolatileMapping(ctx, entity, cls, prefix);
		if(volatile_!=null) {
			entity.addMapping(ctx,volatile_);
		}
	}

	/**
	 * Follows the top-level pattern: skip when null or already registered, then register in the
	 * manager and in the package only when the factory returns a mapping.
	 */
	void initUniqueKey(final Context ctx, final IVPLMCoreDictionaryUK cls,final Mapping_VPLM_PACKAGE mvplmpackage) {
		if (cls == null || initializer.mappingManager.vplmHash.get(initializer.mappingManager.getVplmId(ctx,cls)) != null)
			return;

		Mapping_VPLM_UNIQUEKEY uk= getMappingCreationFactory().createUniqueKeyMapping(ctx,cls,mvplmpackage);
		if(uk!=null) {
			initializer.mappingManager.addMapping(ctx,uk);
			if(mvplmpackage!=null) mvplmpackage.addMapping(ctx,uk);
		}
	}

	/**
	 * The dimension's units are visited only when the dimension mapping was created. Each unit is
	 * added to the dimension, not to the manager.
	 */
	void initDimension(final Context ctx, final IVPLMCoreDictionaryDimension cls,final Mapping_VPLM_PACKAGE mvplmpackage) {
		if (cls == null || initializer.mappingManager.vplmHash.get(initializer.mappingManager.getVplmId(ctx,cls)) != null)
			return;

		Mapping_VPLM_DIMENSION dimension=getMappingCreationFactory().createDimensionMapping(ctx,cls,mvplmpackage);
		if(dimension!=null) {
			initializer.mappingManager.addMapping(ctx,dimension);
			if(mvplmpackage!=null) mvplmpackage.addMapping(ctx,dimension);

			for (Iterator<IVPLMCoreDictionaryUnit> i_data = cls.getUnits(ctx).iterator(); i_data.hasNext();)
				initUnit(ctx, dimension, i_data.next());

		}
	}

	void initUnit(final Context ctx, final Mapping_VPLM_DIMENSION dimension, final IVPLMCoreDictionaryUnit cls) {

		Mapping_VPLM_UNIT unit=getMappingCreationFactory().createUnitMapping(ctx,dimension, cls);
		if(unit!=null) {
			dimension.addMapping(ctx,unit);
		}
	}

	/**
	 * Columns are added before indexes, and both only to the table mapping. When the factory
	 * returns null, neither is visited.
	 */
	void initFlatTable(final Context ctx, final IVPLMCoreDictionaryFlatTable cls,final Mapping_VPLM_PACKAGE mvplmpackage) {
		if (cls == null || initializer.mappingManager.vplmHash.get(initializer.mappingManager.getVplmId(ctx,cls)) != null)
			return;

		Mapping_VPLM_FLATTABLE table=getMappingCreationFactory().createFlatTableMapping(ctx,cls,mvplmpackage);
		if(table!=null) {
			initializer.mappingManager.addMapping(ctx,table);
			if(mvplmpackage!=null) mvplmpackage.addMapping(ctx,table);

			for (Iterator<IVPLMCoreDictionaryFlatTableColumn> i_data = cls.getColumns(ctx).iterator(); i_data.hasNext();) initColumn(ctx, table, i_data.next());
			for (Iterator<IVPLMCoreDictionaryFlatTableIndex> i_data = cls.getIndexes(ctx).iterator(); i_data.hasNext();) initIndex(ctx, table, i_data.next());
		}
	}

	/**
	 * When the factory returns null for a column, it is skipped and the other columns are still
	 * added.
	 */
	void initColumn(final Context ctx, final Mapping_VPLM_FLATTABLE table, final IVPLMCoreDictionaryFlatTableColumn cls) {

		Mapping_VPLM_COLUMN column=getMappingCreationFactory().createColumnMapping(ctx,table, cls);
		if(column!=null) {
			table.addMapping(ctx,column);
		}
	}

	/**
	 * When the factory returns null for an index, it is skipped and the other indexes are still
	 * added.
	 */
	void initIndex(final Context ctx, final Mapping_VPLM_FLATTABLE table, final IVPLMCoreDictionaryFlatTableIndex cls) {

		Mapping_VPLM_INDEX index=getMappingCreationFactory().createIndexMapping(ctx,table, cls);
		if(index!=null) {
			table.addMapping(ctx,index);
		}
	}

	}
