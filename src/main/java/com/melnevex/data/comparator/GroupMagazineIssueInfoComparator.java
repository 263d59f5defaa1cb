/*
 * Orders groups of magazine issues using only the first issue in each group's list, so every list
 * must be non-empty. The comparison is picked by a per-instance mode, By_DATE unless setMode
 * changes it before sorting.
 */
package com.melnevex.data.comparator;

import com.melnevex.data.GroupMagazineIssueInfo;

import java.util.Comparator;

public class GroupMagazineIssueInfoComparator implements Comparator<GroupMagazineIssueInfo>
{
	
	public static final int By_NAME = 0;
	public static final int By_DATE = 1;
	
	private static final int type_th = 0;
	private static final int type_en = 1;
	private static final int type_number = 2;
	private int _mode = By_DATE;
	
	@Override
	public int compare(GroupMagazineIssueInfo object1, GroupMagazineIssueInfo object2) 
	{
		
		// A mode other than By_DATE or By_NAME returns 0, so every pair compares equal.
		return (_mode == By_DATE) ? byDate(object1, object2) :
			   (_mode == By_NAME) ? byName(object1, object2) : 0;
	}

	
	public void setMode(int mode)
	{
		_mode = mode;
	}
	
	private final int getType(final char c)
	{
		 // Chars 0xE01 to 0xE5B give type_th, ASCII letters A-Z and a-z give type_en, and anything
		 // else, digits included, gives type_number.
		 if(c>= 0xe01 && c<= 0xe5b)
		 {
			 return type_th;
		 }
		 else if((c >= 0x41 && c <= 0x5a) || (c >= 0x61 && c <= 0x7a))
		 {
			 return type_en;
		 }
		 else
		 {
			 return type_number;
		 }
	}
	
	private int byName(GroupMagazineIssueInfo object1, GroupMagazineIssueInfo object2)
	{
		  final String name1 = object1.getListInfo().get(0).getMagazineName();
		  final String name2 = object2.getListInfo().get(0).getMagazineName();
		  final int type1 = getType(name1.charAt(0));
		  final int type2 = getType(name2.charAt(0));
		 // Names in different classes sort with the higher type first, so a name starting with a
		 // digit precedes an ASCII-letter one, which precedes a type_th one; names must be
		 // non-empty because charAt(0) is read.
		 return (type1 == type2) ?
				name1.compareTo(name2) :
				(type1 > type2) ? -1 : 1;
	}
	
	private int byDate(GroupMagazineIssueInfo object1, GroupMagazineIssueInfo object2)
	{
		
		int obj1year = object1.getListInfo().get(0).getIssueDate().getYear();
		int obj2year = object2.getListInfo().get(0).getIssueDate().getYear();
		int obj1month = object1.getListInfo().get(0).getIssueDate().getMonth();
		int obj2month = object2.getListInfo().get(0).getIssueDate().getMonth();
		int result = 0;
		
		// The larger year sorts first whatever the month; month only breaks ties, and equal year
		// and month give 0.
		if(obj1year > obj2year)
			result = -1;
		else if(obj1year < obj2year)
			result = 1;
		else if(obj1month > obj2month)
			result = -1;
		else if(obj1month < obj2month)
			result = 1;
		
		return result;
	}
}
