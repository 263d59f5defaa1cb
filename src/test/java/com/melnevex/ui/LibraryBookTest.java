/*
 * Uses LibraryScreen to sign in a user who owns BK001 and checks the codes in the book tab. A
 * sample taken from the shop's Books list shows, starred, before the owned book; once the book is
 * granted and the library updated, the star goes.
 */
package com.melnevex.ui;

import static org.junit.Assert.assertEquals;

import com.melnevex.Host;
import com.melnevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The book tab shows the user's books and the samples taken in the shop; a sample goes
 * once its book is owned.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryBookTest {

	@Test
	public void showsBooksAndShopSamplesUntilTheBookIsOwned() throws Exception {
		LibraryScreen screen = new LibraryScreen("BK001");
		screen.tab(1);
		screen.waitForCodes("[BK001]");

		screen.tab(2);
		LibraryScreen.find(screen.layout(), "Books").performClick();
		// The shop list loads asynchronously, so the row is awaited before its Preview is tapped.
		Host.waitFor(() -> LibraryScreen.book(screen.layout(), "BK003") != null);
		LibraryScreen.book(screen.layout(), "BK003").findViewById(R.id.btnPreview).performClick();
		Host.idle(10);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnGetSample).performClick();
		Host.idle(10);
		assertEquals(1, screen.main.getTabHost().getCurrentTab());
		assertEquals("[BK003*, BK001]", screen.codes());

		Host.books.grant(screen.user, "BK003");
		screen.option("Update Library");
		screen.waitForCodes("[BK003, BK001]");
	}
}
