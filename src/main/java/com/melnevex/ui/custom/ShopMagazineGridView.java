/*
 * A GridView of magazines whose cells are ShopMagazineGridItem. All cells share one ImageLoader
 * and get the listener and numbering flag held at the moment they are bound. setListInfo replaces
 * the contents with the given list unfiltered, addInfo appends one item, and replaceInfo swaps an
 * entry in place by magazine code.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.melnevex.ImageLoader;
import com.melnevex.data.MagazineInfo;
import com.melnevex.ui.ButtonEventListener;

import java.util.List;

public class ShopMagazineGridView extends GridView {
	private boolean _flinging = false;
	  private final ImageLoader _mImageLoader = new ImageLoader();
	  private ArrayAdapter<MagazineInfo> _adapter;
	  private ButtonEventListener _listener;
	  private boolean _showPosition;
	public ShopMagazineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_showPosition = false;
		
	      // Cells are ShopMagazineGridItem, reused through convertView and numbered from 1.
	      _adapter = new ArrayAdapter<MagazineInfo>(context, 0) {
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	          if (convertView == null) {
	            convertView = new ShopMagazineGridItem(getContext());
	          }
	          ShopMagazineGridItem itemview = (ShopMagazineGridItem) convertView;
	          // The numbering flag is read here, so setShowPosition affects only cells bound after
	          // it is called; call it before setListInfo to number the first fill.
	          itemview.setInfo(getItem(position), _mImageLoader, position + 1, _showPosition);
	          itemview.setButtonClickListener(_listener);
	          return itemview;
	        }
	      };
	      setAdapter(_adapter);
	}

	public void setShowPosition(boolean isShowPosition ) {
		_showPosition = isShowPosition;
	}
	
	public void setListInfo(List<MagazineInfo> listInfo ){
		_adapter.clear();
		int count = listInfo.size();
		for ( int i= 0 ; i < count; i++ ){
			_adapter.add(listInfo.get(i));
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
	 * Puts the new object at the first index with the same magazine code, so the cell keeps its
	 * place. With no match the grid is left unchanged. The argument's code must not be null.
	 */
	public void replaceInfo(MagazineInfo magazineInfo){
		int count = _adapter.getCount();
		for ( int i = 0; i < count; i++ ){
			MagazineInfo listInfo = _adapter.getItem(i);
			if (  magazineInfo.getMagazineCode().equals(listInfo.getMagazineCode())){
				_adapter.remove(listInfo);
				_adapter.insert(magazineInfo, i);
				_adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
}
