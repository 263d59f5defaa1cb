/*
 * An Android View that draws one Drawable at the view's width and lets the user zoom it by
 * pinching or double-tapping, and pan it with one finger while zoomed. Zoom is an integer pixel
 * amount, _zoomController, which onDraw adds to the image bounds. Pan is _pointX/_pointY, which
 * onDraw applies as a canvas translation. onTouchEvent first hands every event to a
 * GestureDetector for double taps, sends moves to zoomImage, and on finger-up calls
 * calcuratePosition, which keeps each pan offset within ±_zoomController and requests a redraw.
 * The ratio must be set, by constructor or setRatio, before the drawn height means anything.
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

import com.melnevex.data.ui.ViewerInfo;

public class ZoomView_backup extends View implements GestureDetector.OnGestureListener {

	/**
	 * Pan offset in pixels, kept within -_zoomController to +_zoomController by calcuratePosition,
	 * so it is forced to 0 whenever zoom is 0.
	 */
	private float _pointY = 0, _pointX = 0;
	/**
	 * Height-to-width ratio; onDraw multiplies the view width by it to get the unzoomed image
	 * height.
	 */
	private double _ratioImage;
	private Drawable _image;
	/**
	 * Set while two fingers are down, so the next one-finger move re-anchors the drag instead of
	 * jumping by the distance between fingers.
	 */
	private boolean isNewPoint = false;
	private float _lastPointY = 0, _lastPointX = 0;
	private float _rememberX = 0, _rememberY = 0;
	private int _mActivePointerId = -1;
	private int sActivePoitnerId = -1;
	/**
	 * Zoom amount in pixels: onDraw pushes the left and top edges out by this much and the right
	 * and bottom edges by this much and this times the ratio; pinching keeps it between 0 and 280.
	 */
	private int _zoomController = 0, _orizoomControl = 0;
	/**
	 * Finger spacing at the last applied pinch step; 0 means no pinch baseline has been taken yet.
	 */
	private double _distancePoint = 0;
	private int _pointImageX = 0, _pointImageY = 0;
	private MotionEvent _OldEvent;
	private static int MODE_DEFAULT = 0;
	private static int MODE_DRAG = 1;
	private static int MODE_ZOOM = 2;
	private int mode = MODE_DEFAULT;
	private double _interL = 100, _interT = 100;
	private int _interR = 50, _interB = 50;
	private GestureDetector _gestureScanner;
	private Button _testInterActiveView;
	private ScrollPageRequestListener _listener;
	private static final int INVALID_POINTER_ID = -1;
	private ViewerInfo _viewerInfoID;

	public ZoomView_backup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		_gestureScanner = new GestureDetector(this);
		_gestureScanner.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			public boolean onSingleTapConfirmed(MotionEvent e) {
				return false;
			}

			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}

			// Toggles between no zoom and 200; calcuratePosition then re-clamps the pan to the new
			// range, which resets it to 0 on zoom-out.
			public boolean onDoubleTap(MotionEvent e) {
				if (_zoomController > 0)
					_zoomController = 0;
				else
					_zoomController = 200;
				calcuratePosition();
				return false;
			}

		});
	}

	public void setViewerInfoID(ViewerInfo viewerInfoID) {
		this._viewerInfoID = viewerInfoID;
	}

	public ViewerInfo getViewerInfo() {
		return this._viewerInfoID;
	}

	public ZoomView_backup(Context context, int resID, double ratio) {
		this(context, null);
		_ratioImage = ratio;
		setClickable(true);
	}

	public ZoomView_backup(Context context) {
		this(context, null);
	}

	public ZoomView_backup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void createObject() {
		_testInterActiveView = new Button(getContext());
		_testInterActiveView.setText("TestActive");
		_testInterActiveView.setClickable(true);
		_testInterActiveView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Toast.makeText(getContext(), "Clicked InterActive", Toast.LENGTH_SHORT).show();

			}
		});

	}

	/**
	 * Cross-multiplying compares the two aspect ratios without division; the relatively wider
	 * image fills the width. Example: image 800x400 in 300x300 gives 240000 > 120000, so the
	 * result is 300x150.
	 */
	public int[] calculateFitSize(int imagewidth, int imageheight, int containerWidth, int containerHeight) {
		int[] widthheight = new int[2];
		if ((imagewidth * containerHeight) > (imageheight * containerWidth)) {
			widthheight[0] = containerWidth;
			widthheight[1] = (widthheight[0] * imageheight) / imagewidth;
		} else {
			widthheight[1] = containerHeight;
			widthheight[0] = (widthheight[1] * imagewidth) / imageheight;
		}
		return widthheight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (_image != null) {
			int imageWidth = this.getWidth();
			int imageHeight = ((int) (imageWidth * _ratioImage));
			int newWidth = this.getWidth() + _zoomController;
			// Example: width 400, ratio 1.5, zoom 200 gives bounds (-200,-200,600,900), an
			// 800x1100 image.
			int newHeight = imageHeight + ((int) (_zoomController * _ratioImage));
			int imagex = 0 - _zoomController;
			int imagey = 0 - _zoomController;
			_image.setBounds(imagex, imagey, newWidth, newHeight);
			// Adds vertical centring to the pan: view 400x800 at ratio 1.5 gives (800-600)/2 =
			// 100.
			canvas.translate(_pointX, _pointY + ((float) (this.getHeight() - (this.getWidth() * _ratioImage))) / 2);
			// Exceptions from drawing are swallowed, so a failing drawable leaves this frame
			// without the image instead of crashing the draw pass.
			try {
				_image.draw(canvas);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Compares the whole getAction() value, so only the listed constants get their own labels.
	 */
	private String getActionName(int action) {
		String actionname;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			actionname = "Down";
			break;
		case MotionEvent.ACTION_UP:
			actionname = "Up";
			break;
		case MotionEvent.ACTION_MOVE:
			actionname = "Move";
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			actionname = "Point 2 Down";
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
			actionname = "Point 2 Up";
			break;
		case MotionEvent.ACTION_POINTER_1_UP:
			actionname = "Point 1 Up";
			break;
		case MotionEvent.ACTION_CANCEL:
			actionname = "Cancel";
			break;
		default:
			actionname = "Orther Case";
			break;
		}
		return actionname;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector sees every event before the branches below, so double taps fire whatever
		// the branches return.
		_gestureScanner.onTouchEvent(ev);
		float x = ev.getX();
		float y = ev.getY();
		int action = ev.getAction();
		boolean isConsume = false;
		// Only DOWN and other unlisted actions return true, which keeps the gesture coming to this
		// view; moves and ups return false.
		if (action == MotionEvent.ACTION_MOVE) {
			zoomImage(ev);
			isConsume = false;
		} else if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_POINTER_2_DOWN)) {
			_lastPointX = ev.getX();
			_lastPointY = ev.getY();
			isConsume = true;
		} else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_2_UP)
				|| (action == MotionEvent.ACTION_CANCEL)) {
			// Clearing the baseline makes the next pinch start fresh instead of comparing with an
			// old spacing.
			_distancePoint = 0;
			if (_zoomController < 0)
				_zoomController = 0;
			calcuratePosition();
			isConsume = false;
		} else
			isConsume = true;
		return isConsume;
	}

	private void zoomImage(MotionEvent ev) {
		float x1 = ev.getX(0);
		float y1 = ev.getY(0);

		if (ev.getPointerCount() > 1) {
			float x2 = ev.getX(1);
			float y2 = ev.getY(1);
			isNewPoint = true;
			// The first two-finger move only records the spacing; zoom changes start on the next
			// move.
			if (_distancePoint == 0) {// --- Start New Calcurate Zoom Scale ---------------
				_distancePoint = Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
			} else {// --- Calcurate Page Controller And Move ---------->
				double dis = Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
				// A 5-pixel dead band ignores jitter. Example: baseline 100, new 108 adds 8 to
				// zoom, and 108 becomes the new baseline; += of a double into the int truncates.
				if ((_distancePoint + 5) < dis) {
					_zoomController += dis - _distancePoint;
					if (_zoomController > 280)
						_zoomController = 280;
					_distancePoint = dis;
				} else if ((_distancePoint - 5) > dis) {// ---zoom Out must be not less 0
					_zoomController -= _distancePoint - dis;
					if (_zoomController < 0)
						_zoomController = 0;
					_distancePoint = dis;
				}
				calcuratePosition();
			}
		} else // --- Calcurate Move Event ---------->
		{
			// One-finger drags do nothing while unzoomed, since the pan range is 0.
			if (_zoomController == 0)
				return;
			if (isNewPoint) {
				_lastPointX = x1;
				_lastPointY = y1;
				isNewPoint = false;
			}
			// Pan accumulates the change since the previous move event.
			_pointX += x1 - _lastPointX;
			_pointY += y1 - _lastPointY;
			_lastPointX = x1;
			_lastPointY = y1;
			calcuratePosition();
		}
	}

	/**
	 * Masking strips the pointer index. DOWN records anchors and then falls through MOVE into UP,
	 * so every DOWN and MOVE ends with the same reset, clamp and redraw as UP.
	 */
	public void onTouchEvent_Backup(MotionEvent ev) {
		int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			final float x = ev.getX();
			final float y = ev.getY();
			_orizoomControl = _zoomController;
			this._lastPointX = x;
			this._lastPointY = y;
			_rememberX = _pointX;
			_rememberY = _pointY;
			// falls through
		}
		case MotionEvent.ACTION_MOVE:
			ev.getPointerCount();
			// falls through
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: {
			_mActivePointerId = INVALID_POINTER_ID;
			_distancePoint = 0;
			if (_zoomController < 0)
				_zoomController = 0;
			if (_pointX > (0 + _zoomController))
				_pointX = (0 + _zoomController);
			else if (_pointX < (0 - _zoomController))
				_pointX = (0 - _zoomController);
			if (_pointY > (0 + _zoomController))
				_pointY = (0 + _zoomController);
			else if (_pointY < (0 - _zoomController))
				_pointY = (0 - _zoomController);
			invalidate();
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			_distancePoint = 0;
			_mActivePointerId = INVALID_POINTER_ID;
			if (_zoomController < 0)
				_zoomController = 0;
			// Cancel only caps the upper side, unlike the two-sided clamp above.
			if ((_pointX + _zoomController) > 0)
				_pointX = (0 + _zoomController);
			if ((_pointY + _zoomController) > 0)
				_pointY = (0 + _zoomController);
			invalidate();
			break;
		}
		}
	}

	/**
	 * Example: zoom 200 and _pointX 250 clamps to 200, and -300 clamps to -200; zoom 0 forces both
	 * offsets to 0.
	 */
	private void calcuratePosition() {
		if (_pointX > (0 + _zoomController))
			_pointX = (0 + _zoomController);
		else if (_pointX < (0 - _zoomController))
			_pointX = (0 - _zoomController);
		if (_pointY > (0 + _zoomController))
			_pointY = (0 + _zoomController);
		else if (_pointY < (0 - _zoomController))
			_pointY = (0 - _zoomController);
		invalidate();
	}

	private void calcuratePosition_backup() {
		if (_pointX > (0 + _zoomController))
			_pointX = (0 + _zoomController);
		else if (_pointX < (0 - _zoomController))
			_pointX = (0 - _zoomController);
		if (_pointY > (0 + _zoomController))
			_pointY = (0 + _zoomController);
		else if (_pointY < (0 - _zoomController))
			_pointY = (0 - _zoomController);
		invalidate();
	}

	/**
	 * The first decode reads only the bounds. The sample size then doubles while both halved sides
	 * stay at or above the request. Example: 2000x1500 requested at 400x300 stops at scale 4,
	 * giving 500x375.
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

	/**
	 * These detector callbacks return false and act on nothing; onTouchEvent does all the work.
	 */
	public boolean onDown(MotionEvent e) {
		// do nothing
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
		// do nothing
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
		// do nothing
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void setViewerListener(ScrollPageRequestListener listener) {
		_listener = listener;
	}

	/**
	 * Invalidating makes the new drawable show on the next draw.
	 */
	public void setImage(Drawable image, Handler handler) {
		this._image = image;
		invalidate();
	}

	public void clearPointerWait() {
		this._mActivePointerId = -1;
	}

	/**
	 * Any non-zero zoom, including the double-tap value 200, counts as zooming.
	 */
	public boolean isZooming() {
		return _zoomController != 0;
	}

	public void setRatio(double ratio) {
		this._ratioImage = ratio;
	}
}
