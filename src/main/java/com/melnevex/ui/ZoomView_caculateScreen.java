/*
 * Draws a Drawable fitted to the view and anchored to its bottom edge, on the left or the right,
 * and lets the user zoom and drag it. Zoom is an integer amount, _zoomController: a pinch moves it
 * between 0 and 280, and a double tap toggles it between 0 and 200. onDraw grows the drawable's
 * bounds by that amount, in proportion to the fitted size, and adds the drag offset
 * _pointX/_pointY to the canvas translation. onTouchEvent first feeds the GestureDetector for
 * double taps, then routes moves to zoomImage. calcuratePosition clamps the offset using the
 * ratios from the last onDraw, then invalidates.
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
import android.widget.Button;
import android.widget.Toast;

/**
 * Every GestureDetector.OnGestureListener callback below returns false or does nothing; only the
 * double-tap listener set in the constructor acts.
 */
public class ZoomView_caculateScreen extends View implements GestureDetector.OnGestureListener {

	private Drawable _image;
	private ScrollPageRequestListener _listener;
	private double  _ratioImage;
	/**
	 * Drag offset added to the canvas translation in onDraw; calcuratePosition keeps it within the
	 * zoomed image's range.
	 */
	private float _pointY = 0, _pointX = 0;
	private boolean isNewPoint = false;
	/**
	 * Last pointer position; each drag step adds only the movement since this point.
	 */
	private float _lastPointY = 0, _lastPointX = 0;
	/**
	 * Written only by onTouchEvent_Backup.
	 */
	private float _rememberX = 0, _rememberY = 0;
	private static int MODE_DEFAULT=0;
	private static int MODE_DRAG=1;
	private static int MODE_ZOOM=2;
	/**
	 * Compared against ALIGN_LEFT; any other value takes the right-aligned path. The int default
	 * of 0 means left alignment.
	 */
	private int _align;
	private MotionEvent _OldEvent;

	private static final int INVALID_POINTER_ID = -1;

	private int _mActivePointerId = INVALID_POINTER_ID;
	private int sActivePoitnerId = INVALID_POINTER_ID;

	/**
	 * Extra size in pixels, spread over the image's axes by _ratioWidth and _ratioHeight.
	 */
	private int _zoomController = 0;
	private int _orizoomControl = 0;
	private GestureDetector _gestureScanner;

	/**
	 * Finger distance used as the pinch baseline; 0 means no baseline yet. It is reset on every up
	 * or cancel.
	 */
	private double _distancePoint = 0;

	@SuppressWarnings("unused")
	private int _pointImageX = 0, _pointImageY = 0;
	
	private int mode = MODE_DEFAULT;	
	
	/**
	 * Fitted width and height, each divided by the view width; both are set in onDraw and read by
	 * calcuratePosition.
	 */
	private double _ratioWidth,_ratioHeight;
	
	private Button _testInterActiveView;
	private double _interL = 100;
	private double _interT = 100;
	private int _interR = 50;
	private int _interB = 50;	
	private static Bitmap bm;

	public ZoomView_caculateScreen(Context context) {
		this(context, null);
		
	}

	public ZoomView_caculateScreen(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Chains to the two-argument constructor so the gesture detector is built, then stores the
	 * ratio and enables clicks.
	 */
	public ZoomView_caculateScreen(Context context, int resID, double ratio){
		this(context,null);
		_ratioImage=ratio;
		setClickable(true);
	}
	
	/**
	 * Builds a Button whose click shows a short Toast, and keeps it in _testInterActiveView.
	 */
	public void createObject(){
		_testInterActiveView=new Button(getContext());
		_testInterActiveView.setText("TestActive");
		_testInterActiveView.setClickable(true);
		_testInterActiveView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Toast.makeText(getContext(), "Clicked InterActive",Toast.LENGTH_SHORT).show();
			}
		});		
		
	}

	public ZoomView_caculateScreen(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		setFocusable(true);

		// Built with this view as its listener; its double-tap callback is the only gesture that
		// changes the zoom.
		_gestureScanner = new GestureDetector(this);
		_gestureScanner
				.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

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
						// toggle between the default view and a fixed zoom level
						if (_zoomController > 0) {
							_zoomController = 0;

						} else {
							_zoomController = 200;
						}
						// Re-clamps the drag offset for the new zoom, using the ratios from the
						// last draw.
						calcuratePosition();

						return false;
					}
				});

	}

	public int[] calculateFitSize(int imagewidth, int imageheight,
			int containerWidth, int containerHeight) {

		int[] widthheight = new int[2];

		// Cross-multiplies to compare aspect ratios, so a wider image fills the width and its
		// height is scaled down with integer truncation.
		if (imagewidth * containerHeight > imageheight * containerWidth) {
			widthheight[0] = containerWidth;
			widthheight[1] = (widthheight[0] * imageheight) / imagewidth;
		} else {
			widthheight[1] = containerHeight;
			widthheight[0] = (widthheight[1] * imagewidth) / imageheight;
		}
		return widthheight;

	}

	

	/**
	 * Fitted size plus zoom growth, as last set by onDraw; the right-aligned path of
	 * calcuratePosition reads it.
	 */
	private int[] _wh = new int[2];

	@Override
	protected void onDraw(Canvas canvas) {
		
		if (_image != null) {

			// Example: a 600x400 image in a 480x800 view fits to 480x320, so the ratios are 1 and
			// about 0.67. At zoom 200 the bounds become (-200, -133, 680, 453).
			_wh = calculateFitSize(_image.getIntrinsicWidth(),
					_image.getIntrinsicHeight(), getWidth(), getHeight());
			_ratioHeight=(double)_wh[1]/(double)getWidth();
			_ratioWidth=(double)_wh[0]/(double)getWidth();
			// grow the fitted size by the zoom amount, scaled to the image ratio
			_wh[0] = (int) (_wh[0] + _zoomController*_ratioWidth);
			_wh[1] = (int) (_wh[1] + _zoomController*_ratioHeight);
			// The origin moves up and left by the same amount as the far edge grows, so each axis
			// grows by twice zoom times its ratio. Example: at zoom 200 with a ratio of 1, the
			// width is 880, from -200 to 680.
			int imagex = (int) (0 - (_zoomController*_ratioWidth)), imagey = (int) (0 - (_zoomController*_ratioHeight));

			_image.setBounds(imagex
					, imagey, _wh[0], _wh[1]);

			// Both branches anchor the image's bottom edge to the view bottom when _pointY is 0.
			// Example: with a view 800 high and _wh[1] of 453, the canvas shifts down 347 plus
			// _pointY. The right-aligned branch likewise shifts x by the view width minus _wh[0].
			if(_align==ALIGN_LEFT){	
				canvas.translate(_pointX, _pointY+(getHeight()-_wh[1]));
			}
			else{
				canvas.translate(_pointX+(getWidth()-_wh[0]), _pointY+(getHeight()-_wh[1]));
				
			}			
			_image.draw(canvas);
			
		}// not null image

	}
	//Align Left or right
	public static final int ALIGN_LEFT=0,ALIGN_RIGHT=1;
	

	/**
	 * Maps the unmasked action codes to readable labels; any unlisted code becomes "Orther Case".
	 */
	private String getActionName(int action) {
		String actionname; 
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			actionname ="Down";
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			actionname ="Point 2 Down";
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
			actionname = "Point 2 Up";
			break;
		case MotionEvent.ACTION_MOVE:
			actionname ="Move";
			break;
		case MotionEvent.ACTION_POINTER_1_UP:
			actionname ="Point 1 Up";
			break;	
		case MotionEvent.ACTION_UP:
			actionname ="Up";
			break;
		case MotionEvent.ACTION_CANCEL:
			actionname ="Cancel";
			break;
		default:
			actionname = "Orther Case";
			break;
		}
		
		return actionname;		
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean result = false;
		// The detector sees each event first, so a double tap can change the zoom before the
		// switch runs; its return value is ignored.
		_gestureScanner.onTouchEvent(ev);
		
		
		float x=ev.getX();
		float y=ev.getY();
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
			_lastPointX = ev.getX();
			_lastPointY = ev.getY();
			result = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_1_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_CANCEL:
			// When one of two fingers lifts, the remaining finger becomes the drag origin, so the
			// next one-finger move does not jump. On ACTION_POINTER_1_UP that finger is at index
			// 1; otherwise it is at index 0.
			if (ev.getPointerCount() > 1) {
				int keep = action == MotionEvent.ACTION_POINTER_1_UP ? 1 : 0;
				_lastPointX = ev.getX(keep);
				_lastPointY = ev.getY(keep);
			}
			_distancePoint = 0;
			if (_zoomController < 0)
				_zoomController = 0;
			calcuratePosition();

			break;
		case MotionEvent.ACTION_MOVE:
			zoomImage(ev);
			break;
		default:
			result = true;
			break;
		}

		return result;
	}

	private void zoomImage(MotionEvent ev) {

		float x1 = ev.getX(0);
		float y1 = ev.getY(0);
		// A second pointer only exists during multi-touch
		float x2 = ev.getPointerCount() > 1 ? ev.getX(1) : x1;
		float y2 = ev.getPointerCount() > 1 ? ev.getY(1) : y1;

		if (ev.getPointerCount() > 1) {

			// The first two-finger move only records the baseline; zoom changes start with the
			// next move.
			if (_distancePoint == 0) {
				_distancePoint =  Math.sqrt(Math.pow((x2 - x1), 2)
						+ Math.pow((y2 - y1), 2));
			} else {
				double newDistance = Math.sqrt(Math.pow((x2 - x1), 2)
						+ Math.pow((y2 - y1), 2));
				// only react to pinch changes larger than 5 pixels
				if (_distancePoint + 5 < newDistance) {

					// Example: a baseline of 100 and a new distance of 130 add 30 to the zoom,
					// capped at 280, and make 130 the baseline. A distance of 103 changes nothing
					// and keeps the baseline at 100.
					_zoomController += (int) (newDistance - _distancePoint);
					if (_zoomController > 280)
						_zoomController = 280;
					_distancePoint = newDistance;
				} else if (_distancePoint - 5 > newDistance) {
					// Shrinks by the same amount and stops at 0. Example: a baseline of 130 and a
					// distance of 100 take 30 from the zoom.
					_zoomController = (int) (_zoomController - (_distancePoint - newDistance));
					if (_zoomController < 0)
						_zoomController = 0;
					_distancePoint = newDistance;
				}

				calcuratePosition();
			}

		}// two-point
		else if (_zoomController != 0) {
			// drag the zoomed image
			_pointX = _pointX - _lastPointX + x1;
			_pointY = _pointY - _lastPointY + y1;
			// Example: a last x of 100 and a move to 110 add 10 to _pointX, then 110 becomes the
			// reference.
			_lastPointX = x1;
			_lastPointY = y1;

			calcuratePosition();
		}
	}

	/**
	 * Masks the action so any pointer's up matches. A down falls through the move case into the up
	 * case, so it too clamps the offset to plus or minus _zoomController and redraws. Cancel only
	 * limits the positive side.
	 */
	public void onTouchEvent_Backup(MotionEvent ev) {
		final int action = ev.getAction();

		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN: {
			final float x = ev.getX(), y = ev.getY();
			_orizoomControl = _zoomController;
			_lastPointX = x;
			_lastPointY = y;
			_rememberX = _pointX;
			_rememberY = _pointY;
		}
		// falls through
		case MotionEvent.ACTION_MOVE: {
			ev.getPointerCount();
		}
		// falls through
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: {
			_mActivePointerId = INVALID_POINTER_ID;
			_distancePoint = 0;

			if (_zoomController < 0)
				_zoomController = 0;
			if (_pointX > 0 + _zoomController) {
				_pointX = 0 + _zoomController;
			} else if (_pointX < 0 - _zoomController) {
				_pointX = 0 - _zoomController;
			}
			if (_pointY > 0 + _zoomController) {
				_pointY = 0 + _zoomController;
			} else if (_pointY < 0 - _zoomController) {
				_pointY = 0 - _zoomController;
			}

			invalidate();
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			_distancePoint = 0;
			_mActivePointerId = INVALID_POINTER_ID;

			if (_zoomController < 0)
				_zoomController = 0;
			if (_pointX > 0 + _zoomController) {
				_pointX = 0 + _zoomController;
			}
			if (_pointY > 0 + _zoomController) {
				_pointY = 0 + _zoomController;
			}

			invalidate();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Keeps the total translation used by onDraw within plus or minus _zoomController times the
	 * ratio of the unzoomed anchored position on each axis. Example: ratio 0.4 at zoom 200 allows
	 * plus or minus 80 vertically. It relies on the ratios from the last onDraw.
	 */
	private void calcuratePosition() {

		// clamp the drag offset to the zoomed image bounds
		if(_align==ALIGN_LEFT){
			// Left alignment gives a symmetric x range, because the bounds extend zoom*ratioWidth
			// beyond each side of the fitted width.
			if (_pointX > (float) (_zoomController * _ratioWidth)) {
				_pointX = (float) (_zoomController * _ratioWidth);
			} else if (_pointX < (float) (-_zoomController * _ratioWidth)) {
				_pointX = (float) (-_zoomController * _ratioWidth);
			}
			// At 0 the drawn image's bottom sits on the view bottom; at the limit it has moved
			// down by its whole growth, 2*zoom*ratioHeight. The same rule applies to x in the
			// right-aligned path.
			if (_pointY > (float) (2 * _zoomController * _ratioHeight)) {
				_pointY = (float) (2 * _zoomController * _ratioHeight);
			} else if (_pointY < 0) {
				_pointY = 0;
			}
			
					
		}
		else{
			float defualtXPosition=getWidth()-_wh[0];
			
			if (_pointX > (float) (2 * _zoomController * _ratioWidth)) {
				_pointX = (float) (2 * _zoomController * _ratioWidth);
			} else if (_pointX < 0) {
				_pointX = 0;
			}
			if (_pointY > (float) (2 * _zoomController * _ratioHeight)) {
				_pointY = (float) (2 * _zoomController * _ratioHeight);
			} else if (_pointY < 0) {
				_pointY = 0;
			}
			
		}
		invalidate();

	}

	/**
	 * Clamps each offset to plus or minus _zoomController in raw pixels, without the image ratios
	 * that calcuratePosition applies.
	 */
	private void calcuratePosition_backup() {
		if (_pointX > 0 + _zoomController) {
			_pointX = 0 + _zoomController;
		} else if (_pointX < 0 - _zoomController) {
			_pointX = 0 - _zoomController;
		}
		if (_pointY > 0 + _zoomController) {
			_pointY = 0 + _zoomController;
		} else if (_pointY < 0 - _zoomController) {
			_pointY = 0 - _zoomController;
		}
		invalidate();

	}

	/**
	 * Two-pass decode: the first pass reads only the bounds, and the second uses the largest
	 * power-of-two sample size that keeps both sides at or above the request.
	 */
	private Bitmap decodeFile(int resID, int reuestWidth, int requestHight) {
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), resID, o);

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp / 2 < reuestWidth || height_tmp / 2 < requestHight)
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeResource(getResources(), resID, o2);

	}

	public void setViewerListener(
			ScrollPageRequestListener listener) {
		_listener = listener;
	}

	/**
	 * The redraw is posted to hUI, so invalidate runs on that handler's thread rather than the
	 * caller's; a null hUI throws NullPointerException.
	 */
	public void setImage(Drawable image, Handler hUI) {
		_image = image;
		hUI.post(new Runnable() {

			@Override
			public void run() {
				invalidate();
			}
		});
	}

	public void clearPointerWait() {

		_mActivePointerId = INVALID_POINTER_ID;
	}

	/**
	 * 
	 * @return Check if the image is in zoom mode
	 */

	public boolean isZooming() {
		// Double taps and pinches both leave zoom at exactly 0 when unzoomed, so any nonzero value
		// means zoomed.
		return _zoomController != 0;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void setRatio(double ratio) {
		_ratioImage=ratio;
		
	}
		
	/**
	 * Takes effect at the next draw, since this method does not invalidate.
	 */
	public void setAlign(int align){
		_align=align;		
		
	}

}
