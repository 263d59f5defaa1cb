/*
 * The adapter holds the finished row views themselves, and getView hands back the stored view for
 * each position. The recycled convertView is ignored. The selection index is shared by two paths:
 * a tap on a row's own click listener, and the dialog's item click handler.
 */
package com.melnevex.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melnevex.R;

import java.util.List;

/**
 * Shows ready-made price rows with exactly one checked. The selection starts at row 0 and is kept
 * by setInfo while it is still within the new rows.
 */
public class CheckBoxPriceListView extends ListView{
	private ArrayAdapter<CheckBoxPriceItemView> _adapter;
	private int _selection = 0;
	public CheckBoxPriceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_adapter = new ArrayAdapter<CheckBoxPriceItemView>(getContext(),0){
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// On every bind, the row's check state, its selection listener and its position
				// are reset from this adapter position.
				CheckBoxPriceItemView itemview = getItem(position);
				itemview.setCheck( (position == _selection)?true:false);
				itemview.setOnSelectedListener(new OnSelectCheckBoxListener() {
					@Override
					public void selectPosition(int positon) {
						_selection = positon;
						// A tap on a row updates every checkbox in place, without asking the list
						// to rebind.
						refreshChecker();
					}
				});
				itemview.setPosition(position);
				return itemview;
			}
		};
		this.setAdapter(_adapter);
		this.setScrollbarFadingEnabled(false);
		this.setDivider(null);
		this.setSelector(getResources().getDrawable(R.drawable.listviewselector));
		this.setDuplicateParentStateEnabled(false);
	}
	public void setInfo(List<CheckBoxPriceItemView> listPriceView){
		_adapter.clear();
		int count = listPriceView.size();
		for (int i = 0; i < count; i++) {
			_adapter.add(listPriceView.get(i));
		}
		// Falls back to row 0 when the old selection would point past the new rows.
		if (_selection >= count) {
			_selection = 0;
		}
	}
	public void setNotificateCheckPosition(int position){
		_selection = position;
		// Unlike refreshChecker, this asks the list to rebind, and getView then sets each check.
		_adapter.notifyDataSetChanged();
	}
	public CheckBoxPriceItemView getSelectionPrice(){
		// Returns null when there are no rows; otherwise returns the row at the current selection.
		CheckBoxPriceItemView itemView = (_adapter.getCount() == 0)?null:(CheckBoxPriceItemView)getItemAtPosition(_selection);
		return itemView;
	}
	private void refreshChecker(){
		int count = _adapter.getCount();
		for (int i=0;i<count;i++) {
			CheckBoxPriceItemView itemView = _adapter.getItem(i);
			itemView.setCheck(( i == _selection)?true:false);
		}
	}
}
