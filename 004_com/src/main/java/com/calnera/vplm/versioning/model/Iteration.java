/*
 * Base model for one iteration of a branch in a repository, shared by committed entries and the
 * staging entry. It holds the identifying ids, an ordered list of content items pairing a physical
 * id with a content id, a parent commit id and a cestamp. Subclasses decide editability. Identity
 * for equals and hashCode rests on the branch, repo and iteration ids.
 */
package com.calnera.vplm.versioning.model;

import com.calnera.vplm.versioning.service.ServiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class Iteration {

	protected String iterationId;
	protected String branchId;
	protected String repoId;
	/**
	 * Mutable list handed out as is by getContent and replaced wholesale by setContent, so callers
	 * share it with this object.
	 */
	protected List<IterationContent> content = new ArrayList<>();
	protected String parentCommitId;
	protected String cestamp;

	/**
	 * Validates only branch and repo, leaving iterationId null so exist() reports false until an
	 * id is set.
	 */
	protected Iteration(String branchId, String repoId) {
		if (!ServiceUtils.isValidUUID(branchId) || !ServiceUtils.isValidUUID(repoId)) {
			throw new IllegalArgumentException(
					"[Iteration] Invalid input entries: " + "branchId=" + branchId + " , repoId=" + repoId);
		}
		this.branchId = branchId;
		this.repoId = repoId;
	}

	/**
	 * All three ids must pass the UUID check, or IllegalArgumentException is thrown before any
	 * field is set.
	 */
	protected Iteration(String iterationId, String branchId, String repoId) {
		if (!ServiceUtils.isValidUUID(iterationId) || !ServiceUtils.isValidUUID(branchId)
				|| !ServiceUtils.isValidUUID(repoId)) {
			throw new IllegalArgumentException("[Iteration] Invalid input entries: " + "iterationId=" + iterationId
					+ ", branchId=" + branchId + ", repoId=" + repoId);
		}
		this.iterationId = iterationId;
		this.branchId = branchId;
		this.repoId = repoId;
	}

	public boolean exist() {
		return iterationId != null;
	}

	public String getIterationId() {
		return iterationId;
	}

	public void setIterationId(String iterationId) {
		this.iterationId = iterationId;
	}

	public String getBranchId() {
		return branchId;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public String getRepoId() {
		return repoId;
	}

	public void setRepoId(String repoId) {
		this.repoId = repoId;
	}

	/**
	 * IterationContent validates both ids, so an invalid one throws before anything is appended;
	 * duplicates are not filtered.
	 */
	public void addContent(String physicalId, String contentId) {
		IterationContent content = new IterationContent(physicalId, contentId);
		this.content.add(content);
	}

	public List<IterationContent> getContent() {
		return content;
	}

	/**
	 * Returns a new list in content order. getContentAsContentid does the same for content ids, so
	 * both lists line up index by index.
	 */
	public List<String> getContentAsPhysicalid() {
		return content.stream().map(c -> c.getPhysicalId()).collect(Collectors.toList());
	}

	public List<String> getContentAsContentid() {
		return content.stream().map(c -> c.getContentId()).collect(Collectors.toList());
	}

	public void setContent(List<IterationContent> content) {
		this.content = content;
	}

	public String getParentCommitId() {
		return parentCommitId;
	}

	public void setParentCommitId(String parentCommitId) {
		this.parentCommitId = parentCommitId;
	}

	public String getCestamp() {
		return cestamp;
	}

	public void setCestamp(String cestamp) {
		this.cestamp = cestamp;
	}

	public abstract boolean isEditable();

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((branchId == null) ? 0 : branchId.hashCode());
		result = prime * result + ((iterationId == null) ? 0 : iterationId.hashCode());
		result = prime * result + ((repoId == null) ? 0 : repoId.hashCode());
		return result;
	}

	/**
	 * The getClass comparison means a CommitEntry never equals a StagingEntry, even with identical
	 * ids. Null ids compare equal to null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Iteration other = (Iteration) obj;
		if (branchId == null) {
			if (other.branchId != null)
				return false;
		} else if (!branchId.equals(other.branchId))
			return false;
		if (iterationId == null) {
			if (other.iterationId != null)
				return false;
		} else if (!iterationId.equals(other.iterationId))
			return false;
		if (repoId == null) {
			if (other.repoId != null)
				return false;
		} else if (!repoId.equals(other.repoId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Iteration [iterationId=" + iterationId + ", branchId=" + branchId + ", repoId=" + repoId + ", content="
				+ content + "]";
	}
}
