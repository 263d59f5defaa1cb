/*
 * Holds a display name, a date string and a bitmap for one library entry, where the bitmap is
 * either decoded from an app resource or downloaded from a URL while the object is being built.
 */
package com.melnevex.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class LibraryItem {
	private Bitmap _image;
	private String _name;
	private BaseInfoListItem _listener;
	private String _day;
	
	public LibraryItem()
	{
		
	}
	public LibraryItem(String bitmap, String name, String day)
	{
		// The download runs synchronously inside the constructor, so it blocks the calling thread
		// until the image arrives or fails.
		this._image = LoadImageFromWeb(bitmap);
		this._name = name;
		this._day = day;
	}
	
	public LibraryItem(Context context,int resourceID,String name,String day)
	{
		
		this._name = name;
		this._day = day;
		this._image = BitmapFactory.decodeResource(context.getResources(),resourceID);
	}
	public Bitmap getBitmap()
	{
		return _image;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public String getDate()
	{
		return _day;
	}
	
	/**
	 * Opens the URL, decodes the stream into a bitmap and closes the stream; any exception, such
	 * as a malformed URL or data that is not an image, yields null instead of being thrown.
	 */
	private Bitmap LoadImageFromWeb(String url)
	{
		Bitmap bitmap = null;
		InputStream input = null;
		
		try {
			URL aURL = new URL(url);
			input = (InputStream)aURL.getContent();
			bitmap = BitmapFactory.decodeStream(input);
		} catch (Exception e) {

		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {

				}
			}
		}
		
		return bitmap;
	}
	
	public void setLibraryListener(BaseInfoListItem listener)
	{
		this._listener = listener;
	}
}
