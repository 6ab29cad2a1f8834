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

/**
 * This class updates the index configuration file.
 * 
 */
public class IndexTagManager implements IManager {

	/** Trace Utility */
	private static final ParameterizationTrace _trace = ParameterizationTrace
			.get("TeamAttributeCustomize");

	private static void debug(String message) {
		// The trace prefix reads "IndexationManager" even in this class, so trace lines from both
		// managers look alike.
		_trace.traceText("IndexationManager::"+message);
	}

	// Definition of the vault for which the configuration modification is done.
	private static final String VAULT_NAME = "*";

	// Constants that indicate for which the update is done.
	public static final int ADD = 1;

	public static final int MODIFY = 2;

	// Definition of the "index handler".
	private final Context _context;

	// Definition of the attribute purpose.
	private final int _purpose;

	// Definition of this BO type storage field name.
	private final String _boTypeFieldName;

	// Definition of the included types.
	private final String[] _types;

	// Definition of the boolean that is set to true on the "root collection".
	private final boolean _isRootCollection;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the context used for this update.
	 * @param collection
	 *            the collection for which this update is managed.
	 * @param purpose
	 *            the purpose (ADD/MODIFY) of the update.
	 * @throws AttributeCustomizeException
	 *             if the context is null.
	 * @throws MatrixException
	 *             if the setup cannot be found.
	 */
	IndexTagManager(Context context, AttributeCollection collection,
			int purpose) throws AttributeCustomizeException, MatrixException {
		if (context == null)
			throw new AttributeCustomizeException(
					"IndexationManager - context is null.");
		_context = context;
		_purpose = purpose;
		// The field group defaults to "bo." plus the extension name of the collection ID; in
		// interface mode the interface name takes its place.
		String extensionName = NTParamUtilities.getExtensionName(collection.getID());
		if(collection.isInterfaceMode()) {
			extensionName = collection.getInterfaceName();
		}
		_boTypeFieldName = getBOTypeFieldsName(extensionName);
		AttributeCollection[] subCollections = collection.getSubCollections();
		// A collection without sub-collections indexes only its own type; otherwise only the
		// sub-collection types are listed, and the collection's own type is left out.
		if (subCollections == null || subCollections.length == 0) {
			_types = new String[1];
			_types[0] = collection.getType();
		} else {
			_types = new String[subCollections.length];
			for (int index = 0; index < subCollections.length; ++index)
				_types[index] = subCollections[index].getType();
		}
		_isRootCollection = collection.isRootCollection();
	}

	/**
	 * @param attributeName
	 *            define here a M1 name
	 * @return the index field name, prefixed with the tenant when on cloud.
	 */
	private String getFieldName(String attributeName) {
		// On premise and for an empty or null tenant the name is "bo.<attr>"; otherwise the
		// processed tenant ID sits between, as "bo.<tenant>.<attr>".
		if (MatrixUtilities.isOnPremise(_context))
			return "bo." + attributeName;
		String tenant = _context.getTenant();
		if ((tenant == null) || "".equals(tenant)) {
			return "bo." + attributeName;
		} else {
			return "bo."
					+ MatrixUtilities.processTenantIDForConfigXML(tenant)
					+ "." + attributeName;
		}
	}

	private static String getBOTypeFieldsName(String extensionName) {
		return "bo." + extensionName;
	}

	/**
	 * This method updates the configuration for new attributes, or updated
	 * attributes.
	 * 
	 * @param attributes
	 *            the attributes to process.
	 * @return 0 if success, -1 otherwise.
	 */
	@Override
	public int update(AttributeProperties[] attributes) {
		debug("update::");
		// Only the root collection writes the index configuration, and an empty input skips
		// building and committing a ConfigModeler.
		if (!_isRootCollection || attributes.length == 0)
			return 0;

		boolean boTypeSpecified = false;
		String boTypeFieldName = _boTypeFieldName;
		String resourceTypeForIndexTag = _types[0];

		// A single type containing "botypefield" names the field group directly: everything after
		// the first "_" is used, e.g. "x_botypefield_MyGroup" gives "botypefield_MyGroup". With no
		// "_", indexOf gives -1 and the whole string is used.
		if (_types.length == 1 && resourceTypeForIndexTag.indexOf("botypefield") >= 0) {
			boTypeSpecified = true;
			int pos = resourceTypeForIndexTag.indexOf("_");
			boTypeFieldName = _types[0].substring(pos + 1, resourceTypeForIndexTag.length());
			debug("update: new boTypeFieldName: " + boTypeFieldName);
		}

		try {
			ConfigModeler configModeler = new ConfigModeler(_context);

			// Declaring the group and linking types is skipped when the group came from the type
			// name, since no types are registered for it here.
			if (!boTypeSpecified) {
				configModeler.addBOTypeField(VAULT_NAME, _boTypeFieldName, null);

				for (String indexedType : _types) {
					boolean ok = configModeler.addBOType(VAULT_NAME,
							indexedType, _boTypeFieldName, "");
					debug("typeadded result :: for " + indexedType + " ? " + ok);

					// The "includes" attribute is a comma list; the group is appended only when
					// absent. The check is a plain substring test, so a longer name that contains
					// this group name also counts as present.
					String includes = "includes";
					String existing = configModeler.getBOTYPEAttribute(
							VAULT_NAME, indexedType, includes);
					if (existing == null)
						existing = "";

					if ("".equals(existing)) {
						debug("setBOTYPEAttribute :: adding "
								+ _boTypeFieldName);
						configModeler.setBOTYPEAttribute(VAULT_NAME,
								indexedType, includes, _boTypeFieldName);
					} else if (existing.indexOf(_boTypeFieldName) == -1) {
						debug("setBOTYPEAttribute :: appending "
								+ _boTypeFieldName);
						configModeler.setBOTYPEAttribute(VAULT_NAME,
								indexedType, includes, existing + ","
										+ _boTypeFieldName);
					}
				}
			}

			// Fields are added to boTypeFieldName, which can differ from _boTypeFieldName declared
			// above when the group came from the type name.
			for (AttributeProperties attribute : attributes) {
				String indexDBSource = "attribute[" + attribute.getM1Name()
						+ "]";
				// Attribute types other than Boolean, Date, Real and Integer are indexed as
				// STRING.
				String rangeType = "STRING";
				if ("Boolean".equals(attribute.getAttributeType()))
					rangeType = "BOOLEAN";
				else if ("Date".equals(attribute.getAttributeType()))
					rangeType = "DATE";
				else if ("Real".equals(attribute.getAttributeType())
						|| "Integer".equals(attribute.getAttributeType()))
					rangeType = "NUM";

				String fieldName = getFieldName(attribute.getM1Name());

				// enable or disable the six tag for the current attribute.
				if (!"".equals(attribute.getSixWTag())) {
					configModeler.addField(VAULT_NAME, boTypeFieldName,
							fieldName, indexDBSource, rangeType, true);

					configModeler.setFieldAttribute(VAULT_NAME,
							boTypeFieldName, fieldName, "sixw", attribute
									.getSixWTag());
				} else {
					configModeler.addField(VAULT_NAME, boTypeFieldName,
							fieldName, indexDBSource, rangeType, false);

					configModeler.setFieldAttribute(VAULT_NAME,
							boTypeFieldName, fieldName, "sixw", "ds6wg:"
									+ attribute.getM1Name());
				}
			}

			long startTime = System.currentTimeMillis();
			// All changes are committed in one call, after every field is added; an exception
			// anywhere before this means nothing is committed.
			configModeler.commitCustomToDB(_context, false);
			long timeTaken = System.currentTimeMillis() - startTime;
			debug("IndexTagManager::Time Calculation ::update:: " + timeTaken);
		} catch (Exception e) {
			System.out.println("ERROR");
			e.printStackTrace();
			return -1;
		}

		return 0;

	}

	/**
	 * This method updates the configuration for removed attributes.
	 * 
	 * @param attributes
	 *            of the removed attributes; some attributes may have not been
	 *            indexed.
	 * @return 0 if success, -1 otherwise.
	 */
	@Override
	public int remove(AttributeProperties[] attributes) {
		debug("remove::");
		if (!_isRootCollection)
			return 0;

		String boTypeFieldName = _boTypeFieldName;
		String resourceTypeForIndexTag = _types[0];

		// The group name is worked out as in update so that removals hit the same group the fields
		// were added to.
		if (_types.length == 1
				&& resourceTypeForIndexTag.indexOf("botypefield") >= 0) {
			int pos = resourceTypeForIndexTag.indexOf("_");
			boTypeFieldName = _types[0].substring(pos + 1,
					resourceTypeForIndexTag.length());
			debug("remove: computed boTypeFieldName: " + boTypeFieldName);
		}

		try {
			ConfigModeler configModeler = new ConfigModeler(_context);

			for (AttributeProperties attribute : attributes) {
				configModeler.removeField(
						VAULT_NAME,
						boTypeFieldName,
						getFieldName(attribute
								.getM1Name()));
			}
			configModeler.commitCustomToDB(_context, false);
		} catch (Exception e) {
			System.out.println("ERROR");
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	/**
	 * This method checks the attributes to process in a later call.
	 * 
	 * @param attributes
	 *            of the attributes to deal with.
	 * @return the list of attributes still requiring processing.
	 */
	@Override
	public AttributeProperties[] checkDone(AttributeProperties[] attributes) {
		if (!_isRootCollection)
			return new AttributeProperties[0];
		// On MODIFY every attribute is passed on; on ADD only indexed attributes stay pending,
		// because only they get index fields.
		if (_purpose == MODIFY) {
			return attributes;
		}
		AttributeProperties[] checks = new AttributeProperties[0];
		for (AttributeProperties attribute : attributes) {
			if (attribute.getIndexed()) {
				AttributeProperties[] tmpChecks = checks;
				// The array grows by one per kept attribute, copying each time, so input order is
				// preserved.
				checks = new AttributeProperties[tmpChecks.length + 1];
				for (int index = 0; index < tmpChecks.length; ++index)
					checks[index] = tmpChecks[index];
				checks[tmpChecks.length] = attribute;
			}
		}
		return checks;
	}

	/**
	 * This method does nothing.
	 * 
	 * @return 0.
	 */
	@Override
	public int deploy() {
		debug("deploy - nothing to do");
		return 0;
	}

	/**
	 * This method does nothing.
	 * 
	 * @return 0.
	 */
	@Override
	public int rollback() {
		debug("rollback - nothing to do");
		return 0;
	}
}
