package com.melnevex.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.melnevex.ui.custom.BlockView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LandscapePagingTest extends ReaderSteps {

	/** Held in landscape, the viewer shows spreads: the cover alone, then a fling turns to pages 1 and 2. */
	@Test
	public void aFlingTurnsOneSpread() throws Exception {
		signIn("MG01-1201");
		RuntimeEnvironment.setQualifiers("+land");
		open("MG01-1201");
		loaded();
		until(() -> spread().equals(Arrays.asList(page(0))));
		fling(400, 10);
		until(() -> spread().equals(Arrays.asList(page(1), page(2))));
		assertEquals(1, pages.getSelectedItemPosition());
	}

	/** The colours of the pages that the shown spread draws, left to right. */
	List<Integer> spread() {
		final List<Integer> drawn = new ArrayList<Integer>();
		View v = ((BlockView) pages.getSelectedView()).getZoomView();
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
			public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
				drawn.add(b.isRecycled() ? 0 : colour(b));
			}
		});
		return drawn;
	}
}
