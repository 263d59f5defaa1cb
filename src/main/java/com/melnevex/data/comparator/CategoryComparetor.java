/*
 * Orders CategoryInfo objects by category name with String.compareTo, which is case-sensitive and
 * compares UTF-16 code units.
 */
package com.melnevex.data.comparator;

import com.melnevex.data.CategoryInfo;

import java.util.Comparator;

public class CategoryComparetor implements Comparator<CategoryInfo>
{	
	@Override
	public int compare(CategoryInfo info1, CategoryInfo info2) 
	{		  
		  return info1.getCategoryName().compareTo(info2.getCategoryName());
	}
}
