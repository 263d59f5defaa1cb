/*
 * Mutable holder for a preview page's file URL, thumbnail URL, page index, page name and source
 * page index; every field starts as null or 0 until its setter is called.
 */
package com.melnevex.data;

public class PreviewPageInfo {
	private String _fileURL;
	private String _thumbnailURL;
	private int _pageIndex;
	private String _pageName;
	private int _sourcePageIndex;
	
	public String getFileURL()
	{
		return this._fileURL;
	}
	public String getThumbnailURL()
	{
		return this._thumbnailURL;
	}
	
	public int getPageIndex()
	{
		return this._pageIndex;
	}
	
	public String getPageName()
	{
		return this._pageName;
	}
	
	/**
	 * Returns the value stored by setSourcePageIndex.
	 */
	public int getSorucePageIndex()
	{
		return this._sourcePageIndex;
	}
	
	public void setFileURL(String url)
	{
		this._fileURL = url;
	}
	
	public void setThumbnailURL(String urlthumbnail)
	{
		this._thumbnailURL = urlthumbnail;
	}
	
	public void setPageIndex(int pageIndex)
	{
		this._pageIndex = pageIndex;
	}

	public void setPageName(String pagename)
	{
		this._pageName = pagename;
	}
	
	public void setSourcePageIndex(int pageIndex)
	{
		this._sourcePageIndex = pageIndex;
	}
}
