/*
 * A GridView shows MagazineIssueInfo items through its own ArrayAdapter and draws each cell as a
 * LibraryMagazineIssueGridItemView. Each cell is filled from its item, one ImageLoader shared by
 * all cells, and the grid's current flags: group, fling, edit mode and magazine type. Callers load
 * data with setListInfo or change it through the add, insert, replace and remove methods, all of
 * which go through the adapter. Flag changes reach a cell only when it is bound again, so
 * setNormalMode and setEditMode invalidate the adapter, while setFling and setMagazineType take
 * effect on the next bind. Cell clicks go to the ButtonEventListener with the cell passed as both
 * arguments, and long clicks go to the stored long-click listener.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.melnevex.ImageLoader;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.comparator.ListMagazineIssueInfoComparator;
import com.melnevex.ui.ButtonEventListener;

import java.util.List;

public class LibraryMagazineIssueGridView extends GridView {
	private ArrayAdapter<MagazineIssueInfo> _adapter;
	private ButtonEventListener _listener;
	private OnLongClickListener _longClickListener;
	private boolean _isGroup = true;
	private boolean _isEditMode = false;
	private int _editMode = 0;
	/**
	 * One loader serves every cell, so clearImage removes the given keys from the images used
	 * across the whole grid.
	 */
	private final ImageLoader _mImageLoader = new ImageLoader();
	private boolean _fling = false;
	private int _magazineType = 0;

	public LibraryMagazineIssueGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		_adapter = new ArrayAdapter<MagazineIssueInfo>(context, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new cell is made only when the grid has none to recycle; a recycled cell is
				// bound again with the current item and flags.
				if (convertView == null) {
					LibraryMagazineIssueGridItemView v = new LibraryMagazineIssueGridItemView(
							getContext());
					convertView = v;
				}
				LibraryMagazineIssueGridItemView item = (LibraryMagazineIssueGridItemView) convertView;

				item.setInfo(getItem(position), _mImageLoader, _isGroup,
						_fling, _isEditMode, _editMode,_magazineType);
				// The click handler reads _listener when the click happens, so a later setListener
				// applies at once; the long-click listener is copied when the cell is bound, so a
				// change reaches a cell only after it is bound again.
				item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (_listener != null) {
							_listener.gotButtonClick(v, v);
						}
					}
				});
				item.setOnLongClickListener(_longClickListener);
				return item;
			}
		};
		this.setSelected(false);
		this.setAdapter(_adapter);
	}

	public void setFling(boolean fling) {
		_fling = fling;
	}

	public void setListInfo(List<MagazineIssueInfo> listInfo, boolean isGroup,
			int mode) {
		
		setListInfo(listInfo, isGroup);
	}

	public void setListInfo(List<MagazineIssueInfo> listInfo, boolean isGroup) {
		
		_isGroup = isGroup;
		// listInfo must not be null; an empty list leaves the grid with no cells.
		_adapter.clear();
		int count = listInfo.size();
		for (int i = 0; i < count; i++) {
			_adapter.add(listInfo.get(i));
		}
		_adapter.notifyDataSetChanged();
	}

	public void sortByName() {
		ListMagazineIssueInfoComparator comparator = new ListMagazineIssueInfoComparator();
		comparator.setMode(ListMagazineIssueInfoComparator.By_NAME);
		_adapter.sort(comparator);
	}

	public void sortByDate() {
		ListMagazineIssueInfoComparator comparator = new ListMagazineIssueInfoComparator();
		comparator.setMode(ListMagazineIssueInfoComparator.By_DATE);
		_adapter.sort(comparator);
	}

	public void addInfo(MagazineIssueInfo info) {
		_adapter.add(info);
	}

	public void addInfo(int position, MagazineIssueInfo info) {
		_adapter.insert(info, position);
	}

	/**
	 * oldInfo must be in the adapter, because getPosition returns -1 otherwise and insert rejects
	 * that index. For example, with [A, B, C], replacing B with X finds position 1, removing B
	 * gives [A, C], and inserting gives [A, X, C].
	 */
	public void replaceInfo(MagazineIssueInfo oldInfo, MagazineIssueInfo newInfo) {
		int position = _adapter.getPosition(oldInfo);
		_adapter.remove(oldInfo);
		_adapter.insert(newInfo, position);
	}

	public void notificateData() {
		_adapter.notifyDataSetChanged();
	}

	public void notificateInvalidate() {
		_adapter.notifyDataSetInvalidated();
	}

	public void removeInfo(MagazineIssueInfo info) {
		_adapter.remove(info);
		
	}

	public void setListener(ButtonEventListener listener,
			OnLongClickListener longClickListener) {

		_listener = listener;
		_longClickListener = longClickListener;

	}

	public void clear() {
		
		_adapter.clear();
	}

	public void clearImage(List<String> listKeyImage) {
		_mImageLoader.removeByListKey(listKeyImage);
	}
	public void setMagazineType(int magazineType){
		_magazineType = magazineType;
	}
	
	public void setNormalMode(){
		_isEditMode = false;
		// The adapter is invalidated so every visible cell is bound again with the new edit flags.
		_adapter.notifyDataSetInvalidated();
	}
	
	public void setEditMode(int editMode){
		_isEditMode = true;
		_editMode = editMode;
		_adapter.notifyDataSetInvalidated();
	}

}
