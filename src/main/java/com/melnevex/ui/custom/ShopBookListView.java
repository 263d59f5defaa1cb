/*
 * A ListView of magazines in which each row is a ShopBookListItem showing the magazine's latest
 * issue. All rows share one ImageLoader, and each row gets the listener held at the moment it is
 * bound. setListInfo replaces the contents and keeps only magazines with a non-empty cover path;
 * addInfo appends without that check, and replaceInfo swaps an entry in place by magazine code.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melnevex.ImageLoader;
import com.melnevex.data.MagazineInfo;
import com.melnevex.ui.ButtonEventListener;

import java.util.List;

public class ShopBookListView extends ListView {
	private boolean _flinging = false;
	  private final ImageLoader _mImageLoader = new ImageLoader();
	  private ArrayAdapter<MagazineInfo> _adapter;
	  private ButtonEventListener _listener;
	  
	public ShopBookListView(Context context, AttributeSet attrs) {
		super(context,attrs);

	      _adapter = new ArrayAdapter<MagazineInfo>(context, 0) {
	      
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	          // Reused views always come from this adapter, so the cast holds; a new row is built
	          // only when no view is offered for reuse.
	          ShopBookListItem v = (ShopBookListItem)convertView;
	          if (convertView == null) {
	        	  v = new ShopBookListItem(getContext());
	          }
	          ShopBookListItem itemview = v;
	          // A row shows the magazine's latest issue and reports to the list's listener.
	          itemview.setInfo(getItem(position).getLastedMagazineIssueInfo(), _mImageLoader, position, false);
	          // Rows bound before setListener keep their earlier listener until they are bound
	          // again.
	          itemview.setButtonEventListener(_listener);
	          return itemview;
	        }
	      };
	      setAdapter(_adapter);
	}

	public void setListInfo(List<MagazineInfo> listInfo ){
		_adapter.clear();
		int count = listInfo.size();
		
		for (int i = 0 ; i < count  ; i++ ){
			if ( listInfo.get(i).getCoverPath() != null && !listInfo.get(i).getCoverPath().equals("")){
				_adapter.add(listInfo.get(i)); 
			}
		}
		_adapter.notifyDataSetChanged();
	}
	
	public void setListener (ButtonEventListener listener ){
		_listener = listener;
	}
	
	public void addInfo(MagazineInfo magazineInfo ){
		_adapter.add(magazineInfo);
		_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Puts the new object at the index of the first entry with the same magazine code, so the row
	 * keeps its place. If no code matches, nothing changes. The argument's code must not be null.
	 */
	public void replaceInfo(MagazineInfo magazineInfo){
		int count = _adapter.getCount();
		for ( int i = 0; i < count; i++ ){
			MagazineInfo listInfo = _adapter.getItem(i);
			if ( magazineInfo.getMagazineCode().equals(listInfo.getMagazineCode())){
				_adapter.remove(listInfo);
				_adapter.insert(magazineInfo, i);
				_adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
}
