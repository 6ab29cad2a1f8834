/*
 * Builds an UnresolvedURL message that reports the given mapping name as FILTERED OUT.
 */
package com.calnera.vplm.m1mapping;

public class UnresolvedURLMappingFilteredOut extends UnresolvedURL {

	private static final long serialVersionUID = 1L;
	
	UnresolvedURLMappingFilteredOut(String mappingName) {
		super("mapping : " + mappingName + " -> mapping = FILTERED OUT"); 
	}
}
