/*
 * Callbacks the shop views use for titles, navigation, redeem codes, refreshes and login.
 */
package com.melnevex.ui;

import com.melnevex.data.MagazineIssueInfo;

public interface ShopEventListener {
	void addSampleBook(MagazineIssueInfo info);
	void changeTitleName(String name);
	void changeTo(ShopMainView.ShopViewName view);
	
	
	void requestRedeem(String code);
	void refreshBook();
	void refreshLibrary();
	void requestLoginPage();
}
