/*
 * Shows magazine issues as one list split into captioned sections, using a SectionedAdapter in
 * which every section is a ScrollListController of issues. Each controller keeps a parallel list
 * of item views with one slot per issue, where null means not yet built. Every method here that
 * adds, removes or replaces an issue edits both lists at the same index so they stay aligned. Item
 * views are built by makeItemView and cached in a window around the position being drawn. The
 * state given to setListInfo picks the section captions and how addInfo places a new issue: by
 * issue month and year, by magazine name, or not at all in the restore state.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevex.R;
import com.melnevex.adapter.ScrollListController;
import com.melnevex.data.GroupMagazineIssueInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.ui.ButtonEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LibraryMagazineIssueGroupListView_BeforeChange extends ListView
{
	/**
	 * Sections are added by setListInfo and addInfo, each backed by its own ScrollListController
	 * built in createAdapter.
	 */
	private SectionedAdapter _adapter;
	private ButtonEventListener _listener;
	/**
	 * Delete icon visibility given to each item view when it is built. Cached views keep their old
	 * value, so a change needs them cleared, as setDelectIconVisible does.
	 */
	private int _icondelectvisible = View.GONE;
	private int _state = R.id.menufilter;

	public LibraryMagazineIssueGroupListView_BeforeChange(
			Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		_adapter = new SectionedAdapter()
		{

			// Inflates a fresh header layout on each call without using convertView, and returns
			// only its title TextView set to the caption.
			@Override
			protected View getHeaderView(String caption, int index,
					View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View result = inflater.inflate(R.layout.list_header, null);
				TextView tv = (TextView) result
						.findViewById(R.id.list_header_title);
				TextView headerView = (TextView) tv;
				headerView.setText(caption);
				return headerView;
			}
		};
		setFocusable(false);
		setAdapter(_adapter);
	}

	public void setListInfo(
			List<GroupMagazineIssueInfo> listInfo, int state)
	{
		// Rebuilds every section. Groups with no issues are skipped, so each section added here
		// holds at least one issue.
		_adapter.clear();
		_state = state;
		int count = listInfo.size();
		if ( count > 0 )
		{
			if ( _state == R.id.menurestore )
			{
				for ( int i = 0 ; i < count ; i++ )
				{
					List<MagazineIssueInfo> sublist = listInfo.get(i).getListInfo();
					if ( sublist.size() > 0 )
					{
						// In the restore state every section gets the same fixed caption instead
						// of a name or date.
						_adapter.addSection("Restore", createAdapter(sublist));
					}
					
				}
			}
			else
			{
				for ( int i = 0 ; i < count ; i++ )
				{
					List<MagazineIssueInfo> sublist = listInfo.get(i).getListInfo();
					if ( sublist.size() > 0 )
					{
						_adapter.addSection(getHeaderName(sublist.get(0)), createAdapter(sublist));
					}
					
				}
			}
		}
		
		_adapter.notifyDataSetChanged();
		
	}
	
	/**
	 * The title state gives the magazine name. The filter state gives the full month name and
	 * calendar year, adding 1900 because getYear counts from 1900. Any other state gives an empty
	 * caption.
	 */
	private String getHeaderName(MagazineIssueInfo info)
	{
		return _state == R.id.menutitle ? info.getMagazineName() : _state == R.id.menufilter ? DateUtils.getMonthString(info.getIssueDate().getMonth(), DateUtils.LENGTH_LONG) + " " + (info.getIssueDate().getYear() + 1900) : "";  
	}
	
	private ScrollListController<MagazineIssueInfo> createAdapter(final List<MagazineIssueInfo> listInfo)
	{
		ScrollListController<MagazineIssueInfo> sectionAdapter = new ScrollListController<MagazineIssueInfo>(getContext(), 0, 10)
		{
			// Keeps item views cached only around the current position; views leaving that range are destroyed
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// getListView holds one cached view slot per item, null when not built, and its
				// size bounds every index used below.
				int countViewSize = getListView().size();
				// Destroys the view just behind the window. With a standby count of 2 and position
				// 5, that is index 5-(2+1) = 2.
				final int previousOutOfSatePointion = position-(getNumberStandBy()+1);
				if ( 0 <= previousOutOfSatePointion && previousOutOfSatePointion < countViewSize )
				{
					LibraryMagazineIssueItemView outStateView = (LibraryMagazineIssueItemView)getListView().get(previousOutOfSatePointion);
					if ( outStateView != null )
					{
						outStateView.destoryView();
					}
				}
				
				// The index is position+standby-i-1, so this fills empty slots from position-1
				// upward. With a standby count of 2 and position 5 it fills 4, then 5. The loop
				// stops at the first index out of range, so at position 0 the first index, -1,
				// ends it.
				for ( int i = getNumberStandBy() ; i > 0 ; i-- )
				{
					int previousStandByPosition = position - (i - getNumberStandBy()) - 1;
					if ( 0 <= previousStandByPosition && previousStandByPosition < countViewSize )
					{
						if ( getListView().get(previousStandByPosition) == null )
						{
							getListView().set(previousStandByPosition, makeItemView(getItem(previousStandByPosition)));
						}
					}
					else{
						break;
					}
				}
				
				LibraryMagazineIssueItemView itemView = null;
				// Uses the cached view when the slot is filled, otherwise builds a new one.
				// convertView is not used, so views come only from this cache or from
				// makeItemView.
				if ( getListView().get(position) == null )
				{
					itemView = makeItemView(getItem(position));
				}
				else
				{
					itemView = (LibraryMagazineIssueItemView)getListView().get(position);
				}
				
				// Fills empty slots ahead, from position+1 up to position+standby-1. With a
				// standby count of 2 and position 5 that is only 6.
				for ( int i = 1 ; i < getNumberStandBy() ; i++ )
				{
					int pointNextStandBy = position + i;
					if ( 0 <= pointNextStandBy && pointNextStandBy < countViewSize)
					{
						if ( getListView().get(pointNextStandBy) == null )
						{
							getListView().set(pointNextStandBy, makeItemView(getItem(pointNextStandBy)));
						}
					}
					else{
						break;
					}
				}
				
				// Destroys the view just past the window: index 5+2+1 = 8 in the same example.
				final int pointNextOutOfState = (getNumberStandBy())+position + 1;
				if ( 0 <= pointNextOutOfState && pointNextOutOfState < countViewSize )
				{
					LibraryMagazineIssueItemView outStateView = (LibraryMagazineIssueItemView)getListView().get(pointNextOutOfState);
					if ( outStateView != null )
					{
						outStateView.destoryView();
					}
				}
				
				return itemView;
			}
		};
		
		// Adds each issue together with a null slot, so item and view indices line up from the
		// start.
		int count = listInfo.size();
		for ( int i = 0 ; i < count ; i++ )
		{
			sectionAdapter.add(listInfo.get(i));
			sectionAdapter.getListView().add(null);
		}
		return sectionAdapter;
	}
	
	/**
	 * Builds an item view for the issue with the current delete icon visibility. Its delete click
	 * reaches _listener together with the item view, and is dropped when no listener is set.
	 */
	private LibraryMagazineIssueItemView makeItemView( final MagazineIssueInfo info )
	{
		final LibraryMagazineIssueItemView itemView= new LibraryMagazineIssueItemView(getContext());
		itemView.setInfo(info, _icondelectvisible);
		itemView.setIconDeleteLisntener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (_listener != null)
					_listener.gotButtonClick(v, itemView);
			}
		});
		return itemView;
		
	}
	/**
	 * Builds a new item view on every getView call without using the view cache. It still fills
	 * the cache list with one null per issue.
	 */
	private ArrayAdapter<MagazineIssueInfo> createAdapter_Backup(final List<MagazineIssueInfo> listInfo)
	{
		ScrollListController<MagazineIssueInfo> sectionAdapter = new ScrollListController<MagazineIssueInfo>(getContext(), 0, 10)
		{
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent)
			{
				View v = new LibraryMagazineIssueItemView(getContext());
				final LibraryMagazineIssueItemView itemview = (LibraryMagazineIssueItemView) v;

				itemview.setInfo(getItem(position), _icondelectvisible);
				itemview.setIconDeleteLisntener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						if (_listener != null)
							_listener.gotButtonClick(v, itemview);
					}
				});
				return itemview;
			}
		};
		
		int count = listInfo.size();
		for ( int i = 0 ; i < count ; i++ )
		{
			sectionAdapter.add(listInfo.get(i));
			sectionAdapter.getListView().add(null);
		}
		return sectionAdapter;
	}
	
	public void setIconListener( ButtonEventListener listener )
	{
		_listener = listener;
	}
	
	public void notificateData()
	{
		_adapter.notifyDataSetChanged();
		_adapter.notificateData();
	}
	
	/**
	 * Acts only on a real change. It invalidates the data set and clears every cached view in
	 * every section to null, so getView rebuilds them through makeItemView with the new
	 * visibility.
	 */
	public void setDelectIconVisible( int visible )
	{
		if ( _icondelectvisible != visible )
		{
			_icondelectvisible = visible;
			_adapter.notifyDataSetInvalidated();
			int count = _adapter.getSectionCount();
			for ( int i = 0 ; i < count ; i++ )
			{
				ScrollListController<MagazineIssueInfo> subAdapter = (ScrollListController<MagazineIssueInfo>)_adapter.getSection(i);
				List<View> listView = subAdapter.getListView();
				int viewCount = listView.size();
				for ( int j = 0 ; j < viewCount ; j++)
				{
					listView.set(j, null);
				}
			}
		}
	}
	
	/**
	 * Removes the first issue with the same issue code, together with its view slot at the same
	 * index, then stops. A section left empty is not removed here.
	 */
	public void removeInfo( MagazineIssueInfo info )
	{
		int count = _adapter.getSectionCount();
		String id = info.getMagazineIssueCode();
		for ( int i = 0 ; i < count ; i++ )
		{
			ScrollListController<MagazineIssueInfo> sectionAdapter = (ScrollListController<MagazineIssueInfo>)_adapter.getSection(i);
			int sectionCount = sectionAdapter.getCount();
			for ( int j = 0 ; j < sectionCount ; j++ )
			{
				MagazineIssueInfo sectionInfo = sectionAdapter.getItem(j);
				if ( sectionInfo.getMagazineIssueCode().equals(id))
				{
					// The item and its slot are removed together; otherwise later items would pair
					// with the wrong cached views.
					sectionAdapter.remove(sectionInfo);
					sectionAdapter.getListView().remove(j);
					_adapter.notificateData();
					return ;
				}
			}
		}
	}
	
	public void replaceInfo( MagazineIssueInfo info )
	{
		int count = _adapter.getSectionCount();
		String id = info.getMagazineIssueCode();
		for ( int i = 0 ; i < count ; i++ )
		{
			ScrollListController<MagazineIssueInfo> sectionAdapter = (ScrollListController<MagazineIssueInfo>)_adapter.getSection(i);
			int sectionCount = sectionAdapter.getCount();
			for ( int j = 0 ; j < sectionCount ; j++ )
			{
				MagazineIssueInfo sectionInfo = sectionAdapter.getItem(j);
				if ( sectionInfo.getMagazineIssueCode().equals(id))
				{
					// The replacement takes the issue's place in its section; its cached view
					// is dropped so it is rebuilt, and the change is notified.
					sectionAdapter.remove(sectionInfo);
					sectionAdapter.insert(info, j);
					sectionAdapter.getListView().set(j, null);
					_adapter.notificateData();
					// The break ends only the search within this section. Later sections are still
					// searched, and a match there is replaced as well.
					break;
				}
			}
			
		}
		
	}
	
	/**
	 * In the restore state the issue is neither added nor notified. Otherwise each section's first
	 * issue decides the match, so sections must be non-empty. The issue goes at the end of the
	 * first matching section, or into a new section appended last, and either way gets a null view
	 * slot.
	 */
	public void addInfo( MagazineIssueInfo info)
	{
		if (_state != R.id.menurestore )
		{
			if (_state != R.id.menutitle)
			{
				int count = _adapter.getSectionCount();
				String id = info.getMagazineIssueCode();
				boolean hasSection = false;
				for ( int i = 0 ; i < count ; i++ )
				{
					ScrollListController<MagazineIssueInfo> sectionAdapter = (ScrollListController<MagazineIssueInfo>)_adapter.getSection(i);
					MagazineIssueInfo sectionInfo = sectionAdapter.getItem(0);
					Date gdate = sectionInfo.getIssueDate();
					Date infodate = info.getIssueDate();
					// A section whose first issue has no date never matches. When that date is
					// present, the new issue's date must be non-null.
					if (gdate != null && gdate.getMonth() == infodate.getMonth()
							&& gdate.getYear() == infodate.getYear())
					{
						sectionAdapter.add(info);
						sectionAdapter.getListView().add(null);
						hasSection = true;
						break;
					}
				}
				if ( !hasSection )
				{
					List<MagazineIssueInfo> listInfo = new ArrayList<MagazineIssueInfo>();
					listInfo.add(info);
					_adapter.addSection(getHeaderName(info), createAdapter(listInfo));
				}
				
			}
			else
			{
				int count = _adapter.getSectionCount();
				boolean hasSection = false;
				if ( count > 0 )
				{
					for ( int i = 0 ; i < count ; i++ )
					{
						ScrollListController<MagazineIssueInfo> sectionAdapter = (ScrollListController<MagazineIssueInfo>)_adapter.getSection(i);
						MagazineIssueInfo ginfo = sectionAdapter.getItem(0);
						// Names are compared exactly with equals, so a name differing in case or
						// spacing starts a new section.
						if ( ginfo.getMagazineName().equals(info.getMagazineName()))
						{
							sectionAdapter.add(info);
							sectionAdapter.getListView().add(null);
							hasSection = true;
							break;
						}
					}
				}
				if ( !hasSection )
				{
					List<MagazineIssueInfo> listInfo = new ArrayList<MagazineIssueInfo>();
					listInfo.add(info);
					_adapter.addSection(getHeaderName(info), createAdapter(listInfo));
				}
			}
			_adapter.notifyDataSetChanged();
			
		}
	}
	
	/**
	 * Returns seven fixed sample issues in order, each with its own head code and cover path.
	 */
	private List<MagazineIssueInfo> makeSampleData()
	{
		List<MagazineIssueInfo> listInfo = new ArrayList<MagazineIssueInfo>();
		MagazineIssueInfo info1 = new MagazineIssueInfo("sample");
		MagazineIssueInfo info2 = new MagazineIssueInfo("sample");
		MagazineIssueInfo info3 = new MagazineIssueInfo("sample");
		MagazineIssueInfo info4 = new MagazineIssueInfo("sample");
		MagazineIssueInfo info5 = new MagazineIssueInfo("sample");
		MagazineIssueInfo info6 = new MagazineIssueInfo("sample");
		MagazineIssueInfo info7 = new MagazineIssueInfo("sample");
		
		info1.setHeadCode("Demonic1");
		info2.setHeadCode("Demonic2");
		info3.setHeadCode("Demonic3");
		info4.setHeadCode("Demonic4");
		info5.setHeadCode("Demonic5");
		info6.setHeadCode("Demonic6");
		info7.setHeadCode("Demonic7");
		
		info1.setCoverPath("/mnt/sdcard/test/demonic1/Demonic001_Page_001.jpg");
		info2.setCoverPath("/mnt/sdcard/test/demonic2/Demonic_002_test_Page_001.jpg");
		info3.setCoverPath("/mnt/sdcard/test/demonic3/Demonic_003_test_Page_001.jpg");
		info4.setCoverPath("/mnt/sdcard/test/demonic4/Demonic_004_test_Page_001.jpg");
		info5.setCoverPath("/mnt/sdcard/test/demonic5/Demonic_005_test_Page_001.jpg");
		info6.setCoverPath("/mnt/sdcard/test/demonic6/Demonic_006_test_Page_001.jpg");
		info7.setCoverPath("/mnt/sdcard/test/demonic7/Demonic_007_test_Page_001.jpg");
		
		listInfo.add(info1);
		listInfo.add(info2);
		listInfo.add(info3);
		listInfo.add(info4);
		listInfo.add(info5);
		listInfo.add(info6);
		listInfo.add(info7);
		return listInfo;
		
	}
}
