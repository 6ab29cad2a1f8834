/*
 * Contract shared by the backup and index managers: update and remove take attribute property
 * arrays, checkDone returns a property array, and rollback and deploy return an int status.
 */
package com.calnera.vplm.TeamAttributeCustomize.managers;

import com.calnera.vplm.TeamAttributeCustomize.AttributeProperties;

public interface IManager {
	public static final String stagingDir = "STAGING";
	public static final String distribDir = "distrib";

	public int update(AttributeProperties[] changedAV);

	public int remove(AttributeProperties[] removedAV);

	public AttributeProperties[] checkDone(AttributeProperties[] properties);

	public int rollback();

	public int deploy();
}
