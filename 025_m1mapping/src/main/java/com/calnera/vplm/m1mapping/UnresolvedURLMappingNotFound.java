/*
 * Builds an UnresolvedURL message that reports the given mapping name as NOT FOUND.
 */
package com.calnera.vplm.m1mapping;

public class UnresolvedURLMappingNotFound extends UnresolvedURL {

	private static final long serialVersionUID = 1L;
	
	UnresolvedURLMappingNotFound(String mappingName) {
		super("mapping : " + mappingName + " -> mapping = NOT FOUND"); 
	}
}
