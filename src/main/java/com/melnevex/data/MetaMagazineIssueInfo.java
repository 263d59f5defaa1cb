/*
 * Immutable record of an issue's code, revision, sort index and hash code, all set once through a
 * constructor.
 */
package com.melnevex.data;

public class MetaMagazineIssueInfo {
	private String _bookCode;
	private int _sortIndex;
	private int _revision;
	private String _hashCode;

	/**
	 * Delegates with an empty hash code, so objects built this way never return null from
	 * getHashCode.
	 */
	public MetaMagazineIssueInfo(String code, int revision, int sortIndex) {
	    this(code, revision, sortIndex, "");
	}
	
	/**
	 * Revision comes before sort index in the argument list, and swapping the two int arguments
	 * still compiles.
	 */
	public MetaMagazineIssueInfo(String code, int revision, int sortIndex, String hashCode) {
		_bookCode = code;
		_sortIndex = sortIndex;
		_revision = revision;
		_hashCode = hashCode;
	}
	
	public int getSortIndex() {
	    return _sortIndex;
	}
	
	public String getHashCode() {
	    return _hashCode;
	}
	public String getBookCode() {
		return _bookCode;
	}

	public int getRevision() {
		return _revision;
	}
}
