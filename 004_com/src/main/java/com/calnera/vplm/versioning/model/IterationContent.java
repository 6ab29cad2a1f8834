/*
 * Value object pairing a physical id with a content id, optionally stamped with a cestamp. It is
 * used as the items of an Iteration's content and as inputs to IterationContentDiff. Both
 * constructors reject ids failing the UUID check with IllegalArgumentException.
 */
package com.calnera.vplm.versioning.model;

import com.calnera.vplm.versioning.service.ServiceUtils;

public class IterationContent {

	private String physicalId;
	private String cestamp;
	private String contentId;

	/**
	 * Leaves cestamp null; IterationContentDiff reads a null cestamp as the item being absent on
	 * that side.
	 */
	public IterationContent(String physicalId, String contentId) {
		if (!ServiceUtils.isValidUUID(physicalId) || !ServiceUtils.isValidUUID(contentId)) {
			throw new IllegalArgumentException(
					"[IterationContent] Invalid input " + "entries: physicalId=" + physicalId + ", contentId=" + contentId);
		}
		this.physicalId = physicalId;
		this.contentId = contentId;
	}

	/**
	 * Here cestamp must also pass the same UUID check as the two ids.
	 */
	public IterationContent(String physicalId, String contentId, String cestamp) {
		if (!ServiceUtils.isValidUUID(physicalId) || !ServiceUtils.isValidUUID(contentId)
				|| !ServiceUtils.isValidUUID(cestamp)) {
			throw new IllegalArgumentException("[IterationContent] Invalid input " + "entries: physicalId=" + physicalId
					+ ", contentId=" + contentId + ", cestamp=" + cestamp);
		}
		this.physicalId = physicalId;
		this.contentId = contentId;
		this.cestamp = cestamp;
	}

	public String getPhysicalId() {
		return physicalId;
	}

	/**
	 * The setters skip the constructors' UUID checks.
	 */
	public void setPhysicalId(String physicalId) {
		this.physicalId = physicalId;
	}

	public String getCestamp() {
		return cestamp;
	}

	public void setCestamp(String cestamp) {
		this.cestamp = cestamp;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * cestamp is left out of hash and equality, so the same id pair with different cestamps counts
	 * as one item, for example in List.contains or a HashSet.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((contentId == null) ? 0 : contentId.hashCode());
		result = prime * result + ((physicalId == null) ? 0 : physicalId.hashCode());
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
		IterationContent other = (IterationContent) obj;
		if (contentId == null) {
			if (other.contentId != null)
				return false;
		} else if (!contentId.equals(other.contentId))
			return false;
		if (physicalId == null) {
			if (other.physicalId != null)
				return false;
		} else if (!physicalId.equals(other.physicalId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "IterationContent [physicalId=" + physicalId + ", cestamp=" + cestamp + ", contentId=" + contentId + "]";
	}
}
