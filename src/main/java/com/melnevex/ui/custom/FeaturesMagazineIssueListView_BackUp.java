/*
 * Gallery-based list of featured issues that binds each FeatureUIInfo to a
 * FeaturesMagazineIssueItemView through an ArrayAdapter, reusing the views the Gallery hands back
 * for recycling. setListInfo replaces the adapter contents and records the orientation flag that
 * every bind reads.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;

import com.melnevex.data.ui.FeatureUIInfo;

import java.util.List;

public class FeaturesMagazineIssueListView_BackUp extends Gallery
{
	private ArrayAdapter<FeatureUIInfo> _adapter;
	private boolean _orient_land;

	public FeaturesMagazineIssueListView_BackUp(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		// Resource id 0 is passed because getView builds its own views and never uses the
		// adapter's default inflation.
		_adapter = new ArrayAdapter<FeatureUIInfo>(context, 0)
		{
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// The Gallery passes null when it has no view to recycle, and only then is a new
				// item view created.
				if (convertView == null)
				{
					FeaturesMagazineIssueItemView v = new FeaturesMagazineIssueItemView(getContext());
					convertView = v;
				}

				FeaturesMagazineIssueItemView infoview = (FeaturesMagazineIssueItemView) convertView;
				infoview.setInfo(getItem(position),_orient_land);

				return infoview;
			}
		};
		setAdapter(_adapter);

	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// The horizontal fling velocity is zeroed before the Gallery handles the fling.
		return super.onFling(e1, e2, 0, velocityY);
	}

	public void setListInfo(List<FeatureUIInfo> listInfo, boolean orientation_land)
	{
		_orient_land = orientation_land;
		_adapter.clear();
		int count = listInfo.size();
		// Items are added one by one after the clear, and the single notify at the end refreshes
		// the Gallery.
		for (int i = 0; i < count; i++)
		{
			_adapter.add(listInfo.get(i));
		}
		_adapter.notifyDataSetChanged();
	}
	
	public void setOri(boolean ori)
	{
		// The new flag takes effect only on views bound after this call.
		_orient_land = ori;
	}

}
