/*
 * Draws a held bitmap scaled to fit inside the view and overlays decorations on it. The inset is
 * the horizontal padding plus a 5 px margin (10 px when the view is 200 px wide or more) plus the
 * shadow width. The image is horizontally centred and either bottom-aligned or vertically centred.
 * Over it, in this order, go the rendered price TextView, the left and bottom border art with an
 * optional bookmark corner, an optional sample strip and a remove or restore icon. Narrow views
 * use half-size border art. The setters only change flags, so their effect appears on the next
 * draw.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevex.R;

public class ObMagazineImageView_backup extends ImageView
{
	/**
	 * Static, so it is shared by every instance; drawBorder loads it on first bookmark draw and
	 * reuses it afterwards.
	 */
	private static Drawable _cutpaper;
	private boolean _showBookmark = false;
	/**
	 * Recomputed at the start of each onDraw from the current width, before drawBorder reads it to
	 * halve the border art sizes.
	 */
	private boolean isSmall;
	/**
	 * True means vertically centred, false means bottom-aligned; only setCenter changes it, and
	 * only to true.
	 */
	private boolean center = false;
	/**
	 * Kept here instead of being passed to ImageView, so onDraw scales and draws it by hand.
	 */
	private Bitmap _bm;
	private Drawable _bgPrice;
	private TextView _txtPrice;
	/**
	 * Added to the inset on every side, so a larger value shrinks the space the image can fill.
	 */
	private int _shadowWidth;
	/**
	 * The remove and restore flags are kept mutually exclusive by their setters; drawEditIcon
	 * checks remove first.
	 */
	private boolean _showRemoveIcon = false;
	private boolean _showReStoreIcon = false;
	private boolean _showSampleStrip = false;
	
	public ObMagazineImageView_backup(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ObMagazineImageView_backup(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public ObMagazineImageView_backup(Context context)
	{
		super(context);

	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		try
		{
			if (_bm != null)
			{
				// A recycled bitmap ends the draw with nothing painted, not even the ImageView
				// fallback.
				if (_bm.isRecycled())
				{
					return;
				}
				if (this.getWidth() < 200)
				{
					isSmall = true;
				}
				else
				{
					isSmall = false;
				}
				Paint paint = new Paint();
				int imgWidth = _bm.getWidth();
				int imgHeight = _bm.getHeight();
				int padding;
				if (isSmall)
				{
					// Example: width 300, height 400, zero padding and shadow gives an inset of 10
					// and a 280x380 container.
					padding = this.getPaddingLeft() + 5 + this.getPaddingRight();
				}
				else
				{
					padding = this.getPaddingRight() + 10 + this.getPaddingLeft();
				}
				padding = padding + _shadowWidth;
				Rect rectContainer = new Rect(padding, padding, getWidth() - padding, getHeight() - padding);

				// For a 600x800 image in 280x380 the image is relatively wider, so it becomes
				// 280x373 and both scales are about 0.467.
				int[] wh = calculateFitSize(imgWidth, imgHeight, rectContainer.width(), rectContainer.height());
				float scaleWidth = ((float) wh[0]) / imgWidth;
				float scaleHeight = ((float) wh[1]) / imgHeight;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				// A new filtered, scaled copy is built on every draw; the original bitmap is left
				// as it is.
				Bitmap sbm = Bitmap.createBitmap(_bm, 0, 0, imgWidth, imgHeight, matrix, true);
				// Centres horizontally within the container, e.g. (280 - 280) / 2 + 10 = 10.
				float centerX = (rectContainer.width() - sbm.getWidth()) / 2F + padding;
				float centerY;
				if (center)
				{
					centerY = (rectContainer.height() - sbm.getHeight()) / 2F + padding;
				}
				else
				{
					// Bottom-aligns, e.g. 380 - 373 + 10 = 17, so the image ends at 390, which is
					// the container's bottom edge.
					centerY = rectContainer.height() - sbm.getHeight() + padding;
				}
				canvas.drawBitmap(sbm, centerX, centerY, null);

				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(20);
				// Because the image is horizontally centred, the right edge mirrors the left: 300
				// - 10 = 290 = 10 + 280.
				float right = (getWidth() - centerX);
				float top = 0f + centerY;
				float left = 0f + centerX;
				float bottom;
				if (center)
				{
					// Mirrors top, which matches the image bottom only because the image is
					// vertically centred.
					bottom = getHeight() - centerY;
				}
				else
				{
					// In bottom-aligned mode the image bottom equals the container bottom, 400 -
					// 10 = 390 in the example.
					bottom = getHeight() - padding;
				}
				RectF currentImageRect = new RectF(left, top, right, bottom);

				// Each overlay is drawn between a save and a restore, so canvas state is reset
				// before the next overlay is drawn.
				canvas.save();

				// price text in the top right corner of the image
				if (_txtPrice != null)
				{
					// The TextView must already have a nonzero laid-out size, since createBitmap
					// rejects zero width or height.
					Bitmap bitmapText = Bitmap.createBitmap((int) _txtPrice.getWidth(), (int) _txtPrice.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas txtCanvas = new Canvas(bitmapText);
					_txtPrice.draw(txtCanvas);
					// Its right edge meets the image's right edge and its top meets the image's
					// top.
					canvas.drawBitmap(bitmapText, right - _txtPrice.getWidth(), top, null);
				}

				canvas.restore();
				canvas.save();
				// Drawn after the price and before the strip and icon, so the later overlays cover
				// it where they meet.
				drawBorder(canvas, currentImageRect);

				if (_showSampleStrip)
				{
					canvas.restore();
					canvas.save();
					drawSampleStrip(canvas, currentImageRect);

				}

				canvas.restore();
				drawEditIcon(canvas, currentImageRect);
			}
			else
			{
				// With no bitmap stored, ImageView draws whatever drawable it holds.
				super.onDraw(canvas);
			}
		}
		catch (OutOfMemoryError e)
		{
		}

	}

	/**
	 * None of these setters invalidate the view; the change shows on the next draw.
	 */
	public void setShowRemoveIcon()
	{
		this._showRemoveIcon = true;
		this._showReStoreIcon = false;

	}

	public void setShowRestoreIcon()
	{
		this._showReStoreIcon = true;
		_showRemoveIcon = false;

	}

	public void setDisableEditIcon()
	{

		_showRemoveIcon = false;
		_showReStoreIcon = false;
	}

	public void setShowSampleBar(boolean isShowSampleBar)
	{
		this._showSampleStrip = isShowSampleBar;

	}

	private void drawSampleStrip(Canvas canvas, RectF imageRect)
	{
		Drawable sampleStrip = getResources().getDrawable(R.drawable.im_samplestrip);
		sampleStrip.setBounds(0, 0, sampleStrip.getIntrinsicWidth(), sampleStrip.getIntrinsicHeight());
		Bitmap bmSampleStrip = Bitmap.createBitmap(sampleStrip.getIntrinsicWidth(), sampleStrip.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas cSample = new Canvas(bmSampleStrip);
		sampleStrip.draw(cSample);
		// Drawn at intrinsic size, shifted 2 px right of and above the image's top-right corner so
		// it slightly overhangs it.
		canvas.drawBitmap(bmSampleStrip, imageRect.right - sampleStrip.getIntrinsicWidth() + 2, imageRect.top - 2, null);
	}

	private void drawEditIcon(Canvas canvas, RectF imageRect)
	{
		// If both flags were somehow true, only the remove icon would be drawn.
		if (_showRemoveIcon)
		{
			Drawable iconRemove = getResources().getDrawable(R.drawable.ic_remove);
			iconRemove.setBounds(0, 0, iconRemove.getIntrinsicWidth(), iconRemove.getIntrinsicHeight());
			Bitmap bmIconRemove = Bitmap.createBitmap(iconRemove.getIntrinsicWidth(), iconRemove.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas cRemove = new Canvas(bmIconRemove);
			iconRemove.draw(cRemove);
			canvas.drawBitmap(bmIconRemove, imageRect.right - iconRemove.getIntrinsicWidth(), imageRect.top, null);
		}
		else if (_showReStoreIcon)
		{
			Drawable iconRestore = getResources().getDrawable(R.drawable.ic_restore);
			iconRestore.setBounds(0, 0, iconRestore.getIntrinsicWidth(), iconRestore.getIntrinsicHeight());
			Bitmap bmIconRestore = Bitmap.createBitmap(iconRestore.getIntrinsicWidth(), iconRestore.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas cRestore = new Canvas(bmIconRestore);
			iconRestore.draw(cRestore);
			canvas.drawBitmap(bmIconRestore, imageRect.right - iconRestore.getIntrinsicWidth(), imageRect.top, null);
		}
	}

	private void drawBorder(Canvas canvas, RectF imageRect)
	{

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		// left
		RectF leftBorder = new RectF(imageRect);
		Drawable imageBoderLeft = getResources().getDrawable(R.drawable.im_magazineleft);
		if (isSmall)
		{
			// The left strip spans the full image height and is stretched to that height; its
			// width is the art's intrinsic width, halved for small views.
			leftBorder.right = leftBorder.left + imageBoderLeft.getIntrinsicWidth() / 2;
		}
		else
		{
			leftBorder.right = leftBorder.left + imageBoderLeft.getIntrinsicWidth();
		}
		imageBoderLeft.setBounds(0, 0, (int) leftBorder.width(), (int) leftBorder.height());
		Bitmap bitmapboderL = Bitmap.createBitmap((int) leftBorder.width(), (int) leftBorder.height(), Bitmap.Config.ARGB_8888);
		Canvas boderL = new Canvas(bitmapboderL);
		imageBoderLeft.draw(boderL);
		canvas.drawBitmap(bitmapboderL, leftBorder.left, leftBorder.top, null);

		// bottom
		RectF bottomBorder = new RectF(imageRect);
		Drawable imageBoderBottom = getResources().getDrawable(R.drawable.im_magazinebottom);
		int imageHeight;

		if (isSmall)
		{
			imageHeight = imageBoderBottom.getIntrinsicHeight() / 2;
		}
		else
		{
			imageHeight = imageBoderBottom.getIntrinsicHeight();
		}

		// The bottom strip spans the image width and is centred on its bottom edge, e.g. height 20
		// gives bottom-10 to bottom+10.
		bottomBorder.top = bottomBorder.bottom - imageHeight / 2;
		bottomBorder.bottom = bottomBorder.bottom + imageHeight / 2;
		imageBoderBottom.setBounds(0, 0, (int) bottomBorder.width(), (int) bottomBorder.height());

		Bitmap bitmapboderB = Bitmap.createBitmap((int) bottomBorder.width(), (int) bottomBorder.height(), Bitmap.Config.ARGB_8888);
		Canvas boderB = new Canvas(bitmapboderB);
		imageBoderBottom.draw(boderB);
		canvas.drawBitmap(bitmapboderB, bottomBorder.left, bottomBorder.top, null);
		// check bookmark
		if (_showBookmark)
		{
			if (_cutpaper == null)
			{
				_cutpaper = getResources().getDrawable(R.drawable.im_magazinepapercut);
			}
			int triImagewidth;
			int triImageHeight;
			if (isSmall)
			{
				triImagewidth = _cutpaper.getIntrinsicWidth() / 2;
				triImageHeight = _cutpaper.getIntrinsicHeight() / 2;
			}
			else
			{
				triImagewidth = _cutpaper.getIntrinsicWidth();
				triImageHeight = _cutpaper.getIntrinsicHeight();
			}
			// The corner is right-aligned and sits directly above the bottom strip: with height 20
			// it runs from bottom-10-triImageHeight to bottom-10; with an odd height it ends one
			// pixel higher.
			bottomBorder.left = bottomBorder.right - triImagewidth;
			bottomBorder.top = bottomBorder.top - triImageHeight;
			bottomBorder.bottom = bottomBorder.bottom - imageHeight;

			_cutpaper.setBounds(0, 0, (int) bottomBorder.width(), (int) bottomBorder.height());
			Bitmap bitmapcutpaper = Bitmap.createBitmap((int) bottomBorder.width(), (int) bottomBorder.height(), Bitmap.Config.ARGB_8888);
			Canvas cCutpaper = new Canvas(bitmapcutpaper);
			_cutpaper.draw(cCutpaper);
			canvas.drawBitmap(bitmapcutpaper, bottomBorder.left, bottomBorder.top, null);
		}
	}

	private void drawShadow(Canvas canvas, Bitmap originalBitmap, float x, float y)
	{
		BlurMaskFilter blurFilter = new BlurMaskFilter(_shadowWidth, BlurMaskFilter.Blur.OUTER);
		Paint shadowPaint = new Paint();
		shadowPaint.setMaskFilter(blurFilter);
		int[] offsetXY = new int[2];
		Bitmap shadowImage = originalBitmap.extractAlpha(shadowPaint, offsetXY);

		Paint paint = new Paint();
		paint.setAlpha(150);
		canvas.drawBitmap(shadowImage, x - _shadowWidth, y - _shadowWidth, paint);
	}

	public void setShowBookmark(boolean showBookmark)
	{
		_showBookmark = showBookmark;
	}

	private void drawPrice(Canvas canvas, float imageRight, float imageTop)
	{
		// price

		int bgwidth = _bgPrice.getIntrinsicWidth();
		int bgheight = _bgPrice.getIntrinsicHeight();
		_bgPrice.setBounds(0, 0, bgwidth, bgheight);
		Bitmap bitmapBgPrice = Bitmap.createBitmap(bgwidth, bgheight, Bitmap.Config.ARGB_8888);
		Canvas bg = new Canvas(bitmapBgPrice);
		_bgPrice.draw(bg);
		canvas.drawBitmap(bitmapBgPrice, imageRight - bgwidth, imageTop, null);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextSize(14F);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setColor(Color.BLACK);
		Rect rect = new Rect();

		int bgCenterX = bgwidth / 2;
		int margintextX = 10;
		int x = (int) (imageRight - bgwidth) + margintextX;
		int marginTextY = 5;
		int bgCenterY = bgheight / 2;
		int y = (int) imageTop + bgCenterY + bgCenterY / 2 - marginTextY;
		canvas.rotate(-45, x + rect.exactCenterX(), y + rect.exactCenterY());
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		// Invalidating is needed because ImageView is not told about the new bitmap and so would
		// not redraw by itself.
		_bm = bm;
		invalidate();
	}

	public void setPrice(TextView txtViewPrice)
	{
		_txtPrice = txtViewPrice;

	}

	public void setCenter()
	{
		center = true;
	}

	private int[] calculateFitSize(int imagewidth, int imageheight, int containerWidth, int containerHeight)
	{
		int[] widthheight = new int[2];

		// Compares aspect ratios by cross-multiplying, so the wider side fills the container and
		// the other follows; integer division truncates it.
		if (imagewidth * containerHeight > imageheight * containerWidth)
		{
			widthheight[0] = containerWidth;
			widthheight[1] = widthheight[0] * imageheight / imagewidth;
		}
		else
		{
			widthheight[1] = containerHeight;
			widthheight[0] = widthheight[1] * imagewidth / imageheight;
		}
		return widthheight;
	}
}
