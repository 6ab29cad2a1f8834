/*
 * Wraps another MappingFileFinder as a block-list, the inverse of the filter-in finder: a file
 * name equal to one of the constructor's names fails with UnresolvedURLMappingFilteredOut, and any
 * other name, null included, goes to the wrapped finder. MappingManager's singleton setup uses it
 * to exclude one file name from the default jar lookup.
 */
package com.calnera.vplm.m1mapping;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import matrix.db.Context;

public class MappingFileFinderFilterOut implements MappingFileFinder {
	private final MappingFileFinder mappingFileFinder;
	private final Set<String> filterHash;
	public MappingFileFinderFilterOut(Context context, MappingFileFinder mappingFileFinder, String filterValue) {
		this.mappingFileFinder = mappingFileFinder;
		filterHash = new HashSet<String>(1);
		if (filterValue != null)
			filterHash.add(filterValue);
	}
	public MappingFileFinderFilterOut(Context context, MappingFileFinder mappingFileFinder, String[] filterValues) {
		this.mappingFileFinder = mappingFileFinder;
		filterHash = new HashSet<String>(filterValues.length);
		for (int i = 0; i < filterValues.length; i++) {
			if (filterValues[i] != null)
				filterHash.add(filterValues[i]);
		}
	}
	public URL getMappingInputURL(Context context, String filename) throws UnresolvedURL {
		if (filterHash.contains(filename))
			throw new UnresolvedURLMappingFilteredOut(filename);
		// Names outside the set are passed on unchanged, so the wrapped finder's own failures
		// still reach the caller.
		return mappingFileFinder.getMappingInputURL(context, filename);
	}
}
