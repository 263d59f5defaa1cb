/*
 * Sorts magazine issue records into GroupMagazineIssueInfo buckets and filters those buckets. All
 * methods are static and share no state. filterByDate and filterByTitle put each item into the
 * first group whose first member has the same month and year, or the same magazine name. They
 * start a new group when none matches, then sort the groups with GroupMagazineIssueInfoComparator.
 * filterByYear builds month groups for one year, and filterByMonth picks already-built groups by
 * the month of their first item.
 */
package com.melnevex;

import com.melnevex.data.GroupMagazineIssueInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.comparator.GroupMagazineIssueInfoComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FilterList_ListBackup {
	
	/**
	 * Each item is checked only against the first member of each group, so that first item fixes
	 * the group's key, and items inside a group keep their input order. Matching costs one pass
	 * over the existing groups per item.
	 */
	public static List<GroupMagazineIssueInfo> filterByDate(List<MagazineIssueInfo> listInfo){
		List<GroupMagazineIssueInfo> listresult = new ArrayList<GroupMagazineIssueInfo>();
		int count = listInfo.size();
		for(int i=0;i<count;i++){
			MagazineIssueInfo info = listInfo.get(i);
			int gcount = listresult.size();
			boolean hasGroup = false;
			for(int j=0;j<gcount;j++){
				GroupMagazineIssueInfo ginfo = listresult.get(j);
				MagazineIssueInfo liteminfo = ginfo.getListInfo().get(0);
				Date gdate = liteminfo.getIssueDate();
				Date infodate = info.getIssueDate();
				// Both issue dates must be non-null. Comparing getYear as well keeps March 2011
				// and March 2012 in separate groups.
				if(gdate.getMonth()==infodate.getMonth() && gdate.getYear()==infodate.getYear()){
					ginfo.getListInfo().add(info);
					hasGroup = true;
					break;
				}
			}
			if(!hasGroup){
				GroupMagazineIssueInfo groupNew = new GroupMagazineIssueInfo();
				groupNew.getListInfo().add(info);
				listresult.add(groupNew);
			}
		}
		
		//order with data
		GroupMagazineIssueInfoComparator comparator = new GroupMagazineIssueInfoComparator();
		comparator.setMode(1);
		Collections.sort(listresult, comparator);
		return listresult;
	}
	
	public static List<GroupMagazineIssueInfo> filterByTitle(List<MagazineIssueInfo> listInfo){
		List<GroupMagazineIssueInfo> listresult = new ArrayList<GroupMagazineIssueInfo>();
		int count = listInfo.size();
		for(int i=0;i<count;i++){
			MagazineIssueInfo info = listInfo.get(i);
			int groupcount = listresult.size();
			boolean hasGroup = false;
			for(int j=0;j<groupcount;j++){
				GroupMagazineIssueInfo ginfo = listresult.get(j);
				// Names match through equals, so case and spacing must agree exactly.
				if(ginfo.getListInfo().get(0).getMagazineName().equals(info.getMagazineName())){
					ginfo.getListInfo().add(info);
					hasGroup = true;
					break;
				}
			}
			if(!hasGroup){
				GroupMagazineIssueInfo gnew = new GroupMagazineIssueInfo();
				gnew.getListInfo().add(info);
				listresult.add(gnew);
			}
		}
		//order
		GroupMagazineIssueInfoComparator comparator = new GroupMagazineIssueInfoComparator();
		comparator.setMode(0);
		Collections.sort(listresult, comparator);
		return listresult;
	}
	
	public static List<GroupMagazineIssueInfo> filterByMonth(int byMonth, List<GroupMagazineIssueInfo> listInfo){
		List<GroupMagazineIssueInfo> listresult = new ArrayList<GroupMagazineIssueInfo>();
		int count = listInfo.size();
		for(int i=0;i<count;i++){
			List<MagazineIssueInfo> list = listInfo.get(i).getListInfo();
			// byMonth uses Date's zero-based month, so 0 is January. Only a group's first item is
			// checked, and the size test skips empty groups before get(0). Matching groups are
			// added as the same objects.
			if(list.size() >0 && list.get(0).getIssueDate().getMonth() == byMonth){
				listresult.add(listInfo.get(i));
			}
		}
		return listresult;
	}
	
	public static List<GroupMagazineIssueInfo> filterByYear(int year, List<MagazineIssueInfo> listInfo){
		List<GroupMagazineIssueInfo> listresult = new ArrayList<GroupMagazineIssueInfo>();
		int count = listInfo.size();
		// Scans the whole input once for each of the twelve months, so the groups come out from
		// January to December. A month with no items gives no group.
		for(int i=0;i<12;i++){
			GroupMagazineIssueInfo Ginfo = new GroupMagazineIssueInfo();
			List<MagazineIssueInfo> listMagazine = Ginfo.getListInfo();
			for(int j=0;j<count;j++){
				MagazineIssueInfo itemInfo = listInfo.get(j);
				Date dateInfo = itemInfo.getIssueDate();
				// getYear counts from 1900, hence the +1900: a date in 2012 gives 112 + 1900 =
				// 2012.
				if(dateInfo.getMonth()==i && dateInfo.getYear()+1900==year){
					listMagazine.add(itemInfo);
				}
			}
			if(listMagazine.size() != 0){
				listresult.add(Ginfo);
			}
		}
		return listresult;
	}
}
