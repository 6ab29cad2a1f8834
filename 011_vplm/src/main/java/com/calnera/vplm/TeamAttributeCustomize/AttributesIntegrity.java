package com.calnera.vplm.TeamAttributeCustomize;

import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * Attributes integrity functions.
 */
public class AttributesIntegrity {
	private static final ParameterizationTrace _trace = ParameterizationTrace
			.get("TeamAttributeCustomize");

	/**
	 * Writes a message in the trace file.
	 * 
	 * @param msg
	 *            Message to write in the trace file.
	 */
	private static void debug(String msg) {
		_trace.traceText("TeamAttributeCustomize::" + msg);
	}

	/**
	 * Retrieves the Team Objects types referencing a specific Collection ID in
	 * an XP_Parameter object.
	 * 
	 * @param context
	 *            ENOVIA context as used by the action
	 * @param label
	 *            the Label of the Collection
	 * @return the referencing types, or <code>null</code> if the query failed
	 *         or returned nothing
	 */
	public static StringList retrieveTypesReferencingVoc(Context context,
			String label) {

		// The result is filled only when the query output starts with an XP_Parameter row; an
		// empty or unexpected result returns null rather than an empty list.
		StringList oType = new StringList();
		String strCommand = "temp query bus $1 $2 $3 where $4 select $5 $6 $7 $8 $9 $10 dump $11";
		List vcArgs = new ArrayList();
		vcArgs.add("XP_Parameter"); // 1
		vcArgs.add("*"); // 2
		vcArgs.add("1"); // 3
		vcArgs.add(" attribute[XP_Category]==AttributeDef"); // 4
		vcArgs.add("name"); // 5
		vcArgs.add("description"); // 6
		vcArgs.add("attribute[XP_Alias]"); // 7
		vcArgs.add("attribute[XP_Category]"); // 8
		vcArgs.add("attribute[XP_DeployFlag]"); // 9
		vcArgs.add("attribute[XP_Arguments]"); // 10
		vcArgs.add("|"); // 11

		String strResult = MatrixUtilities.executeMQL(context, strCommand,
				(String[]) vcArgs.toArray(new String[0]));
		if (strResult == null) {

			debug("retrieveTypesReferencingVoc :: Issue with mql command");
			return null;
		}
		if ("".equals(strResult.trim())
				|| !strResult.startsWith("XP_Parameter|"))
			debug("retrieveTypesReferencingVoc :: Returning 0 elements");
		else {
			debug("retrieveTypesReferencingVoc :: command's result = "
					+ strResult);
			// Each output line is one XP_Parameter object, with its columns separated by the dump
			// character "|".
			String queryResult[] = StringUtilities.splitString(strResult, "\n");
			for (String oneLine : queryResult) {

				String[] resultList = StringUtilities.splitString(oneLine, "|");

				debug("resultList.length = " + resultList.length);
				if (resultList != null && resultList.length >= 8) {

					String AttributeFamily = resultList[5];
					String collectionLabels = "";
					String strType = "";
					debug("retrieveTypesReferencingVoc :: AttributeFamily =  "
							+ AttributeFamily);
					if ("AddAttribute".equalsIgnoreCase(AttributeFamily)
							&& resultList.length >= 19) {
						debug("retrieveTypesReferencingVoc :: checking "
								+ collectionLabels);

						// the XP_Arguments values start at the 9th column
						String[] datas = new String[resultList.length - 8];
						String semicolon = "";
						for (int i = 0; i < datas.length; i++) {
							datas[i] = resultList[i + 8];
						}

						strType = datas[0];
						// This reads the eleventh argument; rows with fewer than 19 columns are
						// skipped by the check above.
						String specifiedArg = datas[10];
						// This is a plain substring match, so a label that is contained in a
						// longer label also counts as a match.
						if (specifiedArg.indexOf(label) >= 0) {
							debug("retrieveTypesReferencingVoc :: found predicate in "
									+ strType);
							// A type is listed once even when several parameters reference the
							// label.
							if (!oType.contains(strType)) {
								debug("retrieveTypesReferencingVoc :: "
										+ strType
										+ " is not here, adding it ");
								oType.add(strType);
							}
						}
					}
				} else {
					debug("getTypesReferencingVoc - resultList length error");
				}

			}
			return oType;

		}

		return null;

	}
}
