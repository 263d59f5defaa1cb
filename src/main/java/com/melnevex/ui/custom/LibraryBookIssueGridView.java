/*
 * GridView of magazine issues backed by an ArrayAdapter. Its getView reuses or creates
 * LibraryBookIssueGridItemView cells and binds each one with a single shared ImageLoader and the
 * current group flag. The public methods edit the adapter's list (replace, add, remove, sort,
 * clear), and clicks on any cell reach the ButtonEventListener given to setListener.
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

public class LibraryBookIssueGridView extends GridView
{
	private ArrayAdapter<MagazineIssueInfo>	_adapter;
	private ButtonEventListener _listener;
	/**
	 * Group mode starts on. setListInfo is the only place it changes.
	 */
	private boolean _isGroup = true; //false ,item
	/**
	 * A single loader serves all cells, so every cell reads and fills the same cache.
	 */
	private final ImageLoader _mImageLoader = new ImageLoader();

	public LibraryBookIssueGridView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		_adapter = new ArrayAdapter<MagazineIssueInfo>(context, 0)
		{
			public View getView(int position, View convertView, ViewGroup parent)
			{
				if (convertView == null)
				{
					LibraryBookIssueGridItemView v = new LibraryBookIssueGridItemView(getContext());
					convertView = v;
				}
				final LibraryBookIssueGridItemView item =(LibraryBookIssueGridItemView) convertView;
				item.setInfo(getItem(position), _mImageLoader,_isGroup);
				// This replaces the click listener installed by the cell's constructor. Clicks
				// therefore go to the grid's listener, with the cell passed as both arguments, and
				// are ignored while no listener is set.
				item.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						if (_listener != null)
						{
							_listener.gotButtonClick(v, v);
						}						
					}
				});

				return item;
			}
		};
		setAdapter(_adapter);

	}

	public void setListInfo(List<MagazineIssueInfo> listInfo, boolean isGroup)
	{
		// getView reads the flag, so the change reaches cells only as they are rebound after the
		// notify below.
		_isGroup = isGroup;
		_adapter.clear();
		int count = listInfo.size();
		for (int i = 0; i < count; i++)
		{
			_adapter.add(listInfo.get(i));
		}
		_adapter.notifyDataSetChanged();
	}
	
	public void sortByName()
	{
		
		ListMagazineIssueInfoComparator comparator = new ListMagazineIssueInfoComparator();
		comparator.setMode(ListMagazineIssueInfoComparator.By_NAME);
		// ArrayAdapter.sort reorders the items in place and refreshes the grid while
		// notify-on-change is on, which is its default.
		_adapter.sort(comparator);
		
	}
	public void sortByDate()
	{
		ListMagazineIssueInfoComparator comparator = new ListMagazineIssueInfoComparator();
		comparator.setMode(ListMagazineIssueInfoComparator.By_DATE);
		_adapter.sort(comparator);
	}
	public void addInfo(MagazineIssueInfo info)
	{
		// A single add or remove refreshes the grid through the adapter's notify-on-change, and
		// notificateData forces a refresh when that is not enough.
		_adapter.add(info);
	}
	public void notificateData()
	{
		_adapter.notifyDataSetChanged();
	}
	public void removeInfo(MagazineIssueInfo info)
	{
		_adapter.remove(info);
	}

	public void setListener(ButtonEventListener listener)
	{
		_listener = listener;
	}
	
	public void clear()
	{
		_adapter.clear();
	}
	
}
