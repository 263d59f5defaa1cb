/*
 * Feeds an ExpandableListView from a list of CategoryInfo: each top-level entry is a group, and
 * its getSubcategories list gives that group's children. Group rows and child rows both go through
 * makeTextView. That method reuses the convertView when one is given, otherwise inflates the
 * platform's simple expandable item layout, and then shows the category name. setListInfo replaces
 * the whole list, so counts and positions always refer to the list set last.
 */
package com.melnevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.melnevex.data.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories as groups and their sub-categories as children. Every row is a TextView with the
 * category name.
 */
public class CategoryShopAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater _inflater;
	/**
	 * Starts empty, so the counts are zero until setListInfo is first called.
	 */
	private List<CategoryInfo> _listInfo = new ArrayList<CategoryInfo>();

	public CategoryShopAdapter(Context context) {
		_inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the given list; the caller notifies the change.
	 */
	public void setListInfo(List<CategoryInfo> listInfo) {
		// The list is held by reference, so the caller's later changes to it show on the next
		// layout pass.
		_listInfo = listInfo;
	}

	@Override
	public int getGroupCount() {
		return _listInfo.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).getSubcategories().size();
	}

	@Override
	public CategoryInfo getGroup(int groupPosition) {
		return _listInfo.get(groupPosition);
	}

	@Override
	public CategoryInfo getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getSubcategories().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false: after setListInfo the
		// same id can name another category.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child id repeats across groups, since it counts from zero inside each group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return makeTextView(getGroup(groupPosition), convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return makeTextView(getChild(groupPosition, childPosition), convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private TextView makeTextView(CategoryInfo info, View convertView, ViewGroup parent) {
		// The cast holds because every row view this adapter hands out is a TextView inflated from
		// the same layout.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = (TextView) _inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		textView.setText(info.getCategoryName());
		return textView;
	}
}
