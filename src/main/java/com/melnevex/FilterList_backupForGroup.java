/*
 * Groups magazine issue records into GroupMagazineIssueInfo buckets, filters those buckets, and
 * reduces groups back to single items. All methods are static and share no state, and none alters
 * the input lists. filterByDate and filterByTitle group flat input by month and year or by
 * magazine name, then sort the groups. filterByYear and filterByMonth select by calendar month.
 * filterGroup takes one representative item from each group.
 */
package com.melnevex;

import com.melnevex.data.GroupMagazineIssueInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.comparator.GroupMagazineIssueInfoComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FilterList_backupForGroup {
	
	/**
	 * Returns the first item of every non-empty group, in the groups' order. An empty group
	 * contributes nothing, so the result can be shorter than the input.
	 */
	public static List<MagazineIssueInfo> filterGroup(List<GroupMagazineIssueInfo> groupInfo){
		List<MagazineIssueInfo> listresult = new ArrayList<MagazineIssueInfo>();
		int count = groupInfo.size();
		for(int i=0;i<count;i++){
			List<MagazineIssueInfo> subListInfo = groupInfo.get(i).getListInfo();
			int dcount = subListInfo.size();
			if(dcount > 0){
				listresult.add(subListInfo.get(0));
			}
		}
		return listresult;
	}
	
	/**
	 * Grouping compares each item only with the first member of every group, so a group's first
	 * item decides its month and year. Later items are appended in input order.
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
				// Both dates must be non-null. getMonth is zero-based and getYear counts from
				// 1900; both sides use the same scale, so equality still matches the same calendar
				// month.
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
	
	/**
	 * Items join the first group whose first member's name is equal by equals, so 'News' and
	 * 'news' form two groups. A group's first item must have a non-null name.
	 */
	public static List<GroupMagazineIssueInfo> filterByTitle(List<MagazineIssueInfo> listInfo){
		List<GroupMagazineIssueInfo> listresult = new ArrayList<GroupMagazineIssueInfo>();
		int count = listInfo.size();
		for(int i=0;i<count;i++){
			MagazineIssueInfo info = listInfo.get(i);
			int groupcount = listresult.size();
			boolean hasGroup = false;
			for(int j=0;j<groupcount;j++){
				GroupMagazineIssueInfo ginfo = listresult.get(j);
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
	
	/**
	 * byMonth is Date's zero-based month, 0 for January, and is tested only against each group's
	 * first item. The same group objects are returned, so changes to them show in both lists.
	 */
	public static List<GroupMagazineIssueInfo> filterByMonth(int byMonth, List<GroupMagazineIssueInfo> listInfo){
		List<GroupMagazineIssueInfo> listresult = new ArrayList<GroupMagazineIssueInfo>();
		int count = listInfo.size();
		for(int i=0;i<count;i++){
			List<MagazineIssueInfo> list = listInfo.get(i).getListInfo();
			if(list.size() >0 && list.get(0).getIssueDate().getMonth() == byMonth){
				listresult.add(listInfo.get(i));
			}
		}
		return listresult;
	}
	
	/**
	 * Builds at most twelve groups, one per month of the given year, scanning the full input for
	 * each month. Groups come out from January to December.
	 */
	public static List<GroupMagazineIssueInfo> filterByYear(int year, List<MagazineIssueInfo> listInfo){
		List<GroupMagazineIssueInfo> listresult = new ArrayList<GroupMagazineIssueInfo>();
		int count = listInfo.size();
		for(int i=0;i<12;i++){
			GroupMagazineIssueInfo Ginfo = new GroupMagazineIssueInfo();
			List<MagazineIssueInfo> listMagazine = Ginfo.getListInfo();
			for(int j=0;j<count;j++){
				MagazineIssueInfo itemInfo = listInfo.get(j);
				Date dateInfo = itemInfo.getIssueDate();
				// getYear returns the year minus 1900: a 2012 date gives 112, and 112 + 1900
				// matches year 2012. Every item needs a non-null date.
				if(dateInfo.getMonth()==i && dateInfo.getYear()+1900==year){
					listMagazine.add(itemInfo);
				}
			}
			// Months with no matching item are left out, so the result has between zero and twelve
			// groups.
			if(listMagazine.size() != 0){
				listresult.add(Ginfo);
			}
		}
		return listresult;
	}
}
