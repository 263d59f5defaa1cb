/*
 * Signs in an account that owns nothing, takes a sample of book BK001 from the shop's preview
 * dialog and reads it from the library. Small finders look up views across the main window.
 */
package com.melnevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.melnevex.Host;
import com.melnevex.R;
import com.melnevex.ui.custom.PreviewBookDialog;
import com.melnevex.ui.custom.ShopBookListItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SampleTest extends ReaderSteps {

	/**
	 * A sample from the shop's book preview shows the stand-in's sample pages, also when it was
	 * left at once and opened again; Back offers to buy.
	 */
	@Test
	public void readsASampleThenBackToBuy() throws Exception {
		signIn();
		tab(2);
		until(() -> shown(R.id.txtSwitcher) != null);
		shown(R.id.txtSwitcher).performClick();
		until(() -> book("BK001") != null);
		book("BK001").findViewById(R.id.btnPreview).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnGetSample).performClick();
		until(() -> item("BK001") != null);
		item("BK001").performClick();
		// The first viewer is left at once and the dialog it brings is dismissed, so the second
		// open checks that a sample left early still opens.
		viewer = Host.launchStarted(main);
		viewer.onBackPressed();
		Host.returnResult(main, viewer);
		ShadowDialog.getLatestDialog().dismiss();
		item("BK001").performClick();
		viewer = Host.launchStarted(main);
		assertTrue(viewer instanceof MagazineSampleViewerMainView);
		// pages must be set here, since loaded() and shows() read it.
		pages = (com.melnevex.ui.custom.ScrollViewerController) viewer.findViewById(R.id.controllerviewer);
		loaded();
		assertEquals(4, pages.getCount());
		shows(0);
		// Jumping to the last of the four pages checks that it draws its own file too.
		pages.setSelection(3);
		shows(3);

		viewer.onBackPressed();
		Host.returnResult(main, viewer);
		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview instanceof PreviewBookDialog && preview.isShowing());
		assertEquals(View.VISIBLE, preview.findViewById(R.id.button1).getVisibility());
	}

	/**
	 * The first view with this id that is on screen; hidden views with the same id are passed
	 * over, and null makes until() keep waiting.
	 */
	View shown(int id) {
		for (View v : find(main.getWindow().getDecorView(), View.class)) {
			if (v.getId() == id && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	ShopBookListItem book(String code) {
		for (ShopBookListItem item : find(main.getWindow().getDecorView(), ShopBookListItem.class)) {
			if (item.getInfo() != null && item.getInfo().getMagazineIssueCode().equals(code)) {
				return item;
			}
		}
		return null;
	}
}
