package com.melnevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.melnevex.R;
import com.melnevex.ui.custom.BlockView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ReaderErrorsTest extends ReaderSteps {

	/**
	 * The stand-in refuses the page list of an issue the user doesn't own: the viewer shows no
	 * pages and fetches none. A page file that can't be decoded keeps its spinner; the next page
	 * still shows.
	 */
	@Test
	public void refusedPageListAndUndecodablePageFile() throws Exception {
		signIn("MG04-1202");
		launch(new Intent(main, MagazineViewerMainView.class).putExtra("id", "MG04-1203").putExtra("headCode", "MG04")
				.putExtra("magazineName", "Live").putExtra("issueDate", "").putExtra("magazineType", 0));
		until(() -> viewer.findViewById(R.id.layoutLoading).getVisibility() != View.VISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, pages.getCount());
		assertFalse(pageFile(0).exists());
		back();

		open("MG04-1202");
		loaded();
		back();
		FileOutputStream out = new FileOutputStream(pageFile(0));
		out.write("not a page".getBytes());
		out.close();
		open("MG04-1202");
		pump(1000);
		assertNull(drawn(pages.getSelectedView()));
		assertEquals(View.VISIBLE, find(pages.getSelectedView(), ProgressBar.class).get(0).getVisibility());
		fling(300, 10);
		shows(1);
	}
}
