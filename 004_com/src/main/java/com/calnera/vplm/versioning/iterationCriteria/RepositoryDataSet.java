/*
 * Holds one RepositoryData per repository id for the length of one criteria evaluation.
 */
package com.calnera.vplm.versioning.iterationCriteria;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class RepositoryDataSet {

	private Map<String, RepositoryData> _map;
	
	public RepositoryDataSet(Collection<String> repoIds) {
		super();
		// Collectors.toMap throws IllegalStateException if the same id is given twice.
		_map = 
		repoIds.stream().collect(Collectors.toMap(Function.identity(), RepositoryData::new));
		
	}
	
	public RepositoryData get(String repoId) {
		return _map.get(repoId);
	}
	
	public List<RepositoryData> get(Collection<String> repoIds) {
		// An id not given to the constructor becomes a null element in the list.
		return repoIds.stream().map(_map::get).collect(Collectors.toList());
	}
	
	
}
