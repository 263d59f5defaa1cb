/*
 * setUp starts the services, empties the device folder, fixes ANDROID_ID and calls newProcess,
 * which resets the app's statics and runs Host.startMain into main. The helpers drive the UI: tap
 * finds a shown text and clicks its clickable ancestor, type fills fields, and open starts a
 * login-page activity. signIn passes the finished page's result back to main through
 * Host.returnResult. Assertions read the app's state from the root context and from user.txt and
 * token.txt under the app folder, which survive newProcess.
 */
package com.melnevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnevex.Host;
import com.melnevex.R;
import com.melnevex.Utils;
import com.melnevex.property.ConfiguationDevice;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObClientServiceSession.State;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The account jobs from MainView as a user runs them, against the stand-in: register, sign in,
 * forgot password, the option popup, sign out, a restart signed in, About, Terms and Data Wipe.
 * Each test starts as a new install on the device: an empty app folder and a new process.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Replaced by every newProcess; the helpers always act on the current one.
	 */
	private MainView main;

	@Before
	public void setUp() throws Exception {
		Host.start();
		// Removes user.txt, token.txt and any downloads, so the start finds no saved session.
		delete(ConfiguationDevice.getRootFile());
		// A fixed ANDROID_ID is what the About dialog is expected to show as its device ID.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		newProcess();
	}

	/**
	 * The host's part of a new process: the app's statics that the start reads begin anew, the
	 * files on the device stay.
	 */
	private void newProcess() throws Exception {
		// Reset before startMain, because the start reads these statics and would otherwise reuse
		// the previous process's session.
		ReflectionHelpers.setStaticField(MainView.class, "_isloaded", false);
		ReflectionHelpers.setStaticField(ObClientRootContext.class, "_root", new ObClientRootContext());
		ConfiguationDevice.isRestored = false;
		ConfiguationDevice.setLogon(false);
		// Clears toasts from the previous process so Host.toast waits for a new one.
		ShadowToast.reset();
		main = Host.startMain();
	}

	/**
	 * Deletes children first, because File.delete cannot remove a non-empty directory. listFiles
	 * gives null for a plain file or a missing path, which ends the recursion.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/**
	 * Host.find returns the TextView holding the text, but the click listener may sit on a
	 * container, so the loop climbs to the first clickable ancestor. If no shown view has the
	 * text, find gives null and the first isClickable call throws.
	 */
	private static void tap(View root, String text) {
		View v = Host.find(root, text);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/**
	 * Screens here are either activities or dialogs; both are searched by id.
	 */
	private static void type(Object screen, int id, String text) {
		View field = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
		((EditText) field).setText(text);
	}

	private static String user() {
		return ObClientRootContext.getServiceRoot().getUserContext().getUserName();
	}

	/**
	 * Returns the file's text decoded as UTF-8, or null when it does not exist, so assertNull
	 * checks that it was never written or was removed.
	 */
	private static String file(String name) throws Exception {
		File f = new File(ConfiguationDevice.getAppRootFile(), name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
	}

	/**
	 * Registers through the session without the UI, so the account already exists when a screen
	 * uses it.
	 */
	private static String newAccount() throws Exception {
		String user = "ann" + System.nanoTime() + "@mail.example";
		assertTrue(Host.run(ObClientRootContext.getServiceRoot().getSession()
				.requestRegisterNewAccountRequest(user, "secret", "Ann", "Lee")).getData().isSuccess());
		return user;
	}

	/** Taps the magazines tab, then a button of the login page, and gives the page it starts. */
	private Activity open(String button) {
		main.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
		// The magazines tab shows the "login" page only while signed out.
		assertEquals("login", main.getTabHost().getCurrentTabTag());
		tap(main.getTabHost().getCurrentView(), button);
		return Host.launchStarted(main);
	}

	/** A touch on btnSetting, and the popup it shows. */
	private View popup() {
		View setting = main.findViewById(R.id.btnSetting);
		// A down and an up event at (1, 1), as a finger would send, rather than performClick. The
		// popup is then read as the application's latest PopupWindow.
		setting.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		setting.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private Activity signInPage(String user, String password) {
		Activity page = open("Sign in");
		type(page, R.id.etxtUser, user);
		type(page, R.id.etxtPassword, password);
		page.findViewById(R.id.btnlogin).performClick();
		return page;
	}

	private String signIn() throws Exception {
		String user = newAccount();
		Activity page = signInPage(user, "secret");
		Host.waitFor(() -> page.isFinishing());
		// SigninPage finishes with result code 12 after a successful sign-in; the register page
		// uses 11.
		assertEquals(12, shadowOf(page).getResultCode());
		Host.returnResult(main, page);
		// Drops toasts raised while signing in, so a later Host.toast waits for the step under
		// test.
		ShadowToast.reset();
		return user;
	}

	private Activity registerPage(String user, String password, String retype, String first, String last) {
		Activity page = open("Create an account");
		type(page, R.id.etxtEmail, user);
		type(page, R.id.etxtPassword, password);
		type(page, R.id.etxtRetype, retype);
		type(page, R.id.etxtFName, first);
		type(page, R.id.etxtLName, last);
		tap(page.getWindow().getDecorView(), "Register");
		return page;
	}

	private void assertSignedInTabs(String user) throws Exception {
		assertEquals(user, user());
		assertEquals(user, file("user.txt"));
		assertEquals("library", main.getTabHost().getCurrentTabTag());
		// "Magazines" is searched in the whole window from the root view, not only in the current
		// tab.
		assertTrue(Host.texts(main.getTabHost().getCurrentView().getRootView()).contains("Magazines"));
	}

	@Test
	public void registerFromTheLoginPage() throws Exception {
		String user = "bob" + System.nanoTime() + "@mail.example";
		Activity page = registerPage(user, "secret", "secret", "Bob", "Lee");
		Host.waitFor(() -> page.isFinishing());
		assertEquals(11, shadowOf(page).getResultCode());
		Host.returnResult(main, page);
		assertSignedInTabs(user);
		// The grant comes after registration, so "Travel Today" is expected to appear only once
		// Update Library fetches the library again.
		Host.books.grant(user, "MG01-1202");
		tap(popup(), "Update Library");
		View screen = main.getWindow().getDecorView();
		Host.waitFor(() -> Host.texts(screen).contains("Travel Today"));
	}

	@Test
	public void registerChecksItsFieldsInOrderAndATakenName() throws Exception {
		Activity page = registerPage("", "", "", "", "");
		assertEquals("Invalide Email", Host.toast());
		// Each round fills the field the previous toast named and expects the next message. Email
		// gives the password message, the password gives the retype message, "other" gives the
		// mismatch, "secret" retyped gives the first-name message, and "Ann" gives the last-name
		// message.
		String[][] steps = { { "a@mail.example", "Invalide Password" }, { "secret", "Invalide Retype Password" },
				{ "other", "Password not match" }, { "secret", "Invalide First Name" }, { "Ann", "Invalide Last Name" } };
		// The retype field appears twice: first filled with a mismatch, then corrected. fields[i]
		// pairs with steps[i][0].
		int[] fields = { R.id.etxtEmail, R.id.etxtPassword, R.id.etxtRetype, R.id.etxtRetype, R.id.etxtFName };
		for (int i = 0; i < steps.length; i++) {
			type(page, fields[i], steps[i][0]);
			tap(page.getWindow().getDecorView(), "Register");
			assertEquals(steps[i][1], Host.toast());
		}
		String taken = newAccount();
		type(page, R.id.etxtEmail, taken);
		// With the last name filled, only the taken email is left to fail. The toast carries the
		// server's message, and the page stays open with no one signed in.
		type(page, R.id.etxtLName, "Lee");
		tap(page.getWindow().getDecorView(), "Register");
		assertEquals("The user name " + taken + " is already taken", Host.toast());
		assertFalse(page.isFinishing());
		// "d" is the user name the tests read as signed out.
		assertEquals("d", user());
	}

	@Test
	public void signInFromTheLoginPage() throws Exception {
		assertSignedInTabs(signIn());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
		Activity page = signInPage(newAccount(), "wrong");
		assertEquals("Wrong user name or password", Host.toast());
		assertFalse(page.isFinishing());
		assertEquals("d", user());
		assertNull(file("user.txt"));
	}

	@Test
	public void forgotPasswordFromTheSigninPageAndThePopup() throws Exception {
		String user = newAccount();
		tap(popup(), "Forgot Password?");
		// The popup's dialog is the latest one shown. A known user gets the email message and the
		// dialog closes.
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.etxtData, user);
		dialog.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Please check your email for get new password.", Host.toast());
		assertFalse(dialog.isShowing());

		open("Sign in").findViewById(R.id.btnForgotPassword).performClick();
		Dialog own = ShadowDialog.getLatestDialog();
		type(own, R.id.etxtData, user);
		own.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Please check your email for get new password.", Host.toast());
		assertFalse(own.isShowing());
	}

	@Test
	public void forgotPasswordForAnUnknownUserFails() throws Exception {
		open("Sign in").findViewById(R.id.btnForgotPassword).performClick();
		Dialog own = ShadowDialog.getLatestDialog();
		type(own, R.id.etxtData, "nobody@mail.example");
		own.findViewById(R.id.btnSubmit).performClick();
		// On the sign-in page an unknown user gets a failure toast and its dialog stays open.
		assertEquals("Request fail please try agine later.", Host.toast());
		assertTrue(own.isShowing());

		tap(popup(), "Forgot Password?");
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.etxtData, "nobody@mail.example");
		dialog.findViewById(R.id.btnSubmit).performClick();
		// After Submit, the latest dialog is the loading one. The wait needs it to differ from the
		// form and to have closed; the form stays open with no toast.
		Dialog loading = ShadowDialog.getLatestDialog();
		Host.waitFor(() -> loading != dialog && !loading.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void optionPopupSignedOutAndSignedIn() throws Exception {
		View out = popup();
		// The list ends with txtUserID's text: "-" signed out and the user name signed in, in gray
		// and green respectively.
		assertEquals("[Sign in, Forgot Password?, Create an account, Data Wipe, About, -]", Host.texts(out).toString());
		assertEquals(Color.GRAY, ((TextView) out.findViewById(R.id.txtUserID)).getCurrentTextColor());
		String user = signIn();
		View in = popup();
		assertEquals("[Sign out, Forgot Password?, Update Library, Your Subscriptions, Activate AIS 3G/WiFi, Promotion Code, Data Wipe, About, "
				+ user + "]", Host.texts(in).toString());
		assertEquals(Color.GREEN, ((TextView) in.findViewById(R.id.txtUserID)).getCurrentTextColor());
	}

	@Test
	public void signOut() throws Exception {
		signIn();
		String token = file("token.txt");
		tap(popup(), "Sign out");
		Host.waitFor(() -> "d".equals(user()));
		assertNull(file("user.txt"));
		// assertNotEquals also passes if token.txt was removed, because file gives null for a
		// missing file.
		assertNotEquals(token, file("token.txt"));
		// Signing out switches to the shop tab, and the magazines tab goes back to showing the
		// login page.
		assertEquals("shop", main.getTabHost().getCurrentTabTag());
		main.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
		assertEquals("login", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void restartSignedInRestoresTheSession() throws Exception {
		String user = signIn();
		Host.books.grant(user, "MG01-1202");
		// newProcess keeps the device files, so the saved user and token must restore the session
		// and the granted issue.
		newProcess();
		assertSignedInTabs(user);
		View screen = main.getWindow().getDecorView();
		Host.waitFor(() -> Host.texts(screen).contains("Travel Today"));
	}

	/** The stand-in forgot the saved token: the restart asks for the password on SigninPage. */
	private Activity restartWithAnUnknownToken(String user) throws Exception {
		Host.books.grant(user, "MG01-1202");
		// The service forgets every session, so the token restored at startup is no longer
		// accepted.
		Host.books.forgetSessions();
		newProcess();
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so the loop skips other starts
		// until the one carrying "serviceReceiver".
		Host.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& started[0].hasExtra("serviceReceiver"));
		assertEquals(SigninPage.class.getName(), started[0].getComponent().getClassName());
		// The started SigninPage is built from that intent and must come prefilled with the saved
		// user name.
		Activity page = Robolectric.buildActivity(SigninPage.class, started[0]).setup().get();
		assertEquals(user, ((EditText) page.findViewById(R.id.etxtUser)).getText().toString());
		return page;
	}

	/** The right password typed on the restore prompt: the page closes and the library loads. */
	private void rightPassword(Activity page) throws Exception {
		type(page, R.id.etxtPassword, "secret");
		page.findViewById(R.id.btnlogin).performClick();
		Host.waitFor(() -> page.isFinishing());
		View screen = main.getWindow().getDecorView();
		Host.waitFor(() -> Host.texts(screen).contains("Travel Today"));
	}

	@Test
	public void restartWithAnUnknownTokenAsksForThePassword() throws Exception {
		String user = signIn();
		Activity page = restartWithAnUnknownToken(user);
		rightPassword(page);
	}

	@Test
	public void aWrongThenTheRightPasswordAtTheRestorePrompt() throws Exception {
		Activity page = restartWithAnUnknownToken(signIn());
		type(page, R.id.etxtPassword, "wrong");
		page.findViewById(R.id.btnlogin).performClick();
		assertEquals("Wrong user name or password", Host.toast());
		assertFalse(page.isFinishing());
		// A wrong password leaves the session Empty and the page open, and the right password must
		// still succeed afterwards.
		assertEquals(State.Empty, ObClientRootContext.getServiceRoot().getSession().getSessionState());
		rightPassword(page);
	}

	@Test
	public void aboutShowsTheDeviceId() throws Exception {
		tap(popup(), "About");
		assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("ID : a1b2c3d4"));
	}

	@Test
	public void termsFromTheLoginPageAndTheRegisterPage() throws Exception {
		// The raw term resource is read as UTF-8 text. The dialog from the login page and the one
		// from the register page must each show it whole.
		String term = new String(Utils.readAllByte(main.getResources().openRawResource(R.raw.term)), "UTF-8");
		main.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
		main.findViewById(R.id.txtTerms).performClick();
		assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(term));
		Activity page = open("Create an account");
		tap(page.getWindow().getDecorView(), "Terms of Service");
		assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(term));
	}

	/** Downloaded data on the device, then the popup's Data Wipe with a word typed. */
	private File wipe(String word) throws Exception {
		// A file at a downloaded issue's path, created so the wipe can be seen to remove it.
		File data = new File(ConfiguationDevice.getRootFile(), "magazine/MG01/MG01-1202/Cover.JPEG");
		data.getParentFile().mkdirs();
		assertTrue(data.createNewFile());
		tap(popup(), "Data Wipe");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		type(dialog, R.id.etxtData, word);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return data;
	}

	@Test
	public void dataWipe() throws Exception {
		signIn();
		File data = wipe("Yes");
		// "Yes" deletes the downloads and user.txt and signs out. Signing in again afterwards must
		// write user.txt anew.
		Host.waitFor(() -> "d".equals(user()));
		assertFalse(data.exists());
		assertNull(file("user.txt"));
		main.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
		assertEquals("login", main.getTabHost().getCurrentTabTag());
		String user = signIn();
		assertEquals(user, file("user.txt"));
	}

	@Test
	public void dataWipeNeedsTheExactWordYes() throws Exception {
		String user = signIn();
		File data = wipe("yes");
		// The sleep and the idle give a wipe time to happen, so the checks that follow show that
		// "yes" in lower case wiped nothing.
		Thread.sleep(500);
		Host.idle(500);
		assertTrue(data.exists());
		assertEquals(user, user());
		assertEquals(user, file("user.txt"));
	}
}
