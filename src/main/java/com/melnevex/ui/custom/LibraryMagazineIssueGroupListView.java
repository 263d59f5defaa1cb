/*
 * A ListView groups MagazineIssueInfo items into captioned sections of a SectionedAdapter, and
 * each section is backed by a ScrollListController. Each section's getListView list caches one
 * item view per item position, so each add or remove on a section is paired with the same change
 * to that list. The mode decides the captions: 0 uses the magazine name, 1 uses the month and
 * year, and 2 uses one fixed caption for every section. A section's getView builds views in a
 * window around the shown position and calls destoryView on views just outside that window.
 * Delete-icon visibility is fixed when a view is made, so changing it clears every cache slot.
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

public class LibraryMagazineIssueGroupListView extends  ListView{

	private ButtonEventListener _listener;
	/**
	 * This visibility value is passed to each item view when it is made and starts as GONE.
	 */
	private int _icondelectvisible = View.GONE;
	
	// 0 = group by magazine, 1 = group by date, 2 = group by collection
	private int _mode = 0;
	private SectionedAdapter _adapter;
	
	public LibraryMagazineIssueGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		 _adapter = new SectionedAdapter() {
		        // A new header view is inflated on every call, and convertView is not reused.
		        protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
		            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            TextView v = (TextView) vi.inflate(R.layout.list_header, null).findViewById(R.id.list_header_title);
		            TextView  headerView = v;
		            headerView.setText(caption);
		            return headerView;
		            
		        }
		    };
				  
		     this.setFocusable(false);  
		    this.setAdapter(_adapter);
		    
	}
	
	public void setListInfo(List<GroupMagazineIssueInfo> listInfo, int mode){
		
		 // The old sections are dropped, and groups with an empty sub-list are skipped, so no
		 // section is created without items.
		 _adapter.clear();
		 _mode = mode;
		 int count = listInfo.size();
		 if(count>0){
			 if(_mode == 2){
				 for (int i = 0; i < count; i++) {
					 List<MagazineIssueInfo> sublist = listInfo.get(i).getListInfo();
					 if( sublist.size()>0){
						 // In mode 2 every section gets the same caption and no name or date is
						 // read.
						 _adapter.addSection("Restore", createAdapter(sublist));
					 }
				 }
			 }else{
				 for (int i = 0; i < count; i++) {
					 List<MagazineIssueInfo> sublist = listInfo.get(i).getListInfo();
					 if( sublist.size()>0){
						 _adapter.addSection(getHeaderName(sublist.get(0)), createAdapter(sublist));
					 }
				 }
			 }
			
		 }
		
		 _adapter.notifyDataSetChanged();
		
	}

	private String getHeaderName(MagazineIssueInfo info) {
		String headerMagName = "";
		if(_mode == 0){
			headerMagName = info.getMagazineName();
		}else if(_mode == 1){
			
			// Date.getMonth counts from 0, as DateUtils.getMonthString expects, and getYear counts
			// from 1900, so 1900 is added to get the calendar year. Any mode other than 0 or 1
			// gives an empty caption.
			headerMagName = DateUtils.getMonthString(info.getIssueDate().getMonth(), DateUtils.LENGTH_LONG)
					+ " " + (info.getIssueDate().getYear()+1900);
			
		}
		return headerMagName;
	}

	private ScrollListController<MagazineIssueInfo> createAdapter(
			List<MagazineIssueInfo> listInfo) {
		ScrollListController<MagazineIssueInfo> sectionAdapter =new ScrollListController<MagazineIssueInfo>(getContext(), 0, 10){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LibraryMagazineIssueItemView itemView;
				
				// This size is read once per call; the index checks below assume the cache list
				// has exactly one slot per item.
				int countViewSize = getListView().size();
				
				
				
				// Release the view that fell out of the standby range behind
				int previousOutOfSatePointion = position-(getNumberStandBy()+1);
				
				// With N as getNumberStandBy(), this slot is position-N-1. Its view is released
				// with destoryView but stays in the cache list.
				if(previousOutOfSatePointion >= 0 && previousOutOfSatePointion < countViewSize){
					LibraryMagazineIssueItemView outStateView = (LibraryMagazineIssueItemView) getListView().get(previousOutOfSatePointion);
					if(outStateView != null){
						outStateView.destoryView();
						
					}
				}
				
				// Create standby views that are still missing
				for(int i = getNumberStandBy(); i> 0 ; i--){
					// This index works out to position+N-i-1, so as i runs from N down to 1 it
					// covers position-1, position, up to position+N-2. The loop stops at the first
					// index outside the cache, so at position 0 it makes nothing.
					int previousStandByPosition = position-(i-getNumberStandBy())-1;
					if(previousStandByPosition < 0 || previousStandByPosition >= countViewSize){
						break;
					}
					if(getListView().get(previousStandByPosition) == null){
					
						getListView().set(previousStandByPosition,makeItemView(getItem(previousStandByPosition)) );
						
					}
				}
			
				// Reuse the cached view for this position, or create one
				if(getListView().get(position) == null){
					// A view made here is stored in the cache, so later calls for this position
					// return the same object.
					itemView = makeItemView(this.getItem(position));
					getListView().set(position, itemView);
				}else{
					itemView =(LibraryMagazineIssueItemView) getListView().get(position);
				}
				
				
				
				// Create the following standby views that are still missing
				for(int i = 1; i < getNumberStandBy(); i++){
					// This loop covers position+1 through position+N-1 and stops at the end of the
					// cache. For example, with N = 2 and position 5, the backward loop fills slots
					// 4 and 5, this loop fills slot 6, and slots 2 and 8 are released.
					int pointNextStandBy  = position+i;
					if(pointNextStandBy >= countViewSize || pointNextStandBy < 0){
						break;
					}
					if(getListView().get(pointNextStandBy) == null){
						
						getListView().set(pointNextStandBy,makeItemView(getItem(pointNextStandBy)) );
						
					}
				}
				
				// Release the view beyond the standby range ahead
				int pointNextOutOfState = getNumberStandBy()+position+1;
				if(pointNextOutOfState < countViewSize && pointNextOutOfState >= 0){
					LibraryMagazineIssueItemView outStateView = (LibraryMagazineIssueItemView) getListView().get(pointNextOutOfState);
					if(outStateView != null){
						outStateView.destoryView();
						
					}
				}
				return itemView;
			}};
			
			// Each item is paired with a null slot, so the cache length equals the item count and
			// getView can index the cache by position.
			int count = listInfo.size();
			for(int i= 0; i< count; i++){
				sectionAdapter.add(listInfo.get(i));
				sectionAdapter.getListView().add(null);
			
			}
			
			return sectionAdapter;
		  
	}
	
	private LibraryMagazineIssueItemView  makeItemView(MagazineIssueInfo info){
			LibraryMagazineIssueItemView itemView = new LibraryMagazineIssueItemView(getContext());
			// The current delete-icon visibility is fixed into the view here; the click handler
			// reports the clicked icon together with the whole item view.
			itemView.setInfo(info,_icondelectvisible);
			itemView.setIconDeleteLisntener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(_listener != null){
						_listener.gotButtonClick(v,itemView);
					}
					
					
				}
			});
			
			return itemView;
	}

	private ArrayAdapter<MagazineIssueInfo> createAdapter_Backup(final List<MagazineIssueInfo> listInfo) {
		
		 ScrollListController<MagazineIssueInfo> sectionAdapter = new ScrollListController<MagazineIssueInfo>(getContext(), 0, 10){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
					// In this variant a new item view is made on every call and no cache is used,
					// though null slots are still appended for each item.
					View v = new LibraryMagazineIssueItemView(getContext());
					final LibraryMagazineIssueItemView itemview;
					itemview =((LibraryMagazineIssueItemView)v); 
					
					itemview.setInfo(getItem(position),_icondelectvisible);
					itemview.setIconDeleteLisntener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if(_listener != null){
								_listener.gotButtonClick(v,itemview);
							}
							
							
						}
					});
					return itemview;
			}};
			
			int count = listInfo.size();
			for(int i= 0; i< count; i++){
				sectionAdapter.add(listInfo.get(i));
				sectionAdapter.getListView().add(null);
			}
			
			return sectionAdapter;
		  
	}
	public void setIconListener(ButtonEventListener listener){
		_listener = listener;
	}
	public void notificateData(){
		 _adapter.notifyDataSetChanged();
		 // The outer adapter is notified first, then notificateData is called on the sectioned
		 // adapter.
		 _adapter.notificateData();
	}
	public void setDelectIconVisible( int visible){
		// Nothing happens when the value is unchanged. Otherwise every cache slot is set to null
		// while the list length is kept, so the next getView rebuilds each view with the new
		// visibility.
		if(_icondelectvisible != visible){
			_icondelectvisible = visible;
			_adapter.notifyDataSetInvalidated();
			int count = _adapter.getSectionCount();
			
			for (int i = 0; i < count; i++) {
				ScrollListController<MagazineIssueInfo> subAdapter = (ScrollListController<MagazineIssueInfo>) _adapter.getSection(i);
				
				List<View> listView = subAdapter.getListView();
				
				int viewCount = listView.size();
				for(int j = 0; j < viewCount; j++){
					listView.set(j, null);
				}
			}
			
		}
	}
	public void removeInfo(MagazineIssueInfo info) {
		int count  = _adapter.getSectionCount();
		String id = info.getMagazineIssueCode();
		for (int i = 0; i < count; i++) {
			 ScrollListController<MagazineIssueInfo> sectionAdapter = (ScrollListController<MagazineIssueInfo>) _adapter.getSection(i);
			
			 int sectionCount = sectionAdapter.getCount();
			 for(int j =0 ; j< sectionCount; j++){
				 MagazineIssueInfo sectionInfo = sectionAdapter.getItem(j);
				 // Items are matched by issue code rather than by object identity. Only the first
				 // match is removed, together with its cache slot at the same index j.
				 if(sectionInfo.getMagazineIssueCode().equals(id)){
					
					 sectionAdapter.remove(sectionInfo);
					 sectionAdapter.getListView().remove(j);
					 _adapter.notificateData();
					 return;
				 }
			 }
		}
	}
	public void replaceInfo(MagazineIssueInfo info) {
		int count  = _adapter.getSectionCount();
		String id = info.getMagazineIssueCode();
		for (int i = 0; i < count; i++) {
			 ScrollListController<MagazineIssueInfo> sectionAdapter = (ScrollListController<MagazineIssueInfo>) _adapter.getSection(i);
			
			 int sectionCount = sectionAdapter.getCount();
			 for(int j =0 ; j< sectionCount; j++){
				 MagazineIssueInfo sectionInfo = sectionAdapter.getItem(j);
				 if(sectionInfo.getMagazineIssueCode().equals(id)){
					 
					 // The matched item is removed and the new info is appended, so the replaced
					 // item moves to the end of its section with a fresh null slot. The break ends
					 // only this section's scan, so later sections are still searched.
					 sectionAdapter.remove(sectionInfo);
					 sectionAdapter.getListView().remove(j);
					 sectionAdapter.add(info);
					 sectionAdapter.getListView().add(null);
					 _adapter.notificateData();
					 break;
				 }
			 }
			
		}
	}
	public void addInfo(MagazineIssueInfo info) {
		if(_mode == 2){
		
		}else if(_mode == 0 ){
			// In mode 0 the info is appended to the first non-empty section whose first item has
			// the same magazine name. If none matches, a new one-item section is added at the end,
			// captioned by getHeaderName.
			int count = _adapter.getSectionCount();
			boolean hasSection = false;
			if(count>0){
				for(int i =0; i< count; i++){
					ScrollListController<MagazineIssueInfo> sectionAdapter = (ScrollListController<MagazineIssueInfo>) _adapter.getSection(i);
					// A section left empty is skipped. Otherwise its first item's magazine name
					// stands for the whole section.
					if(sectionAdapter.getCount() == 0){
						continue;
					}
					MagazineIssueInfo ginfo = sectionAdapter.getItem(0);
					if(ginfo.getMagazineName().equals(info.getMagazineName())){
						
						sectionAdapter.add(info);
						sectionAdapter.getListView().add(null);
						hasSection = true;
						break;
					}
				}
			}
			
			if(!hasSection){
				List<MagazineIssueInfo> listInfo = new ArrayList<MagazineIssueInfo>();
				listInfo.add(info);
				_adapter.addSection(getHeaderName(info), createAdapter(listInfo));
			}
			_adapter.notifyDataSetChanged();
		}else{
			// In the remaining modes a section matches when its first item's issue date has the
			// same month and year as info's date. Sections whose first item has no date are passed
			// over, and info's date must not be null once a comparison is made.
			int count  = _adapter.getSectionCount();
			String id = info.getMagazineIssueCode();
			
			boolean hasSection = false;
			for (int i = 0; i < count; i++) {
				 ScrollListController<MagazineIssueInfo> sectionAdapter = (ScrollListController<MagazineIssueInfo>) _adapter.getSection(i);
				 if(sectionAdapter.getCount() == 0){
					 continue;
				 }
				 MagazineIssueInfo sectionInfo = sectionAdapter.getItem(0);
				 Date gdate = sectionInfo.getIssueDate();
				 Date infodate = info.getIssueDate();
				 if(gdate != null){
					 if(gdate.getMonth() ==infodate.getMonth()
							 && gdate.getYear() == infodate.getYear()){
						
						 sectionAdapter.add(info);
						 sectionAdapter.getListView().add(null);
						 hasSection = true;
						 break;
					 }
				 }
				 
				
			}
			// When no section matches, a new one-item section is added at the end with a
			// month-and-year caption.
			if(!hasSection){
				List<MagazineIssueInfo> listInfo = new ArrayList<MagazineIssueInfo>();
				listInfo.add(info);
				_adapter.addSection(getHeaderName(info), createAdapter(listInfo));
			}
			
			_adapter.notifyDataSetChanged();
		}
		
	}
	
	private List<MagazineIssueInfo> makeSamplePreaw(){
		List<MagazineIssueInfo> listInfo = new ArrayList<MagazineIssueInfo>();
		MagazineIssueInfo info1 = new MagazineIssueInfo("sample");
		info1.setHeadCode("PreawSample");
		info1.setIssueName("PreawSample");
		info1.setCoverPath("/mnt/sdcard/test/PW_762_600/PW_762_Page_001.jpg");
		listInfo.add(info1);
		return listInfo;
	}
	
	
private  List<MagazineIssueInfo> makeSampleData() {
		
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
		 
		 info1.setIssueName("Demonic1");
		 info2.setIssueName("Demonic2");
		 info3.setIssueName("Demonic3");
		 info4.setIssueName("Demonic4");
		 info5.setIssueName("Demonic5");
		 info6.setIssueName("Demonic6");
		 info7.setIssueName("Demonic7");
		info1.setCoverPath("/mnt/sdcard/test/Demonic1/Demonic_001_Page_001.jpg");
		info2.setCoverPath("/mnt/sdcard/test/Demonic2/Demonic_002_Page_001.jpg");
		info3.setCoverPath("/mnt/sdcard/test/Demonic3/Demonic_003_Page_001.jpg");
		info4.setCoverPath("/mnt/sdcard/test/Demonic4/Demonic_004_Page_001.jpg");
		info5.setCoverPath("/mnt/sdcard/test/Demonic5/Demonic_005_Page_001.jpg");
		info6.setCoverPath("/mnt/sdcard/test/Demonic6/Demonic_006_Page_001.jpg");
		info7.setCoverPath("/mnt/sdcard/test/Demonic7/Demonic_007_Page_001.jpg");
		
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
