package com.melnevex.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.melnevex.Host;
import com.melnevex.R;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.ui.custom.LibraryMagazineIssueGridItemView;
import com.melnevex.ui.custom.ShopBookListItem;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The library tests' steps as a user takes them: the start, a new account that owns the given
 * items and signs in on the login page, the grid of the tab on screen, taps and the option popup.
 */
class LibraryScreen {
	final MainView main;
	final String user = "reader" + System.nanoTime() + "@mail.example";

	LibraryScreen(String... owned) throws Exception {
		main = Host.startMain();
		Host.newUser(user, owned);
		signIn(true);
	}

	/**
	 * Login page, Sign in, the sign-in page with the typed name and password. Without idle the
	 * result reaches MainView with nothing else run, so no service answer has come in yet.
	 */
	void signIn(boolean idle) throws Exception {
		final Activity signin = Host.signInPage(main, user, "secret");
		Host.waitFor(signin::isFinishing);
		if (idle) {
			Host.returnResult(main, signin);
		} else {
			Activity caller = main;
			IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
			shadowOf(caller).receiveResult(request.intent, shadowOf(signin).getResultCode(), null);
		}
	}

	/** A tap on the tab's icon. */
	void tab(int index) {
		main.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		Host.idle(10);
	}

	GridView grid() {
		return (GridView) main.getTabHost().getCurrentView().findViewById(R.id.mylibrarylist);
	}

	/** The codes in the grid, samples marked with a star. */
	String codes() {
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < grid().getAdapter().getCount(); i++) {
			MagazineIssueInfo info = (MagazineIssueInfo) grid().getAdapter().getItem(i);
			codes.add(info.getMagazineIssueCode() + (info.isSample() ? "*" : ""));
		}
		return codes.toString();
	}

	void waitForCodes(final String codes) throws Exception {
		try {
			Host.waitFor(() -> codes().equals(codes));
		} catch (AssertionError e) {
			throw new AssertionError("expected " + codes + ", shown " + codes());
		}
	}

	String location() {
		return ((TextView) main.findViewById(R.id.txtLibraryLocation)).getText().toString();
	}

	/** The screen laid out as on a phone, so lists make their items. */
	View layout() {
		View screen = main.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		return screen;
	}

	/** The cover of an issue in the grid. */
	View cell(String code) {
		layout();
		for (int i = 0; i < grid().getChildCount(); i++) {
			LibraryMagazineIssueGridItemView cell = (LibraryMagazineIssueGridItemView) grid().getChildAt(i);
			if (cell.getInfo().getMagazineIssueCode().equals(code)) {
				return cell;
			}
		}
		throw new AssertionError(code + " is not shown");
	}

	/** A book of a shop list on screen. */
	static ShopBookListItem book(View view, String code) {
		if (view instanceof ShopBookListItem && ((ShopBookListItem) view).getInfo() != null
				&& ((ShopBookListItem) view).getInfo().getMagazineIssueCode().equals(code)) {
			return (ShopBookListItem) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ShopBookListItem found = book(((ViewGroup) view).getChildAt(i), code);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	void tap(int id) {
		main.findViewById(id).performClick();
		Host.idle(10);
	}

	/** The option button (a touch, as its listener reads it), then an item of its popup. */
	void option(String item) {
		View button = main.findViewById(R.id.btnSetting);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		find(popup, item).performClick();
		Host.idle(10);
	}

	/** The shown view with this text, or the one around it that takes taps. */
	static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
				view = (View) view.getParent();
			}
			return view.hasOnClickListeners() ? view : null;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
