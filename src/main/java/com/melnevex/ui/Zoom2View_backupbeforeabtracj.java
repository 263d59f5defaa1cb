/*
 * Draws two drawables side by side, each fitted into half of the view so they meet at the centre,
 * and lets the user zoom and pan them through one Matrix. onDraw concatenates _currentMatrix onto
 * the canvas. Pinches in zoomImage post-scale it about the finger midpoint, one-finger drags
 * rebuild it from _startMatrix plus the move since the last down or up, and a double tap toggles
 * between scale 1 and 2. When fingers lift, calcuratePosition caps the scale at 4, shifts the
 * matrix so no view edge is left uncovered, and resets it if the scale fell below 1. The positions
 * saved on down events carry the pinch baseline across move events until the last finger lifts.
 */
package com.melnevex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.melnevex.data.ui.ViewerInfo;

public class Zoom2View_backupbeforeabtracj extends View implements GestureDetector.OnGestureListener {
	
	private static int MODE_DEFAULT = 0;
	private static int MODE_DRAG = 1;
	private static int MODE_ZOOM = 2;
	/**
	 * Midpoint of the last pinch step; calcuratePosition scales back about this point when the
	 * scale exceeds 4.
	 */
	private float _centerViewX;
	private float _centerViewY;
	private float _lastPointY = 0;
	private float _lastPointX = 0;
	private static final int INVALID_POINTER_ID = -1;
	private int mActivePointerId = INVALID_POINTER_ID;
	private int sActivePoitnerId = INVALID_POINTER_ID;
	
	
	private GestureDetector _gestureScanner;
	private double _ratio;
	private Drawable _image;
	private Drawable _image2;
	private float _centerpoint;
	private double _distancePoint = 0;
	private int _width;
	
	private ViewerInfo _viewerInfoIDL;
	private ViewerInfo _viewerInfoIDR;
	private int mode = 0;
	private float _saveLatestScale;

	/**
	 * Transform from image space to the screen, applied in onDraw; its x scale entry is the
	 * current zoom.
	 */
	private Matrix _currentMatrix = new Matrix();
	
	/**
	 * Pinch baseline positions of the first and second finger, updated on every scaling step;
	 * _oldDownX of 0 means no first finger has been recorded.
	 */
	private float _oldDownX;
	private float _oldDownY;
	private float _oldDownX2;
	private float _oldDownY2;
	/**
	 * Set once the second finger's position is stored, which enables pinch scaling in zoomImage.
	 */
	private boolean _isScale = false;
	
	private boolean saveInZoomLength;
	/**
	 * Copy of the matrix taken on down and up events; drags translate a fresh copy of it rather
	 * than the live matrix.
	 */
	private Matrix _startMatrix;
	private Matrix _lastMatrix = new Matrix();

	public Zoom2View_backupbeforeabtracj(Context context, AttributeSet attrs, int defStyle) {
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
				// A zoomed view returns to scale 1; otherwise the matrix is replaced by a 2x scale
				// about the tap point, discarding any earlier translation.
				if(getScale(_currentMatrix) > 1) {
					setDefualMatrix(_currentMatrix);
				} else {
					_currentMatrix.setScale(2, 2,e.getX(), e.getY());
				}
				invalidate();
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

	public Zoom2View_backupbeforeabtracj(Context context, Drawable bd, Drawable bd2) {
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

	public void setRatio(double ratio) {
		_ratio = ratio;
	}

	public Zoom2View_backupbeforeabtracj(Context context, double ratio) {
		this(context, null, 0);
		_ratio = ratio;
	}

	public Zoom2View_backupbeforeabtracj(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	
	/**
	 * setScale replaces the whole matrix, so the result is the identity: scale 1 with no
	 * translation.
	 */
	private static final void setDefualMatrix(Matrix matrix) {
		float resultScale = 1f;
		matrix.setTranslate(0f, 0f); 
		matrix.setScale(resultScale, resultScale);
		
		
	}
	@Override
	protected void onDraw(Canvas canvas) {
		
		// Each image is fitted into half the view width and the full height.
		int containerImageWitdh = getWidth() / 2;
		int containerImageHeight = getHeight();
		int[] imageLwh = null;
		if(_image != null) {
			imageLwh = calculateFitSize(_image.getIntrinsicWidth() , _image.getIntrinsicHeight(), containerImageWitdh, containerImageHeight);
		}
		int[] imageRwh = null;
		if(_image2 != null) {
			imageRwh = calculateFitSize(_image2.getIntrinsicWidth() , _image2.getIntrinsicHeight(), containerImageWitdh, containerImageHeight);
		}
		
		// If only one drawable is set, each size falls back to the other; with neither set both
		// stay null, but nothing is drawn.
		if(imageLwh == null) {
			imageLwh = imageRwh;
		}
		if(imageRwh == null) {
			imageRwh = imageLwh;
		}
		
		canvas.concat(_currentMatrix);
		try {
			if (_image != null) {
				
				// The left image is right-aligned to the centre line and the right image
				// left-aligned to it, both from the top, so they meet in the middle.
				_image.setBounds(containerImageWitdh - imageLwh[0], 0, containerImageWitdh, imageLwh[1]);
				_image.draw(canvas);
			}
			if (_image2 != null) {
				_image2.setBounds(containerImageWitdh, 0, containerImageWitdh + imageRwh[0], imageRwh[1]);
				_image2.draw(canvas);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reads one entry of the 3 x 3 matrix values; the helpers below copy all nine values on each
	 * call.
	 */
	public float getTranslateX(Matrix m) {
		float[] vs = new float[9];
		m.getValues(vs);
		return vs[Matrix.MTRANS_X];
	}
	public float getTranslateY(Matrix m) {
		float[] vs = new float[9];
		m.getValues(vs);
		return vs[Matrix.MTRANS_Y];
	}
	/**
	 * Only the x scale entry is read; every scaling in this class is uniform, so it stands for
	 * both axes.
	 */
	private float getScale(Matrix m) {
		float[] vs = new float[9];
		m.getValues(vs);
		return vs[Matrix.MSCALE_X];
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean v = true;
		this._gestureScanner.onTouchEvent(ev);
		final int action = ev.getAction();

		switch (action){
		case MotionEvent.ACTION_MOVE:
			zoomImage(ev);
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
			// Snapshotting the matrix makes the next drag measure from this point, so the pan in
			// zoomImage is the total move since this event.
			_startMatrix = new Matrix(_currentMatrix);
			
			
			_lastPointX = ev.getX();
			_lastPointY = ev.getY();
			// A recorded first finger means this down is the second one, so pointer index 1
			// becomes the second baseline point and pinching is enabled.
			if(_oldDownX != 0) {
				_oldDownX2 = ev.getX(1);
				_oldDownY2 = ev.getY(1);
				_isScale = true;
			} else {
				_oldDownX = ev.getX();
				_oldDownY = ev.getY();
			}
			break;
        case MotionEvent.ACTION_UP:  
        case MotionEvent.ACTION_POINTER_2_UP:  
        case MotionEvent.ACTION_CANCEL:
        	// Only the last lift clears the pinch baseline; on the second finger's up the event
        	// still counts two pointers.
        	if(ev.getPointerCount() == 1) {
        		clearHistoryPoint();
        	}
        	_distancePoint = 0;
        	// Clamping happens only on a lift, so during a gesture the scale can pass 4 or drop
        	// below 1.
        	calcuratePosition();
        	// Taking a new snapshot after the clamp, along with the remaining finger's position,
        	// makes a drag that follows start from the corrected matrix.
        	_startMatrix = new Matrix(_currentMatrix);
        	_lastPointX = ev.getX();
        	_lastPointY = ev.getY();
        	break;
        default:
        	v = false;
        	break;
		}

		return v;
	}
	private void clearHistoryPoint() {
		_oldDownX = 0;
		_oldDownY = 0;
		_oldDownX2 = 0;
		_oldDownY2 = 0;
		_isScale = false;
	}
	
	private void zoomImage(MotionEvent ev) {
		float p1x = ev.getX(0);
        float p1y = ev.getY(0);
    	int pointercount = ev.getPointerCount();
        float p2x = pointercount > 1 ? ev.getX(1) : 0;
        float p2y = pointercount > 1 ? ev.getY(1) : 0;
        float scale = getScale(_currentMatrix);
        
        if(pointercount > 1) {
        	if(_isScale) {
        		// The factor is the current finger distance over the previous step's, and the
        		// current points become the next baseline, so factors compose step by step.
        		// Example: distances 200 then 250 give a factor of 1.25.
        		double oldDistance = Math.sqrt(Math.pow(_oldDownX2 - _oldDownX, 2) + Math.pow(_oldDownY2 - _oldDownY, 2));
                double newDistance = Math.sqrt(Math.pow(p2x - p1x, 2) + Math.pow(p2y - p1y, 2));
                
                if (Math.abs(newDistance - oldDistance) > 0) {
                	_oldDownX = p1x;
                	_oldDownY = p1y;
                	_oldDownX2 = p2x;
                	_oldDownY2 = p2y;

                	float newScale = (float) (newDistance / oldDistance);		
                	// Estimates the scale after this step by adding the factor's change instead of
                	// multiplying; with scale 2 and factor 1.25 it gives 2.25, while the matrix
                	// reaches 2.5.
                	float scrop = scale + (newScale - 1);
                	// remember the last matrix while within the max scale
                	if (scrop <= 4) {
                		_lastMatrix =	 _currentMatrix;
                		_saveLatestScale = scrop;
                	}
                	
                	// The midpoint is also kept for the scale cap in calcuratePosition.
                	_centerViewX = (p2x + p1x) / 2;
                	_centerViewY = (p2y + p1y) / 2;
                	
                	_currentMatrix.postScale(newScale, newScale, _centerViewX, _centerViewY);
                	invalidate();
                	
                }
        	}
        	
        } else {
        	
        	// Only a zoomed view pans. The offset is measured from _lastPointX, set on the last
        	// down or up, and applied to a copy of _startMatrix, so repeated moves do not add up.
        	if(scale > 1) {
        		_isScale = false;
				float pointImageX = p1x - _lastPointX;
				float pointImageY = p1y - _lastPointY;
				
				Matrix m = new Matrix(_startMatrix);
				m.postTranslate(pointImageX, pointImageY);
				_currentMatrix = m;
				invalidate();
        	} 
        }
	}
	
	/**
	 * Compares aspect ratios by cross-multiplying in integers: a relatively wider image fills the
	 * width, otherwise it fills the height. Example: 1000 x 500 into 540 x 800 gives 540 x 270,
	 * with integer division truncating.
	 */
	public int[] calculateFitSize(int imagewidth, int imageheight, int containerWidth, int containerHeight) {
		int[] widthheight = new int[2];
		if(imagewidth * containerHeight > imageheight * containerWidth) {
			widthheight[0] = containerWidth;
			widthheight[1] = widthheight[0] * imageheight / imagewidth;
		} else {
			widthheight[1] = containerHeight;
			widthheight[0] = widthheight[1] * imagewidth / imageheight;
		}
		
		return widthheight;
	}
	private void calcuratePosition() {
		
		// Mapping the view rectangle through the matrix shows where the view-sized content lands
		// on screen; at scale 1 or more it covers the view unless translated too far.
		RectF rectScreen = new RectF(0, 0, getWidth(), getHeight()); 
		
		_currentMatrix.mapRect(rectScreen);
		
		float left = rectScreen.left;
		float top = rectScreen.top;
		float right = rectScreen.right;
		float bottom = rectScreen.bottom;
		
		float xChange = 0;
		float yChange =0;
		boolean haveChange = false;
		boolean zoomOutOfleng = false;
		float scale = getScale(_currentMatrix);
		// Above 4, scale back to exactly 4 about the last pinch midpoint. The edges are measured
		// again after this step.
		if(scale > 4f) {
			// Example: scale 5 gives a factor of 0.8.
			float difscale = 4f / scale;
    		_currentMatrix.postScale(difscale, difscale,_centerViewX,_centerViewY);
			rectScreen.set(0, 0, getWidth(), getHeight());
			_currentMatrix.mapRect(rectScreen);
			left = rectScreen.left;
			top = rectScreen.top;
			right = rectScreen.right;
			bottom = rectScreen.bottom;
		} else if(scale < 1) {
			zoomOutOfleng = true;
		}
		
		// A gap on the left or right is closed by shifting the content toward it; the left side is
		// checked first, so only one side is corrected per axis.
		if(left > 0) {
			xChange =  -left;
			haveChange = true;
		} else if(right < getWidth()) {
			xChange =  getWidth()-right;
			haveChange = true;
		}
		
		if(top > 0) {
			yChange = -top;
			haveChange = true;
		} else if(bottom <getHeight()) {
			yChange = getHeight() -bottom;
			haveChange = true;
		}
		
		// The shift goes into a new Matrix that replaces _currentMatrix, so _startMatrix and other
		// earlier copies keep their values.
		if(haveChange) {
			Matrix m = new Matrix(_currentMatrix);
			m.postTranslate(xChange, yChange);
			_currentMatrix = m;
		}
		// A scale below 1 resets the matrix to the identity after the shift, returning the view to
		// the unzoomed layout.
		if(zoomOutOfleng) {
			setDefualMatrix(_currentMatrix);
		}
		invalidate();
	}

	
	/**
	 * Halves both sides while both halves stay at or above the request, doubling the sample size
	 * each time. Example: 1600 x 1200 with request 500 x 500 stops at scale 2, since 400 is below
	 * 500.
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

	public boolean isZooming() {
		// Reads the live matrix, so it reflects pinches before the clamp that runs on lift.
		return getScale(_currentMatrix) > 1;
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

}
