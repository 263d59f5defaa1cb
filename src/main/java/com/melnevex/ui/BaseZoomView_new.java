/*
 * Provides an abstract zoomable view that keeps its zoom and pan in one shared Matrix, which
 * gestures update and which subclasses read through _currentMatrix. Touch events go first to a
 * GestureDetector, where a double tap switches between 2x zoom at the tap point and the default
 * matrix. Then onTouchEvent handles them itself: a two-finger pinch scales around the fingers'
 * midpoint, and a one-finger drag pans, but only when zoomed in and only if no pinch happened in
 * the same gesture. On finger up, calcuratePosition limits the scale to 1–4 and shifts the content
 * so its edges cover the view.
 */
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

public abstract class BaseZoomView_new extends View implements GestureDetector.OnGestureListener
{

	/**
	 * Midpoint of the last pinch step, also reused by calcuratePosition as the pivot when clamping
	 * the scale.
	 */
	private float _centerViewX;
	private float _centerViewY;
	/**
	 * Position of the latest down event, which is the origin for one-finger panning.
	 */
	private float _lastPointY = 0;
	private float _lastPointX = 0;
	/**
	 * Every gesture writes here and then calls invalidate; panning and repositioning replace the
	 * object itself, so subclasses should read the field each time rather than keep a reference.
	 */
	protected Matrix _currentMatrix;
	private GestureDetector _gestureScanner;
	private boolean _isScale;

	/**
	 * Pinch baseline points; a zero _oldDownX means no first finger is recorded yet.
	 */
	private float _oldDownX;
	private float _oldDownX2;
	private float _oldDownY;
	private float _oldDownY2;
	private MotionEvent _downMotion;
	/**
	 * Snapshot taken at each down, so a pan applies the total finger offset once instead of adding
	 * up per-move deltas.
	 */
	private Matrix _startMatrix;

	/**
	 * Set once a pinch scales the view, and blocks panning until clearHistoryPoint runs after the
	 * last finger lifts.
	 */
	private boolean _zoomed;

	public BaseZoomView_new(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_currentMatrix = new Matrix();
		_isScale = false;
		_zoomed = false;
		// Fills its parent as a Gallery item.
		setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		setFocusable(true);
		
		// The view itself is the OnGestureListener, but its callbacks are no-ops, so only the
		// double-tap listener below reacts.
		_gestureScanner = new GestureDetector(this);
		_gestureScanner.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener()
		{
			
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				return false;
			}

			public boolean onDoubleTapEvent(MotionEvent e)
			{
				return false;
			}

			public boolean onDoubleTap(MotionEvent e)
			{
				if (getScale(_currentMatrix) > 1.0f)
				{
					setDefualMatrix(_currentMatrix);
				}
				else
				{
					_currentMatrix.setScale(2f, 2f, e.getX(), e.getY());
				}
				invalidate();
				return false;
			}

		});
	}

	public BaseZoomView_new(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}


	private static final void setDefualMatrix(Matrix metrix)
	{
		float scale=1.0f;
		// setScale replaces the whole matrix, so the result is the identity: scale 1 with no
		// translation.
		metrix.setTranslate(0, 0);
		metrix.setScale(scale,scale);
	}

	public abstract void setBlockViewListener(BlockViewListener listener);

	public float getTranslateX(Matrix m)
	{
		float[] values = new float[9];
		m.getValues(values);
		// Index 2 is the x translation in Android's 3x3 matrix value layout; index 5 below is y
		// and index 0 is x scale.
		return values[2];
	}

	public float getTranslateY(Matrix m)
	{
		float[] values = new float[9];
		m.getValues(values);
		return values[5];
	}

	protected float getScale(Matrix m)
	{
		float[] values = new float[9];
		m.getValues(values);
		return values[0];
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		boolean isContinue = false;
		// Fed before the switch so double-tap detection sees every event, including ones this
		// method then ignores.
		_gestureScanner.onTouchEvent(event);
		int action = event.getAction();
		System.out.println("action in BaseZoom:" + action);
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
			_startMatrix = new Matrix(_currentMatrix);
			_lastPointX = event.getX();
			_lastPointY = event.getY();
			// If a first finger is already recorded, this down counts as the second finger, and
			// pinch mode starts from both positions.
			if ((_oldDownX != 0))
			{
				_oldDownX2 = event.getX(1);
				_oldDownY2 = event.getY(1);
				_isScale = true;
			}
			else
			{
				_oldDownX = event.getX();
				_oldDownY = event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			System.out.println("move");
			zoomImage(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_CANCEL:
			// Pinch history is kept while a finger remains, but the position is still corrected on
			// every up.
			if(event.getPointerCount()==1)
			{
				clearHistoryPoint();
			}
			calcuratePosition();
			break;
		default:
			System.out.println("orther");
			isContinue = true;
			break;
		}
		// True only for actions outside the cases above.
		return isContinue;
	}
	private void clearHistoryPoint()
	{
		_oldDownX = 0;
		_oldDownY = 0;
		_oldDownX2 = 0;
		_oldDownY2 = 0;
		_isScale = false;
		_zoomed = false;
	}

	private void zoomImage(MotionEvent event)
	{
		double distance = 0;
		float _currentX1 = event.getX(0);
		float _currentY1 = event.getY(0);
		float _currentX2 = event.getPointerCount() > 1 ? event.getX(1) : 0;
		float _currentY2 = event.getPointerCount() > 1 ? event.getY(1) : 0;
		float _originalScale = getScale(_currentMatrix);
		int pri = event.getPointerCount();

		if (pri > 1)
		{
			if (_isScale)
			{
				this._zoomed = true;
				// Compares the previous finger distance with the current one. For example, fingers
				// 100px apart that move to 120px give a factor of 1.2, so a scale of 1.5 becomes
				// 1.8.
				double _imageDistance= Math.sqrt(Math.pow(_oldDownX2 - _oldDownX, 2) + Math.pow(_oldDownY2 - _oldDownY, 2));
				distance = Math.sqrt(Math.pow(_currentX2 - _currentX1, 2) + Math.pow(_currentY2 - _currentY1, 2));
				if (Math.abs(distance-_imageDistance)>0)
				{
					// Storing the current points as the new baseline makes each move apply only
					// its incremental ratio.
					_oldDownX = _currentX1;
					_oldDownY = _currentY1;
					_oldDownX2 = _currentX2;
					_oldDownY2 = _currentY2;
					float distanceOfPointTransfrom=(float) (distance/_imageDistance);
					float scale=_originalScale+(distanceOfPointTransfrom-1);
				
					_centerViewX = (_currentX2 + _currentX1) / 2;
					_centerViewY = (_currentY2 + _currentY1) / 2;

					_currentMatrix.postScale(distanceOfPointTransfrom, distanceOfPointTransfrom, _centerViewX, _centerViewY);
					invalidate();
				}
			}
		}
		else
		{
			if (_originalScale > 1f&&!_zoomed)
			{
				_isScale=false;
				float pointImageX=_currentX1-_lastPointX;
				float pointImageY=_currentY1-_lastPointY;
				Matrix m=new Matrix(_startMatrix);
				m.postTranslate(pointImageX, pointImageY);
				_currentMatrix=m;
				invalidate();
			
			}
		}
	}

	public int[] calculateFitSize(int imagewidth, int imageheight, int containerWidth, int containerHeight)
	{
		int widthheight[] = new int[2];
		// Compares aspect ratios by cross-multiplying to avoid float division. For a 800x600 image
		// in a 480x800 container, 640000 > 288000, giving 480x360. A zero divisor in the chosen
		// branch throws ArithmeticException.
		if (imagewidth * containerHeight > imageheight * containerWidth)// image is relatively wider than the container
		{
			widthheight[0] = containerWidth;
			widthheight[1] = ((widthheight[0] * imageheight)) / imagewidth;
		}
		else
		{
			widthheight[1] = containerHeight;
			widthheight[0] = ((widthheight[1] * imagewidth)) / imageheight;
		}
		return widthheight;
	}

	private void calcuratePosition()
	{
		float regainX=0;
		float regainY=0;
		boolean isHaveRegain=false;
		boolean reszieToOriginalSize=false;
		float originalScale = getScale(_currentMatrix);
		// Clamps the scale to 4 around the last pinch midpoint; for example, a scale of 5 gets
		// postScale 0.8.
		if (originalScale>4f)
		{
			float difscale=4f/originalScale;
			_currentMatrix.postScale(difscale, difscale, _centerViewX, _centerViewY);
		}
		else if(originalScale<1)// zoomed out below original size: reset the matrix afterwards
			{
				reszieToOriginalSize=true;
			}
		RectF rectScreen = new RectF(0, 0, getWidth(), getHeight());
		// Maps the view rectangle through the matrix to get the content's on-screen bounds.
		_currentMatrix.mapRect(rectScreen);
		float left=rectScreen.left;
		float top=rectScreen.top;
		float right=rectScreen.right;
		float bottom=rectScreen.bottom;
		// Pulls a gap at one edge back flush. For example, left=30 gives regainX=-30; the left/top
		// edges take priority over right/bottom.
		if (left>0)
		{
			isHaveRegain=true;
			float regainLeft=-left;
			regainX=regainLeft;
		}
		else if(right<getWidth())
		{
			isHaveRegain=true;
			float regainRight=getWidth()-right;
			regainX=regainRight;
		}
		if (top>0)
		{
			isHaveRegain=true;
			float regain=-top;
			regainY=regain;
		}
		else if(bottom<getHeight())
		{
			isHaveRegain=true;
			float regain=getHeight()-bottom;
			regainY=regain;
		}

		if (isHaveRegain)
		{
			Matrix m=new Matrix(_currentMatrix);
			m.postTranslate(regainX, regainY);
			_currentMatrix=m;
		}
		// Runs after the edge shift, so a scale below 1 ends at the identity matrix and discards
		// that shift.
		if (reszieToOriginalSize)
		{
			setDefualMatrix(_currentMatrix);
		}
		invalidate();

	}

	private Bitmap decodeFile(int resID, int reuestWidth, int requestHight)
	{
		Bitmap bitmap;
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass only fills outWidth/outHeight without allocating pixels.
		o.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeResource(getResources(), resID, o);
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true)
		{

			// Halves while the next halving still meets both requested sizes. For example,
			// 2000x1500 requested at 480x360 gives sample size 4 (500x375).
			if (width_tmp / 2 < reuestWidth || height_tmp / 2 < requestHight)
			{
				break;
			}

			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		bitmap = BitmapFactory.decodeResource(getResources(), resID, o2);

		return bitmap;
	}
	
	public boolean isZooming()
	{
		float scale = getScale(_currentMatrix);
		return scale>1?true:false;
	}

	/**
	 * The remaining OnGestureListener callbacks do nothing and report events as unconsumed.
	 */
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	public void onLongPress(MotionEvent e)
	{
		
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	public void onShowPress(MotionEvent e)
	{
		
	}

	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	
}
