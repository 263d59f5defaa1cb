/*
 * Walks the shop's browsing screens on one MainView that every test reuses; onShopHome brings the
 * shop back to its centre view, the first tab and the magazine charts before each test. Helpers
 * find views by their text, with screen() preferring a showing dialog, climb to whatever takes the
 * tap, and wait for texts to appear or go.
 */
package com.melnevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.melnevex.Host;
import com.melnevex.R;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ShopBackIssueDomain;
import com.melnevex.ui.ShopMainView.ShopViewName;
import com.melnevex.ui.custom.ObMagazineImageView;
import com.melnevex.ui.custom.PreviewBookDialog;
import com.melnevex.ui.custom.PreviewMagazineIssueDialog;
import com.melnevex.ui.custom.PreviewMagazineIssueItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The shop's browsing jobs, each from the shop home as MainView shows it after the start, by taps
 * on the shop's own views and typed text, against the stand-in's catalogue. The tests share one
 * start; each begins back on the shop home's Top Charts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class ShopJobsTest {
	/**
	 * Static so the started app outlives each test instance; JUnit makes a new instance per test
	 * method, and only the first onShopHome starts it.
	 */
	private static MainView main;

	@Before
	public void onShopHome() throws Exception {
		if (main == null) {
			main = Host.startMain();
		}
		// A dialog left open by the last test would make screen() search it instead of the main
		// window.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Back is tapped until the shop group's current view is ShopCenter; if Back never appears,
		// tap's see() fails the test.
		while (ShopMainView._shopGroup.getCurrentViewName() != ShopViewName.ShopCenter) {
			tap("Back");
		}
		tab(0);
		// A Books button that can't be clicked marks the Books list as the one selected; tapping
		// Magazines brings back the magazine charts that the next line waits for.
		if (!Host.find(screen(), "Books").isClickable()) {
			tap("Magazines");
		}
		// Both chart entries must be on screen before a test starts.
		see("1.ครัวไทย", "2.Travel Today");
	}

	@Test
	public void shopHomeShowsItsFiveTabs() throws Exception {
		see("Top Charts", "1.ครัวไทย", "6 Issues: THB 199", "2.Travel Today", "12 Issues: THB 450");
		tap("Books");
		see("1.Winter Letters", "2.The Quiet Harbour", "Our Price : THB 99");
		tap("Magazines");
		tap("More");
		see("Top Sellers", "1.ครัวไทย", "2.Travel Today", "3.Gadget Monthly", "4.ดนตรีสด");
		tap("Back");
		tab(1);
		see("Featured Magazines", "Gadget Monthly", "Travel Today", "6 Issues: THB 299");
		// Waits until covers() finds two shown covers with bitmaps before leaving the tab.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return covers(screen()) == 2;
			}
		});
		tap("See All>");
		see("Top Sellers", "4.ดนตรีสด");
		tap("Back");
		tab(2);
		see("Featured Books", "The Quiet Harbour", "นิทานริมน้ำ", "Our Price : THB 59");
		tab(3);
		see("Browse", "ครัวไทย", "ดนตรีสด");
		tab(4);
		see("Search");
		assertNotNull(Host.find(screen(), "Clear"));
	}

	@Test
	public void categoriesOpenTheGridsOfTheirCategory() throws Exception {
		tap("More");
		tap("Categories");
		see("New Arrivals", "Special Issues", "Free", "Lifestyle", "Technology", "ดนตรี");
		tap("Lifestyle");
		see("Lifestyle", "Travel Today", "ครัวไทย");
		gone("Gadget Monthly");
		tap("Back");

		tab(2);
		tap("See All>");
		tap("Categories");
		see("Fiction", "หนังสือเด็ก");
		tap("Fiction");
		see("Fiction", "The Quiet Harbour", "Winter Letters", "Mountain Code");
		gone("นิทานริมน้ำ");
		tap("Back");
		tap("See All>");
		tap("Categories");
		tapIn("Special Issues", "Free");
		see("Free", "Winter Letters");
		gone("The Quiet Harbour");
		tap("Back");

		tab(0);
		tap("Books");
		tap("More");
		see("Top Paid", "1.The Quiet Harbour");
		tap("Top Free");
		see("1.Winter Letters");
		gone("1.The Quiet Harbour");
		tap("Top Paid");
		see("1.The Quiet Harbour");
	}

	@Test
	public void browseSectionsByFirstLetterAndOpensBackIssuesAndAuthors() throws Exception {
		tab(3);
		List<String> texts = see("ค", "ครัวไทย", "ด", "ดนตรีสด");
		// The index order pins each letter header directly before its single title: ค, then
		// ครัวไทย, then ด.
		assertEquals(texts.indexOf("ค") + 1, texts.indexOf("ครัวไทย"));
		assertEquals(texts.indexOf("ครัวไทย") + 1, texts.indexOf("ด"));
		TextView books = (TextView) Host.find(screen(), "Books");
		// While magazines are browsed, Books is drawn in TxtGayColor.
		assertEquals(main.getResources().getColor(R.color.TxtGayColor), books.getCurrentTextColor());

		tap("ดนตรีสด");
		see("ดนตรีสด", "มีนาคม 2012", "กุมภาพันธ์ 2012", "Back");
		tap("Back");
		tap("Books");
		see("A", "Anna Lind", "สมศรี ใจดี");
		tap("Anna Lind");
		see("Anna Lind", "The Quiet Harbour", "Winter Letters");
		gone("Mountain Code");
	}

	@Test
	public void searchFindsMagazinesAndBooks() throws Exception {
		search("Magazines", "travel");
		see("Travel Today", "Latest Issue: March 2012");
		assertEquals(1, results().getCount());
		search("Books", "anna");
		see("The Quiet Harbour", "Winter Letters");
		assertEquals(2, results().getCount());
	}

	@Test
	public void searchWithAnEmptyKeywordShowsWhatTheServiceGives() throws Exception {
		// An empty keyword still searches; the four results are what the service returns.
		search("Magazines", "");
		see("Travel Today");
		assertEquals(4, results().getCount());
	}

	@Test
	public void searchWithoutAMatchSaysSoAndShowsNothing() throws Exception {
		search("Magazines", "no such title");
		// No match gives this toast and leaves the list empty.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "data not found".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, results().getCount());
	}

	@Test
	public void magazineDetailShowsTheMagazineAndItsBackIssuesWithBonusAfterParent() throws Exception {
		tab(1);
		tapIn("Gadget Monthly", "Preview");
		see("Gadget Monthly", "Latest Issue: April 2012", "Phones, tablets and more", "THB 59", "Back Issues");
		tap("Back Issues");
		List<String> issues = see("April 2012", "March 2012", "February 2012");
		int bonus = 0;
		// Finds the first text starting with the bonus title; if none does, get() runs past the
		// list's end and throws, failing the test.
		while (!issues.get(bonus).startsWith("April 2012 Bonus: Buyer's Guide")) {
			bonus++;
		}
		// The bonus must sit after its parent April issue and before March.
		assertTrue(issues.indexOf("April 2012") < bonus && bonus < issues.indexOf("March 2012"));
		// February has no print price: its own price still shows, without the savings.
		assertEquals("Our Price : THB 59", issues.get(issues.indexOf("February 2012") + 1));
	}

	@Test
	public void backIssuesAreAllIssuesAfterALatestIssueLookup() throws Exception {
		// A latest-issue request runs on MG01's back-issue domain before the screen opens, so the
		// back issues below must still list all three months.
		ShopBackIssueDomain domain = ObClientRootContext.getServiceRoot().getUserContext().getBackIssueDomain("MG01");
		domain.requestLastIssue(domain.takeSnapShot());
		tapIn("2.Travel Today", "Preview");
		tap("Back Issues");
		see("March 2012", "February 2012", "January 2012");
	}

	@Test
	public void previewsShowIssuePagesAndBookDetails() throws Exception {
		tapIn("2.Travel Today", "Preview");
		tap("Preview");
		// The latest dialog is the issue preview opened by the second Preview tap; its page views
		// appear later, hence the wait.
		final PreviewMagazineIssueDialog issue = (PreviewMagazineIssueDialog) ShadowDialog.getLatestDialog();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pages(issue.getWindow().getDecorView()) > 0;
			}
		});
		assertTrue(Host.texts(issue.getWindow().getDecorView()).contains("March 2012"));
		tap("Close");
		assertFalse(issue.isShowing());
		tap("Back");

		tap("Books");
		tapIn("2.The Quiet Harbour", "Detail");
		Dialog book = ShadowDialog.getLatestDialog();
		assertTrue(book instanceof PreviewBookDialog && book.isShowing());
		List<String> texts = Host.texts(book.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("The Quiet Harbour", "Anna Lind", "Category : Novels",
				"Publisher :Harbour Books", "Print Length : 12 Pages", "A fishing town waits for a ship that is late.")));
	}

	@Test
	public void backPopsTheStackAndRestoresTheTitle() throws Exception {
		tap("More");
		see("Back", "Top Sellers", "Categories");
		tap("2.Travel Today");
		see("Travel Today", "Latest Issue: March 2012");
		gone("Top Sellers");
		tap("Back");
		see("Top Sellers", "Categories", "2.Travel Today");
		gone("Latest Issue: March 2012");
		// The second Back returns to the home's Top Charts, where no Back button is shown.
		tap("Back");
		see("Top Charts", "1.ครัวไทย");
		gone("Back");
	}

	private static void tab(int index) {
		TabHost tabs = (TabHost) ShopMainView._shopGroup.findViewById(R.id.layoutTabhost);
		tabs.getTabWidget().getChildTabViewAt(index).performClick();
		// Host.idle(300) lets queued work run; callers still wait for texts through see().
		Host.idle(300);
	}

	/**
	 * Picks the Magazines or Books type by its text, types the keyword and taps the search icon.
	 */
	private static void search(String type, String keyword) throws Exception {
		tab(4);
		tap(type);
		((EditText) ShopMainView._shopGroup.findViewById(R.id.etxtSearch)).setText(keyword);
		ShopMainView._shopGroup.findViewById(R.id.imbSearch).performClick();
		Host.idle(300);
	}

	/**
	 * The result list is layoutBody's first child, taken before the wait, and returned once no
	 * loading dialog shows, so its count is read after loading ends.
	 */
	private static ListView results() throws Exception {
		final ListView list = (ListView) ((ViewGroup) ShopMainView._shopGroup.findViewById(R.id.layoutBody)).getChildAt(0);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog loading = ShadowDialog.getLatestDialog();
				return loading == null || !loading.isShowing();
			}
		});
		return list;
	}

	/**
	 * A showing dialog is searched in place of the main window, except a ProgressDialog, which
	 * only covers the screen while loading.
	 */
	private static View screen() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog)
				? dialog.getWindow().getDecorView() : main.getWindow().getDecorView();
	}

	/**
	 * Always the main window's texts, even while a dialog shows, so see() and gone() never look
	 * into dialogs.
	 */
	private static List<String> shown() {
		return Host.texts(main.getWindow().getDecorView());
	}

	/** Waits until the screen no longer shows the text: the view it leaves may still stand. */
	private static void gone(final String text) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !shown().contains(text);
			}
		});
	}

	/** Waits until the screen shows all the texts and gives what it shows. */
	private static List<String> see(final String... expected) throws Exception {
		final List<String> texts = new ArrayList<String>();
		try {
			Host.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					texts.clear();
					texts.addAll(shown());
					return texts.containsAll(java.util.Arrays.asList(expected));
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(java.util.Arrays.toString(expected) + " not in " + texts);
		}
		return texts;
	}

	/** Taps the shown text as a finger would: on the clickable view or list row that holds it. */
	private static void tap(String text) throws Exception {
		// A null find means the text hasn't appeared yet: see() waits for it or fails with what
		// was shown.
		View view = Host.find(screen(), text);
		if (view == null) {
			see(text);
			view = Host.find(screen(), text);
		}
		click(view);
	}

	/** Taps the button of the list row that shows the text. */
	private static void tapIn(String text, String button) throws Exception {
		see(text);
		View row = Host.find(screen(), text);
		// Climbs from the text's view to the first ancestor that also holds the button, its list
		// row.
		while (Host.find(row, button) == null) {
			row = (View) row.getParent();
		}
		click(Host.find(row, button));
	}

	private static void click(View view) {
		// Stops below an AdapterView because list rows aren't clickable themselves; the row's
		// click then goes through performItemClick, so the list's listener gets the position and
		// id.
		while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.isClickable()) {
			// A clickable but disabled view is left untapped without error.
			if (view.isEnabled()) {
				view.performClick();
			}
		} else if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		}
		Host.idle(300);
	}

	private static int covers(View view) {
		int count = 0;
		// A cover counts only once it is shown and its private _bm field holds a bitmap.
		if (view instanceof ObMagazineImageView && view.isShown() && ReflectionHelpers.getField(view, "_bm") != null) {
			count++;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			count += covers(((ViewGroup) view).getChildAt(i));
		}
		return count;
	}

	private static int pages(View view) {
		// Counts page item views anywhere under the dialog's decor view.
		int count = view instanceof PreviewMagazineIssueItemView ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			count += pages(((ViewGroup) view).getChildAt(i));
		}
		return count;
	}
}
