package com.calnera.vplm.m1mapping;

import java.net.URL;

import matrix.db.Context;

/**
 * Finder that never resolves anything; callers must handle a null URL.
 */
public class MappingFileFinderHardcoded implements MappingFileFinder {
	public MappingFileFinderHardcoded(Context context) {
	}
	public URL getMappingInputURL(Context context, String filename) {
		// No hard-coded URLs: every file name is left unresolved.
		return null;
	}
}
