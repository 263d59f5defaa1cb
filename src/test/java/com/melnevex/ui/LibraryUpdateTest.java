/*
 * Deletes the only issue of a magazine while that magazine's view is open, grants another issue,
 * and runs Update Library over the emptied view: the grid stays empty until Back shows the
 * reloaded list.
 */
package com.melnevex.ui;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.melnevex.Host;
import com.melnevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Update Library reloads the magazine tab, also while it shows a magazine whose last issue
 * was just deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryUpdateTest {

	@Test
	public void updateLibraryReloadsAlsoOverAnEmptiedMagazine() throws Exception {
		LibraryScreen screen = new LibraryScreen("MG03-1203");
		screen.tab(0);
		screen.waitForCodes("[MG03-1203]");
		screen.cell("MG03-1203").performClick();
		// A long click and a tap on the cover, confirmed by the dialog's positive button, delete
		// the issue.
		screen.cell("MG03-1203").performLongClick();
		screen.cell("MG03-1203").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screen.waitForCodes("[]");
		screen.tap(R.id.btnClose);

		Host.books.grant(screen.user, "MG02-1201");
		screen.option("Update Library");
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The reload leaves the open magazine view empty.
		assertEquals("[]", screen.codes());
		screen.tap(R.id.btnBack);
		assertEquals("[MG02-1201]", screen.codes());
	}
}
