/*
 * Holds a Drawable, a Bitmap and a width and height, all set once by the constructor and exposed
 * only through getters; the size is stored as given, not read from either image.
 */
package com.melnevex.data.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class DrawableInfo 
{
	private Bitmap _bm;
	private Drawable _drawable;
	private int _width;
	private int _height;
	
	
	public DrawableInfo(int width , int height , Drawable drawable , Bitmap bm)
	{
		_width = width;
		_height = height;
		_drawable = drawable;
		_bm = bm;
	}
	
	public int getWidth() 
	{
		return _width;
	}

	public int getHeight()
	{
		return _height;
	}

	public Drawable getDrawable()
	{
		return _drawable;
	}

	public Bitmap getBitmap()
	{
		return _bm;
	}

}
