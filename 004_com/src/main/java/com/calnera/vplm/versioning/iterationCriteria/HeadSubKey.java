/*
 * Resolves repositories to the head commit of one named branch, as one step of an iteration
 * criteria chain. Both apply methods take the cached RepositoryData for the requested ids and let
 * StagingSubKey.fillBranchRepositoryData fetch missing branch ids, which can also record head ids.
 * Repositories that lack a branch id or a head id are reported back to the caller. apply
 * additionally queries head commit ids for repositories still missing one.
 */
package com.calnera.vplm.versioning.iterationCriteria;

import com.calnera.vplm.versioning.model.CommitEntry;
import com.calnera.vplm.versioning.model.CommitReference;
import com.calnera.vplm.versioning.model.Iteration;
import com.calnera.vplm.versioning.service.VersionControlServices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.util.MatrixException;

public class HeadSubKey implements SubKey {

	private String _branchName;
	
	HeadSubKey(String branchName) {
		_branchName = branchName;
	}

	@Override
	public List<String> apply(Context context, Collection<String> repoIds, RepositoryDataSet data, Map<String, Iteration> iterations)
			throws MatrixException {
		Collection<RepositoryData> map = data.get(repoIds);
		StagingSubKey.fillBranchRepositoryData(context, map, _branchName);
		fillHeadCIDRepositoryData(context, map);
		List<String> notFoundRepo = new ArrayList<>(); 
		for (RepositoryData repositoryData : map) {
			String repoId = repositoryData.getRepoId();
			String branchId = repositoryData.getBranchMap().get(_branchName);
			String repId = repositoryData.getHeadMap().get(_branchName);
			// A repository counts as resolved only when both ids are known, and the head id
			// becomes the entry's commit id; the others are returned so the next subkey can try
			// them.
			if (branchId != null && repId != null) {
				CommitEntry entry = new CommitEntry(repId, branchId, repoId);
				iterations.put(repoId, entry);
			}
			else {
				notFoundRepo.add(repoId); 
			}
		}
		return notFoundRepo;
	}

	private void fillHeadCIDRepositoryData(Context context, Collection<RepositoryData> repoDatas)
			throws MatrixException {
		// Only repositories whose head entry is absent are queried, so ids already stored by
		// fillBranchRepositoryData or an earlier call are not fetched again. Ids the service
		// leaves out stay absent, and their repositories are later reported as not found.
		List<RepositoryData> missing = repoDatas.stream().filter(r -> !r.getHeadMap().containsKey(_branchName)).collect(Collectors.toList());
		Map<String, String> headCIDs = VersionControlServices.getHeadCommitIds(context, missing.stream().map(RepositoryData::getRepoId).collect(Collectors.toList()), _branchName);
		missing.stream().filter(r -> headCIDs.containsKey(r.getRepoId())).forEach(r -> {
			r.getHeadMap().put(_branchName, headCIDs.get(r.getRepoId()));
		});
		
	}

	@Override
	public List<String> applyRef(Context context, Collection<String> repoIds, RepositoryDataSet data, Map<String, CommitReference> refs)
			throws MatrixException {
		
		Collection<RepositoryData> datas = data.get(repoIds);
		StagingSubKey.fillBranchRepositoryData(context, datas, _branchName);
		List<String> notFoundRepo = new ArrayList<>(); 
		for (RepositoryData repositoryData : datas) {
			String repoId = repositoryData.getRepoId();
			String branchId = repositoryData.getBranchMap().get(_branchName);
			// Unlike apply, no head query is made here, so the head id is present only if
			// fillBranchRepositoryData or an earlier call stored it. The reference itself carries
			// the literal SYSTAG:HEAD label, not that id.
			String repId = repositoryData.getHeadMap().get(_branchName);
			if (branchId != null && repId != null) {
				refs.put(repoId, new CommitReference(repoId, branchId, "SYSTAG:HEAD"));
			}
			else {
				notFoundRepo.add(repoId);
			}
		}
		return notFoundRepo;
	}
	
	@Override
	public String toString() {
		// For branch main this gives HEAD@main, which IterationCriteria joins into its own text.
		return "HEAD" + "@" + _branchName;
	}

}
