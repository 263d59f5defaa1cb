/*
 * Callback that SwapViews fires once its second rotation has finished.
 */
package com.melnevex.ui.animation;

public interface SwapViewListener {
    void AnimationEnd();
}
