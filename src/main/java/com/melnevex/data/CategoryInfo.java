/*
 * Describes a store category: its code, display name, summary, search keyword and child
 * categories. A Type picks a built-in code and name in the constructor, while other categories use
 * the no-argument constructor and are filled through setters. Only code, name and summary cross a
 * Parcel, so on the receiving side the keyword is empty and the subcategory list is a new empty
 * one.
 */
package com.melnevex.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CategoryInfo implements Parcelable {
	/**
	 * Keyword values a category can carry; the no-argument constructor uses the empty one.
	 */
	public static final String KEYWORD_EMPTY = "";
	public static final String KEYWORD_TOPFREE = "#topfree";
	public static final String KEYWORD_TOPPAID = "#toppaid";
	
	public static final String CODE_FEATURE = "_Features"; //Featured
	public static final String CODE_TOPSELLER = "_TopSellers"; //TopSeller
	public static final String CODE_NEWARRIVAL = "_NewArrivals"; //New Arrivals
	public static final String CODE_SPECIALISSUES = "_SpecialIssues"; //Special Issues
	public static final String CODE_FREE = "_free"; //Free
	public static final String CODE_ALL = "_All"; //All
	public static final String CODE_LIBRARIES = "_Libraries"; //Libraries
	public static final String CODE_EMPTY = "empty"; //Empty
	
	public enum Type {
		Feature,
		TopSeller,
		NewArrival,
		SpecialIssue,
		Free,
		All,
		LIBRARIES
	}
	
	private String _categoryCode;
	private String _keyword = KEYWORD_EMPTY;
	private String _categoryName;
    private String _summary;
    /**
     * Starts as an empty list, so getSubcategories returns null only after setSubcategories is
     * given null. setSubcategories stores the list it is passed rather than a copy.
     */
    private List<CategoryInfo> _subcategories = new ArrayList<CategoryInfo>();
    
	/**
	 * A null type leaves name and code null. The keyword is stored as passed even when it is null,
	 * which replaces the field's empty default. Example: Type.Free with KEYWORD_TOPFREE gives the
	 * name "Free", the code "_free" and the keyword "#topfree".
	 */
	public CategoryInfo( Type type, String keyword ) {
		if( type != null ) {
			switch( type ) {
				case Feature: _categoryName = "Featured"; _categoryCode = CODE_FEATURE; break;
				case TopSeller: _categoryName = "Top Sellers"; _categoryCode = CODE_TOPSELLER; break;
				case NewArrival: _categoryName = "New Arrivals"; _categoryCode = CODE_NEWARRIVAL; break;
				case SpecialIssue: _categoryName = "Special Issues"; _categoryCode = CODE_SPECIALISSUES; break;
				case Free: _categoryName = "Free"; _categoryCode = CODE_FREE; break;
				case All: _categoryName = "ทั้งหมด"; _categoryCode = CODE_ALL; break;
				case LIBRARIES: _categoryName = "library"; _categoryCode = CODE_LIBRARIES; break;
			}
		}
		_keyword = keyword;
	}
	
	public CategoryInfo() {
		this( null, KEYWORD_EMPTY );
	}
	
	public void setSubcategories(List<CategoryInfo> subcategories) {
		_subcategories = subcategories;
	}
	
	public List<CategoryInfo> getSubcategories() {
		return _subcategories;
	}
	
	public void setCategoryCode(String stringCode) {
		_categoryCode = stringCode;
	}
	
	public String getCategoryCode() {
		return _categoryCode;
	}
    
    public void setKeyWord(String keyword) {
    	_keyword = keyword;
    }

    public String getKeyWord() {
    	return _keyword;
    }
	
    public void setCategoryName(String categoryName) {
    	_categoryName = categoryName;
    }
    
    public String getCategoryName() {
    	return _categoryName;
    }
    
    public void setSummary(String summary) {
    	_summary = summary;
    }
    
    public String getSummary() {
    	return _summary;
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_categoryCode);
		dest.writeString(_categoryName);
		dest.writeString(_summary);
	}
	
	/**
	 * Allocates a direct buffer of height times row bytes and copies the pixels into it; for
	 * example, 100 rows of 400 bytes give 40000 bytes. The buffer comes back with its position
	 * after the copied data.
	 */
	ByteBuffer copyToBuffer(Bitmap bitmap) {  
	    int size = + bitmap.getHeight() * bitmap.getRowBytes();  
	    ByteBuffer buffer = ByteBuffer.allocateDirect(size);  
	  
	    bitmap.copyPixelsToBuffer(buffer);  
	  
	    return buffer;  
	} 
	
	public static final Parcelable.Creator<CategoryInfo> CREATOR = new Parcelable.Creator<CategoryInfo>() {
		@Override
		public CategoryInfo createFromParcel(Parcel in) {
			CategoryInfo info = new CategoryInfo();
			info._categoryCode = in.readString();
			info._categoryName = in.readString();
			info._summary = in.readString();
			 
			return info;
		}
		
		@Override
		public CategoryInfo[] newArray(int size) {
			return new CategoryInfo[size];
		}
	};
}
