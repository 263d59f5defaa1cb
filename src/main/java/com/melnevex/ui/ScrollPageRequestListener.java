/*
 * Declares a three-value State enum, a callback that returns a View for a PageViewInfo, and
 * renderActive.
 */
package com.melnevex.ui;

import android.view.View;

import com.melnevex.ui.custom.PageViewInfo;

public interface ScrollPageRequestListener{
	public enum State{OutOfStage,Active,Standby};
	
	View pageStateChange(PageViewInfo state);
	void renderActive();
}
