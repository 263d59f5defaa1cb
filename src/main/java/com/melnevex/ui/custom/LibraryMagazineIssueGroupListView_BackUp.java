/*
 * Shows magazine issues as a list of groups, where each row is a nested
 * LibraryMagazineIssueListView whose height is set from its issue count. The state passed to
 * setListInfo picks each row's header and the rule addInfo uses to place a new issue: by issue
 * month and year, or by magazine name. In the restore state addInfo adds nothing. Groups live in
 * the adapter as GroupMagazineIssueInfo lists. addInfo and replaceInfo edit those lists in place
 * and then notify, and notificateData afterwards drops any group left empty.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melnevex.R;
import com.melnevex.data.GroupMagazineIssueInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.comparator.GroupMagazineIssueInfoComparator;
import com.melnevex.ui.ButtonEventListener;

import java.util.Date;
import java.util.List;

public class LibraryMagazineIssueGroupListView_BackUp extends ListView
{
	/**
	 * Holds one GroupMagazineIssueInfo per row; addInfo and replaceInfo edit each group's issue
	 * list in place.
	 */
	private ArrayAdapter<GroupMagazineIssueInfo> _adapter;
	private ButtonEventListener _listener;
	private boolean _isGroup = false;
	private int _mode = 0;
	/**
	 * Delete icon visibility that getView passes to every non-empty row; it starts hidden.
	 */
	private int _visible = View.GONE;
	private boolean _isRestoreMode = false;
	/**
	 * Current state, one of the menu ids; it picks the header text in getView and setGroupName and
	 * the grouping rule in addInfo.
	 */
	private int _state = R.id.menufilter;
	/**
	 * Height of one issue item, measured once from a sample item view. Being static, it is shared
	 * by all instances; 0 means not yet measured.
	 */
	private static int itemHeight = 0;

	public LibraryMagazineIssueGroupListView_BackUp(
			Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		_adapter = new ArrayAdapter<GroupMagazineIssueInfo>(context, 0)
		{
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View v = convertView;
				if (v == null)
				{
					// Reuses a recycled row when one is given; setListInfo below then replaces its
					// issues with this group's.
					v = new LibraryMagazineIssueListView(getContext());
				}
				LibraryMagazineIssueListView sectionlist = (LibraryMagazineIssueListView) v;
				
				sectionlist.setListInfo(((GroupMagazineIssueInfo)getItem(position)).getListInfo());
				// Empty groups get no header, height or listener here; notificateData removes such
				// groups.
				if ( ((GroupMagazineIssueInfo)getItem(position)).getListInfo().size() > 0 )
				{
					setGroupName(sectionlist, ((GroupMagazineIssueInfo)getItem(position)).getListInfo().get(0));
					sectionlist.setDelectIconVisible(_visible);
					if (itemHeight == 0)
					{
						LibraryMagazineIssueItemView samplelay = new LibraryMagazineIssueItemView(getContext());
						itemHeight = samplelay.getItemHeight();
					}
					int i = itemHeight;
	            	// The row height fits all issues plus the header. For example, 3 issues at an
	            	// item height of 120 with a header of 40 gives 3*120+40 = 400.
	            	int layoutHight = ((GroupMagazineIssueInfo)getItem(position)).getListInfo().size()*(i) + sectionlist.getHeaderHeight();
	            	sectionlist.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, layoutHight));
	            	sectionlist.setIconListener(_listener);
	            	sectionlist.setVerticalFadingEdgeEnabled(false);
					
				}
				// This runs after setGroupName, which sets no header in the restore state, so
				// every restore row shares this fixed caption.
				if (_state == R.id.menurestore )
					sectionlist.setHeaderText("Restore Magazine");
				sectionlist.setSelector(new ColorDrawable(Color.TRANSPARENT));
            	sectionlist.setBackgroundResource(R.drawable.bg_tile_repeat);
				return sectionlist;
			}
		};
		
		setDividerHeight(0);
		setAdapter(_adapter);
		setSelected(false);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setListInfo(
			List<GroupMagazineIssueInfo> listInfo, int state)
	{
		_state = state;
		// Replaces all groups, sorts them in the comparator's order, and then sends one
		// notification.
		_adapter.clear();
		int count = listInfo.size();
		for (int i = 0; i < count; i++)
		{
			_adapter.add(listInfo.get(i));
		}
		_adapter.sort( new GroupMagazineIssueInfoComparator());
		_adapter.notifyDataSetChanged();
	}

	/**
	 * In the restore state nothing is added, though the adapter is still notified. Otherwise
	 * grouping reads each group's first issue, so every group must hold at least one issue.
	 */
	public void addInfo(MagazineIssueInfo info)
	{
		if (_state != R.id.menurestore)
		{
			if (_state != R.id.menutitle)
			{
				int gcount = _adapter.getCount();
				boolean hasGroup = false;
				for ( int i = 0 ; i < gcount ; i++ )
				{
					GroupMagazineIssueInfo ginfo = _adapter.getItem(i);
					MagazineIssueInfo liteminfo = ginfo.getListInfo().get(0);
					Date gdate = liteminfo.getIssueDate();
					Date infodate = info.getIssueDate();
					// The first group whose first issue has the same month and year takes the new
					// issue, appended at the end of its list without re-sorting.
					if (gdate.getMonth() == infodate.getMonth()
							&& gdate.getYear() == infodate.getYear())
					{
						ginfo.getListInfo().add(info);
						hasGroup = true;
						break;
					}
				}
				// A new group is appended after all others rather than placed in sorted order.
				if (!hasGroup)
				{
					GroupMagazineIssueInfo groupNew = new GroupMagazineIssueInfo();
					groupNew.getListInfo().add(info);
					_adapter.add(groupNew);
				}
			} else
			{
				// Title state adds the issue to the first group whose first issue has the same name;
				// with no match it starts a new group.
				int gcount = _adapter.getCount();
				boolean hasGroup = false;
				if (gcount > 0 )
				{
					for (int i = 0; i < gcount; i++) 
					{
						GroupMagazineIssueInfo ginfo = _adapter.getItem(i);
						if (ginfo.getListInfo().get(0)
								.getMagazineName()
								.equals(info.getMagazineName())) {
							ginfo.getListInfo().add(info);
							hasGroup = true;
							break;
						}
					}
				}
				if (!hasGroup)
				{
					GroupMagazineIssueInfo groupNew = new GroupMagazineIssueInfo();
					groupNew.getListInfo().add(info);
					_adapter.add(groupNew);
				}
			}
		}
		_adapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Finds the first issue with the same issue code in any group, swaps the new one into its slot
	 * and notifies. With no match nothing changes and no notification is sent.
	 */
	public void replaceInfo(MagazineIssueInfo info)
	{
		int gcount = _adapter.getCount();
		for ( int i = 0 ; i < gcount ; i++)
		{
			GroupMagazineIssueInfo ginfo = _adapter.getItem(i);
			int listsize = ginfo.getListInfo().size();
			for ( int j = 0 ; j < listsize ; j++ )
			{
				MagazineIssueInfo liteminfo = ginfo.getListInfo().get(j);
				if ( liteminfo.getMagazineIssueCode().equals(info.getMagazineIssueCode()))
				{
					List<MagazineIssueInfo> sublist = ginfo.getListInfo();
					sublist.set(j, info);
					_adapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}
	
	/**
	 * Only a real change invalidates the data set, so rows are rebuilt and getView passes the new
	 * visibility to each one.
	 */
	public void setDelectIconVisible( int visible )
	{
		if ( _visible != visible )
		{
			_visible = visible;
			_adapter.notifyDataSetInvalidated();
		}
	}
	
	/**
	 * ArrayAdapter.remove notifies the list itself unless notify-on-change was turned off, and
	 * this class never turns it off.
	 */
	public void removeItem( GroupMagazineIssueInfo info )
	{
		_adapter.remove(info);
	}
	
	public void setIconListener( ButtonEventListener listener )
	{
		_listener = listener;
	}
	
	public void setMode( boolean isGroup )
	{
		_isGroup = isGroup;
	}
	
	public boolean isGroup()
	{
		return _isGroup;
	}
	
	public void notificateData()
	{
		// Notifies first so rows reflect in-place edits, then prunes empty groups and notifies
		// again only if any were removed.
		_adapter.notifyDataSetChanged();
		int count = _adapter.getCount();
		boolean isChange = false;
		// Walk backwards so removing an empty group does not shift the remaining indices
		for ( int i = count - 1 ; i >= 0 ; i-- )
		{
			GroupMagazineIssueInfo gInfo = _adapter.getItem(i);
			if ( gInfo.getListInfo().size() == 0 )
			{
				_adapter.remove(gInfo);
				isChange = true;
			}
		}
		if ( isChange )
			_adapter.notifyDataSetChanged();
	}
	public boolean isRestoreMode()
	{
		return _isRestoreMode;
	}
	
	public void setRestoreMode( boolean isRestoreMode )
	{
		_isRestoreMode = isRestoreMode;
	}
	private void setGroupName( LibraryMagazineIssueListView sectionList, MagazineIssueInfo info )
	{
		if (_state == R.id.menutitle )
		{
			sectionList.setHeaderText(info.getMagazineName());
		}
		else if (_state == R.id.menufilter )
		{
			// getMonth gives 0 to 11, the range DateUtils.getMonthString takes. getYear counts
			// from 1900, so 1900 is added to get the calendar year.
			sectionList.setHeaderText(DateUtils.getMonthString(info.getIssueDate().getMonth(), DateUtils.LENGTH_LONG) + " " + (info.getIssueDate().getYear() + 1900));
		}
	}
}
