package com.melnevex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * One page image with pinch zoom and pan. _zoomController is the number of pixels added on each
 * side, 0..280, and the pan offset stays within ±_zoomController.
 */
public class MagazineIssuePageView extends View {

	/** The Constant OUTOFSTATE. */
	public static final int OUTOFSTATE = 0;

	/** The Constant ACTIVE. */
	public static final int ACTIVE = 1;

	/** The Constant STANDBY. */
	public static final int STANDBY = 2;

	private static final int INVALID_POINTER_ID = -1;

	/** The _listener. */
	private ScrollPageRequestListener _listener;

	/** The _res id. */
	private int _resID;

	/** The _state view. */
	private int _stateView = 0;

	/** The image. */
	private Drawable image;

	/** The bm. */
	private static Bitmap bm;
	
	/** The mode default. */
	private static int MODE_DEFAULT = 0;
	
	/** The mode drag. */
	private static int MODE_DRAG = 1;

	/** The mode zoom. */
	private static int MODE_ZOOM = 2;

	private float _pointY = 0;
	private float _pointX = 0;
	
	private boolean isNewPoint = false;
	
	private float _lastPointY = 0;
	private float _lastPointX = 0;
	
	private float _rememberX=0;
	private float _rememberY=0;
	
	private int mActivePointerId = INVALID_POINTER_ID;
	private int sActivePoitnerId = INVALID_POINTER_ID;
	
	private int _zoomController = 0;

	private int _orizoomControl = 0;

	private double _distancePoint = 0;
	
	
	
	private int _pointImageX = 0;
	private int _pointImageY = 0;

	private int mode = 0;

	/**
	 * Instantiates a new magazine issue page view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public MagazineIssuePageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_resID = 0;
		_stateView = OUTOFSTATE;
		this.setFocusable(true);

	}

	/**
	 * Instantiates a new magazine issue page view.
	 * 
	 * @param context
	 *            the context
	 * @param bd
	 *            the bd
	 * @param resID
	 *            the res id
	 */
	public MagazineIssuePageView(Context context, Drawable bd, int resID) {
		// The three-argument constructor receives defStyle 0. Only this constructor sets image,
		// which onDraw needs.
		this(context, null);
		image = bd;
		_resID = resID;
	}

	/**
	 * Instantiates a new magazine issue page view.
	 * 
	 * @param context
	 *            the context
	 */
	public MagazineIssuePageView(Context context) {
		this(context, null);
	}

	/**
	 * Instantiates a new magazine issue page view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public MagazineIssuePageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// The page is drawn at height = width × 1.28. For width 500 and zoom 100, the bounds run
		// from -100,-100 to 600,740.
		image.setBounds(0 - _zoomController, 0 - _zoomController, getWidth() + _zoomController, (int) ((getWidth() * 1.28)) + _zoomController);
		// Centers the page vertically. For view height 800 and page height 640, the page shifts
		// down by 80.
		canvas.translate(_pointX, _pointY + (float) (getHeight() - (getWidth() * 1.28)) / 2);
		image.draw(canvas);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {

			float x = event.getX();
			float y = event.getY();

			// The zoom level at touch start. If ACTION_UP finds a different value, the bitmap is
			// decoded again.
			_orizoomControl = _zoomController;

			// we start to point
			_lastPointX = x;
			_lastPointY = y;
			_rememberX = _pointX;
			_rememberY = _pointY;
			// Save the ID of this pointer
			if (mActivePointerId == INVALID_POINTER_ID) {
				// Returning true while zoomed keeps the move events coming to this view for
				// panning.
				mActivePointerId = event.getPointerId(0);
				if (_zoomController != 0) {
					return true;
				}
			} else {
				sActivePoitnerId = event.getPointerId(1);
				return true;
			}

			break;
		}

		case MotionEvent.ACTION_MOVE: {

			int pointerCount = event.getPointerCount();

			final float x = event.getX(0);
			final float y = event.getY(0);
			float x2 = 0;
			float y2 = 0;
			// calculate distance between two points.

			if (pointerCount > 1) {
				x2 = event.getX(1);
				y2 = event.getY(1);

				// for zoom.
				if (_distancePoint == 0) {
					_distancePoint = (Math.sqrt((Math.pow((x2 - x), 2) + Math.pow((y2 - y), 2))));

				} else {
					double dis = (Math.sqrt((Math.pow((x2 - x), 2) + Math.pow((y2 - y), 2))));
					// A 25-pixel dead zone applies: with baseline 200, the spread must exceed 225.
					// At 240 the zoom grows by 40 and the baseline becomes 240.
					if (_distancePoint + 25 < dis) {// zoom up
						_zoomController += dis - _distancePoint;
						if (_zoomController > 280) {
							_zoomController = 280;
						}
						_distancePoint = dis;

					} else if (_distancePoint - 25 > dis) {// zoom out
						_zoomController -= (_distancePoint - dis);
						if (_zoomController < 0) {
							_zoomController = 0;
						}
						_distancePoint = dis;
					}

					calcuratePosition();
					isNewPoint = true;

					invalidate();
				}

			} else {
				// One finger pans only when zoomed. Unzoomed moves fall through to super.
				if (_zoomController != 0) {
					// The offset shifts by the finger's movement since the last event.
					_pointX = _pointX - _lastPointX + x;
					_pointY = _pointY - _lastPointY + y;

					_lastPointX = x;
					_lastPointY = y;

					isNewPoint = true;
					calcuratePosition();
					invalidate();
					return true;
				} 
			}

			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int remainIndex = pointerIndex == 0 ? 1 : 0;
			_lastPointX = event.getX(remainIndex);
			_lastPointY = event.getY(remainIndex);
			break;
		}

		case MotionEvent.ACTION_UP: {

			mActivePointerId = INVALID_POINTER_ID;
			_distancePoint = 0;
			
			if (_zoomController < 0) {
				_zoomController = 0;
			}
			
			// Same clamp as calcuratePosition, applied again after a possible zoom change.
			if (_pointX > (0 + _zoomController)) {
				_pointX = (float)(0 + _zoomController);
			} else if (_pointX < (0 - _zoomController)) {
				_pointX = (float)(0 - _zoomController);
			}
			
			if (_pointY > (0 + _zoomController)) {
				_pointY = (float)(0 + _zoomController);
			} else if (_pointY < (0 - _zoomController)) {
				_pointY = (float)(0 - _zoomController);
			}

			if (_orizoomControl != _zoomController) {
				
				// Decodes again at the new size so the zoomed page is not an enlarged
				// low-resolution bitmap.
				image = new BitmapDrawable(decodeFile(_resID,image.getBounds().width()+_zoomController, image.getBounds().height()+_zoomController));	
			}

			invalidate();

			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			mActivePointerId = -1;
			_distancePoint = 0;
			if (_zoomController < 0) {
				_zoomController = 0;
			}
			// On cancel only the upper bound is applied to the offset.
			if (_pointX > (0 + _zoomController)) {
				_pointX = (0 + _zoomController);
			}

			if (_pointY > (0 + _zoomController)) {
				_pointY = (0 + _zoomController);
			}

			invalidate();
			break;
		}

		default: {
			break;
		}
		}

		return super.onTouchEvent(event);
	}

	private void calcuratePosition() {
		if (_pointX > (0 + _zoomController)) {
			_pointX = (float)(0 + _zoomController);
		} else if (_pointX < (0 - _zoomController)) {
			_pointX = (float)(0 - _zoomController);
		}
		
		if (_pointY > (0 + _zoomController)) {
			_pointY = (float)(0 + _zoomController);
		} else if (_pointY < (0 - _zoomController)) {
			_pointY = (float)(0 - _zoomController);
		}
	}

	/**
	 * Decode file.
	 * 
	 * @param resID
	 *            the resource id
	 * @param reuestWidth
	 *            the reuest width
	 * @param requestHight
	 *            the request hight
	 * @return the bitmap
	 */
	private Bitmap decodeFile(int resID,int reuestWidth, int requestHight) {

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// A bounds-only pass reads the image size without allocating pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(),resID, o);

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		// Picks the largest power of two that keeps both sides at or above the request. For
		// 2000×2560 and a request of 600×768, one halving gives 1000×1280, the next would give 500
		// < 600, so the scale is 2.
		int scale = 1;
		while (true) {
			if (width_tmp / 2 < reuestWidth || height_tmp / 2 < requestHight) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeResource(getResources(),resID, o2);
	}

	/**
	 * Sets the viewer listener.
	 * 
	 * @param listener
	 *            the new viewer listener
	 */
	public void setViewerListener(ScrollPageRequestListener listener) {
		_listener = listener;
	}

	/**
	 * Sets the state view.
	 * 
	 * @param view
	 *            the new state view
	 */
	public void setStateView(int view) {
		_stateView = view;
	}

	/**
	 * Gets the state view.
	 * 
	 * @return the state view
	 */
	public int getStateView() {
		return _stateView;
	}
}
