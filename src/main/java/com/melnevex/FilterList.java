package com.melnevex;

import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.comparator.ListMagazineIssueInfoComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterList {

	/**
	 * Sorts the caller's list in place by date and returns that same list, not a
	 * copy.
	 */
	public static List<MagazineIssueInfo> filterByDate(List<MagazineIssueInfo> listInfo){
		ListMagazineIssueInfoComparator comparator = new ListMagazineIssueInfoComparator();
		comparator.setMode(ListMagazineIssueInfoComparator.By_DATE);
		Collections.sort(listInfo, comparator);
		return listInfo;
	}
	
	/**
	 * Keeps one item per head code, the one with the latest issue date. On equal dates, or when
	 * the newer item has a null date, the item seen first stays. The result is sorted by name.
	 */
	public static List<MagazineIssueInfo> filterByTitle(List<MagazineIssueInfo> listInfo){
		List<MagazineIssueInfo> listresult = new ArrayList<MagazineIssueInfo>();
		int count = listInfo.size();
		for(int i=0;i<count;i++){
			MagazineIssueInfo info = listInfo.get(i);
			int headCount = listresult.size();
			boolean hasGroup = false;
			for(int j=0;j<headCount;j++){
				MagazineIssueInfo gInfo = listresult.get(j);
				if(gInfo.getHeadCode().equals(info.getHeadCode())){
					// get latest item
					if(info.getIssueDate() != null && (gInfo.getIssueDate() == null || info.getIssueDate().after(gInfo.getIssueDate()))){
						listresult.set(j, info);
					}
					hasGroup = true;
					break;
				}
			}
			if(!hasGroup){
				listresult.add(info);
			}
		}
		//order
		ListMagazineIssueInfoComparator comparator = new ListMagazineIssueInfoComparator();
		comparator.setMode(ListMagazineIssueInfoComparator.By_NAME);
		Collections.sort(listresult, comparator);
		return listresult;
	}
	
	/**
	 * Keeps items whose head code equals headCode, in input order. headCode itself must not be
	 * null.
	 */
	public static List<MagazineIssueInfo> filterByMagazineName(List<MagazineIssueInfo> listInfo, String headCode){
		List<MagazineIssueInfo> listresult = new ArrayList<MagazineIssueInfo>();
		int count = listInfo.size();
		for(int i=0;i<count;i++){
			MagazineIssueInfo info = listInfo.get(i);
			if(headCode.equals(info.getHeadCode())){
				listresult.add(info);
			}
		}
		return listresult;
	}
}
