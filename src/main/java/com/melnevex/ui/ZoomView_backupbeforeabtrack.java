/*
 * An Android View that draws a Drawable fitted inside itself and lets the user zoom it by pinch or
 * double tap and drag it while zoomed, all through one Matrix, _currentMatrix, which onDraw
 * concatenates onto the canvas. onTouchEvent passes each event to a GestureDetector for double
 * taps, records finger-down positions, sends moves to zoomImage, and on up or cancel calls
 * calcuratePosition. That method caps the scale at 4, snaps back to identity below 1 and shifts
 * the matrix so no gap shows at the view edges. _startMatrix snapshots the matrix at each down and
 * up, so a drag is applied as one translation from that snapshot.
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
import android.widget.Button;
import android.widget.Toast;

import com.melnevex.data.ui.ViewerInfo;

public class ZoomView_backupbeforeabtrack extends View implements GestureDetector.OnGestureListener {

	private Drawable _image;
	private MotionEvent _OldEvent;
	private static int MODE_DEFAULT = 0;
	private static int MODE_DRAG = 1;
	private static int MODE_ZOOM = 2;
	private double _interL = 100, _interT = 100;
	private int _interR = 50, _interB = 50;
	private GestureDetector _gestureScanner;
	private Button _testInterActiveView;
	private ScrollPageRequestListener _listener;

	private ViewerInfo _viewerInfoID;
	private double _ratioImage;
	private float _lastPointY = 0, _lastPointX = 0;
	private float _rememberX = 0, _rememberY = 0;
	private int _mActivePointerId = -1;
	private int sActivePoitnerId = -1;
	private int _zoomController = 0, _orizoomControl = 0;
	private double _distancePoint = 0;
	private int _pointImageX = 0, _pointImageY = 0;
	private int mode = MODE_DEFAULT;
	// ---------IMatrix-------------------
	private Matrix _currentMatrix = new Matrix(), _startMatrix;
	/**
	 * First- and second-finger positions at the last applied pinch step; a _oldDownX of 0 tells
	 * onTouchEvent that no first finger is recorded yet.
	 */
	private float _oldDownX, _oldDownY, _oldDownX2, _oldDownY2;
	/**
	 * Set only when a second-finger down has been recorded; zoomImage scales only while it is
	 * true.
	 */
	private boolean _isScale = false;
	private float _saveLatestScale;
	private Matrix _lastMatrix = new Matrix();
	/**
	 * Midpoint of the last pinch step, which calcuratePosition reuses as the pivot when capping
	 * the scale.
	 */
	private float _centerViewX;
	private float _centerViewY;

	public ZoomView_backupbeforeabtrack(Context context, AttributeSet attrs, int defStyle) {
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

			// Because onTouchEvent feeds the detector before its own branches, the DOWN that
			// triggers this snapshots the new matrix into _startMatrix. Example: a tap at
			// (100,200) gives scale 2 with translation (-100,-200), which keeps the tapped point
			// fixed.
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale(_currentMatrix) > 1f) {
					ZoomView_backupbeforeabtrack.setDefualMatrix(_currentMatrix);

				} else {
					_currentMatrix.setScale(2f, 2f, e.getX(), e.getY());
				}
				invalidate();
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

	public ZoomView_backupbeforeabtrack(Context context, int resID, double ratio) {
		this(context, null);
		setClickable(true);
	}

	public ZoomView_backupbeforeabtrack(Context context) {
		this(context, null);
	}

	public ZoomView_backupbeforeabtrack(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public float getTranslateX(Matrix m) {
		float[] values = new float[9];
		m.getValues(values);
		return values[Matrix.MTRANS_X];
	}

	public float getTranslateY(Matrix m) {
		float[] values = new float[9];
		m.getValues(values);
		return values[Matrix.MTRANS_Y];
	}

	/**
	 * Reads only MSCALE_X; every scale call here uses equal x and y factors, so it stands for both
	 * axes.
	 */
	private float getScale(Matrix m) {

		float[] values = new float[9];
		m.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * setScale replaces the whole matrix, so the result is identity whatever setTranslate did.
	 */
	private static final void setDefualMatrix(Matrix matrix) {
		matrix.setTranslate(0, 0);
		matrix.setScale(1f, 1f);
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

		int containerImageWitdh = this.getWidth();
		int containerImageHeight = this.getHeight();

		int imageLwh[] = null;
		if (_image != null) {
			imageLwh = calculateFitSize(_image.getIntrinsicWidth(), _image.getIntrinsicHeight(), containerImageWitdh, containerImageHeight);
		}

		if (imageLwh == null) {
			imageLwh = new int[] { containerImageWitdh, containerImageHeight };
		}

		// Concatenating first means the bounds below are in unzoomed view coordinates.
		canvas.concat(_currentMatrix);
		try {
			if (_image != null) {
				// Right-aligns and vertically centres the fitted image. Example: view 400x800 and
				// image 800x1000 fit to 400x500, giving bounds (0,150,400,650).
				_image.setBounds(containerImageWitdh - imageLwh[0], (containerImageHeight - imageLwh[1]) / 2, containerImageWitdh, ((containerImageHeight - imageLwh[1]) / 2) + imageLwh[1]);
				_image.draw(canvas);
			}

		} catch (Exception e) {
		}

	}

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
		_gestureScanner.onTouchEvent(ev);
		int action = ev.getAction();
		boolean isConsume = false;
		if (action == MotionEvent.ACTION_MOVE) {

			zoomImage(ev);
			isConsume = false;
		} else if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_POINTER_2_DOWN)) {
			// Snapshot for a drag that starts from this finger-down.
			_startMatrix = new Matrix(_currentMatrix);
			isConsume = true;
			_lastPointX = ev.getX();
			_lastPointY = ev.getY();
			// A non-zero _oldDownX means a first finger is recorded, so this down is treated as
			// the second finger at pointer index 1 and starts pinch mode.
			if (_oldDownX != 0) {
				_oldDownX2 = ev.getX(1);
				_oldDownY2 = ev.getY(1);
				_isScale = true;
			} else {
				_oldDownX = ev.getX();
				_oldDownY = ev.getY();
			}

		} else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_2_UP) || (action == MotionEvent.ACTION_CANCEL)) {
			// On ACTION_UP the event still counts the lifting finger, so history clears only when
			// the last finger goes up or the gesture is cancelled. On a second-pointer up the count is 2.
			if (ev.getPointerCount() == 1 || action == MotionEvent.ACTION_CANCEL) {
				clearHistoryPoint();
			}
			_distancePoint = 0;
			calcuratePosition();
			// Snapshotting after the clamp makes the next drag start from the corrected matrix.
			_startMatrix = new Matrix(_currentMatrix);
			// Re-anchors the drag on the finger at index 0, so lifting one of two fingers does not
			// make the remaining one jump.
			_lastPointX = ev.getX(0);
			_lastPointY = ev.getY(0);
			isConsume = false;
		} else
			isConsume = true;
		return isConsume;
	}

	private void clearHistoryPoint() {
		_oldDownX = 0;
		_oldDownY = 0;
		_oldDownX2 = 0;
		_oldDownY2 = 0;
		_isScale = false;
	}

	private void zoomImage(MotionEvent ev) {

		float x1 = ev.getX(0);
		float y1 = ev.getY(0);

		// Scale before this step, used for the estimate below.
		float scale = getScale(_currentMatrix);

		int pointercount = ev.getPointerCount();
		if (pointercount > 1) {
			float x2 = ev.getX(1);
			float y2 = ev.getY(1);
			if (_isScale) {
				// Each step scales by the ratio of the new spacing to the spacing at the last
				// step. Example: 100 to 120 gives 1.2, so scale 2 becomes 2.4.
				double oldDistance = Math.sqrt(Math.pow(_oldDownX2 - _oldDownX, 2) + Math.pow(_oldDownY2 - _oldDownY, 2));
				double newDistance = Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
				if (Math.abs(newDistance - oldDistance) > 0) {
					_oldDownX = x1;
					_oldDownY = y1;

					_oldDownX2 = x2;
					_oldDownY2 = y2;

					float newScale = (float) (newDistance / oldDistance);

					// The estimate adds the step to the current scale: in the example above it
					// gives 2.2, not 2.4.
					float scrop = scale + (newScale - 1);
					if (scrop <= 4) {
						// This assignment shares the same Matrix object, so later postScale calls
						// change _lastMatrix too.
						this._lastMatrix = _currentMatrix;
						this._saveLatestScale = scrop;
					}
					_centerViewX = (x2 + x1) / 2;
					_centerViewY = (y2 + y1) / 2;
					// Scaling about the fingers' midpoint keeps that point fixed on screen; the
					// cap of 4 is applied only on release.
					_currentMatrix.postScale(newScale, newScale, _centerViewX, _centerViewY);
					invalidate();
				}

			}
		}

		else {
			if (scale > 1) {// drag only while zoomed in
				// Clearing the flag stops pinching on later two-finger moves until another
				// second-finger down.
				_isScale = false;
				// The offset is measured from the anchor set at the last down or up and applied to
				// a fresh copy of _startMatrix. Example: a down at x 100 then moves to 130 and 150
				// translate by 30, then by 50, not by 80.
				float pointImageX = x1 - _lastPointX;
				float pointImageY = y1 - _lastPointY;
				Matrix m = new Matrix(_startMatrix);
				m.postTranslate(pointImageX, pointImageY);
				_currentMatrix = m;
				invalidate();

			}
		}

	}

	private void calcuratePosition() {
		RectF rectScreen = new RectF(0, 0, getWidth(), getHeight());
		float xChange = 0, yChange = 0;
		boolean haveChange = false;
		boolean zoomOutOfleng = false;

		float scale = getScale(_currentMatrix);
		if (scale > 4) {// limit the scale to 4
			// Example: scale 5 gives factor 0.8, bringing the scale back to 4 around the last
			// pinch midpoint.
			float difscale = 4 / scale;
			_currentMatrix.postScale(difscale, difscale, _centerViewX, _centerViewY);
		} else if (scale < 1)
			zoomOutOfleng = true;

		// Edges are measured after the scale cap above, so the shift uses the capped rectangle.
		this._currentMatrix.mapRect(rectScreen);
		// Maps the view rectangle through the matrix to find where the edges of the zoomed content
		// land on screen.
		float left = rectScreen.left, top = rectScreen.top, right = rectScreen.right, bottom = rectScreen.bottom;

		// Only one edge per axis is corrected, left before right. Example: at scale 2 in a
		// 400-wide view, left 50 shifts by -50; otherwise right 380 shifts by +20.
		if (left > 0) {
			xChange = -left;
			haveChange = true;
		} else if (right < getWidth()) {
			xChange = getWidth() - right;
			haveChange = true;
		}

		if (top > 0) {
			yChange = -top;
			haveChange = true;
		} else if (bottom < getHeight()) {
			yChange = getHeight() - bottom;
			haveChange = true;
		}

		if (haveChange) {
			Matrix m = new Matrix(_currentMatrix);
			m.postTranslate(xChange, yChange);
			_currentMatrix = m;
		}

		// The reset comes after the shift, so a scale below 1 discards the shift as well.
		if (zoomOutOfleng) {
			setDefualMatrix(_currentMatrix);
		}

		invalidate();

	}

	/**
	 * Same power-of-two sample search: 2000x1500 requested at 400x300 gives scale 4.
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
	 * These detector callbacks return false; onTouchEvent handles the gestures.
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

	public void setImage(Drawable image, Handler handler) {
		this._image = image;
		invalidate();
	}

	public void clearPointerWait() {
		this._mActivePointerId = -1;
	}

	public boolean isZooming() {
		// True only above scale 1, which is also when one-finger drags move the image.
		return getScale(_currentMatrix) > 1f;
	}

	/**
	 * onDraw here fits by the drawable's intrinsic size and does not read this ratio.
	 */
	public void setRatio(double ratio) {
		this._ratioImage = ratio;
	}

}
