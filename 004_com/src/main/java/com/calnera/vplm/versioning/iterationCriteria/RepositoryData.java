/*
 * A per-repository cache that the subkeys fill in place; the package-private getters hand out the
 * live maps.
 */
package com.calnera.vplm.versioning.iterationCriteria;

import com.calnera.vplm.versioning.model.Tag;

import java.util.HashMap;
import java.util.Map;

public class RepositoryData {
	
	private final String _repoId;
	
	private Map<String, Tag> _tagMap = new HashMap<>();
	
	/**
	 * The branch, head and staging maps are keyed by branch name and hold the branch id, head
	 * commit id and staging iteration id; the tag map is keyed by tag name.
	 */
	private Map<String, String> _branches = new HashMap<>();
	
	private Map<String, String> _headMap = new HashMap<>();

	private Map<String, String> _stagingMap = new HashMap<>();

	public RepositoryData(String repoId) {
		super();
		_repoId = repoId;
	}

	public String getRepoId() {
		return _repoId;
	}

	Map<String, String> getBranchMap() {
		return _branches;
	}
	
	Map<String, Tag> getTagMap() {
		return _tagMap;
	}

	
	Map<String, String> getHeadMap() {
		return _headMap;
	}


	Map<String, String> getStagingMap() {
		return _stagingMap;
	}

}
