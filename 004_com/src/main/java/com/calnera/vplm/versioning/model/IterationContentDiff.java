/*
 * Compares one content item across a source, a target and their common parent iteration, copying
 * each side's physical id and cestamp. Source and target operations are derived from cestamps
 * alone, each measured against the parent. The NonNull getters give empty strings for sides where
 * the item is missing.
 */
package com.calnera.vplm.versioning.model;

public class IterationContentDiff {

	private String contentId;
	private String sourcePhysicalId;
	private String sourceCestamp;
	private String targetPhysicalId;
	private String targetCestamp;
	private String parentPhysicalId;
	private String parentCestamp;

	/**
	 * Any of the three contents may be null, meaning the item is absent on that side; its physical
	 * id and cestamp then stay null.
	 */
	public IterationContentDiff(String contentId, IterationContent sourceContent, IterationContent targetContent,
			IterationContent parentContent) {
		this.contentId = contentId;
		if (sourceContent != null) {
			sourcePhysicalId = sourceContent.getPhysicalId();
			sourceCestamp = sourceContent.getCestamp();
		}
		if (targetContent != null) {
			targetPhysicalId = targetContent.getPhysicalId();
			targetCestamp = targetContent.getCestamp();
		}
		if (parentContent != null) {
			parentPhysicalId = parentContent.getPhysicalId();
			parentCestamp = parentContent.getCestamp();
		}
	}

	public String getSourceOperation() {
		return getOperation(sourceCestamp, parentCestamp);
	}

	public String getTargetOperation() {
		return getOperation(targetCestamp, parentCestamp);
	}

	/**
	 * Classifies by cestamp, not physical id. A null parent with side "a" gives "created", and
	 * parent "a" with a null side gives "deleted". Parent "a" with side "b" gives "updated". Both
	 * null, or equal values, give an empty string.
	 */
	private String getOperation(String context, String parentContext) {
		if (parentContext == null && context != null) {
			return "created";
		} else if (parentContext != null && context == null) {
			return "deleted";
		} else if ((parentContext != null && !parentContext.equals(context))) {
			return "updated";
		} else {
			return "";
		}
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getSourcePhysicalId() {
		return sourcePhysicalId;
	}

	/**
	 * Substitutes an empty string for a missing source item; getTargetPhysicalIdNonNull does the
	 * same for the target.
	 */
	public String getSourcePhysicalIdNonNull() {
		return (sourcePhysicalId != null ? sourcePhysicalId : "");
	}

	public void setSourcePhysicalId(String sourcePhysicalId) {
		this.sourcePhysicalId = sourcePhysicalId;
	}

	public String getSourceCestamp() {
		return sourceCestamp;
	}

	public void setSourceCestamp(String sourceCestamp) {
		this.sourceCestamp = sourceCestamp;
	}

	public String getTargetPhysicalId() {
		return targetPhysicalId;
	}

	public String getTargetPhysicalIdNonNull() {
		return (targetPhysicalId != null ? targetPhysicalId : "");
	}

	public void setTargetPhysicalId(String targetPhysicalId) {
		this.targetPhysicalId = targetPhysicalId;
	}

	public String getTargetCestamp() {
		return targetCestamp;
	}

	public void setTargetCestamp(String targetCestamp) {
		this.targetCestamp = targetCestamp;
	}

	public String getParentPhysicalId() {
		return parentPhysicalId;
	}

	public void setParentPhysicalId(String parentPhysicalId) {
		this.parentPhysicalId = parentPhysicalId;
	}

	public String getParentCestamp() {
		return parentCestamp;
	}

	public void setParentCestamp(String parentCestamp) {
		this.parentCestamp = parentCestamp;
	}

	/**
	 * Includes both derived operations, computed on each call from the current cestamps.
	 */
	@Override
	public String toString() {
		return "IterationContentDiff [contentId=" + contentId + ", sourcePhysicalId=" + sourcePhysicalId
				+ ", sourceCestamp=" + sourceCestamp + ", targetPhysicalId=" + targetPhysicalId + ", targetCestamp="
				+ targetCestamp + ", parentPhysicalId=" + parentPhysicalId + ", parentCestamp=" + parentCestamp
				+ ", getSourceOperation()=" + getSourceOperation() + ", getTargetOperation()=" + getTargetOperation()
				+ "]";
	}

}
