/*
 * Tests zooming in the reader. It turns to the next page and waits for it to be drawn at full
 * width. It then double-taps in and out, and pinches with a two-finger gesture, checking the
 * page's zoom state after each.
 */
package com.melnevex.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.melnevex.ui.custom.BlockView;

import org.junit.Test;

public class ZoomTest extends ReaderSteps {

	/** A double tap zooms to 2x and back, a pinch zooms; a turned page settles at full size. */
	@Test
	public void doubleTapAndPinchZoom() throws Exception {
		signIn("MG03-1202");
		open("MG03-1202");
		loaded();
		fling(300, 10);
		shows(1);
		// Right after the turn the page is drawn narrower than 1080. After pumping 2000 ms the
		// test waits for the full 1080 width.
		assertTrue(drawn(pages.getSelectedView()).getWidth() < 1080);
		pump(2000);
		until(() -> drawn(pages.getSelectedView()) != null && drawn(pages.getSelectedView()).getWidth() == 1080);

		BaseZoomView page = ((BlockView) pages.getSelectedView()).getZoomView();
		tap(true);
		frames();
		assertTrue(page.isZooming());
		tap(true);
		frames();
		assertFalse(page.isZooming());

		long down = SystemClock.uptimeMillis();
		// The pointer index 1, shifted into the action bits, marks the second finger for
		// POINTER_DOWN and POINTER_UP.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// The steps come 10 ms apart: first finger down, second finger down, a move, second finger
		// up, first finger up.
		touch(down, 0, MotionEvent.ACTION_DOWN, 140, 0);
		touch(down, 10, MotionEvent.ACTION_POINTER_DOWN | second, 140, 40);
		touch(down, 20, MotionEvent.ACTION_MOVE, 100, 120);
		touch(down, 30, MotionEvent.ACTION_POINTER_UP | second, 100, 120);
		touch(down, 40, MotionEvent.ACTION_UP, 100, 0);
		frames();
		assertTrue(page.isZooming());
	}
}
