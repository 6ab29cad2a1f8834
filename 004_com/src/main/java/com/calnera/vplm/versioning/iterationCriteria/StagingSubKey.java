/*
 * Resolves repositories to the staging iteration of one named branch. It also supplies
 * fillBranchRepositoryData, which HeadSubKey calls too, to load branch, staging and head ids into
 * the shared RepositoryData. A repository is resolved whenever its branch id is known; the rest
 * are returned for the next subkey.
 */
package com.calnera.vplm.versioning.iterationCriteria;

import com.calnera.vplm.versioning.model.CommitReference;
import com.calnera.vplm.versioning.model.Iteration;
import com.calnera.vplm.versioning.model.StagingEntry;
import com.calnera.vplm.versioning.service.VersionControlServices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.util.MatrixException;

public class StagingSubKey implements SubKey {
	
	private String _branchName;

	StagingSubKey(String branchName) {
		_branchName = branchName;
	}
	
	@Override
	public List<String> apply(Context context, Collection<String> repoIds, RepositoryDataSet data,
			Map<String, Iteration> iterations) throws MatrixException {
		Collection<RepositoryData> map = data.get(repoIds);
		fillBranchRepositoryData(context, map, _branchName);
		List<String> notFoundRepo = new ArrayList<>(); 
		for (RepositoryData repositoryData : map) {
			String repoId = repositoryData.getRepoId();
			String branchId = repositoryData.getBranchMap().get(_branchName);
			if (branchId == null) {
				notFoundRepo.add(repoId);
			}
			else {
				StagingEntry entry = new StagingEntry(branchId, repoId);
				// The iteration id is the staging id that fillBranchRepositoryData stored together
				// with the branch id.
				entry.setIterationId(repositoryData.getStagingMap().get(_branchName));
				iterations.put(repoId, entry);
			}
		}
		return notFoundRepo;
	}

	static void fillBranchRepositoryData(Context context, Collection<RepositoryData> datas, String branchName) throws MatrixException {
		// Only repositories without a cached branch id are queried. For A and B on main, if
		// getBranchIds returns {A: b1} and the second call returns {b1: [s1, h1]}, A gets branch
		// b1, staging s1 and head h1. B stays empty and is later reported as not found.
		List<RepositoryData> missing = datas.stream().filter(r -> !r.getBranchMap().containsKey(branchName)).collect(Collectors.toList());
		Map<String, String> repoIdBranchIds = VersionControlServices.getBranchIds(context, missing.stream().map(RepositoryData::getRepoId).collect(Collectors.toList()), branchName);
		Map<String, String[]> branchIdStagingAndHeadIterationIds = VersionControlServices.getStagingHeadIdsFromBranchIds(context, repoIdBranchIds.values());
		// Every branch id found needs a staging and head result. On a count mismatch the whole
		// call fails with MatrixException before anything is stored.
		if (repoIdBranchIds.size() != branchIdStagingAndHeadIterationIds.size()) {
			throw new MatrixException("Staging iteration id not found");
		}
		missing.stream().filter(r -> repoIdBranchIds.containsKey(r.getRepoId())).forEach(r -> {
			String branchId = repoIdBranchIds.get(r.getRepoId());
			String[] iids = branchIdStagingAndHeadIterationIds.get(branchId);
			r.getBranchMap().put(branchName, branchId);
			r.getStagingMap().put(branchName, iids[0]);
			// An empty head id is not stored, which leaves HeadSubKey.apply free to query the head
			// on its own.
			if (!iids[1].isEmpty()) {
				r.getHeadMap().put(branchName, iids[1]);
			}
			
		});
	}

	@Override
	public List<String> applyRef(Context context, Collection<String> repoIds, RepositoryDataSet data, Map<String, CommitReference> refs)
			throws MatrixException {
		Collection<RepositoryData> datas = data.get(repoIds);
		fillBranchRepositoryData(context, datas, _branchName);
		List<String> notFoundRepo = new ArrayList<>(); 
		for (RepositoryData repositoryData : datas) {
			String repoId = repositoryData.getRepoId();
			String branchId = repositoryData.getBranchMap().get(_branchName);
			if (branchId == null) {
				notFoundRepo.add(repoId);
			}
			else {
				// The reference holds the branch id and the literal SYSTAG:STAGING label, not the
				// staging iteration id.
				refs.put(repoId, new CommitReference(repoId, branchId, "SYSTAG:STAGING"));
			}
		}		
		return notFoundRepo;
	}
	@Override
	public String toString() {
		return "STAGING" + "@" + _branchName;
	}
}
