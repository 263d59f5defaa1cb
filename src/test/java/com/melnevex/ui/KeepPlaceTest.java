package com.melnevex.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeepPlaceTest extends ReaderSteps {

	/**
	 * Back saves the page; opened again after another issue (the viewer then builds its page list
	 * afresh, as in a new start), the issue shows that page from the files on disk.
	 */
	@Test
	public void backKeepsThePlace() throws Exception {
		signIn("MG01-1202", "MG03-1203");
		open("MG01-1202");
		loaded();
		fling(300, 10);
		fling(300, 10);
		shows(2);
		back();
		for (int i = 0; i < 10; i++) {
			pageFile(i).setLastModified(1000);
		}
		open("MG03-1203");
		loaded();
		back();
		open("MG01-1202");
		loaded();
		shows(2);
		assertEquals(1000, pageFile(0).lastModified());
	}
}
