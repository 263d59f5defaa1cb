/*
 * Extends MagazineIssueInfo with an array of PageInfo, which is stored and returned as the same
 * array reference.
 */
package com.melnevex.data.ui;

import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.PageInfo;

import org.json.JSONException;

public class FeatureUIInfo extends MagazineIssueInfo
{
	private PageInfo[] _pageInfo;
	/*
	 * Constructor
	 */
	public FeatureUIInfo(String magazineIssueCode) throws JSONException 
	{
		// Any JSONException thrown by the parent constructor propagates to the caller.
		super(magazineIssueCode);
	}
	
	public void setPageInfo(PageInfo[] pageInfo){
		_pageInfo = pageInfo;
	}
	
	/*
	 * Getter
	 */
	public PageInfo[] getPageInfo(){
		return _pageInfo;
	}

}
