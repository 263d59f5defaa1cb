package com.melnevex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.melnevex.ui.custom.BlockViewListener;

/**
 * <p>
 * abstract class สำหรับหน้า base zoom image
 * </p>
 * 
 */
public abstract class BaseZoomView_backupNoGes extends View implements GestureDetector.OnGestureListener {

	private float _lastPointY = 0;
	private float _lastPointX = 0;
	private int mode = 0;

	private float _oldDownX;
	private float _oldDownY;
	private float _oldDownX2;
	private float _oldDownY2;
	private float _centerViewX;
	private float _centerViewY;
	private Matrix _startMatrix;
	protected Matrix _currentMatrix = new Matrix();

	private boolean _isScale = false;
	private boolean _zoomed = false;

	/**
	 * No gesture detector is created here; a double tap must be delivered through onDoubleTab.
	 */
	public BaseZoomView_backupNoGes(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.FILL_PARENT));
		// ตั้งค่าทำให้ view สามารถใส่ focus ไ้ด้
		setFocusable(true);
	}

	public BaseZoomView_backupNoGes(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public abstract void setBlockViewListener(BlockViewListener viewListener);

	/**
	 * matrix ค่าเริ่มต้น
	 * */
	private final static void setDefualMatrix(Matrix matrix) {

		matrix.setTranslate(0, 0);
		matrix.setScale(1, 1);

	}

	/**
	 * method ที่ไม่อ่านค่า dubleTab
	 * */
	public void notReadDoubleTab() {
	}

	/**
	 * method สำหรับอ่านค่า dubleTab
	 * 
	 * @param e
	 *            motionEvent ที่เก็บค่าการ สัมพั
	 * */
	public void onDoubleTab(MotionEvent e) {
		// Double tap toggles at once, with no animation: zoomed in resets to identity, otherwise
		// 2x about the tap point.
		if (getScale(_currentMatrix) > 1) {
			setDefualMatrix(_currentMatrix);

		} else {
			_currentMatrix.setScale(2, 2, e.getX(), e.getY());

		}
		invalidate();
	}

	/**
	 * method สำหรับ get ค่า matrix X
	 * */
	public float getTranslateX(Matrix m) {
		float value[] = new float[9];
		m.getValues(value);

		return value[2];
	}

	/**
	 * method สำหรับ get ค่า matrix Y
	 * */
	public float getTranslateY(Matrix m) {
		float value[] = new float[9];
		m.getValues(value);
		return value[5];

	}

	/**
	 * method สำหรับ get ค่า scale
	 * */
	protected float getScale(Matrix m) {
		float value[] = new float[9];
		m.getValues(value);
		return value[0];
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean result = false;
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			zoomImage(ev);
		} else if (action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_POINTER_2_DOWN) {
			_startMatrix = new Matrix(_currentMatrix);
			_lastPointX = ev.getX();
			_lastPointY = ev.getY();
			// Zero means no first-finger point is recorded, so this down counts as the second
			// finger and reads pointer 1.
			if (_oldDownX != 0) {
				_oldDownX2 = ev.getX(1);
				_oldDownY2 = ev.getY(1);

				_isScale = true;

			} else {
				_oldDownX = ev.getX();
				_oldDownY = ev.getY();
			}
		} else if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_POINTER_2_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			// check left and right
			if (ev.getPointerCount() == 1
					|| action == MotionEvent.ACTION_CANCEL) {
				clearHistoryPoint();
			}
			calcuratePosition();
		} else {
			// Only actions other than down, move and up report the event as handled.
			result = true;
		}
		return result;
	}

	/**
	 * method สำหรับการ clear history point
	 * */
	private void clearHistoryPoint() {

		_oldDownX = 0;
		_oldDownY = 0;
		_oldDownX2 = 0;
		_oldDownY2 = 0;
		_isScale = false;
		_zoomed = false;

	}

	/**
	 * <p>method สำหรับการ zoomrภาพ</p>
	 * */
	private void zoomImage(MotionEvent ev) {

		float newX1 = ev.getX(0);
		float newY1 = ev.getY(0);
		float scale = getScale(_currentMatrix);

		if(ev.getPointerCount() > 1) {
			// second pointer only exists when more than one finger is down
			float newX2 = ev.getX(1);
			float newY2 = ev.getY(1);
			if (_isScale) {
				_zoomed = true;
				double startDist = Math.sqrt(Math.pow(_oldDownX2 - _oldDownX, 2)
						+ Math.pow(_oldDownY2 - _oldDownY, 2));
				double newDist = (Math.sqrt(Math.pow((newX2 - newX1), 2)
						+ Math.pow((newY2 - newY1), 2)));
	
				if (Math.abs(newDist - startDist) > 0) {
	
					// The baseline moves on every event, so each postScale applies only the ratio
					// since the previous move.
					_oldDownX = newX1;
					_oldDownY = newY1;
					_oldDownX2 = newX2;
					_oldDownY2 = newY2;
	
					float posScale = (float) (newDist / startDist);
					scale += posScale-1;
					_centerViewX = (newX2 + newX1) / 2;
					_centerViewY = (newY2 + newY1) / 2;
	
					_currentMatrix.postScale(posScale, posScale, _centerViewX,
							_centerViewY);
					invalidate();
				}
			}
		}else if (scale > 1 && !_zoomed) {

			_isScale = false;

			float diffX = newX1 - _lastPointX;
			float diffY = newY1 - _lastPointY;
			Matrix m = new Matrix(_startMatrix);
			m.postTranslate(diffX, diffY);
			_currentMatrix = m;
			invalidate();
		}
	}
	
	/**
	 * <p>
	 * method สำหรับคำนวนการ fit ภาพ
	 * </p>
	 * 
	 * @param imagewidth
	 *            ความยาว image
	 * @param imageheight
	 *            ความสูง image
	 * @param containerWidth
	 *            ความยาวของ ถ้าไม่ได้ใส่ค่า default ความยาว ของ view
	 * @param containerHeight
	 *            ความสูง ถ้าไม่ได้ใส่ค่า default ความสูง ของ view
	 * @return res[] ความ ยาว ([0]) ความสูง([1])
	 * */
	public int[] calculateFitSize(final int imagewidth,
			final int imageheight, final int containerWidth,
			final int containerHeight) {
		int widthheight[] = new int[2];
		if (imagewidth * containerHeight > imageheight * containerWidth) {

			widthheight[0] = containerWidth;
			widthheight[1] = widthheight[0] * imageheight / imagewidth;

		} else {
			widthheight[1] = containerHeight;
			widthheight[0] = widthheight[1] * imagewidth / imageheight;
		}
		return widthheight;
	}

	/**
	 * method สำหรับปรับ scale และตำแหน่งภาพให้อยู่ในขอบของ view
	 * */
	private void calcuratePosition() {

		// Edge bounds are read here and read again after the scale cap below, so the shift
		// uses the capped rectangle.
		RectF rectScreen = new RectF(0, 0, getWidth(), getHeight());
		_currentMatrix.mapRect(rectScreen);
		float left = rectScreen.left;
		float top = rectScreen.top;
		float right = rectScreen.right;
		float bottom = rectScreen.bottom;
		float xChange = 0;
		float yChange = 0;
		boolean haveChange = false;
		boolean zoomOutOfleng = false;

		float scale = getScale(_currentMatrix);

		// Scale 8 gives difscale 0.5, capping at 4 about the last pinch midpoint.
		if (scale > 4) {
			float difscale = (4 / scale);
			_currentMatrix.postScale(difscale, difscale, _centerViewX,
					_centerViewY);
			rectScreen.set(0, 0, getWidth(), getHeight());
			_currentMatrix.mapRect(rectScreen);
			left = rectScreen.left;
			top = rectScreen.top;
			right = rectScreen.right;
			bottom = rectScreen.bottom;
		} else if (scale < 1) {
			zoomOutOfleng = true;
		}

		// Only one edge per axis is corrected, and left/top take priority.
		if (left > 0) {
			xChange = -left;
			haveChange = true;
		} else if (right < getWidth()) {
			xChange = (getWidth() - right);
			haveChange = true;
		}

		if (top > 0) {
			yChange = -top;
			haveChange = true;
		} else if (bottom < getHeight()) {
			yChange = (getHeight() - bottom);
			haveChange = true;
		}

		if (haveChange) {
			Matrix m = new Matrix(_currentMatrix);
			m.postTranslate(xChange, yChange);
			_currentMatrix = m;
		}

		// Below scale 1, identity replaces any edge shift computed above.
		if (zoomOutOfleng) {
			setDefualMatrix(_currentMatrix);
		}

		// Always redraws, even when nothing changed.
		invalidate();
	}

	/**
	 * method สำหรับ setใส่ ค่า image
	 * 
	 * @param resID
	 *            ไอดี ตัว image
	 * @param reuestWidth
	 *            ความยาว
	 * @param requestHight
	 *            ควาสูง
	 * */
	private Bitmap decodeFile(int resID, int reuestWidth, int requestHight) {

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// Reads only the image bounds without allocating pixels.
		BitmapFactory.decodeResource(getResources(), resID, o);

		// The new size we want to scale to
		final int REQUIRED_WIDTH = reuestWidth;
		final int REQUIRED_HIGHT = requestHight;

		// Find the correct scale value. It should be the power of 2.

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		// Halves while both halves stay at or above the request. 1600x1200 with 400x300 gives
		// sample size 4. At least one requested size must be positive for the loop to end.
		while (true) {
			if (width_tmp / 2 < REQUIRED_WIDTH
					|| height_tmp / 2 < REQUIRED_HIGHT) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeResource(getResources(), resID, o2);

	}

	public boolean isZooming() {
		return getScale(_currentMatrix) > 1;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
		
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
