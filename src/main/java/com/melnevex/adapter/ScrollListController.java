package com.melnevex.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayAdapter that also holds one row view per item, null where none is built, and the
 * number of rows kept built around the shown one. The caller keeps the view list the same
 * length and order as the items.
 */
public class ScrollListController<T> extends ArrayAdapter<T> {
	private final List<View> _listView = new ArrayList<View>();
	private final int _numberStandBy;

	public ScrollListController(Context context, int resource, int standBy) {
		super(context, resource);
		_numberStandBy = standBy;
	}

	public List<View> getListView() {
		return _listView;
	}

	public int getNumberStandBy() {
		return _numberStandBy;
	}
}
