/*
 * Wraps another MappingFileFinder as an allow-list: a file name reaches the wrapped finder only
 * when it equals one of the names given at construction, and any other name fails with
 * UnresolvedURLMappingFilteredOut. Null names are dropped when the set is built, so a null file
 * name is always rejected.
 */
package com.calnera.vplm.m1mapping;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import matrix.db.Context;

public class MappingFileFinderFilterIn implements MappingFileFinder {
	private final MappingFileFinder mappingFileFinder;
	private final Set<String> filterHash;
	public MappingFileFinderFilterIn(Context context, MappingFileFinder mappingFileFinder, String filterValue) {
		this.mappingFileFinder = mappingFileFinder;
		filterHash = new HashSet<String>(1);
		if (filterValue != null)
			filterHash.add(filterValue);
	}
	public MappingFileFinderFilterIn(Context context, MappingFileFinder mappingFileFinder, String[] filterValues) {
		this.mappingFileFinder = mappingFileFinder;
		// A null array throws NullPointerException here; neither constructor uses the context.
		filterHash = new HashSet<String>(filterValues.length);
		for (int i = 0; i < filterValues.length; i++) {
			if (filterValues[i] != null)
				filterHash.add(filterValues[i]);
		}
	}
	public URL getMappingInputURL(Context context, String filename) throws UnresolvedURL {
		if (filterHash.contains(filename))
			return mappingFileFinder.getMappingInputURL(context, filename);
		throw new UnresolvedURLMappingFilteredOut(filename);
	}
}
