/*
 * Builds a SeparatedListAdapter from two ArrayAdapter sections and checks the flat positions. Each
 * section's title takes one row ahead of its items, and header rows are disabled and render as
 * TextViews carrying the title.
 */
package com.melnevex.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeparatedListAdapterTest {

	@Test
	public void headersComeBeforeTheirItemsAndCannotBeTapped() {
		SeparatedListAdapter adapter = new SeparatedListAdapter(RuntimeEnvironment.getApplication());
		adapter.addSection("A", new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
				Arrays.asList("Anna Lind", "Art Today")));
		adapter.addSection("ส", new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
				Arrays.asList("สมศรี ใจดี")));

		// Two headers plus three items: 0 is "A", 1 and 2 are its items, 3 is the second header, 4
		// is its only item.
		assertEquals(5, adapter.getCount());
		assertEquals("Art Today", adapter.getItem(2));
		assertEquals("สมศรี ใจดี", adapter.getItem(4));
		// One disabled header is enough for areAllItemsEnabled to be false.
		assertFalse(adapter.areAllItemsEnabled());
		assertFalse(adapter.isEnabled(0));
		assertFalse(adapter.isEnabled(3));
		assertTrue(adapter.isEnabled(4));
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// Position 3 is a header, so its view shows the section title rather than an item.
		assertEquals("ส", ((TextView) adapter.getView(3, null, parent)).getText().toString());
		assertEquals("สมศรี ใจดี", ((TextView) adapter.getView(4, null, parent)).getText().toString());
	}
}
