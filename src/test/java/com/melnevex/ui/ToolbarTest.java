/*
 * Tests the reader toolbar through the ReaderSteps helpers. It signs in, opens and loads an issue,
 * and toggles the toolbar mask with taps. It then drags the seek bar and uses the Cover and
 * thumbnail buttons, checking the page shown after each.
 */
package com.melnevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnevex.Host;
import com.melnevex.R;
import com.melnevex.ui.custom.ThumbnailItemView;

import java.util.List;

import org.junit.Test;

public class ToolbarTest extends ReaderSteps {

	/**
	 * A tap shows or hides the toolbar; its seek bar previews and jumps to a page, Cover goes to
	 * the first, and the page tapped on the thumbnail screen, the last of an odd count here, is
	 * shown.
	 */
	@Test
	public void seekBarCoverAndThumbnails() throws Exception {
		signIn("MG02-1202");
		open("MG02-1202");
		loaded();
		View mask = viewer.findViewById(R.id.mask);
		// The first tap hides the mask and the second brings it back, so the toolbar starts out
		// shown.
		tap(false);
		assertEquals(View.GONE, mask.getVisibility());
		tap(false);
		assertEquals(View.VISIBLE, mask.getVisibility());
		assertEquals(viewer.getResources().getColor(R.color.TxtGayColor),
				((TextView) viewer.findViewById(R.id.txtProgressValue)).getCurrentTextColor());

		SeekBar seek = (SeekBar) viewer.findViewById(R.id.seekthumbnail);
		// Puts x at 5/8 of the track between the paddings. The preview label expected there is
		// "6", while shows gets 5; the labels in this test are one above the index passed to
		// shows, as "9" and 8 are below.
		float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) * 5f / 8;
		long down = SystemClock.uptimeMillis();
		// ACTION_DOWN alone only opens the preview popup, with its position label and image; the
		// page is not changed yet.
		seek.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.popupThumbnail).getVisibility());
		assertEquals("6", ((TextView) viewer.findViewById(R.id.txtPosition)).getText().toString());
		assertNotNull(((ImageView) viewer.findViewById(R.id.imageL)).getDrawable());
		// Lifting 50 ms later at the same x commits the jump to the previewed page.
		seek.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, 10, 0));
		shows(5);

		viewer.findViewById(R.id.imbCover).performClick();
		shows(0);

		viewer.findViewById(R.id.imbThumbnail).performClick();
		// Clicking the thumbnail button starts a new activity, which is fetched here to reach its
		// list.
		Activity thumbnails = Host.launchStarted(viewer);
		ListView list = (ListView) thumbnails.findViewById(R.id.listthumbnail);
		// Scrolls 200 px per try until the last position is visible, since a ListView only builds
		// rows for visible positions.
		until(() -> {
			list.scrollListBy(200);
			return list.getLastVisiblePosition() == list.getCount() - 1;
		});
		List<ThumbnailItemView> rows = find(list, ThumbnailItemView.class);
		// The last built row holds the final page, labelled "9".
		ThumbnailItemView last = rows.get(rows.size() - 1);
		assertEquals("9", ((TextView) last.findViewById(R.id.txtpositionr)).getText().toString());
		last.findViewById(R.id.image2).performClick();
		// The thumbnail screen's result has to be handed back to the viewer before it shows the
		// chosen page.
		Host.returnResult(viewer, thumbnails);
		shows(8);
	}
}
