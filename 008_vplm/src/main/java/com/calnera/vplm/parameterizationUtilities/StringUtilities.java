/*
 * Static helpers that treat plain String arrays as growable lists, split delimited text and format
 * the current time. The public splitString counts separator matches and passes that count to the
 * private overload, which cuts the string into exactly that many pieces. addString and
 * addStringTab return a new array one slot longer, and mergeStringTabs combines stringIsIn and
 * addString to append only values not already present. getCurrentDate reads Calendar fields
 * through getShortDay and getShortMonth. No state is shared, and the abstract class is used only
 * through static calls.
 */
package com.calnera.vplm.parameterizationUtilities;

import java.util.Calendar;

/**
 * This class contains an abstraction of common String manipulation features
 * 
 */
public abstract class StringUtilities {

	/**
	 * Split strings into tokens
	 * 
	 * @param iString
	 *            input String
	 * @param iSeparator
	 *            input separator for the split
	 * @param iNbOfExpectedStrings
	 *            number of expected substrings
	 * @return an array of substrings of iString using iSeparator
	 */
	private static String[] splitString(String iString, String iSeparator, int iNbOfExpectedStrings) {
		String aString = null;
		if (iString == null || iSeparator == null)
			return null;
		else if (iString.equals("") || iSeparator.equals(""))
			return null;
		else
			aString = iString;
		String[] aList = new String[iNbOfExpectedStrings];
		String aResidual = aString;
		// Each pass needs a separator left in the residual; if the count is larger than the
		// matches plus one, indexOf gives -1 and substring throws. For example, "a,b,c" with ","
		// and 3 yields "a", "b" and then the residual "c".
		for (int i = 0; i < iNbOfExpectedStrings - 1; i++) {
			int aPosition = aResidual.indexOf(iSeparator);
			aList[i] = aResidual.substring(0, aPosition);
			aResidual = aResidual.substring(aPosition + iSeparator.length(), aResidual.length());
		}
		aList[iNbOfExpectedStrings - 1] = aResidual;
		return aList;
	}

	/**
	 * Split a string on every occurrence of the separator
	 */
	public static String[] splitString(String iString, String iSeparator) {

		String aString = null;

		if (iString == null || iSeparator == null)
			return new String[0];
		else if (iString.equals("") || iSeparator.equals(""))
			return new String[0];
		else
			aString = iString;

		int aNbOfExpectedStrings = 1;
		int aBeginIndex = 0;
		int aMaxBeginIndex;

		// Adding 1 makes the result positive only when a match is found, and the search resumes
		// one character after the match start. For example, "a,,b" counts 3 and gives "a", "",
		// "b", while "a," gives "a" and "".
		while ((aMaxBeginIndex = aString.indexOf(iSeparator, aBeginIndex) + 1) > 0) {
			aNbOfExpectedStrings++;
			aBeginIndex = aMaxBeginIndex;
		}

		return splitString(aString, iSeparator, aNbOfExpectedStrings);

	}

	/**
	 * Add string into a Strings tab
	 */
	public static String[] addString(String[] iInTab, String iNewString) {

		if (iNewString == null && iInTab == null)
			return new String[0];
		if (iNewString == null)
			return iInTab;
		if (iInTab == null) {
			String[] aOutTab = new String[1];
			aOutTab[0] = iNewString;
			return aOutTab;
		}
		// References are copied into a fresh array, so the caller's array is left unchanged, but
		// the strings are shared.
		String[] aOutTab = new String[iInTab.length + 1];
		for (int i = 0; i < iInTab.length; i++)
			aOutTab[i] = iInTab[i];
		aOutTab[iInTab.length] = iNewString;
		return aOutTab;
	}

	/**
	 * Add string into a Strings tab tab
	 */
	public static String[][] addStringTab(String[][] iInTabTab, String[] iTab) {

		if (iTab == null && iInTabTab == null)
			return new String[0][];
		if (iTab == null)
			return iInTabTab;
		if (iInTabTab == null) {
			String[][] aOutTabTab = new String[1][];
			aOutTabTab[0] = iTab;
			return aOutTabTab;
		}
		// Only the outer array is new; the inner arrays are the caller's own objects.
		String[][] aOutTabTab = new String[iInTabTab.length + 1][];
		for (int i = 0; i < iInTabTab.length; i++)
			aOutTabTab[i] = iInTabTab[i];
		aOutTabTab[iInTabTab.length] = iTab;
		return aOutTabTab;
	}

	/**
	 * Check is a string if in a Strings tab
	 */
	public static boolean stringIsIn(String iString, String[] iTabAll) {

		if (iString == null || iTabAll == null)
			return false;
		for (String i : iTabAll) {
			// Null elements never match, because the equals call is made on the non-null iString.
			if (iString.equals(i))
				return true;
		}
		return false;

	}

	/**
	 * Find the index of the entry whose part before the '=' equals the string, or -1
	 */
	public static int stringIsContainedIn(String iString, String[] iTabAll) {

		if (iString == null || iTabAll == null)
			return -1;
		for (int i = 0; i < iTabAll.length; i++) {
			// Every entry must contain '=', or indexOf returns -1 and substring throws. Both sides
			// are trimmed, so " key = v" matches "key".
			if (iTabAll[i].substring(0, iTabAll[i].indexOf('=')).trim().equals(iString.trim()))
				return i;
		}
		return -1;
	}

	/**
	 * Replace in place the string at the given index of a Strings tab
	 */
	public static String[] replaceString(String[] iInTab, String iNewString, int iReplacedIndex) {

		if (iNewString == null && iInTab == null)
			return new String[0];
		if (iNewString == null)
			return iInTab;
		if (iInTab == null) {
			String[] aOutTab = new String[1];
			aOutTab[0] = iNewString;
			return aOutTab;
		}
		// The caller's array is changed and returned as the same reference, and iReplacedIndex
		// must be within its bounds.
		iInTab[iReplacedIndex] = iNewString;
		return iInTab;
	}

	/**
	 * Merge two Strings tab
	 */
	public static String[] mergeStringTabs(String[] iTab, String[] iTabToAdd) {

		if (iTab == null && iTabToAdd == null)
			return new String[0];
		else if (iTab == null)
			return iTabToAdd.clone();
		else if (iTabToAdd == null)
			return iTab.clone();
		// The clone leaves iTab untouched and keeps any duplicates it already has. Each value from
		// iTabToAdd is appended once, in order, with one array copy per addition.
		String[] aOutString = iTab.clone();
		for (String i : iTabToAdd)
			if (!stringIsIn(i, aOutString))
				aOutString = addString(aOutString, i);
		return aOutString;

	}

	private static String getShortDay(int iDay) {

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and any other value falls back to
		// "Mon".
		switch (iDay) {
		case 1:
			return "Sun";
		case 2:
			return "Mon";
		case 3:
			return "Tue";
		case 4:
			return "Wed";
		case 5:
			return "Thu";
		case 6:
			return "Fri";
		case 7:
			return "Sat";
		}
		return "Mon";

	}

	private static String getShortMonth(int iMonth) {

		// MONTH is zero-based, so 0 maps to "Jan", and values outside 0 to 11 also give "Jan".
		switch (iMonth) {
		case 0:
			return "Jan";
		case 1:
			return "Feb";
		case 2:
			return "Mar";
		case 3:
			return "Apr";
		case 4:
			return "May";
		case 5:
			return "Jun";
		case 6:
			return "Jul";
		case 7:
			return "Aug";
		case 8:
			return "Sep";
		case 9:
			return "Oct";
		case 10:
			return "Nov";
		case 11:
			return "Dec";
		}
		return "Jan";

	}

	public static String getCurrentDate() {

		Calendar aCalendar = Calendar.getInstance();

		StringBuffer aDateBuffer = new StringBuffer();
		aDateBuffer.append(getShortDay(aCalendar.get(Calendar.DAY_OF_WEEK)));
		aDateBuffer.append(' ');
		aDateBuffer.append(getShortMonth(aCalendar.get(Calendar.MONTH)));
		aDateBuffer.append(' ');
		int aInt = aCalendar.get(Calendar.DAY_OF_MONTH);
		// Day, hour, minute and second are zero-padded to two digits, so 5 becomes "05".
		if (aInt < 10)
			aDateBuffer.append('0');
		aDateBuffer.append(aInt);
		aDateBuffer.append(' ');
		aInt = aCalendar.get(Calendar.HOUR_OF_DAY);
		if (aInt < 10)
			aDateBuffer.append('0');
		aDateBuffer.append(aInt);
		aDateBuffer.append(':');
		aInt = aCalendar.get(Calendar.MINUTE);
		if (aInt < 10)
			aDateBuffer.append('0');
		aDateBuffer.append(aInt);
		aDateBuffer.append(':');
		aInt = aCalendar.get(Calendar.SECOND);
		if (aInt < 10)
			aDateBuffer.append('0');
		aDateBuffer.append(aInt);
		// The zone label is fixed text, whatever time zone the Calendar actually uses.
		aDateBuffer.append(" CEST ");
		aDateBuffer.append(aCalendar.get(Calendar.YEAR));

		return aDateBuffer.toString();
	}
	
	
}
