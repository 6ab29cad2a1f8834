/*
 * Takes changed or removed attributes out of the search index exclude list kept by ConfigModeler.
 * update and remove read the comma-separated list and strip the affected M1 names with
 * removeAttributeFromList. They write and commit the list only when it differs from what was read.
 * checkDone returns the added attributes that are not indexed, and launchIndex commits the
 * ConfigModeler configuration on its own.
 */
package com.calnera.vplm.TeamAttributeCustomize.managers;

import com.calnera.search.index.ConfigModeler;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCollection;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeException;
import com.calnera.vplm.TeamAttributeCustomize.AttributeProperties;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import matrix.db.Context;
import matrix.util.MatrixException;

public class IndexationManager implements IManager {
	private static final ParameterizationTrace _trace = ParameterizationTrace.get("TeamAttributeCustomize");
	public static final int ADD = 1, MODIFY = 2;

	private final Context _context;
	private final int _purpose;
	private final boolean _isRootCollection;

	private static void debug(String text) {
		_trace.traceText("IndexationManager::" + text);
	}

	IndexationManager(Context context, AttributeCollection avCollection, int purpose) throws AttributeCustomizeException, MatrixException {
		if (context == null)
			throw new AttributeCustomizeException("IndexationManager - context is null.");
		_context = context;
		_purpose = purpose;
		_isRootCollection = avCollection.isRootCollection();
	}

	@Override
	public int update(AttributeProperties[] changedAV) {
		debug("update::");
		if (!_isRootCollection)
			return 0;
		try {
			ConfigModeler convertConfigModeler = new ConfigModeler(_context);
			// Remove the exclude value if present
			String oldExcludedAttrs = convertConfigModeler.getExcludeAttributes();
			String oldModifiedAttrs = oldExcludedAttrs;

			if (oldExcludedAttrs == null)
				oldExcludedAttrs = "";
			for (AttributeProperties tmpAVProperties : changedAV) {
				// 512: changed in indexed
				if (tmpAVProperties.whatChanged() != 0 && !tmpAVProperties.isCharchteristicChanged(512)) {
					debug("IndexationManager: attribute indexed doesn't change: " + tmpAVProperties.getM1AdminName());
					continue;
				} else
					oldExcludedAttrs = removeAttributeFromList(oldExcludedAttrs, tmpAVProperties.getM1Name());

			}
			// The comparison is against the raw value read. If getExcludeAttributes returned null,
			// the list is now "" and counts as different, so an empty list is written and
			// committed. Whitespace trimmed by removeAttributeFromList can also cause a write.
			if (!oldExcludedAttrs.equals(oldModifiedAttrs)) {
				debug("Modified Attribute list : " + oldExcludedAttrs);
				convertConfigModeler.setExcludeAttributes(oldExcludedAttrs);
				long chrono = System.currentTimeMillis();
				convertConfigModeler.commitCustomToDB(_context, false);
				debug("IndexationManager::Time Calculation, update:: " + (System.currentTimeMillis() - chrono));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	@Override
	public int remove(AttributeProperties[] removedAV) {
		debug("remove::");
		if (!_isRootCollection)
			return 0;

		try {
			ConfigModeler convertConfigModeler = new ConfigModeler(_context);
			// Remove the exclude value if present
			String oldExcludedAttrs = convertConfigModeler.getExcludeAttributes();
			String oldModifiedAttrs = oldExcludedAttrs;
			if (oldExcludedAttrs == null)
				oldExcludedAttrs = "";
			for (AttributeProperties rm : removedAV) {
				oldExcludedAttrs = removeAttributeFromList(oldExcludedAttrs, rm.getM1Name());
			}
			// Commits only when the removals changed the list; the null and trimming cases behave
			// as in update.
			if (!oldExcludedAttrs.equals(oldModifiedAttrs)) {
				debug("Modified Attribute list : " + oldExcludedAttrs);
				convertConfigModeler.setExcludeAttributes(oldExcludedAttrs);
				long chrono = System.currentTimeMillis();
				convertConfigModeler.commitCustomToDB(_context, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	@Override
	public AttributeProperties[] checkDone(AttributeProperties[] properties) {
		if (!_isRootCollection)
			return new AttributeProperties[0];
		if (_purpose == MODIFY)
			return properties;
		AttributeProperties[] toReturn = new AttributeProperties[0];
		for (AttributeProperties prop : properties) {
			if (prop.getIndexed()) {
				continue;
			}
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

	private static final String SEP = ",";

	/**
	 * Only MatrixException is caught and turned into -1; any other exception reaches the caller.
	 */
	public static int launchIndex(Context _context) {
		int value = 0;
		try {
			debug("launchIndex::ConfigModeler declaration");
			ConfigModeler _OIM = new ConfigModeler(_context);
			_OIM.commit(_context);
		} catch (MatrixException e) {
			debug("launchIndex::Exception caught");
			value = -1;
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Example with list "a,b,c": "a" matches the prefix and gives "b,c". "c" matches the suffix
	 * and gives "a,b". "b" matches ",b," at index 1 and gives "a,c". Only the first inner match is
	 * removed, and a name not bounded by commas, such as "b" in "ab,c", is left alone.
	 */
	private static final String removeAttributeFromList(String attributes, String attribute) {
		String toReplace = attributes;
		if (toReplace == null)
			toReplace = "";
		toReplace = toReplace.trim();
		// A null list counts as empty, and a null or blank attribute returns the trimmed list
		// unchanged.
		if (attribute == null || "".equals(attribute.trim()))
			return toReplace;

		attribute = attribute.trim();
		if (toReplace.equals(attribute))
			return "";

		if (toReplace.startsWith(attribute + SEP))
			return toReplace.substring((attribute + SEP).length());
		else if (toReplace.endsWith(SEP + attribute))
			return toReplace.substring(0, toReplace.length() - (SEP + attribute).length());
		else {
			int i = toReplace.indexOf(SEP + attribute + SEP);
			if (i >= 0)
				toReplace = toReplace.substring(0, i) + SEP + toReplace.substring(i + (SEP + attribute + SEP).length(), toReplace.length());
		}
		return toReplace;
	}
}
