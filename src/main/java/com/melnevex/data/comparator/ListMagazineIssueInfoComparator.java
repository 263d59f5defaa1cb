/*
 * Orders single magazine issues by one of four keys chosen through setMode: issue date, name, sort
 * index or author, starting as By_DATE. Name and author comparisons first group strings by the
 * class of their first character and only then use String.compareTo inside a class.
 */
package com.melnevex.data.comparator;

import com.melnevex.data.MagazineIssueInfo;

import java.util.Comparator;
import java.util.Date;

public class ListMagazineIssueInfoComparator implements Comparator<MagazineIssueInfo>
{
	
	public static final int By_NAME = 0;
	public static final int By_DATE = 1;
	public static final int BY_SORTINDEX = 2;
	public static final int By_Author = 3;
	private static final int type_th = 0;
	private static final int type_en = 1;
	private static final int type_number = 2;
	private int _mode = By_DATE;
	
	@Override
	public int compare(MagazineIssueInfo object1, MagazineIssueInfo object2) 
	{
		
		 // A mode outside the four constants returns 0 for every pair.
		 return (_mode == By_DATE) ? byDate(object1, object2) :
			    (_mode == By_NAME) ? byName(object1, object2) : 
			    (_mode == BY_SORTINDEX) ? bySortIndex(object1, object2) :
			    (_mode == By_Author) ? byAuthor(object1, object2) :
			    0;
	}

	
	public void setMode(int mode)
	{
		_mode = mode;
	}
	
	private final int getType(final char c)
	{
		 // Chars 0xE01 to 0xE5B give type_th, ASCII letters give type_en, everything else gives
		 // type_number.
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
	
	private int bySortIndex(MagazineIssueInfo object1, MagazineIssueInfo object2)
	{
		int obj1SortIndex = object1.getSortIndex();
		int obj2SortIndex = object2.getSortIndex();
		int result = 0;
		
		// Ascending sort index, e.g. 2 against 5 gives -1, so 2 comes first; equal indexes give 0.
		if(obj1SortIndex < obj2SortIndex)
			result = -1;
		else if(obj1SortIndex > obj2SortIndex)
			result = 1;
		
		return result;
	}
	
	private int byName(MagazineIssueInfo object1, MagazineIssueInfo object2)
	{
		final String name1 = object1.getMagazineName();
		final String name2 = object2.getMagazineName();
		final int type1 = getType(name1.charAt(0));
		final int type2 = getType(name2.charAt(0));
		// Here the lower type sorts first: type_th, then type_en, then type_number, the reverse of
		// the group comparator; names must be non-empty.
		return (type1 == type2) ?
				name1.compareTo(name2) :
				(type1 < type2) ? -1 : 1;
	}
	
	private int byAuthor(MagazineIssueInfo object1, MagazineIssueInfo object2)
	{
		// Empty authors sort before non-empty ones: the starting -1 is kept when only name1 is
		// empty, and two empty authors compare equal; author strings must be non-null.
		int result = -1;
		final String name1 = object1.getAuthor();
		final String name2 = object2.getAuthor();
		if(name1.length() != 0)
		{
			if(name2.length() == 0)
			{
				result = 1;
			}
			else
			{
				final int type1 = getType(name1.charAt(0));
				final int type2 = getType(name2.charAt(0));
				if(type1 == type2)
				{
					result = name1.compareTo(name2);
				}
				else if(type1 < type2)
				{
					result = -1;
				}
				else
				{
					result = 1;
				}
			}
		}
		else if(name2.length() == 0)
		{
			result = 0;
		}
		return result;
	}
	
	private int byDate(MagazineIssueInfo object1, MagazineIssueInfo object2)
	{
		Date date1 = object1.getIssueDate();
		Date date2 = object2.getIssueDate();
		// Null dates sort last; non-null dates are compared in reverse, so newer issues come
		// first.
		return (date1 == null) ? ((date2 == null) ? 0 : 1) :
			   (date2 == null) ? -1 : date2.compareTo(date1) ;
	}
}
