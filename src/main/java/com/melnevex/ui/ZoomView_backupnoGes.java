/*
 * Lets the user pinch-zoom and drag content by editing a Matrix, _currentMatrix, that subclasses
 * can read. A touch-down snapshots the matrix and records the first pointer; a second pointer-down
 * switches to scale mode. Two-finger moves post-scale the matrix around the fingers' midpoint by
 * the ratio of their distances. One-finger moves, when zoomed past 1x with no pinch in the
 * gesture, translate the snapshot by the drag offset. On every up or cancel, calcuratePosition
 * caps the scale at 4x, pulls the edges back inside the view, and resets to identity below 1x.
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

/**
 * Every GestureDetector.OnGestureListener callback below returns false or does nothing, so all
 * zoom and drag handling runs through onTouchEvent.
 */
public abstract class ZoomView_backupnoGes extends View implements GestureDetector.OnGestureListener {

    /**
     * Position of the last touch-down; one-finger drags measure their offset from here.
     */
    private float _lastPointY = 0, _lastPointX = 0;
    /**
     * Midpoint of the last pinch step, reused by calcuratePosition as the pivot when pulling the
     * scale back to 4x.
     */
    private float _centerViewX, _centerViewY;
    private int mode = 0;

    /**
     * Current pinch rate and pinch location and orientation
     */
    protected Matrix _currentMatrix = new Matrix();

    /**
     * Temporary matrix used to record the current output matrix
     */
    private Matrix _startMatrix;

    /**
     * Pointer positions at the start of the current pinch step. A _oldDownX of 0 means no first
     * pointer is recorded. The values are replaced after each scale step, so every ratio is
     * relative to the previous move.
     */
    private float _oldDownX, _oldDownY, _oldDownX2, _oldDownY2;

    /**
     * _isScale is set when the second pointer goes down. _zoomed is set once a two-finger move has
     * scaled, and it blocks one-finger dragging until clearHistoryPoint runs.
     */
    private boolean _isScale = false, _zoomed = false;


    public ZoomView_backupnoGes(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
                Gallery.LayoutParams.FILL_PARENT));
        setFocusable(true);
    }

    public ZoomView_backupnoGes(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Ends as the identity matrix, because setScale(1, 1) replaces every entry, including the
     * translation set just before.
     */
    private static final void setDefualMatrix(Matrix matrix) {

        float scale = 1f;

        matrix.setTranslate(0, 0);
        matrix.setScale(scale, scale);

    }

    public void notReadDoubleTab() {

    }

    /**
     * Toggles zoom. Above 1x it resets to identity; otherwise it doubles around the tap point.
     * Example: a tap at (100, 200) keeps that point fixed and gives a translation of (-100, -200).
     */
    public void onDoubleTab(MotionEvent e) {

        if (getScale(_currentMatrix) > 1f)
            setDefualMatrix(_currentMatrix);
        else
            _currentMatrix.setScale(2f, 2f, e.getX(), e.getY());
        invalidate();
    }

    public float getTranslateX(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        float x = values[Matrix.MTRANS_X];
        return x;
    }

    public float getTranslateY(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        float y = values[Matrix.MTRANS_Y];
        return y;

    }

    /**
     * MSCALE_X equals the zoom factor here because the matrix only ever receives uniform scales
     * and translations.
     */
    protected float getScale(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        float s = values[Matrix.MSCALE_X];
        return s;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean result = false;
        // The action is not masked, so the POINTER_2 constants match only the pointer at index 1.
        // Other pointer actions fall to the default case.
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
                // Snapshot taken so a drag applies its whole offset from touch-down to this copy,
                // instead of compounding on each move.
                _startMatrix = new Matrix(_currentMatrix);
                _lastPointX = ev.getX();
                _lastPointY = ev.getY();
                result = true;
                // A recorded first pointer means this down belongs to the second finger, so its
                // position at index 1 is stored and scale mode starts.
                if (_oldDownX != 0) {
                    _oldDownX2 = ev.getX(1);
                    _oldDownY2 = ev.getY(1);
                    _isScale = true;
                }// scale mode
                else {
                    _oldDownX = ev.getX();
                    _oldDownY = ev.getY();
                }// not scale mode
                break;

            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On ACTION_POINTER_2_UP the event still counts two pointers, so the pinch history
                // survives until the last finger lifts.
                if (ev.getPointerCount() == 1)
                    clearHistoryPoint();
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

    private void clearHistoryPoint() {
        _oldDownX = 0;
        _oldDownY = 0;
        _oldDownX2 = 0;
        _oldDownY2 = 0;
        _isScale = false;
        _zoomed = false;
    }

    /**
     * Two pointers give a pinch scale; one pointer gives a drag. Each path invalidates only when
     * it changes the matrix.
     */
    private void zoomImage(MotionEvent ev) {
        float x1 = ev.getX(0);
        float y1 = ev.getY(0);
        // A second pointer only exists during multi-touch
        float x2 = ev.getPointerCount() > 1 ? ev.getX(1) : x1;
        float y2 = ev.getPointerCount() > 1 ? ev.getY(1) : y1;
        float scale = getScale(_currentMatrix);

        int count = ev.getPointerCount();
        if (count > 1) {
            if (_isScale) {
                _zoomed = true;
                double oldDistance = Math.sqrt(Math.pow((_oldDownX2 - _oldDownX), 2)
                        + Math.pow((_oldDownY2 - _oldDownY), 2));
                double newDistance = Math.sqrt(Math.pow((x2 - x1), 2)
                        + Math.pow((y2 - y1), 2));

                double diffDistance = newDistance - oldDistance;
                if (Math.abs(diffDistance) > 0) {
                    _oldDownX = x1;
                    _oldDownY = y1;
                    _oldDownX2 = x2;
                    _oldDownY2 = y2;
                    // Example: fingers 100 px apart moving to 150 px give a ratio of 1.5, so the
                    // matrix is scaled by 1.5 about their midpoint. The next move then compares
                    // against 150.
                    float ratioScale = ((float) (newDistance / oldDistance));
                    float newscale = scale + (ratioScale - 1);

                    // scale around the middle of the two pointers
                    _centerViewX = (x2 + x1) / 2;
                    _centerViewY = (y2 + y1) / 2;
                    _currentMatrix.postScale(ratioScale, ratioScale,
                            _centerViewX, _centerViewY);
                    invalidate();
                }
            }
        }// two-point
        else {
            // Dragging needs a zoom above 1x and no pinch in this gesture. Example: a down at (50,
            // 50) and a move to (80, 40) translate the snapshot by (30, -10).
            if (scale > 1f && _zoomed == false) {
                _isScale = false;// clear scale mode
                // drag the zoomed image relative to the touch-down point
                float pointImageX = x1 - _lastPointX;
                float pointImageY = y1 - _lastPointY;
                Matrix m = new Matrix(_startMatrix);
                m.postTranslate(pointImageX, pointImageY);
                _currentMatrix = m;
                invalidate();
            }
        }
    }

    /**
     * Compares aspect ratios by cross-multiplying, so the wider shape fills the container width.
     * Example: 600x400 in 480x800 gives 480000 > 192000, so the result is 480 by 480*400/600 =
     * 320. The integer division truncates.
     */
    public int[] calculateFitSize(int imagewidth, int imageheight,
                                  int containerWidth, int containerHeight) {

        int[] widthheight = new int[2];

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
     * Maps the view rectangle through the matrix to find where the content lands, then corrects
     * scale and position and redraws.
     */
    private void calcuratePosition() {

        RectF rectScreen = new RectF(0, 0, getWidth(), getHeight());

        // rectImage is the same object as rectScreen, so mapRect overwrites it in place with the
        // mapped bounds.
        RectF rectImage = rectScreen;
        _currentMatrix.mapRect(rectImage);

        float left = rectImage.left;
        float top = rectImage.top;
        float right = rectImage.right;
        float bottom = rectImage.bottom;

        float xChange = 0, yChange = 0;
        boolean haveChange = false;
        boolean zoomOutOfleng = false;

        float scale = getScale(_currentMatrix);
        // limit zoom to 4x, reset when zoomed out below 1x
        if (scale > 4) {
            float difscale = 4f / scale;

            _currentMatrix.postScale(difscale, difscale, _centerViewX,
                    _centerViewY);

            rectImage.set(0, 0, getWidth(), getHeight());
            _currentMatrix.mapRect(rectImage);
            left = rectImage.left;
            top = rectImage.top;
            right = rectImage.right;
            bottom = rectImage.bottom;

        } else if (scale < 1f) {
            zoomOutOfleng = true;
        }

        // keep the image edges from leaving the view bounds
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

        // The reset comes after the translation, so a zoom below 1x always ends at identity
        // whatever correction was computed.
        if (zoomOutOfleng) {
            setDefualMatrix(_currentMatrix);
        }

        invalidate();

    }

    /**
     * Decodes twice. The first pass reads only the bounds; the second uses a power-of-two
     * inSampleSize that stops halving once the next halving would fall below either requested
     * size. Example: 2000x1500 with a request of 480x320 gives a scale of 4, because 500x375 still
     * fits but 250 would not.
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
     * @return Check if the image is in zoom mode
     */
    public boolean isZooming() {
        return getScale(_currentMatrix) > 1f;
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

    /**
     * Every concrete subclass must supply this; nothing in this class stores or calls a
     * BlockViewListener.
     */
    public abstract void setBlockViewListener(BlockViewListener listener);

}
