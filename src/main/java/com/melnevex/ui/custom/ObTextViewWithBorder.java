package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * Extends the font-picking text view with a vertical gradient stripe on the left edge, the right
 * edge or both. The stripe is painted after the normal text drawing, so it lies on top. Horizontal
 * padding is grown by the stripe width on both sides, whichever border is chosen, so text keeps
 * clear of it. setBoderSize keeps that padding in step with the width, while border type and
 * colour changes take effect at the next draw.
 */
public class ObTextViewWithBorder extends ObTextView
{
	private Border _boder = Border.LeftRight;
	private int _boderWidth = 1;
	private int _borderColor = Color.GRAY;

	public ObTextViewWithBorder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Adds the initial 1 px width to both side paddings.
		setPadding(getPaddingLeft() + _boderWidth, getPaddingTop(), getPaddingRight() + _boderWidth, getPaddingBottom());
	}

	public void setBorder(Border border)
	{
		_boder = border;
	}

	public void setBoderSize(int width)
	{
		// Padding changes by the difference only, e.g. going from 1 to 4 adds 3 to each side, and
		// shrinking subtracts.
		int difWidth = width - _boderWidth;
		_boderWidth = width;
		setPadding(getPaddingLeft() + difWidth, getPaddingTop(), getPaddingRight() + difWidth, getPaddingBottom());
	}

	public void setBoderColor(int color)
	{
		_borderColor = color;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		drawBorder(canvas);
	}

	private void drawBorder(Canvas canvas)
	{
		// LeftRight, and any other value, draws both stripes.
		if (_boder == Border.Left)
		{
			drawLeftBorder(canvas);
		}
		else if (_boder == Border.Right)
		{
			drawRightBorder(canvas);
		}
		else
		{
			drawLeftBorder(canvas);
			drawRightBorder(canvas);
		}

	}

	private void drawLeftBorder(Canvas canvas)
	{
		Rect rect = new Rect();
		// Uses the visible part in local coordinates, so the stripe follows scrolling and clipping
		// of the view.
		getLocalVisibleRect(rect);
		rect.right = rect.left + _boderWidth;

		Paint p = new Paint();
		// The gradient runs top to bottom from the border colour to opaque white, mirrored past
		// rect.bottom.
		p.setShader(new LinearGradient(0, 0, 0, rect.bottom, _borderColor, 0xFFFFFFFF, Shader.TileMode.MIRROR));
		canvas.drawRect(rect, p);
	}

	private void drawRightBorder(Canvas canvas)
	{
		Rect rect = new Rect();
		Paint paint = new Paint();
		getLocalVisibleRect(rect);
		rect.left = rect.right - _boderWidth;
		paint.setShader(new LinearGradient(0, 0, 0, rect.bottom, _borderColor, 0xFFFFFFFF, Shader.TileMode.MIRROR));
		canvas.drawRect(rect, paint);
	}



	private void init()
	{
		final Typeface font = Typeface.createFromAsset(context.getAssets(), ttfName);
		this.setTypeface(font);
	}

	@Override
	public void setTypeface(Typeface tf)
	{
		super.setTypeface(tf);
	}

	/*******************************************************
	 * INNER OR PRIVATE CLASS AREA
	 ******************************************************/
	public enum Border
	{
		Left, Right, LeftRight
	}
}
