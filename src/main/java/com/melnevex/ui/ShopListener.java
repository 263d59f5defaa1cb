/*
 * Navigation callbacks for category actions, magazine detail, back issues, shop root and buying.
 */
package com.melnevex.ui;

import com.melnevex.data.CategoryInfo;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MagazineIssueInfo;

public interface ShopListener {
	void gotShopViewAction(CategoryInfo info);
	void gotShopDetail(MagazineInfo info);
	void gotShopBackIssue();
	
	void gotShopRoot();
	void gotBackIssueBuy(MagazineIssueInfo info);
}
