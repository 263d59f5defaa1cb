package com.melnevex.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melnevex.Host;
import com.melnevex.R;
import com.melnevex.Utils;
import com.melnevex.property.ConfiguationDevice;
import com.melnevex.ui.custom.BlockView;
import com.melnevex.ui.custom.LibraryMagazineIssueGridItemView;
import com.melnevex.ui.custom.ScrollViewerController;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * A reader's steps as a user takes them from the start: sign in, tap an owned issue in the
 * library, touch the pages. The reader tests each run in a JVM of their own (the app keeps the
 * viewer and the library in statics), one job a class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ReaderSteps {
	MainView main;
	ActivityController<? extends Activity> controller;
	Activity viewer;
	ScrollViewerController pages;

	/** Starts the app and signs in, through SigninPage, a new user who owns the given issues. */
	void signIn(String... owned) throws Exception {
		main = Host.startMain();
		String user = Host.newUser("reader" + System.nanoTime() + "@mail.example", owned);
		Activity signin = Host.signInPage(main, user, "secret");
		until(() -> signin.isFinishing());
		Host.returnResult(main, signin);
	}

	/** Taps the issue in the library's list by date and launches the viewer that MainView starts. */
	void open(String code) throws Exception {
		tab(0);
		main.findViewById(R.id.btnDate).performClick();
		until(() -> item(code) != null);
		item(code).performClick();
		launch(shadowOf((Activity) main).getNextStartedActivity());
	}

	void launch(Intent started) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
		controller = Robolectric.buildActivity(type, started).setup();
		viewer = controller.get();
		pages = (ScrollViewerController) viewer.findViewById(R.id.controllerviewer);
	}

	/** Waits until the pages are loaded and one is drawn. */
	void loaded() throws Exception {
		until(() -> viewer.findViewById(R.id.layoutLoading).getVisibility() != View.VISIBLE
				&& drawn(pages.getSelectedView()) != null);
	}

	/** Back, then Android destroys the finished viewer. */
	void back() {
		viewer.onBackPressed();
		assertTrue(viewer.isFinishing());
		controller.pause().stop().destroy();
	}

	void tab(int index) {
		main.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
	}

	LibraryMagazineIssueGridItemView item(String code) {
		for (LibraryMagazineIssueGridItemView v : find(main.getWindow().getDecorView(), LibraryMagazineIssueGridItemView.class)) {
			if (v.getInfo() != null && v.getInfo().getMagazineIssueCode().equals(code)) {
				return v;
			}
		}
		return null;
	}

	static <T extends View> List<T> find(View v, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(v)) {
			found.add(type.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found.addAll(find(((ViewGroup) v).getChildAt(i), type));
		}
		return found;
	}

	/** Waits until the shown page is page n of the issue: the page that draws that page's file. */
	void shows(int n) throws Exception {
		until(() -> colour(drawn(pages.getSelectedView())) == page(n));
	}

	/** Page n's file of the issue that the viewer shows (or showed last). */
	File pageFile(int n) {
		Intent extras = viewer.getIntent();
		String kind = extras.getIntExtra("magazineType", 0) == 0 ? "magazine/" : "books/";
		return new File(ConfiguationDevice.getRootFile(), kind + extras.getStringExtra("headCode") + "/"
				+ extras.getStringExtra("id") + "/page_" + n + ".ob");
	}

	/** The colour of page n's file, decrypted and decoded. */
	int page(int n) throws Exception {
		FileInputStream in = new FileInputStream(pageFile(n));
		byte[] data = Utils.decrypt(Utils.readAllByte(in));
		in.close();
		return colour(BitmapFactory.decodeByteArray(data, 0, data.length));
	}

	/** A page's colour near its bottom right corner, away from its lettering; JPEG noise rounded. */
	static int colour(Bitmap b) {
		return b == null ? 0 : b.getPixel(b.getWidth() * 9 / 10, b.getHeight() * 9 / 10) & 0xF0F0F0;
	}

	/** The bitmap that a view draws, or null; a recycled one is on its way to be replaced. */
	static Bitmap drawn(View v) {
		final Bitmap[] drawn = new Bitmap[1];
		v = v instanceof BlockView ? ((BlockView) v).getZoomView() : v;
		if (v != null && v.getWidth() > 0) {
			v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
				public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
					drawn[0] = b;
				}
			});
		}
		return drawn[0] == null || drawn[0].isRecycled() ? null : drawn[0];
	}

	/**
	 * A touch on the pages, at a time after the gesture's start; with a spread, a second finger
	 * that far to the right. Time passes only after the gesture (pump), as fast fingers go.
	 */
	void touch(long down, long at, int action, float x, float spread) {
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] xy = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		ids[1].id = 1;
		xy[0].x = x;
		xy[1].x = x + spread;
		xy[0].y = xy[1].y = 200;
		MotionEvent e = MotionEvent.obtain(down, down + at, action, spread == 0 ? 1 : 2, ids, xy, 0, 0, 1, 1, 0, 0, 0, 0);
		pages.dispatchTouchEvent(e);
		e.recycle();
	}

	void fling(float from, float to) {
		long down = SystemClock.uptimeMillis();
		touch(down, 0, MotionEvent.ACTION_DOWN, from, 0);
		touch(down, 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 0);
		touch(down, 20, MotionEvent.ACTION_UP, to, 0);
		pump(1000);
	}

	/** Taps the middle of the page, twice within the double tap's time if asked. */
	void tap(boolean twice) {
		long down = SystemClock.uptimeMillis();
		for (int at = 0; at <= (twice ? 150 : 0); at += 150) {
			touch(down, at, MotionEvent.ACTION_DOWN, 160, 0);
			touch(down, at + 50, MotionEvent.ACTION_UP, 160, 0);
		}
		pump(400);
	}

	/**
	 * The display's frames for a second. Robolectric draws nothing, so view animations only run
	 * when the host draws the window at the frame's time, as ViewRootImpl does.
	 */
	void frames() {
		View decor = viewer.getWindow().getDecorView();
		Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
		for (int i = 0; i < 60; i++) {
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
			drawn(decor);
			pump(16);
		}
	}

	/** Waits while the screen's frames and timers run as time passes. */
	static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; !condition.call(); i++) {
			assertTrue("timed out", i < 400);
			step();
		}
	}

	static void step() throws Exception {
		Thread.sleep(20);
		pump(50);
	}

	/**
	 * Lets time pass on the main thread, a millisecond a message, as on a device: a view that
	 * posts itself until its scroller's time is up (Gallery's fling) holds Robolectric's idle
	 * forever.
	 */
	static void pump(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + ms;
		while (true) {
			long now = SystemClock.uptimeMillis();
			long next = looper.getNextScheduledTaskTime().toMillis();
			if (looper.isIdle() && (next == 0 || next > end)) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - now)));
				return;
			}
			looper.runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		}
	}
}
