/*
 * An ImageView that keeps its own reference to the bitmap it is given and draws nothing while that
 * bitmap is null or recycled, since Android throws when a recycled bitmap is drawn. It also stores
 * an alignment, which defaults to RIGHT.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ObPageImageViewThumbnail extends ImageView
{
	private Bitmap _bm;
	private Align _align = Align.RIGHT;

	/*******************************************************
	 * CONTRUCTOR AREA
	 ******************************************************/

	public ObPageImageViewThumbnail(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	/*******************************************************
	 * IMPLENMENT METHOD AREA
	 ******************************************************/
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Skipping super entirely leaves the view blank instead of drawing freed pixels.
		if (_bm != null && !_bm.isRecycled())
		{
			super.onDraw(canvas);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		// The reference is stored before super so onDraw can check it.
		_bm = bm;
		super.setImageBitmap(bm);
	}


	/*******************************************************
	 * PUBLIC METHOD AREA
	 ******************************************************/

	public void setAlign(Align align)
	{
		_align = align;

	}

	/*******************************************************
	 * INNER OR PRIVATE CLASS AREA
	 ******************************************************/
	public enum Align
	{
		LEFT, RIGHT
	}
}
