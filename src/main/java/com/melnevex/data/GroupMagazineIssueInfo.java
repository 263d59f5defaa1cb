/*
 * Pairs one magazine issue with a list of issues. The list starts empty, and setListInfo replaces
 * it with the caller's list rather than a copy.
 */
package com.melnevex.data;

import java.util.ArrayList;
import java.util.List;

public class GroupMagazineIssueInfo {
	private MagazineIssueInfo _magazineIssueInfo;
	private List<MagazineIssueInfo> _listInfo = new ArrayList<MagazineIssueInfo>();	
	
	public void setListInfo( List<MagazineIssueInfo> listInfo ) {
		_listInfo = listInfo;
	}
	
	public List<MagazineIssueInfo> getListInfo() {
		return _listInfo;
	}
	
	public void setMagazineIssueInfo( MagazineIssueInfo magazineIssueInfo ) {
		_magazineIssueInfo = magazineIssueInfo;
	}
	
	public MagazineIssueInfo getMagazineIssueInfo() {
		return _magazineIssueInfo;
	}
}
