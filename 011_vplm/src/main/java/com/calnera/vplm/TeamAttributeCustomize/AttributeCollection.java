/*
 * Keeps a lazily built, process-wide cache of attribute collections read from parameterization
 * definitions. Each collection is a tree whose sub-collections come from its definition's child
 * definitions. getCollections builds the root array once under the class lock, and
 * reinitCollections drops it so the next call rebuilds from the context. findCollectionID and
 * getCollectionIDForType search the trees depth-first for a matching "type" constant and return
 * that tree's root ID. Each constructor reads its constants, fixes its manager code lists and
 * builds its subtree; the naming system is computed only when first requested.
 */
package com.calnera.vplm.TeamAttributeCustomize;

import com.calnera.vplm.parameterizationDefinition.ParameterizationDefinition;

import matrix.db.Context;

public class AttributeCollection {
	private static final String CST_APPTYPE = "appType";
	private static final String CST_TYPE = "type";
	private static final String CST_PACKAGE = "package";
	private static final String CST_REGSUITE = "regSuite";
	private static final String CST_INTERFACE = "interfaceID";

	/**
	 * Shared cache where null means not built yet; only synchronized static methods read or reset
	 * it.
	 */
	private static AttributeCollection[] _collections = null;

	public static synchronized void reinitCollections() {
		_collections = null;
	}

	public static synchronized AttributeCollection[] getCollections(Context context) {
		if (_collections == null) {
			ParameterizationDefinition definition;

			// When no definition is found, an empty array is cached, so later calls return nothing
			// until reinitCollections runs.
			definition = ParameterizationDefinition.getFirstDefinition(context, -2, "AttributeDef");

			if (definition == null) {
				_collections = new AttributeCollection[0];
			} else {
				ParameterizationDefinition[] definitions;

				definitions = definition.getDefinitions(context, -3);
				// Each root passes its own ID as the root collection ID, and every descendant
				// inherits that value.
				_collections = new AttributeCollection[definitions.length];

				// Root collections
				for (int i = 0; i < definitions.length; i++)
					_collections[i] = new AttributeCollection(context, definitions[i], true, definitions[i].getID());

			}
		}
		// Returns a copy of the array so callers cannot reorder the cache, but the collection
		// objects inside are shared.
		return _collections.clone();
	}

	/**
	 * Pre-order search: a node is tested before its children and the first match wins. The result
	 * is the root ID of the matching node's tree, not the node's own ID, or null when nothing
	 * matches.
	 */
	public static String findCollectionID(AttributeCollection collection, String type) {
		if (collection.getType().equals(type))
			return collection.getRootCollectionID();

		AttributeCollection[] subCollections;

		subCollections = collection.getSubCollections();
		for (AttributeCollection subCollection : subCollections) {
			String id;

			id = findCollectionID(subCollection, type);
			if (id != null)
				return id;
		}
		return null;
	}

	public static synchronized String getCollectionIDForType(Context context, String type) {
		AttributeCollection[] collections;

		collections = getCollections(context);

		String result = null;

		// Roots are tried in cache order, so when several trees hold the same type, the earliest
		// root decides.
		for (AttributeCollection collection : collections) {
			String id;

			id = findCollectionID(collection, type);
			if (id != null) {
				result = id;
				break;
			}
		}
		return result;
	}

	/**
	 * Only root collections are compared, so a sub-collection's ID yields null.
	 */
	public static synchronized AttributeCollection getCollection(Context context, String id) {
		for (AttributeCollection collection : getCollections(context))
			if (collection.getID().equals(id))
				return collection;
		return null;
	}

	private int[] _managerTypeList = new int[0];
	private int[] _modificationManagerTypeList = new int[0];

	/**
	 * Appends in call order; when isDefined is false the code is skipped entirely.
	 */
	private void addManager(int type, boolean isDefined) {
		int[] newList;

		if (!isDefined)
			return;
		newList = _managerTypeList;
		_managerTypeList = new int[newList.length + 1];
		for (int i = 0; i < newList.length; i++)
			_managerTypeList[i] = newList[i];
		_managerTypeList[newList.length] = type;
	}

	private void addModificationManager(int type, boolean isDefined) {
		int[] newList;

		if (!isDefined)
			return;
		newList = _modificationManagerTypeList;
		_modificationManagerTypeList = new int[newList.length + 1];
		for (int i = 0; i < newList.length; i++)
			_modificationManagerTypeList[i] = newList[i];
		_modificationManagerTypeList[newList.length] = type;
	}

	public int[] getDeploymentManagerTypeList() {
		return _managerTypeList;
	}

	public int[] getModificationManagerList() {
		return _modificationManagerTypeList;
	}

	private AttributeNamingUtility.NamingSystem _namingSystem = null;
	private final AttributeAvailableList _availableAttributeList;
	private final AttributeCollection[] _subCollections;
	private final ParameterizationDefinition _definition;
	protected final boolean _isRootCollection;
	protected final String _rootCollectionID;
	protected final String _regSuite;
	protected final boolean _isVPM;
	private final String _type;
	private final String _package;
	private final boolean _isInterfaceMode;
	private final String _interfaceName;

	protected AttributeCollection(Context context, ParameterizationDefinition definition, boolean isRoot, String rootCollectionID) {
		_definition = definition;
		_isRootCollection = isRoot;
		_rootCollectionID = rootCollectionID;
		// Only the exact value "VPM" sets the flag; a missing constant defaults to "" and gives
		// false.
		_isVPM = "VPM".equals(definition.getConstantValue(context, CST_APPTYPE, ""));
		// Falls back to the definition's own registration suite when no regSuite constant is set.
		_regSuite = definition.getConstantValue(context, CST_REGSUITE, definition.getRegSuite());
		_availableAttributeList = AttributeAvailableList.getList(definition);

		ParameterizationDefinition[] definitions;

		definitions = definition.getDefinitions(context, -3);
		// Sub-collections
		_subCollections = new AttributeCollection[definitions.length];
		// Recursion builds the whole subtree eagerly and passes down the same root ID.
		for (int i = 0; i < definitions.length; i++)
			_subCollections[i] = new AttributeCollection(context, definitions[i], false, rootCollectionID);

		_type = definition.getConstantValue(context, CST_TYPE, "");
		_package = definition.getConstantValue(context, CST_PACKAGE, "");

		String interfaceID;

		interfaceID = definition.getConstantValue(context, CST_INTERFACE, "");
		// A null or empty interface ID means no interface mode and an empty interface name.
		if ((null == interfaceID) || ("".equals(interfaceID))) {
			_interfaceName = "";
			_isInterfaceMode = false;
		} else {
			_interfaceName = interfaceID;
			_isInterfaceMode = true;
		}

		// Managers for deployment
		addManager(9, true);
		addManager(10, true);
		addManager(1, false);
		// The 1 above is never added and 4 depends on the suite, so the list is 9, 10, 4, 11, 13
		// with a suite and 9, 10, 11, 13 without one.
		addManager(4, !"".equals(_regSuite));
		addManager(11, true);
		addManager(13, true);
		// Modification
		addModificationManager(12, true);
		// The modification list is always 12, 14, 9, 10, 4.
		addModificationManager(14, true);
		addModificationManager(9, true);
		addModificationManager(10, true);
		addModificationManager(4, true);
	}

	public AttributeNamingUtility.NamingSystem getNamingSystem() {
		if (_namingSystem == null)
			_namingSystem = AttributeNamingUtility.getNamingSystem(this);
		return _namingSystem;
	}

	public AttributeAvailableList getAvailableAttributes() {
		return _availableAttributeList;
	}

	public String getID() {
		return _definition.getID();
	}

	public String getRootCollectionID() {
		return _rootCollectionID;
	}

	public boolean isRootCollection() {
		return _isRootCollection;
	}

	public String getRegSuite() {
		return _regSuite;
	}

	public String getNLSRegSuite() {
		// Always reads the definition's suite, whereas getRegSuite may return the regSuite
		// constant instead.
		return _definition.getRegSuite();
	}

	public AttributeCollection[] getSubCollections() {
		return _subCollections.clone();
	}

	public String getNLSKey() {
		return _definition.getNlsKey();
	}

	public boolean isVPM() {
		return _isVPM;
	}

	public String getType() {
		return _type;
	}

	public String getPackage() {
		return _package;
	}

	public boolean isInterfaceMode() {
		return _isInterfaceMode;
	}

	public String getInterfaceName() {
		return _interfaceName;
	}
}
