/*
 * Draws two drawables side by side and lets the user zoom and pan them with touch. The zoom is an
 * integer pixel amount, _zoomController, that grows each image's height and, through _ratio, its
 * width. onDraw turns that amount plus the pan offsets _pointX and _pointY into drawable bounds
 * and a canvas translation. onTouchEvent passes every event to the GestureDetector, where a double
 * tap toggles the zoom, and passes moves to zoomImage for pinch and drag. Each zoom or pan change
 * goes through calcuratePosition, which clamps the pan offsets to the zoom and requests a redraw.
 */
package com.melnevex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.melnevex.data.ui.ViewerInfo;

public class Zoom2View_backup extends View implements GestureDetector.OnGestureListener {
	
	private static int MODE_DEFAULT = 0;
	private static int MODE_DRAG = 1;
	private static int MODE_ZOOM = 2;
	/**
	 * Pan offset in pixels added to the canvas translation; calcuratePosition keeps it within
	 * bounds set by the zoom.
	 */
	private float _pointY = 0;
	private float _pointX = 0;
	/**
	 * Last position of the first pointer, used by one-finger drags to compute the move since the
	 * previous event.
	 */
	private float _lastPointY = 0;
	private float _lastPointX = 0;
	private static final int INVALID_POINTER_ID = -1;
	private int mActivePointerId = INVALID_POINTER_ID;
	private int sActivePoitnerId = INVALID_POINTER_ID;
	/**
	 * Zoom amount in pixels added to the image height; pinching keeps it between 0 and 280, and a
	 * double tap sets it to 0 or 200.
	 */
	private int _zoomController = 0;
	
	
	private GestureDetector _gestureScanner;
	/**
	 * Width-to-height ratio applied to each image; the drawn width is (view height + zoom) times
	 * this value.
	 */
	private double _ratio;
	private Drawable _image;
	private Drawable _image2;
	/**
	 * Horizontal offset that centres the pair in the view; it is set on the first draw while it is
	 * still 0.
	 */
	private float _centerpoint;
	/**
	 * Finger distance at the last zoom step; 0 means there is no baseline yet, so the next
	 * two-finger move only records one.
	 */
	private double _distancePoint = 0;
	private int _width;
	
	private ViewerInfo _viewerInfoIDL;
	private ViewerInfo _viewerInfoIDR;
	private int _pointImageX = 0;
	private int _pointImageY = 0;
	private int mode = 0;

	public Zoom2View_backup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		_gestureScanner = new GestureDetector(this);
		_gestureScanner.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return false;
			}
			
			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles between no zoom and a fixed zoom of 200, then reclamps the pan offsets
				// for the new size.
				if(_zoomController > 0) {
					_zoomController = 0;
				} else {
					_zoomController = 200;
				}
				calcuratePosition();
				return false;
			}
		});
	}

	public void setViewerInfoIDL(ViewerInfo idL) {
		_viewerInfoIDL = idL;
	}

	public void setViewerInfoIDR(ViewerInfo idR) {
		_viewerInfoIDR = idR;
	}
	
	public ViewerInfo getViewerInfoIDL() {
		return _viewerInfoIDL;
	}

	public ViewerInfo getViewerInfoIDR() {
		return _viewerInfoIDR;
	}

	public Zoom2View_backup(Context context, Drawable bd, Drawable bd2) {
		this(context, null, 0);
		this._image = bd;
		this._image2 = bd2;
	}

	public void setImageL(Drawable image, Handler handler) {
		this._image = image;
		invalidate();
	}
	public void setImageR(Drawable image, Handler handler) {
		this._image2 = image;
		invalidate();
	}
	public void setImage(Drawable image, Drawable image2) {
		this._image = image;
		this._image2 = image2;
		invalidate();
    }

	/**
	 * Takes effect on the next onDraw or calcuratePosition, both of which read _ratio; no redraw
	 * is requested here.
	 */
	public void setRatio(double ratio) {
		_ratio = ratio;
	}

	public Zoom2View_backup(Context context, double ratio) {
		this(context, null, 0);
		_ratio = ratio;
	}

	public Zoom2View_backup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// Both images grow in height by the zoom amount, and the width follows from the ratio.
		// Example: height 800, ratio 0.6 and zoom 100 give imageBottom 900 and _width 540.
		int imageBottom = getHeight() + _zoomController;
		_width = (int) (getHeight() * _ratio + _zoomController * _ratio);
		// Computed from the unzoomed width on the first draw, e.g. view width 1080 and _width 480
		// give (1080 - 960) / 2 = 60; it is not recomputed afterwards unless it came out as 0.
		if(_centerpoint == 0) {
			_centerpoint = (getWidth() - ((_width) * 2)) / 2;
		}
		canvas.translate(_pointX + _centerpoint, _pointY);
		try {
			if (_image != null) {
				// The left image extends up and left by the zoom amount, so zooming grows it
				// toward the top-left while its right edge stays at _width, where the right image
				// starts.
				_image.setBounds(0 - _zoomController, 0 - _zoomController, _width, imageBottom);
				_image.draw(canvas);
			}
			if (_image2 != null) {
				// The right image starts at _width and extends right by zoom times ratio,
				// mirroring the left image's growth.
				_image2.setBounds(_width, 0 - _zoomController, (int) ((_width * 2) + (_zoomController * _ratio)), imageBottom);
				_image2.draw(canvas);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean v = true;
		// Feeding the detector first lets double taps be recognised on the same events that drive
		// pinch and drag below.
		this._gestureScanner.onTouchEvent(ev);
		// Compared unmasked, so the pointer cases match only the second finger (pointer index 1).
		// Handled actions return true and unlisted ones return false.
		final int action = ev.getAction();

		switch (action){
		case MotionEvent.ACTION_MOVE:
			zoomImage(ev);
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
			// ev.getX() reads pointer index 0, so after a second finger lands the drag baseline is
			// still the first finger.
			_lastPointX = ev.getX();
			_lastPointY = ev.getY();
			break;
        case MotionEvent.ACTION_UP:  
        case MotionEvent.ACTION_POINTER_2_UP:  
        case MotionEvent.ACTION_CANCEL:
        	// Clearing the baseline makes the next pinch start fresh instead of comparing against
        	// an old finger distance.
        	_distancePoint = 0;
        	if(_zoomController < 0) {
        		_zoomController = 0;
        	}
        	calcuratePosition();
        	break;
        default:
        	v = false;
        	break;
		}

		return v;
	}
	private void zoomImage(MotionEvent ev) {
		float p1x = ev.getX(0);
        float p1y = ev.getY(0);
        if(ev.getPointerCount() > 1) {
        	float p2x = ev.getX(1);
        	float p2y = ev.getY(1);
        	if( this._distancePoint == 0) {
        		_distancePoint = Math.sqrt(Math.pow(p2x - p1x, 2) + Math.pow(p2y - p1y, 2));
        	} else {
        		double dis = Math.sqrt(Math.pow(p2x - p1x, 2) + Math.pow(p2y - p1y, 2));
        		// A change of 5 pixels or less is ignored and the baseline kept, so slow pinches
        		// build up until they pass the threshold. Example: baseline 300 and new distance
        		// 320 raise the zoom by 20.
        		if(_distancePoint + 5d < dis) {
        			_zoomController = (int) (_zoomController + ((dis - _distancePoint)));
        			if(_zoomController > 280) {
        				_zoomController = 280;
        			}
        			this._distancePoint = dis;
        		} else if(_distancePoint - 5d > dis) {
        			_zoomController = (int) (_zoomController - ((_distancePoint - dis)));
        			if(_zoomController < 0) {
        				_zoomController = 0;
        			}
        			this._distancePoint = dis;
        		}
        		calcuratePosition();
        	}
        } else {
        	// With one finger and no zoom there is nothing to pan, so the move is ignored.
        	if(_zoomController == 0) {
        		return;
        	}
    		// Adds the movement since the last event to the pan offset, then moves the baseline to
    		// the current point.
    		_pointX = _pointX - _lastPointX + p1x;
    		_pointY = _pointY - _lastPointY + p1y;
    		_lastPointX = p1x;
    		_lastPointY = p1y;
    		calcuratePosition();
    	}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	private void calcuratePosition() {
		// View width minus the combined width of both scaled images; a negative value means the
		// pair is wider than the view and may be panned.
		float conrectWidth = (float) (getWidth() - ((getHeight() * _ratio * 2d) + (_zoomController * _ratio * 2d)));
		
		if(conrectWidth < 0) {
			// X is clamped between -3 * zoom * ratio + _centerpoint and zoom - _centerpoint, so
			// the translation _pointX + _centerpoint stays between -3 * zoom * ratio + 2 *
			// _centerpoint and zoom.
			if(_pointX > 0 + _zoomController- _centerpoint) {
				_pointX = 0 + _zoomController - _centerpoint;
			} else if(_pointX < (-_zoomController * _ratio * 3d)+ _centerpoint) {
				_pointX = (float) (-_zoomController * _ratio * 3d + _centerpoint);
			}
		} else {
			// When the pair fits, the translation becomes conrectWidth / 2, centring the images
			// regardless of any earlier drag.
			_pointX = -_centerpoint +  (conrectWidth / 2);
		}
		// Vertical pan is limited to plus or minus the zoom amount, so at zoom 0 it snaps back to
		// 0.
		if(_pointY > 0 + _zoomController) {
			_pointY = 0 + _zoomController;
		} else if(_pointY < 0 - _zoomController) {
			_pointY = -_zoomController;
		}
		invalidate();
	}

	
	/**
	 * Finds the largest power-of-two sample size that keeps both decoded sides at or above the
	 * request, reading only the bounds first. Example: a 2000 x 1500 resource with request 400 x
	 * 300 halves twice to 500 x 375, giving scale 4.
	 */
	private Bitmap decodeFile(int res, int reuestWidth, int requestHight) {
		Bitmap bitmap = null;
		BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(),res,o);

        //Find the correct scale value. It should be the power of 2.
        int width_tmp=o.outWidth, height_tmp=o.outHeight;
        int scale=1;
        while(true){
            if(width_tmp/2<reuestWidth || height_tmp/2<requestHight)
                break;
            width_tmp/=2;
            height_tmp/=2;
            scale*=2;
        }

        //decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize=scale;
        bitmap = BitmapFactory.decodeResource(getResources(),res,o2);
        return bitmap;
	}

	/**
	 * True for any nonzero zoom amount; pinching back to 0 or a double tap while zoomed makes it
	 * false.
	 */
	public boolean isZooming() {
		return _zoomController != 0;
	}

}
