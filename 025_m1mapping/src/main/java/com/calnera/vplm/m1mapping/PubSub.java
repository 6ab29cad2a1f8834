/*
 * Holds a version number with a suite name and short name, writes them as one pubsub element, and
 * compares instances by all three values.
 */
package com.calnera.vplm.m1mapping;

import java.io.IOException;
import java.io.Writer;

import matrix.db.Context;

public final class PubSub {


	private final int version;
	private final String suiteName;
	private final String suiteShortName;

	public PubSub(Context context, int version, String suiteName, String suiteShortName) {
		super();
		this.version = version;
		// Null names become empty strings, so equals and hashCode can call methods on them safely,
		// and a null name compares equal to an empty one.
		this.suiteName = null != suiteName ? suiteName : "";
		this.suiteShortName = null != suiteShortName ? suiteShortName : "";
	}
	
	public int getVersion(Context context) {
		return version;
	}

	public String getSuiteName(Context context) {
		return suiteName;
	}

	public String getSuiteShortName(Context context) {
		return suiteShortName;
	}

	void dump(Writer out, String prefix) throws IOException {
		out.write(prefix +
				"<pubsub version=\"" + version + "\" suiteName=\"" + 
				suiteName + "\" suiteShortName=\"" + suiteShortName + "\" />" + "\n"); 
		out.write("\n");
	}
	
	public boolean equals(Object o) {
		
		if (o instanceof PubSub) {
			PubSub other = (PubSub) o;
			// Each of the three fields must match, the same ones hashCode mixes, which keeps equal
			// objects giving equal hashes.
			return this.version == other.version && this.suiteName.equals(other.suiteName) && this.suiteShortName.equals(other.suiteShortName);
		}
		
		return false;
	}
	
	public int hashCode() {
		// For example, version 2 with two empty names gives 26, since an empty string hashes to 0.
		return 13 * this.version + 17 * this.suiteName.hashCode() + 19 * this.suiteShortName.hashCode();
	}
	
	public String toString() {
		return "PubSub(version=" + version + 
			",suiteName=" + suiteName + 
			",suiteShortName=" + suiteShortName + 
			")"; 
	}
}
