package com.melnevex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ScrollViewerController under the name used by layouts and by the preview and feature views.
 */
public class ScrollPageController extends ScrollViewerController {

	public ScrollPageController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
