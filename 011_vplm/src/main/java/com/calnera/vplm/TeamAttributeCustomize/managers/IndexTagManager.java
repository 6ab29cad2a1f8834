/*
 * Registers a collection's attributes as fields of the search index configuration through
 * ConfigModeler and commits the result. The constructor derives a BO type field name from the
 * collection's extension or interface name and collects the types to attach it to. update declares
 * that field on each type, then adds, rewrites or removes one field per changed attribute; remove
 * drops fields. Only a root collection does any of this. deploy and rollback have no work because
 * update and remove commit directly.
 */
package com.calnera.vplm.TeamAttributeCustomize.managers;

import com.calnera.search.index.ConfigModeler;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCollection;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeException;
import com.calnera.vplm.TeamAttributeCustomize.AttributeProperties;
import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.NTParamUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import matrix.db.Context;
import matrix.util.MatrixException;

public class IndexTagManager implements IManager {
	private static final ParameterizationTrace _trace = ParameterizationTrace.get("TeamAttributeCustomize");
	private static final String VAULT_NAME = "*";
	public static final int ADD = 1, MODIFY = 2;

	private final Context _context;
	private final int _purpose;
	private final String _boTypeFieldName;
	/**
	 * Holds the collection's own type when it has no sub-collections; otherwise it holds one entry
	 * per sub-collection type and leaves out the collection's own type.
	 */
	private final String[] _types;
	private final boolean _isRootCollection;

	private static void debug(String text) {
		_trace.traceText("IndexTagManager::" + text);
	}

	/**
	 * Example: attribute "Att" gives "bo.Att" on premise or when the tenant is empty. In a context
	 * with a tenant, the processed tenant id is placed in between, as "bo.<tenant>.Att".
	 */
	private String getFieldName(String fieldName) {
		if (MatrixUtilities.isOnPremise(_context)) {
			return "bo." + fieldName;
		} else {
			String tenant = _context.getTenant();
			if ((null == tenant) || ("".equals(tenant))) {
				return "bo." + fieldName;
			} else {
				return "bo." + MatrixUtilities.processTenantIDForConfigXML(tenant) + "." + fieldName;
			}
		}
	}

	private static String getBOTypeFieldsName(String boTypeFieldsName) {
		return "bo." + boTypeFieldsName;
	}

	/**
	 * In interface mode the interface name replaces the extension name derived from the collection
	 * ID, and _boTypeFieldName is "bo." plus that name.
	 */
	IndexTagManager(Context context, AttributeCollection avCollection, int purpose) throws AttributeCustomizeException, MatrixException {
		if (context == null)
			throw new AttributeCustomizeException("IndexationManager - context is null.");
		_context = context;
		_purpose = purpose;
		String extName = NTParamUtilities.getExtensionName(avCollection.getID());
		if (avCollection.isInterfaceMode())
			extName = avCollection.getInterfaceName();
		_boTypeFieldName = getBOTypeFieldsName(extName);
		AttributeCollection subCollections[] = avCollection.getSubCollections();
		if (subCollections == null || subCollections.length == 0) {
			_types = new String[1];
			_types[0] = avCollection.getType();
		} else {
			_types = new String[subCollections.length];
			for (int i = 0; i < subCollections.length; i++) {
				_types[i] = subCollections[i].getType();
			}
		}
		_isRootCollection = avCollection.isRootCollection();
	}

	public int update(AttributeProperties[] changedAV) {
		debug("update::");
		if (!_isRootCollection)
			return 0;
		// Returning before a ConfigModeler is built means an empty change list causes no commit.
		if (changedAV.length == 0)
			return 0;

		int isTyped = 0;
		boolean notCommit = true;
		String localBoTypeFieldName = _boTypeFieldName;

		// A single type containing "botypefield" is used as the field name directly, taking the
		// text after its first underscore: "botypefield_Abc" gives "Abc". With no underscore,
		// indexOf is -1 and the whole type name is kept. The BO type registration below is then
		// skipped.
		if (_types.length == 1 && _types[0].indexOf("botypefield") >= 0) {
			isTyped = 1;
			int j = _types[0].indexOf("_");
			localBoTypeFieldName = _types[0].substring(j + 1, _types[0].length());

			debug("update: new boTypeFieldName: " + localBoTypeFieldName);
		}

		try {
			ConfigModeler convertConfigModeler = new ConfigModeler(_context);
			if (isTyped == 0) {
				// Declares the BO type field once, then links it to each type in _types.
				convertConfigModeler.addBOTypeField(VAULT_NAME, _boTypeFieldName, null);

				for (String _type : _types) {
					debug("typeadded result :: for " + _type + " ? " + convertConfigModeler.addBOType(VAULT_NAME, _type, _boTypeFieldName, ""));

					final String attributeName = "includes";
					// includes is a comma-separated list. The field is appended only when it is
					// not found. The test is a substring search, so a longer name that contains it
					// also counts as present.
					String includes = convertConfigModeler.getBOTYPEAttribute(VAULT_NAME, _type, attributeName);
					if (includes == null) {
						includes = "";
					}
					if ("".equals(includes)) {
						debug("setBOTYPEAttribute :: adding " + _boTypeFieldName);
						convertConfigModeler.setBOTYPEAttribute(VAULT_NAME, _type, attributeName, _boTypeFieldName);
					} else {
						if (includes.indexOf(_boTypeFieldName) == -1) {
							debug("setBOTYPEAttribute :: appending " + _boTypeFieldName);
							convertConfigModeler.setBOTYPEAttribute(VAULT_NAME, _type, attributeName, includes + "," + _boTypeFieldName);
						}
					}
				}
			}
			// Each index field reads the value "attribute[<M1 name>]". The attribute type picks
			// the index type, and any type not listed falls back to STRING.
			for (AttributeProperties tmpAVProperties : changedAV) {
				String name = "attribute[".concat(tmpAVProperties.getM1Name() + "]");
				/********************************************************************************/
				/** WHICH TYPE */
				/********************************************************************************/
				String type = "STRING";
				if ("Boolean".equals(tmpAVProperties.getAttributeType()))
					type = "BOOLEAN";
				else if ("Date".equals(tmpAVProperties.getAttributeType()))
					type = "DATE";
				else if ("Integer".equals(tmpAVProperties.getAttributeType()))
					type = "NUM";
				else if ("Real".equals(tmpAVProperties.getAttributeType()))
					type = "DOUBLE";

				/********************************************************************************/
				/** WHAT CAUSED THE UPDATE */
				/********************************************************************************/
				String fieldName = getFieldName(tmpAVProperties.getM1Name());
				// A nonzero whatChanged marks an existing attribute. If neither flag changed, its
				// field is left alone. Otherwise the old field is removed first, and when the
				// attribute is no longer indexed it is not added back. A zero whatChanged goes
				// straight to adding the field.
				if (tmpAVProperties.whatChanged() != 0) {
					// 1024: changed in 6W predicate, 512: changed in indexed
					debug("_CHANGED_IN_6WPREDICATE: " + tmpAVProperties.isCharchteristicChanged(1024));
					debug("_CHANGED_IN_INDEXED: " + tmpAVProperties.isCharchteristicChanged(512));
					// check that property changed
					if (tmpAVProperties.isCharchteristicChanged(512) || tmpAVProperties.isCharchteristicChanged(1024)) {

						// we had to remove
						convertConfigModeler.removeField(VAULT_NAME, localBoTypeFieldName, fieldName);
						notCommit = false;
					} else {
						debug("IndexTagManager: for attribute config.xml doesn't change: " + tmpAVProperties.getM1AdminName());
						continue;
					}
					if (!tmpAVProperties.getIndexed())
						continue;
				}

				// Without a 6W tag, the sixw value is built as "ds6wg:" plus the M1 name. With a
				// tag, the tag is used as is, and addField's last argument is true for every type
				// except DOUBLE.
				if ("".equals(tmpAVProperties.getSixWTag())) {
					convertConfigModeler.addField(VAULT_NAME, localBoTypeFieldName, fieldName, name, type, false);
					convertConfigModeler.setFieldAttribute(VAULT_NAME, localBoTypeFieldName, fieldName, "sixw", "ds6wg".concat(":" + tmpAVProperties.getM1Name()));
				} else {
					if ("DOUBLE".equals(type)) {
						convertConfigModeler.addField(VAULT_NAME, localBoTypeFieldName, fieldName, name, type, false);
					} else {
						convertConfigModeler.addField(VAULT_NAME, localBoTypeFieldName, fieldName, name, type, true);
					}
					convertConfigModeler.setFieldAttribute(VAULT_NAME, localBoTypeFieldName, fieldName, "sixw", tmpAVProperties.getSixWTag());
				}

				// searchable and fts always follow getIndexed together, so a field has both set or
				// neither.
				if (tmpAVProperties.getIndexed()) {
					convertConfigModeler.setFieldAttribute(VAULT_NAME, localBoTypeFieldName, fieldName, "searchable", "true");
					convertConfigModeler.setFieldAttribute(VAULT_NAME, localBoTypeFieldName, fieldName, "fts", "true");
				} else {
					convertConfigModeler.setFieldAttribute(VAULT_NAME, localBoTypeFieldName, fieldName, "searchable", "false");
					convertConfigModeler.setFieldAttribute(VAULT_NAME, localBoTypeFieldName, fieldName, "fts", "false");
				}
				notCommit = false;
			}

			long chrono = System.currentTimeMillis();
			// notCommit stays true only when every attribute was skipped. In that case nothing is
			// committed, including the BO type registrations made above.
			if (!notCommit) {
				convertConfigModeler.commitCustomToDB(_context, false);
			}
			debug("IndexTagManager::Time Calculation ::update:: " + (System.currentTimeMillis() - chrono));
		} catch (Exception e) {
			System.out.println("ERROR");
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	public int remove(AttributeProperties[] removedAV) {
		debug("remove::");
		if (!_isRootCollection)
			return 0;

		String localBoTypeFieldName = _boTypeFieldName;

		// Uses the same single-botypefield rule as update, so removal targets the same field name
		// that update wrote to.
		if (_types.length == 1 && _types[0].indexOf("botypefield") >= 0) {
			int j = _types[0].indexOf("_");
			localBoTypeFieldName = _types[0].substring(j + 1, _types[0].length());

			debug("remove: computed boTypeFieldName: " + localBoTypeFieldName);
		}

		try {
			ConfigModeler convertConfigModeler = new ConfigModeler(_context);
			for (AttributeProperties rm : removedAV) {
				String fieldName = getFieldName(rm.getM1Name());
				convertConfigModeler.removeField(VAULT_NAME, localBoTypeFieldName, fieldName);
			}
			// Commits even when removedAV is empty.
			convertConfigModeler.commitCustomToDB(_context, false);
		} catch (Exception e) {
			System.out.println("ERROR");
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * A non-root collection returns an empty array. For MODIFY the input array itself is returned.
	 * Otherwise the result is a new array with the same elements in the same order, grown one slot
	 * per element.
	 */
	public AttributeProperties[] checkDone(AttributeProperties[] properties) {
		if (!_isRootCollection)
			return new AttributeProperties[0];
		if (_purpose == MODIFY)
			return properties;
		AttributeProperties[] toReturn = new AttributeProperties[0];
		for (AttributeProperties prop : properties) {
			AttributeProperties[] tmp = toReturn;
			toReturn = new AttributeProperties[tmp.length + 1];
			for (int i = 0; i < tmp.length; i++)
				toReturn[i] = tmp[i];
			toReturn[tmp.length] = prop;
		}
		return toReturn;
	}

	public int deploy() {
		debug("deploy - nothing to do");
		return 0;
	}

	public int rollback() {
		debug("rollback - nothing to do");
		return 0;
	}
}
