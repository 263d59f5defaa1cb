/*
 * A full-size vertical layout that adds each given item view as a child, in list order, once at
 * construction. It also holds an integer state that only its getter and setter touch.
 */
package com.melnevex.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.melnevex.ui.custom.LibraryMagazineIssueItemView;

import java.util.List;

public class LibraryMagazineIssueList_old extends LinearLayout
{
	private List<LibraryMagazineIssueItemView> _listData;
	private int _state = 0;
	
	public LibraryMagazineIssueList_old(Context context, List<LibraryMagazineIssueItemView> listData)
	{
		super(context);
		_listData = listData;
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		fillData();
	}

	/**
	 * Runs only from the constructor, so items added to the list later never become children.
	 */
	private void fillData()
	{
		int count = _listData.size();
		for(int i =0; i < count; i++)
		{
			addView(_listData.get(i));
		}
	}

	public int getState()
	{
		return _state;
	}

	public void setState(int state)
	{
		_state = state;
	}
}
