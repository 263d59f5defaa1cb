/*
 * Drives the shop's buying flows end to end through MainView under Robolectric. Each test signs in
 * a fresh user, taps rows in the shop tab, then follows the price dialog, the pay-way list and
 * what they lead to: toasts, started activities, sent SMS and further dialogs. The static helpers
 * read the newest dialog or alert from Robolectric's shadows, so they must run right after the
 * click that opened it. settle and Host.waitFor let the app's background loads finish before
 * anything is asserted. start runs before every test and rebuilds MainView, so no test sees
 * another's screen.
 */
package com.melnevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevex.Host;
import com.melnevex.R;
import com.melnevex.data.UserSubscriptionInfo;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.ui.custom.PreviewBookDialog;
import com.melnevex.ui.dialog.SubscriptionDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The buying jobs, each from MainView as a user runs it, against the stand-ins. Every test signs
 * in its own user, so the stand-ins' state of one test does not reach another.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen, so the lists lay out every row
public class BuyJobsTest {
	/**
	 * Built afresh in start; the tab host, views and started intents that the gesture helpers use
	 * all come from it.
	 */
	MainView main;
	/**
	 * The decor view of main's window, searched by text for the tab contents; dialogs have their
	 * own windows, so their texts are searched from the dialog's decor view instead.
	 */
	View screen;

	/**
	 * freeItemsAreCheckedOutIntoTheLibrary also calls this in the middle of a test to imitate a
	 * new app start, so it must stay repeatable.
	 */
	@Before
	public void start() throws Exception {
		Host.start();
		// A test is a new start of the app, but the sandbox keeps the top charts' load-once flags
		// while it deletes the caches they count on.
		ReflectionHelpers.setStaticField(TopChartMainMagazineListView.class, "_isloaded", false);
		ReflectionHelpers.setStaticField(TopChartMainBookListView.class, "_isloaded", false);
		// setup() runs create, start and resume, so the view tree and the tab host exist once
		// get() returns.
		main = Robolectric.buildActivity(MainView.class).setup().get();
		// If MainView asked for another activity at launch, that activity is launched, the clock
		// is moved on 1100 ms, and its result is handed back so MainView carries on as it would
		// after that screen closes.
		if (shadowOf((Activity) main).peekNextStartedActivityForResult() != null) {
			Activity splash = Host.launchStarted(main);
			Host.idle(1100);
			Host.returnResult(main, splash);
		}
		screen = main.getWindow().getDecorView();
	}

	// ---- the user's gestures

	static View await(final View root, final String text) throws Exception {
		// Polls until a view showing the text exists under root, then looks it up again, because
		// the poll only yields a Boolean.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.find(root, text) != null;
			}
		});
		return Host.find(root, text);
	}

	/** The top chart's switch from magazines to books (the first "Books" on the shop). */
	void books() {
		Host.find(screen, "Books").performClick();
	}

	/**
	 * Tabs by index: 2 is the shop in these tests, and purchases land on 0 for magazines and 1 for
	 * books. The 10 ms idle lets the switch run its posted work.
	 */
	void tab(int i) {
		main.getTabHost().getTabWidget().getChildTabViewAt(i).performClick();
		Host.idle(10);
	}

	/** Taps a button (text) in the shop row that shows the given name. */
	void tapInRow(String name, String button) throws Exception {
		// Climbs from the name's view through its parents until an ancestor also holds the button
		// text. That first ancestor is the row, so the button found belongs to this name and not
		// to a neighbouring row; the loop has no other exit.
		View p = await(screen, name);
		View b = null;
		while (b == null) {
			p = (View) p.getParent();
			b = Host.find(p, button);
		}
		b.performClick();
		// Buy may show a progress dialog while prices load, and the caller reads the price dialog
		// only after it closes.
		settle();
	}

	/** Opens the option popup (the settings button's touch) and taps one of its items. */
	void option(String item) {
		View setting = main.findViewById(R.id.btnSetting);
		// The settings button opens its popup on touch, so a DOWN and UP pair at the same time and
		// point is dispatched instead of performClick.
		long t = SystemClock.uptimeMillis();
		setting.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		setting.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		((View) Host.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item).getParent()).performClick();
		Host.idle(10);
	}

	/** Opens Your Subscriptions and waits until it lists the magazine. */
	Dialog subscriptions(String magazine) throws Exception {
		option("Your Subscriptions");
		// Waits on the dialog's own window, then fetches the newest dialog again so the caller
		// gets the loaded one.
		await(dialog().getWindow().getDecorView(), magazine);
		return dialog();
	}

	void signOut() throws Exception {
		// Skipped when nobody is signed in, so a test may call it first without knowing what start
		// left behind.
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
		// Travel Today rows later show "Subscription remaining : 2" because of this 3-issue
		// subscription, which has already given the latest issue: 3 - 1 = 2.
		Host.newUser(user, "MG01-S3");
		final Activity signin = Host.signInPage(main, user, "secret");
		// The sign-in page finishes itself after login; its result is then handed to MainView, as
		// Android does on return.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return signin.isFinishing();
			}
		});
		Host.returnResult(main, signin);
		tab(2);
		// Holds after opening the shop until the user context has loaded the subscriptions, which
		// the Buy dialogs' remaining counts read.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ObClientRootContext.getServiceRoot().getUserContext().isLoadedSubscription();
			}
		});
		// Clears sign-in's toasts, so Host.toast in a test sees only toasts from that test's own
		// steps.
		ShadowToast.reset();
		return user;
	}

	static Dialog dialog() {
		return shown(Dialog.class);
	}

	/** The last shown dialog of a kind. */
	static <T extends Dialog> T shown(Class<T> kind) {
		// The 10 ms idle lets a dialog posted by the last click appear before the list is read.
		Host.idle(10);
		List<Dialog> all = ShadowDialog.getShownDialogs();
		// Walks the shown dialogs newest first. Progress dialogs are skipped, so a loading spinner
		// is never returned in place of the dialog the test wants; the result is null when nothing
		// matches.
		for (int i = all.size() - 1; i >= 0; i--)
			if (kind.isInstance(all.get(i)) && !(all.get(i) instanceof ProgressDialog))
				return kind.cast(all.get(i));
		return null;
	}

	/** The price rows of the open price dialog: name, price and the way's icons (AIS 1, WEB_TH 2). */
	static List<String> prices(Dialog d) {
		ListView list = (ListView) d.findViewById(R.id.listPriceView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is itself the row view, so it is read directly without getView. A
			// row reads like "[Single Issue (ฉบับที่ 3), 39 บาท] 1": its first two texts, then the
			// child count of its icon group.
			View row = (View) list.getAdapter().getItem(i);
			rows.add(Host.texts(row).subList(0, 2) + " " + ((ViewGroup) row.findViewById(R.id.groupIcon)).getChildCount());
		}
		return rows;
	}

	/** Chooses a price row and OK, then lists the ways to pay. */
	static List<String> choosePrice(int row) {
		Dialog d = dialog();
		ListView list = (ListView) d.findViewById(R.id.listPriceView);
		// The position is passed as the id too. After OK, the newest alert is the pay-way list,
		// and each item's toString is its shown text, in the order way() clicks by.
		list.performItemClick((View) list.getAdapter().getItem(row), row, row);
		d.findViewById(R.id.btnOk).performClick();
		AlertDialog way = ShadowAlertDialog.getLatestAlertDialog();
		List<String> ways = new ArrayList<String>();
		for (int i = 0; i < way.getListView().getAdapter().getCount(); i++)
			ways.add(way.getListView().getAdapter().getItem(i).toString());
		return ways;
	}

	static void way(int i) throws Exception {
		// Clicks the pay way at that index in the newest alert, then waits out any progress dialog
		// the payment step shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		settle();
	}

	/** Waits while the app shows a progress dialog. */
	static void settle() throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Done when the newest dialog is not a showing progress dialog; a progress dialog
				// buried under a later dialog is not waited for.
				Dialog d = ShadowDialog.getLatestDialog();
				return !(d instanceof ProgressDialog && d.isShowing());
			}
		});
	}

	// ---- the jobs

	@Test
	public void priceDialogAsksToSignInThenListsThePrices() throws Exception {
		// Signed out, so Buy must lead to the sign-in prompt on tab 0 instead of a price dialog.
		signOut();
		tab(2);
		tapInRow("1.ครัวไทย", "Buy");
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(Host.find(screen, "Sign in") != null);

		signIn("price@example.com");
		tapInRow("1.ครัวไทย", "Buy");
		assertEquals("[[Single Issue (ฉบับที่ 3), 39 บาท] 1, [Single Issue (ฉบับที่ 3), 39 บาท] 2, [6 Issues Subscription, 199 บาท] 2]",
				prices(dialog()).toString());
		dialog().findViewById(R.id.btnCancel).performClick();
		tapInRow("2.Travel Today", "Buy");
		// The remaining count comes from signIn's subscription after the latest issue: 3 - 1 = 2.
		assertTrue(Host.texts(dialog().getWindow().getDecorView()).contains("Subscription remaining : 2"));
	}

	@Test
	public void wayToPayGoesOnOnlyWhenTheStandInAllowsIt() throws Exception {
		signIn("way@example.com");
		tapInRow("1.ครัวไทย", "Buy");
		// Row 0 of the first magazine lists only two phone-based ways; dismissing the list returns
		// to the shop without paying.
		assertEquals("[พิมพ์ Sms MG021203 ส่งไปที่ 4239102, กด *4239102MG021203 แล้วโทรออก]", choosePrice(0).toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// the user's 3-issue subscription gave the latest issue already
		tapInRow("2.Travel Today", "Buy");
		assertEquals("[Credit Card, Counter Service]", choosePrice(0).toString());
		// Choosing Credit Card is refused because the issue is already owned, so a toast appears
		// and no payment activity starts.
		way(0);
		assertEquals("You already own MG01-1203", Host.toast());
		assertNull(shadowOf((Activity) main).peekNextStartedActivityForResult());
	}

	@Test
	public void webPaymentShowsTheRefusalThenPaysAndRefreshes() throws Exception {
		signIn("web@example.com");
		tapInRow("2.Travel Today", "Buy");
		choosePrice(1);
		// Before setPaid, the payment for MG01-S3-W is refused with a toast and nothing is
		// started.
		way(0);
		assertEquals("Payment for MG01-S3-W was not completed", Host.toast());
		assertNull(shadowOf((Activity) main).peekNextStartedActivityForResult());

		// Once marked paid, the second try with way 1 goes on to the web payment activity.
		Host.payment.setPaid("MG01-S3-W");
		tapInRow("2.Travel Today", "Buy");
		choosePrice(1);
		way(1);
		// The payment page starts asynchronously, so the test polls for the started intent before
		// launching it.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((Activity) main).peekNextStartedActivityForResult() != null;
			}
		});
		Activity web = Host.launchStarted(main);
		WebView page = (WebView) web.findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.paysbuy.com/api_payment/paynow.aspx?refid=PB"));
		// The outcome travels in the page title: the chrome client is fed the success title, and
		// back then closes the page with that result.
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Melnevex Paymant Result: Payment Success");
		web.onBackPressed();
		// Android hands the result to the shop, the child activity that asked for it
		Host.returnResult(ShopMainView._shopGroup, web);
		assertTrue(Host.toast().endsWith("Payment Success"));
		// After success the app switches to tab 0, where the magazine is awaited before the shop
		// is opened again.
		assertEquals(0, main.getTabHost().getCurrentTab());
		await(screen, "Travel Today");
		tab(2);
		tapInRow("2.Travel Today", "Preview");
		// the detail page fetches the subscriptions again, which the payment marked as stale
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				UserSubscriptionInfo info = ObClientRootContext.getServiceRoot().getUserContext().getUserSubscription("MG01");
				// The count rises from 2 to 5 only after the refetch, so the wait ends once the
				// new subscription data is loaded.
				return info != null && info.getRemaining() == 5;
			}
		});
		// Buy on the detail page then shows the new count in its dialog.
		Host.find(screen, "Buy").performClick();
		assertTrue(Host.texts(dialog().getWindow().getDecorView()).contains("Subscription remaining : 5"));
	}

	@Test
	public void freeItemsAreCheckedOutIntoTheLibrary() throws Exception {
		signIn("free@example.com");
		books();
		// A Free button checks the book out at once and switches to tab 1, where the title must
		// appear.
		tapInRow("1.Winter Letters", "Free");
		assertEquals(1, main.getTabHost().getCurrentTab());
		await(screen, "Winter Letters");

		// the way-pay FREE entry, for another user on a new start (the chart keeps the first
		// user's purchase)
		signOut();
		start();
		signIn("free2@example.com");
		books();
		tapInRow("1.Winter Letters", "Detail");
		// The preview's button1 opens the price dialog, whose only way is Get Free. After it the
		// app also lands on tab 1, but asynchronously, hence the wait.
		shown(PreviewBookDialog.class).findViewById(R.id.button1).performClick();
		assertEquals("[Get Free]", choosePrice(0).toString());
		way(0);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.getTabHost().getCurrentTab() == 1;
			}
		});
		await(screen, "Winter Letters");
	}

	@Test
	public void aisDialsOrSendsTheCodeOnceAndOffersTheReply() throws Exception {
		signIn("sms@example.com");
		tapInRow("1.ครัวไทย", "Buy");
		choosePrice(0);
		way(1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to buy ครัวไทย ฉบับที่ 3 for THB 39", shadowOf(confirm).getMessage().toString());
		// Confirming starts a dial intent from the shop's activity group, not from main, so the
		// started activity is read from ShopMainView._shopGroup.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(10);
		Intent dial = shadowOf((Activity) ShopMainView._shopGroup).getNextStartedActivity();
		assertEquals("tel:*4239102MG021203", dial.getData().toString());
		tapInRow("1.ครัวไทย", "Buy");
		choosePrice(0);
		way(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(10);
		// A second buy of the same issue right after is refused with this toast, so the code is
		// not sent twice.
		assertTrue(Host.toast().startsWith("You'd purchased this publication just a while ago."));

		books();
		tapInRow("2.The Quiet Harbour", "Buy");
		choosePrice(0);
		way(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(10);
		// The SMS way sends the book's code as text; the assertion joins the destination and the
		// body.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("4239201 BK001", sms.getDestinationAddress() + " " + sms.getText());

		Intent reply = new Intent("android.provider.Telephony.SMS_RECEIVED");
		reply.putExtra("pdus", new Object[] { pdu("4239201", "รหัสผ่านของท่านคือ 7654321") });
		reply.putExtra("format", "3gpp");
		// A received SMS is imitated by broadcasting SMS_RECEIVED with one PDU from pdu() and the
		// 3gpp format. The app reads the code from the text and offers to apply it.
		RuntimeEnvironment.getApplication().sendBroadcast(reply);
		Host.idle(10);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want apply PromotionCode : 7654321", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(10);
		// Accepting fills the code into the promotion field of the dialog that opens.
		assertEquals("7654321", ((TextView) dialog().findViewById(R.id.etxtPromotionCode)).getText().toString());
	}

	/** An SMS-DELIVER PDU as the radio hands it on: no SMSC, the sender, UCS-2 text. */
	static byte[] pdu(String from, String text) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// The length byte counts address digits, not bytes, so a 7-digit sender gives 7.
		o.write(new byte[] { 0, 4, (byte) from.length(), (byte) 0x81 });
		// Digits are packed two per byte with each pair swapped, and an odd count is padded with
		// F. For example, 4239201 becomes 4239201F, and the pair "42" is parsed as hex "24".
		String digits = from + (from.length() % 2 == 1 ? "F" : "");
		for (int i = 0; i < digits.length(); i += 2)
			o.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		o.write(new byte[] { 0, 8, 0x21, 0x10, 0x10, 0x21, 0x43, 0x65, 0 });
		byte[] body = text.getBytes("UTF-16BE");
		// The length is the byte count of the UTF-16BE text, two bytes per character for these
		// texts.
		o.write(body.length);
		o.write(body);
		return o.toByteArray();
	}

	@Test
	public void promotionCodeIsRedeemedOnlyWhenRegistered() throws Exception {
		signIn("promo@example.com");
		subscriptions("Travel Today").dismiss();
		// Only GIFT-1 is registered, so the first submit with 12345 is refused.
		Host.books.registerRedeemCode("GIFT-1", "MG04-S3");
		option("Promotion Code");
		Dialog d = dialog();
		((TextView) d.findViewById(R.id.etxtPhoneNumber)).setText("0812345678");
		((TextView) d.findViewById(R.id.etxtPromotionCode)).setText("12345");
		// With the phone field filled, submit goes through the AIS confirm first; confirming then
		// reports the unknown code.
		d.findViewById(R.id.btnSubmit).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.message_alertConfirmAIS), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(10);
		assertEquals("The code 12345 is not valid", Host.toast());

		// After txtToggle, the next submit shows no confirm. The registered code is redeemed at
		// once and the app lands on tab 0, where its magazine appears.
		d.findViewById(R.id.txtToggle).performClick();
		((TextView) d.findViewById(R.id.etxtPromotionCode)).setText("GIFT-1");
		d.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Redeemed MG04-S3", Host.toast());
		assertEquals(0, main.getTabHost().getCurrentTab());
		await(screen, "ดนตรีสด");
		// The new subscription is then listed in Your Subscriptions.
		subscriptions("ดนตรีสด");
	}

	@Test
	public void aisActivationAsksForTheOneTimePasswordThenRedeems() throws Exception {
		signIn("ais@example.com");
		subscriptions("Travel Today").dismiss();
		option("Activate AIS 3G/WiFi");
		// The option starts a separate activity for the mobile number, which is launched by hand
		// from main's started intent.
		final Activity enter = Host.launchStarted(main);
		((TextView) enter.findViewById(R.id.etxtMobile)).setText("0812345678");
		enter.findViewById(R.id.btnSend).performClick();
		// The password dialog opens only after the send completes, so the wait matches it by
		// title.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && "Please enter password".equals(shadowOf(d).getTitle().toString());
			}
		});
		final AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) password.findViewById(R.id.etxtData)).setText("4321");
		password.findViewById(R.id.btnSubmit).performClick();
		final TextView message = (TextView) enter.findViewById(R.id.txtErrorMessage);
		// An unknown code keeps the activity open and shows the error in red.
		await(message, "The code 4321 is not valid");
		assertEquals(Color.RED, message.getCurrentTextColor());

		Host.books.registerRedeemCode("4321", "MG03-S6");
		// With the code now registered, the same dialog resubmits 4321 and succeeds, and the
		// activity finishes.
		password.findViewById(R.id.btnSubmit).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return enter.isFinishing();
			}
		});
		assertEquals("Redeemed MG03-S6", Host.toast());
		// activated, MainView shows the user's subscriptions
		Host.returnResult(main, enter);
		assertTrue(dialog() instanceof SubscriptionDialog);
		await(dialog().getWindow().getDecorView(), "Gadget Monthly");
	}

	@Test
	public void yourSubscriptionsComeFromTheStandIn() throws Exception {
		signIn("subs@example.com");
		View list = subscriptions("Travel Today").getWindow().getDecorView();
		// The "2" found is the remaining count left by signIn's 3-issue subscription after the
		// latest issue.
		assertTrue(Host.find(list, "2") != null);
	}

	@Test
	public void getSampleAddsTheBookToTheBooksTab() throws Exception {
		signIn("sample@example.com");
		books();
		tapInRow("3.นิทานริมน้ำ", "Detail");
		// Get Sample switches to tab 1, where the book must appear.
		shown(PreviewBookDialog.class).findViewById(R.id.btnGetSample).performClick();
		assertEquals(1, main.getTabHost().getCurrentTab());
		await(screen, "นิทานริมน้ำ");
	}
}
