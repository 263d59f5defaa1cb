/*
 * Draws a two-page spread: a left and a right drawable, each fitted into half the view's width and
 * drawn through the inherited _currentMatrix. Each image setter also reports a per-side loading
 * state to the BlockViewListener, marking a side as loading while its drawable is null, and then
 * invalidates so that onDraw repaints. The listener must be set before any setter runs, because
 * the setters call it directly. Setting the listener marks both sides as loading.
 */
package com.melnevex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;

import com.melnevex.data.ui.ViewerInfo;
import com.melnevex.ui.custom.BlockView;
import com.melnevex.ui.custom.BlockViewListener;

public class Zoom2View extends BaseZoomView {

	private static final int INVALID_POINTER_ID = -1;

	private float _lastPointY = 0.0f, _lastPointX = 0.0f;

	private BlockViewListener _blockViewListener;
	private int mActivePointerId = INVALID_POINTER_ID;
	private int sActivePoitnerId = INVALID_POINTER_ID;
	private int mode = 0;

	private ViewerInfo _viewerInfoIDL;
	private ViewerInfo _viewerInfoIDR;
	
	public void setViewerInfoIDL(ViewerInfo viewerInfoIDL){
		this._viewerInfoIDL = viewerInfoIDL;
	}
	public void setViewerInfoIDR(ViewerInfo viewerInfoIDR){
		this._viewerInfoIDR = viewerInfoIDR;
	}
	public ViewerInfo getViewerInfoIDL(){
		return this._viewerInfoIDL ;
	}
	public ViewerInfo getViewerInfoIDR(){
		return this._viewerInfoIDR  ;
	}

	private Drawable _image;
	private Drawable _image2;

	/**
	 * Stores both drawables without touching any loading state.
	 */
	public Zoom2View(Context context, Drawable imageL, Drawable imageR) {
		this(context, null, 0);
		_image = imageL;
		_image2 = imageR;
	}
	public void setImageL(Drawable image, Handler handler) {

		_image = image;
		
		// A null drawable marks the left side as loading; a non-null one clears it.
		if(_image==null){
			_blockViewListener.setLoading(true, BlockView.BlockViewLoading.Left);
		}
		else{
			_blockViewListener.setLoading(false, BlockView.BlockViewLoading.Left);
		}
		this.invalidate();
	}
	public void setImageR(Drawable image, Handler handler) {
		_image2 = image;
		if(_image2==null){
			_blockViewListener.setLoading(true, BlockView.BlockViewLoading.Right);
		}
		else{
			_blockViewListener.setLoading(false, BlockView.BlockViewLoading.Right);
		}
		this.invalidate();

	}
	
	/**
	 * Sets both sides at once and updates each side's loading state separately, so one page can
	 * show while the other still loads.
	 */
	public void setImage(Drawable imageL, Drawable imageR) {
		_image = imageL;
		 _image2 = imageR;
		 if(_image==null){
				_blockViewListener.setLoading(true, BlockView.BlockViewLoading.Left);
			}
			else{
				_blockViewListener.setLoading(false, BlockView.BlockViewLoading.Left);
			}
		 if(_image2==null){
				_blockViewListener.setLoading(true, BlockView.BlockViewLoading.Right);
			}
			else{
				_blockViewListener.setLoading(false, BlockView.BlockViewLoading.Right);
			}
		this.invalidate();
	}

	public void setRatio(double ratio) {
	}

	public Zoom2View(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Zoom2View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Zoom2View(Context context, double ratio) {
		this(context, null, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// each page gets half of the view's width
		int containerImageWitdh = this.getWidth() / 2;
		int containerImageHeight = this.getHeight();

		int[] sizesL = null;
		
		if (_image != null) {
			sizesL = this.calculateFitSize(_image.getIntrinsicWidth(),
					_image.getIntrinsicHeight(), containerImageWitdh,
					containerImageHeight);
		}

		int[] sizesR = null;
		if (_image2 != null) {
			sizesR = this.calculateFitSize(_image2.getIntrinsicWidth(),
					_image2.getIntrinsicHeight(), containerImageWitdh,
					containerImageHeight);
		}
		// When only one page is present, its fitted size is reused for the other, so both arrays
		// are non-null.
		if(sizesL==null){
			sizesL = sizesR;
		}
		if(sizesR==null){
			sizesR = sizesL;
		}
		// Applies the inherited _currentMatrix so both pages pan and zoom together.
		canvas.concat(_currentMatrix);
		try {
			if (_image != null) {
				// The left page is right-aligned to the centre line and centred vertically. With a
				// view of 1080x1920 and a fit of 540x810, its bounds are (0, 555, 540, 1365).
				_image.setBounds(containerImageWitdh - sizesL[0], 0
						+ (containerImageHeight - sizesL[1]) / 2,
						containerImageWitdh, 0 + (containerImageHeight - sizesL[1]) / 2
								+ sizesL[1]);
				_image.draw(canvas);
			}
			if (_image2 != null) {
				// The vertical placement uses the right size, so the page keeps its own aspect
				// ratio.
				_image2.setBounds(containerImageWitdh, 0+(containerImageHeight - sizesR[1]) / 2,
						containerImageWitdh + sizesR[0], 0+(containerImageHeight - sizesR[1]) / 2 + sizesR[1]);
				_image2.draw(canvas);
			}

		} catch (Exception e) {
		}
	}

	@Override
	public int[] calculateFitSize(int imagewidth, int imageheight,
			int containerWidth, int containerHeight) {
		int[] widthheight = new int[2];
		// Compares the image and container aspect ratios by cross-multiplying integers, with no
		// floating point. A relatively wider image fills the container width; otherwise it fills
		// the height. Example: a 1000x1500 image in a 540x1920 container gives 1920000 > 810000,
		// so the width is 540 and the height is 540*1500/1000 = 810. Integer division truncates
		// the result.
		if ((imagewidth * containerHeight) > (imageheight * containerWidth)) {
			widthheight[0] = containerWidth;
			widthheight[1] = (widthheight[0] * imageheight / imagewidth);

		} else {
			widthheight[1] = containerHeight;
			widthheight[0] = (widthheight[1] * imagewidth / imageheight);
		}

		return widthheight;
	}

	@Override
	public void setBlockViewListener(BlockViewListener blockViewListener) {
		this._blockViewListener = blockViewListener;
		// Both sides start as loading until an image setter supplies a drawable.
		this._blockViewListener.setLoading(true, BlockView.BlockViewLoading.Left);
		this._blockViewListener.setLoading(true, BlockView.BlockViewLoading.Right);
	}
}
