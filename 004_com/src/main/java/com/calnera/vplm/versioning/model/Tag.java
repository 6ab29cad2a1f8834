/*
 * Holds a named tag on a commit of a branch. The constructor parses a text date and stores the
 * tag's creation time as epoch milliseconds.
 */
package com.calnera.vplm.versioning.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import matrix.util.MatrixException;

public class Tag {

	private String tagName;
	private String repoId;
	private String branchId;
	private String commitId;
	private Long originated;

	public Tag(String tagName, String repoId, String branchId, String commitId, String originatedDate)
			throws MatrixException {
		this.tagName = tagName;
		this.repoId = repoId;
		this.branchId = branchId;
		this.commitId = commitId;
		this.originated = parseDate(originatedDate);
	}

	/**
	 * A new SimpleDateFormat per call avoids sharing that non-thread-safe class. The pattern's ZZ
	 * reads an RFC 822 zone such as +0100. A ParseException becomes a MatrixException naming the
	 * input.
	 */
	private Long parseDate(String date) throws MatrixException {
		SimpleDateFormat dtf = new SimpleDateFormat("yyyy/MM/dd@HH:mm:ss:ZZ");
		try {
			return dtf.parse(date).getTime();
		} catch (ParseException e) {
			throw new MatrixException("Could not parse " + date + ", ErrorMessage=" + e.getMessage());
		}
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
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

	public String getCommitId() {
		return commitId;
	}

	public void setCommitId(String commitId) {
		this.commitId = commitId;
	}

	public Long getOriginated() {
		return originated;
	}

	/**
	 * Formats with Date.toString in the JVM default time zone. A null originated, set through
	 * setOriginated, fails here on unboxing.
	 */
	public String getOriginatedString() {
		return new Date(originated).toString();
	}

	public void setOriginated(Long originated) {
		this.originated = originated;
	}

	@Override
	public String toString() {
		return "Tag [tagName=" + tagName + ", repoId=" + repoId + ", branchId=" + branchId + ", commitId=" + commitId
				+ ", originated=" + originated + "]";
	}
	
}
