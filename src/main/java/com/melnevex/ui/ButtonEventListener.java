/*
 * Callback receiving a clicked view together with a toolbar view.
 */
package com.melnevex.ui;

import android.view.View;

public interface ButtonEventListener
{
	void gotButtonClick(View vSource, View toolbar);
}
