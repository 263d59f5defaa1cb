/*
 * Hosts a ScrollPageController that calls pageStateChange whenever it needs a page, receiving a
 * new FeaturesMagazineIssueItemView bound to that index of the stored list. The constructor
 * registers zero pages, so setListInfo must be called before any page can exist.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melnevex.data.PageInfo;
import com.melnevex.data.ui.FeatureUIInfo;
import com.melnevex.ui.ScrollPageRequestListener;

import java.util.ArrayList;
import java.util.List;

public class FeaturesMagazineIssueListView extends LinearLayout  implements ScrollPageRequestListener
{
	private boolean _orient_land;
	private List<FeatureUIInfo> _listInfo = new ArrayList();
	ScrollPageController _gallery ;

	public FeaturesMagazineIssueListView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		_gallery = new ScrollPageController(context, attrs);
		
		addViewInLayout(_gallery, 0, new LinearLayout.LayoutParams(-1, -1));
		// At construction the list is empty and the orientation flag is false, so the controller
		// starts with a page count of 0.
		_gallery.setDataList(new PageInfo(), _orient_land, _listInfo.size(), false);
		_gallery.setViewerListener(this);
	}


	public void setListInfo(List<FeatureUIInfo> listInfo,boolean orientation_land)
	{
		_orient_land = orientation_land;
		// The caller's list itself is kept, and pageStateChange reads from it later.
		_listInfo = listInfo;
		_gallery.setDataList(new PageInfo(), _orient_land, _listInfo.size(), false);
	}
	
	public void setOri(boolean ori)
	{
		// This only stores the flag without telling the controller, so it affects only pages built
		// by later pageStateChange calls.
		_orient_land = ori;
	}

	@Override
	public void renderActive()
	{
	}

	@Override
	public View pageStateChange(PageViewInfo pageViewInfo)
	{
		// A new item view is built for every request, and nothing is recycled here.
		FeaturesMagazineIssueItemView itemView = new FeaturesMagazineIssueItemView(this.getContext());
		itemView.setInfo(_listInfo.get(pageViewInfo.getPageIndex()), _orient_land);
		return itemView;
	}

}
