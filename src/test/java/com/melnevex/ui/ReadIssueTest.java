/*
 * Opens an owned issue through ReaderSteps and records each distinct percentage text while the
 * loading layout shows, stepping time between samples. It then checks the finished bar, the page
 * count and that the first page file on disk isn't a plain image.
 */
package com.melnevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnevex.R;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ReadIssueTest extends ReaderSteps {

	/** The viewer lists the pages, downloads them with its bar and percentage, shows the first. */
	@Test
	public void readsAnOwnedIssue() throws Exception {
		signIn("MG04-1203");
		open("MG04-1203");
		TextView percent = (TextView) viewer.findViewById(R.id.txtProgressValue);
		List<String> seen = new ArrayList<String>();
		while (viewer.findViewById(R.id.layoutLoading).getVisibility() == View.VISIBLE) {
			if (!seen.contains(percent.getText().toString())) {
				seen.add(percent.getText().toString());
			}
			step();
		}
		// Three or more distinct texts show the percentage changed during the download, not only
		// at its end.
		assertTrue(seen.toString(), seen.size() > 2);
		assertEquals("100%", percent.getText().toString());
		assertEquals(100, ((ProgressBar) viewer.findViewById(R.id.progressDownloading)).getProgress());
		assertEquals(9, pages.getCount());
		assertEquals("9", ((TextView) viewer.findViewById(R.id.txtMaxPosition)).getText().toString());
		byte[] kept = Files.readAllBytes(pageFile(0).toPath());
		// A null decode means the stored file is not a plain image; ReaderSteps.page decrypts it
		// before decoding.
		assertNull(BitmapFactory.decodeByteArray(kept, 0, kept.length));
		shows(0);
	}
}
