/*
 * Runnable that finishes a two-view flip: it hides the first view, shows the second, and turns the
 * second with a Flip3dAnimation between the given angles. When that rotation ends, it tells the
 * optional listener.
 */
package com.melnevex.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.melnevex.property.ConfiguationDevice;

public class SwapViews implements Runnable {
    private SwapViewListener _swapViewListener;
    private float _start;
    private float _end;
    private View image1 ,image2;

    public SwapViews(float start, float end ,View image1,View image2) {
        // Without a listener, the end of the rotation is not reported to anyone.
        this(start, end, image1, image2, null);
    }

    public SwapViews(float start, float end ,View image1,View image2,SwapViewListener swapViewListener) {
        _swapViewListener = swapViewListener;
        _start = start;
        _end = end;
        this.image1 = image1;
        this.image2 = image2;
    }

    public void run() {
        final float centerX = ConfiguationDevice._displayWidth / 2.0f;
        final float centerY = ConfiguationDevice._displayWidth / 2.0f;
        // Visibility is swapped before the rotation starts, so only the second view is seen while
        // it turns.
        image1.setVisibility(View.INVISIBLE);
        image2.setVisibility(View.VISIBLE);
        Flip3dAnimation rotation =new Flip3dAnimation(_start, _end, centerX, centerY);
        image2.requestFocus();
        rotation.setDuration(200);
        // Fill-after keeps the view at the end angle once the 200 ms rotation stops, instead of
        // letting it snap back.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is read when the rotation ends, and a null listener is simply
                // skipped.
                if (_swapViewListener != null)
                    _swapViewListener.AnimationEnd();
            }
        });
        image2.startAnimation(rotation);
    }
}
