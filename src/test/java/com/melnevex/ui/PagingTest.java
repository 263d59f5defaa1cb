package com.melnevex.ui;

import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;

public class PagingTest extends ReaderSteps {

	/** A fling turns one page, and the page beyond it is loaded ahead. */
	@Test
	public void aFlingTurnsOnePage() throws Exception {
		signIn("MG01-1201");
		open("MG01-1201");
		loaded();
		fling(300, 10);
		shows(1);
		View ahead = (View) pages.getItemAtPosition(2);
		ahead.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(470, MeasureSpec.EXACTLY));
		ahead.layout(0, 0, 320, 470);
		until(() -> colour(drawn(ahead)) == page(2));
		fling(10, 300);
		shows(0);
	}
}
