/*
 * Orders MagazineInfo entries by ascending sort index or by name grouped on the class of the first
 * character. The mode starts as MODE_SORTINDEX; any other value passed to setMode selects the name
 * ordering.
 */
package com.melnevex.data.comparator;

import com.melnevex.data.MagazineInfo;

import java.util.Comparator;

public class ShopComparetor implements Comparator<MagazineInfo>
{
	private static final int type_th = 0;
	private static final int type_en = 1;
	private static final int type_number = 2;
	public static int MODE_SORTINDEX = 0;
	public static int MODE_SORTBYNAME = 1;
	private int _mode = MODE_SORTINDEX;
	
	@Override
	public int compare(MagazineInfo info1, MagazineInfo info2)
	{
		if(_mode == MODE_SORTINDEX){
			final int sortIndex1 = info1.getSortIndex();
			final int sortIndex2 = info2.getSortIndex();
			// E.g. indexes 3 and 7 return -1, placing 3 first.
			if(sortIndex1 < sortIndex2){
				return -1;
			}
			else if(sortIndex1 > sortIndex2){
				return 1;
			}
			return 0;
		}
		else{
			return byName(info1,info2);
		}
	}
	
	private final int getType(final char c)
	{
		 // Chars 0xE01 to 0xE5B map to type_th, ASCII letters to type_en, all else to type_number.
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
	
	private int byName(MagazineInfo object1, MagazineInfo object2){
		final String name1 = object1.getMagazineName();
		final String name2 = object2.getMagazineName();
		final int type1 = getType(name1.charAt(0));
		final int type2 = getType(name2.charAt(0));
		// Lower type sorts first, and String.compareTo decides within a type; names must be
		// non-empty.
		return (type1 == type2) ? 
				name1.compareTo(name2) :
				(type1 < type2) ? -1 : 1;

	}

	public void setMode(int mode){
		_mode = mode;
	}
}
