/*
 * Listens for the end of a first animation, then posts a SwapViews run to the first view with the
 * stored angles and listener, which swaps the two views and plays the second rotation.
 */
package com.melnevex.ui.animation;

import android.view.View;
import android.view.animation.Animation;

public class DisplayNextView implements Animation.AnimationListener {

    private float _start;
    private float _end;
    View image1;
    View image2;

    public DisplayNextView(float start, float end, View image1, View image2) {
        _start = start;
        _end = end;
        this.image1 = image1;
        this.image2 = image2;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        image1.post(new SwapViews(_start, _end, image1, image2, _swapViewListener));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Read only when the first animation ends, so it must be set before then to reach SwapViews; a
     * null value means no one is told.
     */
    private SwapViewListener _swapViewListener;
    public void setSwapViewListener(SwapViewListener swapViewListener) {
        this._swapViewListener = swapViewListener;
    }
}
