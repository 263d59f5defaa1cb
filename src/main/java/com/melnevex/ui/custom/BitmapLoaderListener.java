/*
 * Callback that receives a bitmap once a load has finished.
 */
package com.melnevex.ui.custom;

import android.graphics.Bitmap;

public interface BitmapLoaderListener {
    void finish(Bitmap bm);
}
