/*
 * Resolves repositories through a user tag of a given name, fetched in one TaggingServices call
 * for the repositories whose tag is not cached yet. A found tag supplies the commit id, branch id
 * and repository id of the result. A missing tag puts the repository on the not-found list
 * returned to the caller.
 */
package com.calnera.vplm.versioning.iterationCriteria;

import com.calnera.vplm.versioning.model.CommitEntry;
import com.calnera.vplm.versioning.model.CommitReference;
import com.calnera.vplm.versioning.model.Iteration;
import com.calnera.vplm.versioning.model.Tag;
import com.calnera.vplm.versioning.service.TaggingServices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.util.MatrixException;

class UserTagSubKey implements SubKey {

	private String _tagName;

	UserTagSubKey(String tagName) {
		_tagName = tagName;
	}

	@Override
	public List<String> apply(Context context, Collection<String> repoIds, RepositoryDataSet data, Map<String, Iteration> iterations)
			throws MatrixException {
		Collection<RepositoryData> map = data.get(repoIds);
		fillRepositoryData(context, map);
		List<String> notFoundRepo = new ArrayList<>();
		for (RepositoryData repositoryData : map) {
			String repoId = repositoryData.getRepoId();
			Tag tag = repositoryData.getTagMap().get(_tagName);
			if (tag == null) {
				notFoundRepo.add(repoId);
			} else {
				// The entry takes its repository id from the tag, while the map is keyed by the
				// requested id.
				CommitEntry entry = new CommitEntry(tag.getCommitId(), tag.getBranchId(), tag.getRepoId());
				iterations.put(repoId, entry);
			}
		}
		return notFoundRepo;
	}

	private void fillRepositoryData(Context context, Collection<RepositoryData> datas) throws MatrixException {
		List<RepositoryData> missing = datas.stream().filter(r -> !r.getTagMap().containsKey(_tagName))
				.collect(Collectors.toList());
		Map<String, Tag> repoIdTags = TaggingServices.getTags(context,
				missing.stream().map(RepositoryData::getRepoId).collect(Collectors.toList()), _tagName);
		// Repositories for which the service returns no tag get no map entry, so a later lookup of
		// the same tag queries them again.
		missing.stream().filter(r -> repoIdTags.containsKey(r.getRepoId())).forEach(r -> {
			r.getTagMap().put(_tagName, repoIdTags.get(r.getRepoId()));
		});
	}

	@Override
	public List<String> applyRef(Context context, Collection<String> repoIds, RepositoryDataSet data, Map<String, CommitReference> refs) throws MatrixException {
		Collection<RepositoryData> map = data.get(repoIds);
		fillRepositoryData(context, map);
		List<String> notFoundRepo = new ArrayList<>();
		for (RepositoryData repositoryData : map) {
			String repoId = repositoryData.getRepoId();
			Tag tag = repositoryData.getTagMap().get(_tagName);
			if (tag == null) {
				notFoundRepo.add(repoId);
			} else {
				// The reference holds the label TAG: plus the tag name instead of the commit id;
				// for tag v1 that is TAG:v1.
				refs.put(repoId, new CommitReference(tag.getRepoId(), tag.getBranchId(), "TAG:" + _tagName));
			}
		}
		return notFoundRepo;
	}
}
