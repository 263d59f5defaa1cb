/*
 * Signs in a new account that owns three issues, two of them from one magazine, and checks the
 * magazine grid's codes, title text and buttons after each tap, so each check depends on the taps
 * before it.
 */
package com.melnevex.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melnevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The magazine tab grouped by title (a cover per magazine) or by date (every issue); a
 * magazine opens its issues and Back returns.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryGroupTest {

	@Test
	public void groupsByTitleOrDateAndOpensAMagazine() throws Exception {
		LibraryScreen screen = new LibraryScreen("MG01-1201", "MG01-1202", "MG03-1203");
		screen.tab(0);
		// The title grouping shows MG01-1202 as its magazine's cell, so MG01-1201 has no cell of
		// its own.
		screen.waitForCodes("[MG03-1203, MG01-1202]");
		screen.tap(R.id.btnDate);
		assertEquals("[MG03-1203, MG01-1202, MG01-1201]", screen.codes());
		screen.tap(R.id.btnTitle);
		assertEquals("[MG03-1203, MG01-1202]", screen.codes());

		// Tapping that cover opens its magazine's issues, newest first, with Back shown.
		screen.cell("MG01-1202").performClick();
		assertEquals("[MG01-1202, MG01-1201]", screen.codes());
		assertEquals("Travel Today", screen.location());
		assertEquals(View.VISIBLE, screen.main.findViewById(R.id.btnBack).getVisibility());
		screen.tap(R.id.btnBack);
		assertEquals("[MG03-1203, MG01-1202]", screen.codes());
		assertEquals("Magazines", screen.location());
		assertEquals(View.VISIBLE, screen.main.findViewById(R.id.groupFilter).getVisibility());
	}
}
