package com.melnevex;

import static org.junit.Assert.fail;

import com.melnevex.property.ConfiguationDevice;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObRequestContext;
import com.melnevex.service.ObRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.stubs.BookServiceStub;
import com.melnevex.stubs.PaymentServiceStub;
import com.melnevex.ui.MainView;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.TabActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: the stand-ins of the web services, the main looper idled
 * while the app's request threads answer, and the activities that the app starts for a result,
 * which Robolectric neither launches nor answers.
 */
public class Host {
	public static BookServiceStub books;
	public static PaymentServiceStub payment;

	/**
	 * Starts the stand-ins and points the app at them, before the app's service classes load.
	 */
	public static void start() throws Exception {
		books = BookServiceStub.start();
		payment = PaymentServiceStub.start(books);
		System.setProperty("melnevex.service.url", books.baseUrl());
		System.setProperty("melnevex.payment.url", payment.baseUrl());
		// The app keeps its folders in statics that outlive a test's temporary directory.
		ConfiguationDevice.getRootFile().mkdirs();
		ConfiguationDevice.getAppRootFile().mkdirs();
		// The tab host's LocalActivityManager launches the shop through ActivityThread, which
		// asks the system context; Robolectric leaves it unset.
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext",
				RuntimeEnvironment.getApplication().getBaseContext());
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Runs one request as a screen does and gives its result.
	 */
	public static <E> ObRequestResult<E> run(ObRequestContext<E> request) throws Exception {
		final Object[] result = new Object[1];
		request.setListener(new ObRequestListener<E>() {
			public void requestDidStart() {
			}

			public void requestDidFinishedWithResult(ObRequestResult<E> r) {
				result[0] = r;
			}
		});
		request.start(RuntimeEnvironment.getApplication());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		@SuppressWarnings("unchecked")
		ObRequestResult<E> r = (ObRequestResult<E>) result[0];
		return r;
	}

	/**
	 * The start as a user sees it: MainView, its splash screen for the second it lasts, and the
	 * tabs that MainView builds when the splash answers.
	 */
	public static MainView startMain() throws Exception {
		start();
		MainView main = Robolectric.buildActivity(MainView.class).setup().get();
		Activity splash = launchStarted(main);
		idle(1100);
		returnResult(main, splash);
		return main;
	}

	/**
	 * Registers the account on the stand-in through the app's session, with the password
	 * "secret", and has a test's own call grant it the given items.
	 */
	public static String newUser(String user, String... owned) throws Exception {
		run(ObClientRootContext.getServiceRoot().getSession().requestRegisterNewAccountRequest(user, "secret", "Ann", "Lee"));
		for (String code : owned) {
			books.grant(user, code);
		}
		return user;
	}

	/**
	 * Signs in as a user does: the login page's Sign in on the magazines tab, then the name and
	 * password typed on SigninPage and its button. Gives the page; the caller hands its result back.
	 */
	public static Activity signInPage(MainView main, String user, String password) {
		main.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
		idle(10);
		main.findViewById(R.id.btnSignin).performClick();
		Activity signin = launchStarted(main);
		((EditText) signin.findViewById(R.id.etxtUser)).setText(user);
		((EditText) signin.findViewById(R.id.etxtPassword)).setText(password);
		signin.findViewById(R.id.btnlogin).performClick();
		return signin;
	}

	public static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Launches the activity that the caller last started for a result, as Android would.
	 */
	public static Activity launchStarted(Activity caller) {
		IntentForResult started = shadowOf(caller).peekNextStartedActivityForResult();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, started.intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Hands the result of a finished activity back to the caller that started it.
	 */
	public static void returnResult(Activity caller, Activity started) {
		IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).receiveResult(request.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The texts of the shown TextViews under a view, in layout order.
	 */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		texts(view, texts);
		return texts;
	}

	private static void texts(View view, List<String> into) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			into.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	/**
	 * The first shown TextView under a view with exactly this text, or null.
	 */
	public static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Waits for a toast and gives its text; the next call waits for a new one.
	 */
	public static String toast() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/*
	 * Robolectric's own shadows of these classes fake them (an empty TabHost of their own, tabs
	 * that show nothing); these shadows, set in robolectric.properties, let the real ones run.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class SandboxPackageManager extends ShadowApplicationPackageManager {
		@Implementation
		protected String getSdkSandboxPackageName() {
			return "com.android.sdksandbox";
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}
}
