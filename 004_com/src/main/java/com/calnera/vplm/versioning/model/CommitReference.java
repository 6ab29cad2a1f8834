/*
 * Parses a textual iteration reference within a repository and branch into a typed reference, then
 * turns it into the matching Iteration model. The constructor validates the ids and the reference
 * text. parse then classifies the text as a system tag (STAGING or HEAD), a user tag or a plain
 * commit id, filling either iterationInfo or iterationId. getIteration uses that classification to
 * build a StagingEntry or a CommitEntry.
 */
package com.calnera.vplm.versioning.model;

import com.calnera.vplm.versioning.service.ServiceUtils;

public class CommitReference {

	public enum CommitReferenceType {
		STAGING, HEAD, TAG, COMMITID, UNKNOWN
	}

	private String iterationRef;
	private String iterationInfo;
	private String repoId;
	private String branchId;
	private String iterationId;
	private CommitReferenceType type = CommitReferenceType.UNKNOWN;

	public CommitReference(String repoId, String branchId, String iterationRef) {
		if (!ServiceUtils.isValidUUID(repoId) || !ServiceUtils.isValidUUID(branchId)
				|| ServiceUtils.isNullOrEmpty(iterationRef)) {
			throw new IllegalArgumentException("[CommitReference] Invalid input entries: " + "iterationRef=" + iterationRef
					+ ", branchId=" + branchId + ", repoId=" + repoId);
		}
		this.repoId = repoId;
		this.branchId = branchId;
		this.iterationRef = iterationRef;
		parse(iterationRef);
	}

	/**
	 * Only the prefixes "SYSTAG:" and "TAG:" are recognised, case-sensitively; the system tag name
	 * after the prefix is matched upper-cased. For example, "SYSTAG:head" gives HEAD with
	 * iterationInfo "head", and "TAG:v1" gives TAG with iterationInfo "v1". Any other text becomes
	 * COMMITID with iterationId set to the whole reference. An unknown system tag name throws
	 * IllegalArgumentException.
	 */
	private void parse(String iterationId) {
		if (iterationId.startsWith("SYSTAG:")) {
			iterationInfo = iterationId.substring("SYSTAG:".length());
			switch (iterationInfo.toUpperCase()) {
			case "STAGING":
				type = CommitReferenceType.STAGING;
				break;

			case "HEAD":
				type = CommitReferenceType.HEAD;
				break;

			default:
				throw new IllegalArgumentException(
						"[CommitReference::parse] The systag " + iterationId + " is not supported");
			}
		} else if (iterationId.startsWith("TAG:")) {
			type = CommitReferenceType.TAG;
			iterationInfo = iterationId.substring("TAG:".length());

		} else {
			type = CommitReferenceType.COMMITID;
			this.iterationId = iterationId;
		}
	}

	public boolean isStaging() {
		return type.equals(CommitReferenceType.STAGING);
	}

	/**
	 * Only STAGING yields a StagingEntry. Every other type goes into a CommitEntry whose
	 * constructor runs the UUID check on iterationId, including HEAD and TAG, for which parse
	 * leaves that id null.
	 */
	public Iteration getIteration() {
		if (isStaging()) {
			return new StagingEntry(branchId, repoId);
		} else {
			return new CommitEntry(iterationId, branchId, repoId);
		}
	}

	/**
	 * Builds a staging entry for the branch whatever the parsed type.
	 */
	public StagingEntry getIterationAsStaging() {
		return new StagingEntry(branchId, repoId);
	}

	public String getIterationReference() {
		return iterationRef;
	}

	/**
	 * Does not re-run parse, so type, iterationInfo and iterationId keep the values derived from
	 * the earlier reference.
	 */
	public void setIterationReference(String iterationRef) {
		this.iterationRef = iterationRef;
	}

	public CommitReferenceType getType() {
		return type;
	}

	public void setType(CommitReferenceType type) {
		this.type = type;
	}

	public String getIterationInfo() {
		return iterationInfo;
	}

	public void setIterationInfo(String iterationInfo) {
		this.iterationInfo = iterationInfo;
	}

	public String getRepoId() {
		return repoId;
	}

	public void setRepoId(String repoId) {
		this.repoId = repoId;
	}

	public String getBranchId() {
		return branchId;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public String getIterationId() {
		return iterationId;
	}

	public void setIterationId(String iterationId) {
		this.iterationId = iterationId;
	}

	/**
	 * Hash and equality use branch, repo and the raw reference text. So "SYSTAG:HEAD" and
	 * "SYSTAG:head" compare unequal even though both parse to HEAD.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((branchId == null) ? 0 : branchId.hashCode());
		result = prime * result + ((iterationRef == null) ? 0 : iterationRef.hashCode());
		result = prime * result + ((repoId == null) ? 0 : repoId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CommitReference other = (CommitReference) obj;
		if (branchId == null) {
			if (other.branchId != null)
				return false;
		} else if (!branchId.equals(other.branchId))
			return false;
		if (iterationRef == null) {
			if (other.iterationRef != null)
				return false;
		} else if (!iterationRef.equals(other.iterationRef))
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
		return "CommitReference [iterationRef=" + iterationRef + ", repoId=" + repoId + ", branchId=" + branchId
				+ ", iterationId=" + iterationId + ", iterationInfo=" + iterationInfo + ", type=" + type + "]";
	}
}
