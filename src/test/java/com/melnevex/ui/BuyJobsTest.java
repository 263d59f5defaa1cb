package com.melnevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevex.Host;
import com.melnevex.R;
import com.melnevex.service.ObClientRootContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The buying jobs, each from MainView as a user runs it, against the stand-ins. Every test signs
 * in its own user, so the stand-ins' state of one test does not reach another.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BuyJobsTest {
	MainView main;
	View screen;

	@Before
	public void start() throws Exception {
		Host.start();
		// A test is a new start of the app, but the sandbox keeps the top charts' load-once flags
		// while it deletes the caches they count on.
		ReflectionHelpers.setStaticField(TopChartMainMagazineListView.class, "_isloaded", false);
		ReflectionHelpers.setStaticField(TopChartMainBookListView.class, "_isloaded", false);
		main = Robolectric.buildActivity(MainView.class).setup().get();
		if (shadowOf((Activity) main).peekNextStartedActivityForResult() != null) {
			Activity splash = Host.launchStarted(main);
			Host.idle(1100);
			Host.returnResult(main, splash);
		}
		screen = main.getWindow().getDecorView();
	}

	// ---- the user's gestures

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	static View await(final View root, final String text) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(root, text) != null;
			}
		});
		return find(root, text);
	}

	static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		Host.texts(v, l);
		return l;
	}

	static String toast() throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		String t = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return t;
	}

	void tab(int i) {
		main.getTabHost().getTabWidget().getChildTabViewAt(i).performClick();
		Host.idle(10);
	}

	/** Taps a button (text) in the shop row that shows the given name. */
	void tapInRow(String name, String button) throws Exception {
		View p = await(screen, name);
		View b = null;
		while (b == null) {
			p = (View) p.getParent();
			b = find(p, button);
		}
		b.performClick();
		Host.idle(10);
	}

	/** Opens the option popup (the settings button's touch) and taps one of its items. */
	void option(String item) {
		View setting = main.findViewById(R.id.btnSetting);
		long t = SystemClock.uptimeMillis();
		setting.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		setting.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		((View) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item).getParent()).performClick();
		Host.idle(10);
	}

	void signOut() throws Exception {
		if (ObClientRootContext.getServiceRoot().getUserContext().isLogin()) {
			option("Sign out");
			Host.idle(100);
		}
	}

	/**
	 * Signs a new user (who holds a 3-issue subscription of Travel Today) in through the login page
	 * and SigninPage, then opens the shop.
	 */
	String signIn(String user) throws Exception {
		signOut();
		Host.run(ObClientRootContext.getServiceRoot().getSession().requestRegisterNewAccountRequest(user, "pw", "A", "B"));
		Host.books.grant(user, "MG01-S3");
		tab(0);
		find(screen, "Sign in").performClick();
		final Activity signin = Host.launchStarted(main);
		((TextView) signin.findViewById(R.id.etxtUser)).setText(user);
		((TextView) signin.findViewById(R.id.etxtPassword)).setText("pw");
		signin.findViewById(R.id.btnlogin).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return signin.isFinishing();
			}
		});
		Host.returnResult(main, signin);
		tab(2);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ObClientRootContext.getServiceRoot().getUserContext().isLoadedSubscription();
			}
		});
		ShadowToast.reset();
		return user;
	}

	static Dialog dialog() {
		Host.idle(10);
		return ShadowDialog.getLatestDialog();
	}

	/** The price rows of the open price dialog: name, price and the way's icons (AIS 1, WEB_TH 2). */
	static List<String> prices(Dialog d) {
		ListView list = (ListView) d.findViewById(R.id.listPriceView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = (View) list.getAdapter().getItem(i);
			rows.add(texts(row).subList(0, 2) + " " + ((ViewGroup) row.findViewById(R.id.groupIcon)).getChildCount());
		}
		return rows;
	}

	/** Chooses a price row and OK, then lists the ways to pay. */
	static List<String> choosePrice(int row) {
		Dialog d = dialog();
		ListView list = (ListView) d.findViewById(R.id.listPriceView);
		list.performItemClick((View) list.getAdapter().getItem(row), row, row);
		d.findViewById(R.id.btnOk).performClick();
		AlertDialog way = ShadowAlertDialog.getLatestAlertDialog();
		List<String> ways = new ArrayList<String>();
		for (int i = 0; i < way.getListView().getAdapter().getCount(); i++)
			ways.add(way.getListView().getAdapter().getItem(i).toString());
		return ways;
	}

	static void way(int i) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		Host.idle(10);
	}

	// ---- the jobs

	@Test
	public void priceDialogAsksToSignInThenListsThePrices() throws Exception {
		signOut();
		tab(2);
		tapInRow("1.ครัวไทย", "Buy");
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(find(screen, "Sign in") != null);

		signIn("price@example.com");
		tapInRow("1.ครัวไทย", "Buy");
		assertEquals("[[Single Issue (ฉบับที่ 3), 39 บาท] 1, [Single Issue (ฉบับที่ 3), 39 บาท] 2, [6 Issues Subscription, 199 บาท] 2]",
				prices(dialog()).toString());
		dialog().findViewById(R.id.btnCancel).performClick();
		tapInRow("2.Travel Today", "Buy");
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Subscription remaining : 2"));
	}

	@Test
	public void wayToPayGoesOnOnlyWhenTheStandInAllowsIt() throws Exception {
		signIn("way@example.com");
		tapInRow("1.ครัวไทย", "Buy");
		assertEquals("[พิมพ์ Sms MG021203 ส่งไปที่ 4239102, กด *4239102MG021203 แล้วโทรออก]", choosePrice(0).toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// the user's 3-issue subscription gave the latest issue already
		tapInRow("2.Travel Today", "Buy");
		assertEquals("[Credit Card, Counter Service]", choosePrice(0).toString());
		way(0);
		assertEquals("You already own MG01-1203", toast());
		assertNull(shadowOf((Activity) main).peekNextStartedActivityForResult());
	}

	@Test
	public void webPaymentShowsTheRefusalThenPaysAndRefreshes() throws Exception {
		signIn("web@example.com");
		tapInRow("2.Travel Today", "Buy");
		choosePrice(1);
		way(0);
		assertEquals("Payment for MG01-S3-W was not completed", toast());
		assertNull(shadowOf((Activity) main).peekNextStartedActivityForResult());

		Host.payment.setPaid("MG01-S3-W");
		tapInRow("2.Travel Today", "Buy");
		choosePrice(1);
		way(1);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((Activity) main).peekNextStartedActivityForResult() != null;
			}
		});
		Activity web = Host.launchStarted(main);
		WebView page = (WebView) web.findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.paysbuy.com/api_payment/paynow.aspx?refid=PB"));
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Melnevex Paymant Result: Payment Success");
		web.onBackPressed();
		Host.returnResult(ShopMainView._shopGroup, web);
		assertEquals("Melnevex Paymant Result: Payment Success", toast());
		assertEquals(0, main.getTabHost().getCurrentTab());
		await(screen, "Travel Today");
		tab(2);
		tapInRow("2.Travel Today", "Preview");
		find(screen, "Buy").performClick();
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Subscription remaining : 5"));
	}
}

