/*
 * Editable working iteration of a branch. It records pending changes in three separate lists of
 * added, deleted and updated content, beside the content list inherited from Iteration. update
 * fills in the iteration id, parent commit and cestamp in one call, and resetChangeEntries empties
 * the change lists. Its identity is branch plus repo alone, since equality ignores the iteration
 * id.
 */
package com.calnera.vplm.versioning.model;

import java.util.ArrayList;
import java.util.List;

public class StagingEntry extends Iteration {

	private List<IterationContent> addedContent = new ArrayList<>();
	private List<IterationContent> deletedContent = new ArrayList<>();
	private List<IterationContent> updatedContent = new ArrayList<>();

	public StagingEntry(String branchId, String repoId) {
		super(branchId, repoId);
	}

	public StagingEntry(String branchId, String repoId, String parentCommitId) {
		super(branchId, repoId);
		this.parentCommitId = parentCommitId;
	}

	/**
	 * iterationId is assigned directly, so unlike in the three-id Iteration constructor it is not
	 * passed through the UUID check.
	 */
	public StagingEntry(String iterationId, String branchId, String repoId, String parentCommitId) {
		super(branchId, repoId);
		this.iterationId = iterationId;
		this.parentCommitId = parentCommitId;
	}

	/**
	 * Sets all three fields together, without any UUID check on the new values.
	 */
	public void update(String iterationId, String parentCommitId, String cestamp) {
		this.iterationId = iterationId;
		this.parentCommitId = parentCommitId;
		this.cestamp = cestamp;
	}

	/**
	 * Each register method validates both ids through IterationContent and appends without
	 * checking the other two lists. So one item can be recorded as both added and deleted.
	 */
	public void registerAddedContent(String physicalId, String contentId) {
		IterationContent content = new IterationContent(physicalId, contentId);
		this.addedContent.add(content);
	}

	public void registerDeletedContent(String physicalId, String contentId) {
		IterationContent content = new IterationContent(physicalId, contentId);
		this.deletedContent.add(content);
	}

	public void registerUpdatedContent(String physicalId, String contentId) {
		IterationContent content = new IterationContent(physicalId, contentId);
		this.updatedContent.add(content);
	}

	public List<IterationContent> getAddedContent() {
		return addedContent;
	}

	public void setAddedContent(List<IterationContent> addedContent) {
		this.addedContent = addedContent;
	}

	public List<IterationContent> getDeletedContent() {
		return deletedContent;
	}

	public void setDeletedContent(List<IterationContent> deletedContent) {
		this.deletedContent = deletedContent;
	}

	public List<IterationContent> getUpdatedContent() {
		return updatedContent;
	}

	public void setUpdatedContent(List<IterationContent> updatedContent) {
		this.updatedContent = updatedContent;
	}

	/**
	 * Replaces the lists rather than clearing them, so lists obtained earlier from the getters
	 * keep their entries. The inherited content list is not touched.
	 */
	public void resetChangeEntries() {
		addedContent = new ArrayList<>();
		deletedContent = new ArrayList<>();
		updatedContent = new ArrayList<>();
	}

	/**
	 * Hash and equality use branch and repo only, so two staging entries of one branch compare
	 * equal whatever their iterationId, cestamp or content.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((branchId == null) ? 0 : branchId.hashCode());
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
		Iteration other = (Iteration) obj;
		if (branchId == null) {
			if (other.branchId != null)
				return false;
		} else if (!branchId.equals(other.branchId))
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
		return "StagingEntry [cestamp=" + cestamp + ", parentCommitId=" + parentCommitId + ", iterationId="
				+ iterationId + ", branchId=" + branchId + ", repoId=" + repoId + ", content=" + content + "]";
	}

	@Override
	public boolean isEditable() {
		return true;
	}
}
