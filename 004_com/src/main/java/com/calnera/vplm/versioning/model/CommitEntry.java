/*
 * Represents a committed iteration of a branch. On top of the ids checked by Iteration, it carries
 * a cross-commit id, up to two parent commit ids, a tag and a comment. It reports itself as not
 * editable, unlike StagingEntry.
 */
package com.calnera.vplm.versioning.model;

public class CommitEntry extends Iteration {

	private String crossCommitId;
	/**
	 * Shadows the protected parentCommitId of Iteration. The overridden getter and setter below
	 * read and write this field, so the inherited one is left unused for commit entries.
	 */
	private String parentCommitId;
	private String parentCommitIdBis;
	private String tag;
	private String comment;

	public CommitEntry(String iterationId, String branchId, String repoId) {
		super(iterationId, branchId, repoId);
	}

	/**
	 * Leaves tag null; it can only be set afterwards through setTag.
	 */
	public CommitEntry(String iterationId, String branchId, String repoId, String crossCommitId,
			String parentCommitId, String parentCommitIdBis, String comment) {
		super(iterationId, branchId, repoId);
		this.crossCommitId = crossCommitId;
		this.parentCommitId = parentCommitId;
		this.parentCommitIdBis = parentCommitIdBis;
		this.comment = comment;
	}

	public String getCommitId() {
		return getIterationId();
	}

	public String getCrossCommitId() {
		return crossCommitId;
	}

	public void setCrossCommitId(String crossCommitId) {
		this.crossCommitId = crossCommitId;
	}

	@Override
	public String getParentCommitId() {
		return parentCommitId;
	}

	@Override
	public void setParentCommitId(String parentCommitId) {
		this.parentCommitId = parentCommitId;
	}

	public String getParentCommitIdBis() {
		return parentCommitIdBis;
	}

	public void setParentCommitIdBis(String parentCommitIdBis) {
		this.parentCommitIdBis = parentCommitIdBis;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public String toString() {
		return "CommitEntry [crossCommitId=" + crossCommitId + ", parentCommitId=" + parentCommitId
				+ ", parentCommitBis=" + parentCommitIdBis + ", tag=" + tag + ", comment=" + comment + ", iterationId="
				+ iterationId + ", branchId=" + branchId + ", repoId=" + repoId + ", content=" + content + "]";
	}

	/**
	 * Returning false marks committed iterations as read-only, while StagingEntry returns true.
	 */
	@Override
	public boolean isEditable() {
		return false;
	}
}
