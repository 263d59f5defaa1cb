/*
 * Callbacks the library view uses to ask its host to open an issue, confirm a deletion or handle
 * long clicks.
 */
package com.melnevex.ui;

import android.view.View;

import com.melnevex.data.MagazineIssueInfo;

public interface LibraryListener
{
	void changeLocationName(String locname);
	void requestLibrary();
	void libraryLongClickListener(View v);
	void alertDeleteIssue(MagazineIssueInfo info);
	void diableFilterMenu();
	void openViewer(MagazineIssueInfo info,String dateString,int mode);
}
