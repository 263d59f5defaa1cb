package com.melnevex.ui.custom;

import android.view.View;

import com.melnevex.ui.ScrollPageRequestListener;

/**
 * Holds a page view together with its page index, ScrollPageRequestListener state and
 * next-direction flag. All values are set once in the constructor and are only read back through
 * getters.
 */
public class PageViewInfo
{
	private int _pageIndex;
	private boolean _isNext;
	private ScrollPageRequestListener.State _state;
	private View _v;
	
	public PageViewInfo(View v,int pageindex,ScrollPageRequestListener.State state,boolean isNext)
	{
		_pageIndex = pageindex;
		_state = state;
		_isNext = isNext;
		_v = v;
	}
	
	public int getPageIndex()
	{
		return _pageIndex;
	}
	
	public ScrollPageRequestListener.State getState()
	{
		return _state;
	}
	
	public boolean isNext()
	{
		return _isNext;
	}
	
	public View getView()
	{
		return _v;
	}
}
