/*
 * Minimal activity that only shows the thumbnail layout and adds no behaviour of its own.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.os.Bundle;

import com.melnevex.R;

public class TestThumbnail extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thumbnail);
	}
}
