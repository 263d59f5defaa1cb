/*
 * An ExpandableListView that reports a chosen category to a ShopListener. A click on a group with
 * no children, or on any child, sends that item through gotShopViewAction. setListInfo hands new
 * data to the CategoryShopAdapter and refreshes the view.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.melnevex.adapter.CategoryShopAdapter;
import com.melnevex.data.CategoryInfo;
import com.melnevex.ui.ShopListener;

import java.util.List;

public class ShopCategorySelectionView extends ExpandableListView {
	private CategoryShopAdapter _adapter;
	private ShopListener _listener;

	public ShopCategorySelectionView(Context context, AttributeSet attrs) {
		super(context,attrs);
		_adapter = new CategoryShopAdapter(context);
		setAdapter(_adapter);
		setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				boolean result = false;
				if ( _adapter.getChildrenCount(groupPosition) == 0 ){
					if ( _listener != null ){
						_listener.gotShopViewAction(_adapter.getGroup(groupPosition));
					}
					// Consuming the click stops a childless group from toggling. A group with
					// children returns false, so it expands or collapses as usual.
					result = true;
				}
				return result;
			}
		});
		
		setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if ( _listener != null ){
					_listener.gotShopViewAction(_adapter.getChild(groupPosition, childPosition));
				}
				// Child clicks are always consumed, even when no listener is set.
				return true;
			}
		});
	}

	public void setListInfo(List<CategoryInfo> listInfo ){
		_adapter.setListInfo(listInfo);
		_adapter.notifyDataSetChanged();
	}
	
	public void setListlistener(ShopListener listener ){
		_listener = listener;
	}
}
