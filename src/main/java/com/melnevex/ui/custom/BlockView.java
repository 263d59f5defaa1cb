/*
 * Wraps a BaseZoomView in a relative layout that fills its Gallery slot, forwards touches to it,
 * and registers itself as the zoom view's BlockViewListener. The zoom view can then call
 * setLoading to show or hide one of three spinners (left, right or center). Each spinner is built
 * on first use and added after the zoom view, so it is drawn over it.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melnevex.ui.BaseZoomView;

public class BlockView extends RelativeLayout implements BlockViewListener {
    private BaseZoomView _zoomView;
    private ProgressBar _leftLoading;
    private ProgressBar _rightLoading;
    private ProgressBar _centerLoading;

    /**
     * Picks which of the three spinners setLoading shows or hides.
     */
    public enum BlockViewLoading {
        Left,
        Center,
        Right,
    }

    public BlockView(Context context,BaseZoomView zoomView) {
        super(context);
        _zoomView = zoomView;
        // Registering here lets the zoom view drive the spinners through setLoading.
        _zoomView.setBlockViewListener(this);
        setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
        addView(_zoomView);
    }

    private void setLoadingCenter() {
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ProgressBar loading = new ProgressBar(getContext());

        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading.setLayoutParams(params1);
        addView(loading);
    }


    public BaseZoomView getZoomView() {
        return _zoomView;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on the block go straight to the zoom view, and its return value tells the
        // framework whether they were consumed.
        return _zoomView.onTouchEvent(event);
    }

    /**
     * Each spinner is created once and added as a child; later calls only switch it between
     * VISIBLE and GONE. Any position other than Left or Right, including null, uses the center
     * spinner.
     */
    @Override
    public void setLoading(boolean isShow,BlockViewLoading loadingPosition) {


        if (loadingPosition == BlockViewLoading.Left) {
            if (_leftLoading == null) {
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                _leftLoading = new ProgressBar(getContext());
                _leftLoading.setBackgroundColor(Color.TRANSPARENT);
                // The spinner's position comes from the display width at the time it is created,
                // so later size changes do not move it.
                Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                int width = display.getWidth();
                int center = width / 2;
                // A left margin of a quarter of the screen width: 1080 px gives a center of 540
                // and a margin of 540 - 270 = 270.
                params1.setMargins(center - (center / 2),0,0,0);
                params1.addRule(RelativeLayout.CENTER_VERTICAL);
                _leftLoading.setLayoutParams(params1);
                addView(_leftLoading);
            }


            if (isShow)
                _leftLoading.setVisibility(View.VISIBLE);
            else _leftLoading.setVisibility(View.GONE);
        }
        else if (loadingPosition == BlockViewLoading.Right) {
            if (_rightLoading == null) {
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                _rightLoading = new ProgressBar(getContext());
                _rightLoading.setBackgroundColor(Color.TRANSPARENT);
                Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                int width = display.getWidth();
                int center = width / 2;
                // A left margin of three quarters of the width: 1080 px gives 270 + 540 = 810.
                params1.setMargins((center / 2) + center,0,0,0);
                params1.addRule(RelativeLayout.CENTER_VERTICAL);
                _rightLoading.setLayoutParams(params1);
                addView(_rightLoading);
            }


            if (isShow)
                _rightLoading.setVisibility(View.VISIBLE);
            else
                _rightLoading.setVisibility(View.GONE);
        }
        else {
            if (_centerLoading == null) {
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                _centerLoading = new ProgressBar(getContext());
                _centerLoading.setBackgroundColor(Color.TRANSPARENT);
                params1.addRule(RelativeLayout.CENTER_IN_PARENT);
                _centerLoading.setLayoutParams(params1);
                addView(_centerLoading);
            }


            if (isShow)
                _centerLoading.setVisibility(View.VISIBLE);
            else
                _centerLoading.setVisibility(View.GONE);
        }

    }
}
