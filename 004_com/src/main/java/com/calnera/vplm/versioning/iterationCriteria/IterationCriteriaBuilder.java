/*
 * Parses a criteria string of semicolon-separated subkeys into an IterationCriteria whose keys
 * keep the string's order.
 */
package com.calnera.vplm.versioning.iterationCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class IterationCriteriaBuilder {

	private IterationCriteriaBuilder() {
		super();
	}
	
	private static final String TAG_PREFIX = "TAG:";
	
	private static final String SYSTAG_STAGING = "SYSTAG:STAGING";
	
	private static final String SYSTAG_HEAD = "SYSTAG:HEAD";

	private static final Pattern AT_PATTERN = Pattern.compile("@");
	
	private static final Pattern SUBKEY_SEP_PATTERN = Pattern.compile(";");

	public static IterationCriteria build(Context context, String value) throws MatrixException {
		List<SubKey> subKeys = new ArrayList<>();
		// Pattern.split drops trailing empty pieces, so TAG:a; gives one key. An empty string
		// gives one empty piece, which buildSubKey rejects.
		String[] split = SUBKEY_SEP_PATTERN.split(value);
		for (String keyElement : split) {
			subKeys.add(buildSubKey(context, keyElement));
		}
		return new IterationCriteria(subKeys);
	}
	
	public static SubKey buildSubKey(Context context, String value) throws MatrixException {
		// Prefixes are matched without trimming; TAG:v1 yields tag name v1.
		if (value.startsWith(TAG_PREFIX)) {
			String tagValue = value.substring(TAG_PREFIX.length()); 
			return new UserTagSubKey(tagValue);
		}
		else if (value.startsWith(SYSTAG_STAGING)) {
			String[] split = AT_PATTERN.split(value);
			// Exactly one @ is needed: SYSTAG:STAGING@main gives branch main. SYSTAG:STAGING@
			// gives 1 piece, because the trailing empty piece is dropped, and SYSTAG:STAGING@a@b
			// gives 3; both fail.
			if (split.length != 2) {
				throw new MatrixException("Invalid subkey: " + value);
			}
			String branchValue = split[1]; 
			return new StagingSubKey(branchValue);
		}
		else if (value.startsWith(SYSTAG_HEAD)) {
			String[] split = AT_PATTERN.split(value);
			if (split.length != 2) {
				throw new MatrixException("Invalid subkey: " + value);
			}
			String branchValue = split[1]; 
			return new HeadSubKey(branchValue);
		}	
		else {
			throw new MatrixException("Invalid subkey: " + value);
		}
	}
}
