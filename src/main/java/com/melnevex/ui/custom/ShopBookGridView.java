/*
 * Lists magazine issues in a GridView backed by an ArrayAdapter whose cells are ShopBookListItem
 * views, built or reused in getView. Every cell shares one ImageLoader and the ButtonEventListener
 * from setListener. The scroll listener keeps _flinging true only while the grid is flinging.
 * setListInfo keeps only issues with a non-empty cover path, while addInfo and replaceInfo add
 * issues without that check.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.melnevex.ImageLoader;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.ui.ButtonEventListener;

import java.util.List;

public class ShopBookGridView extends GridView {
	private boolean _flinging = false;
	private ArrayAdapter<MagazineIssueInfo> _adapter;	
	private final ImageLoader _mImageLoader = new ImageLoader();
	private ButtonEventListener _listener;
	private boolean _showPosition = false;
	public ShopBookGridView(Context context, AttributeSet attrs) {

		super(context, attrs);
		
		// Resource 0 is never inflated because getView is overridden and never calls the
		// ArrayAdapter version.
		_adapter = new ArrayAdapter<MagazineIssueInfo>(context, 0)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
	            // Recycled views are cast without checks; that works because this adapter only
	            // ever creates ShopBookListItem cells.
	            if (convertView == null) {
	            	
	            	ShopBookListItem v = new ShopBookListItem(getContext());
	                convertView = v;
	            }
	            
	            ShopBookListItem itemview = (ShopBookListItem)convertView;
	            // position+1 makes the shown numbering start at 1.
	            itemview.setInfo(getItem(position), _mImageLoader ,position+1, _showPosition);
	            // The listener is set again on every bind, so a new setListener value reaches
	            // recycled cells on their next bind.
	            itemview.setButtonEventListener(_listener);
	            
	            
	            return itemview;
			}
		};
		
		setOnScrollListener(new OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != OnScrollListener.SCROLL_STATE_FLING)
				{
					_flinging = false;
				}
				else
				{
					_flinging = true;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		
		setAdapter(_adapter);
	}
	
	public void setShowPosition(boolean isShowPosition) {
		_showPosition = isShowPosition;
	}

	/**
	 * listInfo must not be null. Given three issues whose cover paths are "a", null and "", only
	 * the first is shown.
	 */
	public void setListInfo(List<MagazineIssueInfo> listInfo)
	{
		
		_adapter.clear();
		int count = listInfo.size();
		for(int i = 0; i < count;i++) 
			if(listInfo.get(i).getCoverPath()!=null &&!listInfo.get(i).getCoverPath().equals("")) _adapter.add(listInfo.get(i));
		_adapter.notifyDataSetChanged();
	}
	
	public void setListener(ButtonEventListener listener) {
		_listener = listener;
	}
	public void addInfo(MagazineIssueInfo magazineInfo)
	{
		_adapter.add(magazineInfo);
		_adapter.notifyDataSetChanged();
	}
	/**
	 * Finds an issue by code; the first match is removed and the argument inserted at the same
	 * index, and with no match nothing changes. The argument's code must not be null.
	 */
	public void replaceInfo(MagazineIssueInfo magazineInfo)
	{
		int count = _adapter.getCount();
		for(int i = 0; i < count;i++)
		{
			MagazineIssueInfo listInfo = _adapter.getItem(i); 
			if(magazineInfo.getMagazineIssueCode().equals(listInfo.getMagazineIssueCode()))
			{
				_adapter.remove(listInfo);
				_adapter.insert(magazineInfo, i);
				_adapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
