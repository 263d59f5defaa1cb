/*
 * Uses LibraryScreen to sign in a user with two Travel Today issues, then works the magazine tab's
 * edit mode. A long click enters edit mode, a click asks to delete, and confirming removes the
 * issue's page files but keeps its cover. The hidden issue stays hidden after signing out and in,
 * Restore brings it back, and an update keeps both issues in the grid.
 */
package com.melnevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.melnevex.Host;
import com.melnevex.R;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Edit mode removes an issue after the confirm dialog (its files go, its cover stays), the
 * hidden issue stays hidden at the next sign-in and after an update, and Restore brings it back.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryEditTest {

	@Test
	public void removesAfterConfirmKeepsItHiddenAndRestores() throws Exception {
		LibraryScreen screen = new LibraryScreen("MG01-1201", "MG01-1202");
		screen.tab(0);
		screen.waitForCodes("[MG01-1202]");
		final File issue = new File(ConfiguationDevice.getRootFile(), "magazine/MG01/MG01-1202");
		// The cover is awaited so its download has finished; an empty page0 file is then created
		// so the delete can be seen removing pages while keeping the cover.
		Host.waitFor(() -> new File(issue, "Cover.JPEG").exists());
		assertTrue(new File(issue, "page0.JPEG").createNewFile());
		screen.tap(R.id.btnDate);

		// The long click enters edit mode; the plain click that follows asks to delete.
		screen.cell("MG01-1202").performLongClick();
		assertEquals(View.VISIBLE, screen.main.findViewById(R.id.groupEdit).getVisibility());
		screen.cell("MG01-1202").performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to delete Travel Today February 2012", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screen.waitForCodes("[MG01-1201]");
		assertFalse(new File(issue, "page0.JPEG").exists());
		assertTrue(new File(issue, "Cover.JPEG").exists());
		screen.tap(R.id.btnClose);

		screen.option("Sign out");
		screen.signIn(true);
		// Waits until the sign-in's loading dialog has closed before the grid is read.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("[MG01-1201]", screen.codes());
		screen.cell("MG01-1201").performLongClick();
		screen.tap(R.id.btnRestore);
		// Restore lists only the hidden issue; clicking it twice empties that list, and closing
		// edit mode shows both issues again.
		assertEquals("[MG01-1202]", screen.codes());
		screen.cell("MG01-1202").performClick();
		screen.cell("MG01-1202").performClick();
		assertEquals("[]", screen.codes());
		screen.tap(R.id.btnClose);
		assertEquals(View.INVISIBLE, screen.main.findViewById(R.id.groupEdit).getVisibility());
		assertEquals("[MG01-1202, MG01-1201]", screen.codes());
		screen.option("Update Library");
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// After Update Library the grid still holds exactly two items, so the update neither hides
		// nor repeats the restored issue.
		assertEquals(2, screen.grid().getAdapter().getCount());
	}
}
