/*
 * Tracks pinch-zoom and pan of a view's content in a Matrix (_currentMatrix), which is protected
 * so subclasses can reach it. onTouchEvent routes each event: down events record the first and
 * second finger positions, move events go to zoomImage, and up or cancel events clear those points
 * and call calcuratePosition. zoomImage either scales the matrix about the midpoint of two fingers
 * or re-pans it from the matrix saved at the last down. calcuratePosition caps scale at 4, resets
 * anything below 1 and pushes edges back inside the view, each with an animation. While isAnimated
 * is set, touch input is ignored and no new animation starts.
 */
package com.melnevex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Gallery;

import com.melnevex.ui.custom.BlockViewListener;

/**
 * <p>
 * abstract class สำหรับหน้า base zoom image
 * </p>
 * 
 */
public abstract class BaseZoomView extends View implements GestureDetector.OnGestureListener {

	/**
	 * Position of the first finger at the latest down event; a pan is measured from here and
	 * applied to _startMatrix.
	 */
	private float _lastPointY = 0;
	private float _lastPointX = 0;
	private int mode = 0;

	/**
	 * Recorded finger positions. A nonzero _oldDownX means a first finger is already recorded, so
	 * the next down counts as the second finger. During a pinch they are moved to the latest
	 * positions, so each step scales relative to the previous step.
	 */
	private float _oldDownX;
	private float _oldDownY;
	private float _oldDownX2;
	private float _oldDownY2;
	/**
	 * Midpoint of the latest pinch step, also used by calcuratePosition as the pivot for the scale
	 * cap.
	 */
	private float _centerViewX;
	private float _centerViewY;
	/**
	 * Copy of _currentMatrix taken at every down, so a pan applies the total offset once instead
	 * of adding step by step.
	 */
	private Matrix _startMatrix;
	protected Matrix _currentMatrix = new Matrix();
	/**
	 * Set in onAnimationStart and cleared at the end; while true, onTouchEvent returns false and
	 * the animate methods do nothing.
	 */
	private boolean isAnimated;
	/**
	 * Set by any move and cleared on up; while set, down and up events are kept from the gesture
	 * detector so a drag is not read as a tap.
	 */
	private boolean isMoved = false;

	private boolean _isScale = false;
	/**
	 * Set once a pinch step runs; it blocks one-finger panning until clearHistoryPoint, so the
	 * image does not jump when one finger lifts after a pinch.
	 */
	private boolean _zoomed = false;
	private GestureDetector _gestureScanner;

	public BaseZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.FILL_PARENT));
		// ตั้งค่าทำให้ view สามารถใส่ focus ไ้ด้
		setFocusable(true);
		// Gesture callbacks come back to this class's OnGestureListener methods below.
		_gestureScanner = new GestureDetector(this);

		_gestureScanner.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			public boolean onSingleTapConfirmed(MotionEvent arg0) {
				// ยังไม่มีการ implements
				return false;
			}

			public boolean onDoubleTapEvent(MotionEvent arg0) {
				// ยังไม่มีการ implements
				return false;
			}

			// Toggles zoom: above scale 1 it animates back to identity, otherwise it animates to
			// scale 2 about the tap. Tapping (100, 50) at scale 1 ends with scale 2 and
			// translation (-100, -50), so the tapped point stays under the finger.
			public boolean onDoubleTap(final MotionEvent e) {

				float scale = getScale(_currentMatrix);
				if (scale > 1) {
					animateToDefual();
				} else {
					new Handler();
					_scaleAnimation = new ScaleAnimation(scale, 2, scale, 2,
							e.getX(), e.getY());
					_scaleAnimation.setDuration(500);
					_scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

						public void onAnimationStart(Animation animation) {
							isAnimated = true;
						}

						public void onAnimationRepeat(Animation animation) {

						}

						public void onAnimationEnd(Animation animation) {
							animation.reset();
							clearAnimation();
							// setScale replaces the whole matrix, so any earlier pan is dropped.
							_currentMatrix.setScale(2, 2, e.getX(), e.getY());
							onDraw(new Canvas());
							isAnimated = false;
						}
					});

					startAnimation(_scaleAnimation);
				}
				return false;
			}
		});
	}

	public BaseZoomView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public abstract void setBlockViewListener(BlockViewListener viewListener);

	public boolean isAnimate() {
		return isAnimated;
	}

	@Override
	protected void onDraw(Canvas canvas) {

	}

	/**
	 * matrix ค่าเริ่มต้น
	 * */
	private final static void setDefualMatrix(Matrix matrix) {

		matrix.setTranslate(0, 0);
		matrix.setScale(1, 1);

	}

	/**
	 * matrix Maxzoom lv.1
	 * */
	private final static void setDefualMatrixZoomLv1(Matrix matrix) {
		matrix.setTranslate(0, 0);
		matrix.setScale(2, 2);
	}

	/**
	 * method ที่ไม่อ่านค่า dubleTab
	 * */
	public void notReadDoubleTab() {
	}

	/**
	 * method สำหรับ get ค่า matrix X
	 * */
	public float getTranslateX(Matrix m) {
		float value[] = new float[9];
		m.getValues(value);

		// Index 2 of Matrix values is the x translation, index 5 the y translation and index 0 the
		// x scale.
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

		// While an animation runs, every touch event is refused.
		if (!isAnimated) {
			boolean result = false;
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_MOVE) {
				isMoved = true;
				result = zoomImage(ev);
			} else if (action == MotionEvent.ACTION_DOWN
					|| action == MotionEvent.ACTION_POINTER_2_DOWN) {
				System.out.println("down : "+action);
				// The detector only sees downs and ups from a touch with no move, which is what
				// lets it find double taps.
				if (!isMoved)
					_gestureScanner.onTouchEvent(ev);
				_startMatrix = new Matrix(_currentMatrix);
				_lastPointX = ev.getX();
				_lastPointY = ev.getY();
				// If a first finger is already recorded, this down supplies the second point and
				// turns on pinch scaling. A first down at exactly x = 0 leaves the field at zero
				// and reads as no finger.
				if (_oldDownX != 0) {
					// With a single pointer the current point becomes the second point, so the
					// pinch starts from the distance between the two recorded downs.
					if (ev.getPointerCount() > 1) {
						_oldDownX2 = ev.getX(1);
						_oldDownY2 = ev.getY(1);
					} else {
						_oldDownX2 = ev.getX();
						_oldDownY2 = ev.getY();
					}

					_isScale = true;

				} else {
					_oldDownX = ev.getX();
					_oldDownY = ev.getY();
				}
				result = super.onTouchEvent(ev);
			} else if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_POINTER_2_UP
					|| action == MotionEvent.ACTION_CANCEL) {
				System.out.println("up");
				// check left and right
				if (ev.getPointerCount() == 1) {
					if (!isMoved)
						_gestureScanner.onTouchEvent(ev);
					clearHistoryPoint();
				}
				isMoved = false;
				// Runs on every up or cancel, including a second-finger up.
				calcuratePosition();
			} else {
				System.out.println("orther");
				result = super.onTouchEvent(ev);
			}
			return result;
		} else {
			return false;
		}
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
	private boolean zoomImage(MotionEvent ev) {

		float newX1 = ev.getX(0);
		float newY1 = ev.getY(0);
		float scale = getScale(_currentMatrix);

		boolean ret = false;
		if(ev.getPointerCount() > 1) {
			if (_isScale) {
				float newX2 = ev.getX(1);
				float newY2 = ev.getY(1);
				_zoomed = true;
				// Distance between the last recorded fingers, compared with the current distance.
				double startDist = Math.sqrt(Math.pow(_oldDownX2 - _oldDownX, 2)
						+ Math.pow(_oldDownY2 - _oldDownY, 2));
				double newDist = (Math.sqrt(Math.pow((newX2 - newX1), 2)
						+ Math.pow((newY2 - newY1), 2)));
	
				// A step with no distance change leaves the matrix and recorded points untouched.
				if (Math.abs(newDist - startDist) > 0) {
	
					_oldDownX = newX1;
					_oldDownY = newY1;
					_oldDownX2 = newX2;
					_oldDownY2 = newY2;
	
					// Fingers 100 px apart moving to 150 px give 1.5; the matrix grows 1.5 times
					// about their midpoint, and the next step compares against 150.
					float posScale = (float) (newDist / startDist);
					// A zero start distance divides to infinity, which is treated as no change.
					if(Float.isInfinite(posScale)) posScale = 1;
					System.out.println("new distan = "+posScale);
					System.out.println("scale :"+scale);
					scale += posScale-1;
					_centerViewX = (newX2 + newX1) / 2;
					_centerViewY = (newY2 + newY1) / 2;
	
					_currentMatrix.postScale(posScale, posScale, _centerViewX,
							_centerViewY);
					invalidate();
				}
			}
	
			// Any two-finger move is consumed, even before _isScale is set.
			ret = true;
		}else if (scale > 1 && !_zoomed) {

			// One-finger panning only happens zoomed in and before any pinch in this touch.
			_isScale = false;

			float diffX = newX1 - _lastPointX;
			float diffY = newY1 - _lastPointY;
			// A down at (200, 300) and a finger now at (230, 280) give a shift of (30, -20) on the
			// saved matrix.
			Matrix m = new Matrix(_startMatrix);
			m.postTranslate(diffX, diffY);
			_currentMatrix = m;
			invalidate();
			ret = true;
		}
		return ret;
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
		// Compares aspect ratios by cross-multiplying. An 800x600 image in 400x400 gives 320000 >
		// 240000, so width 400 and height 400 * 600 / 800 = 300; integer division truncates.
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

		System.out.println("caluratePosition");
		// Maps the view's own rectangle through the matrix to find where the content's edges land
		// on screen.
		RectF rectScreen = new RectF(0, 0, getWidth(), getHeight());
		_currentMatrix.mapRect(rectScreen);
		float left = rectScreen.left;
		float top = rectScreen.top;
		float right = rectScreen.right;
		float bottom = rectScreen.bottom;
		float xChange = 0;
		float yChange = 0;
		float toX = 0;
		float toY = 0;
		boolean haveChange = false;
		boolean zoomOutOfleng = false;

		float scale = getScale(_currentMatrix);

		// A scale of 5 gives 0.8: the matrix is scaled by 0.8 about the last pinch midpoint to
		// reach 4, while the animation shrinks from 1.25 to 1.
		if (scale > 4) {
			float difscale = (4 / scale);
			animationToScale(1 / difscale, 1 / difscale,
					1, 1, _centerViewX, _centerViewY);
			_currentMatrix.postScale(difscale, difscale, _centerViewX,
					_centerViewY);
		} else if (scale < 1) {
			// Below scale 1 the view animates back to identity with no edge correction.
			zoomOutOfleng = true;
			if (zoomOutOfleng) {
				System.out.println("animated zoom out of leng");
				animateToDefual();
			}
		} else {

			// Between scales 1 and 4, an edge pulled inside the view is shifted back; at width 480
			// with left at 50, xChange is -50.
			if (left > 0) {
				xChange = -left;
				toX = 0;
				haveChange = true;
			} else if (right < getWidth()) {
				xChange = getWidth() - right;
				toX = 0;
				haveChange = true;
			}

			if (top > 0) {
				yChange = -top;
				toY = 0;
				haveChange = true;
			} else if (bottom < getHeight()) {

				yChange = (getHeight() - bottom);
				toY = 0;
				haveChange = true;
			}

			if (haveChange) {

				// The animation starts from the old spot while the matrix jumps straight to the
				// corrected one.
				animateToPosition(toX, toY, xChange, yChange);

				Matrix m = new Matrix(_currentMatrix);
				m.postTranslate(xChange, yChange);
				_currentMatrix = m;
			}

			if (zoomOutOfleng) {
				System.out.println("animated zoom out of leng");
			}
		}
	}

	private double calcurateDistance(float x1, float y1, float x2, float y2) {
		return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
	}

	/**
	 * Used in the slide duration: distance / 100 * 80 ms, so a 250 px shift takes 200 ms.
	 */
	private static final float SPEED_DISTANCEPERSEC = 80;
	ScaleAnimation _scaleAnimation;
	TranslateAnimation _translateAnimation;
	AnimationSet _animationSet;
	Transformation _tranformation;

	private void animationToScale(float fromX, float fromY, float toX,
			float toY, float pivotX, float pivotY) {

		// The animation only changes what is drawn; callers set the matrix themselves.
		if (!isAnimated) {
			_scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY,
					pivotX, pivotY);
			_scaleAnimation.setDuration(500);
			_scaleAnimation.setFillEnabled(true);
			_scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
					isAnimated = true;
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					animation.reset();
					clearAnimation();
					onDraw(new Canvas());
					isAnimated = false;
				}
			});

			startAnimation(_scaleAnimation);
		}
	}

	private void animateToPosition(float toX, float toY, float xChange,
			float yChange) {

		if (!isAnimated) {
			// Starts offset by the negated shift and ends at zero, so the content slides from its
			// old place to the new one.
			_translateAnimation = new TranslateAnimation(-xChange, toX, -yChange,
					toY);
			long time = (long) ((calcurateDistance(toX, toY, xChange, yChange) / 100) * SPEED_DISTANCEPERSEC);
			_translateAnimation.setDuration(time);
			_translateAnimation.setFillEnabled(true);
			_translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					isAnimated = true;
				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {
					isAnimated = false;
				}
			});
			startAnimation(_translateAnimation);
		}
	}

	/**
	 * Animates from the current scale and translation to identity over 500 ms, then resets the
	 * matrix to scale 1 with no translation at once.
	 */
	private void animateToDefual() {
		if (!isAnimated) {
			float scale = getScale(_currentMatrix);
			_scaleAnimation = new ScaleAnimation(scale, 1, scale, 1);
			_translateAnimation = new TranslateAnimation(
					getTranslateX(_currentMatrix), 0,
					getTranslateY(_currentMatrix), 0);

			// The set's 500 ms duration applies to both child animations.
			_animationSet = new AnimationSet(true);
			_animationSet.addAnimation(_scaleAnimation);
			_animationSet.addAnimation(_translateAnimation);
			_animationSet.setFillEnabled(true);
			_animationSet.setDuration(500);
			_animationSet.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					isAnimated = true;
				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {
					isAnimated = false;
				}
			});
			startAnimation(_animationSet);
			setDefualMatrix(_currentMatrix);
		}
	}

	/**
	 * Halves the size while both halves still reach the request. 2000x1500 asked at 400x300 passes
	 * 1000x750 and 500x375, then stops at 250, giving inSampleSize 4.
	 */
	@SuppressWarnings("unused")
	private Bitmap decodeFile(int resID, int reuestWidth, int requestHight) {

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), resID, o);

		// The new size we want to scale to
		final int REQUIRED_WIDTH = reuestWidth;
		final int REQUIRED_HIGHT = requestHight;

		// Find the correct scale value. It should be the power of 2.

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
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

	/**
	 * True when the x scale is above 1.
	 */
	public boolean isZooming() {
		return getScale(_currentMatrix) > 1;
	}

	/**
	 * These gesture callbacks all consume nothing, so only the double-tap listener acts.
	 */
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
