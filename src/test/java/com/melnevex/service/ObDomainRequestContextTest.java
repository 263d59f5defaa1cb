/*
 * Drives an ObDomainRequestContext whose startCore posts an update, a progress value and a result
 * from a worker thread. The worker's posts are queued for the main looper, so nothing reaches the
 * listener until the test idles that looper. The tests check delivery order, the delivering
 * thread, cancellation, and which listener kind receives updates.
 */
package com.melnevex.service;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ObDomainRequestContextTest {
	private final List<String> seen = new ArrayList<String>();

	/**
	 * super.startCore runs before the worker starts, so the base class has its handler before any
	 * post.
	 */
	private final ObDomainRequestContext<String> request = new ObDomainRequestContext<String>() {
		@Override
		protected void startCore(Handler handler) {
			super.startCore(handler);
			new Thread(new Runnable() {
				@Override
				public void run() {
					postUpdateInfo("page", UpdateKind.Action.Update);
					postUpdateProgress(50);
					postResult(ObRequestResult.succes("done", ""));
				}
			}).start();
		}
	};

	private final ObDomainUpdateRequestListener<String> listener = new ObDomainUpdateRequestListener<String>() {
		public void requestDidStart() {
		}

		public void requestDidFinishedWithResult(ObRequestResult<String> result) {
			seen.add(result.getData() + "@" + (Looper.myLooper() == Looper.getMainLooper()));
		}

		public void requestitemDidUpdate(String info, UpdateKind.Action action) {
			seen.add(info + " " + action + "@" + (Looper.myLooper() == Looper.getMainLooper()));
		}

		public void updateProgressValue(int percent) {
			seen.add(percent + "%");
		}
	};

	/**
	 * start(null) passes no Context. The 300 ms sleep lets the worker finish posting, and idling
	 * the main looper then runs what it posted.
	 */
	private void startAndWait() throws InterruptedException {
		request.start(null);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void updatesComeOnTheStartingThreadBeforeTheResult() throws Exception {
		request.setUpdateListener(listener);
		startAndWait();
		// "@true" shows each callback ran on the main looper. The order shows the update and the
		// progress arrive before the result.
		assertEquals("[page Update@true, 50%, done@true]", seen.toString());
	}

	@Test
	public void nothingIsDeliveredAfterCancel() throws Exception {
		request.setUpdateListener(listener);
		request.start(null);
		// cancel comes before the main looper runs anything posted, so the test expects every
		// posted callback to be dropped.
		request.cancel();
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals("[]", seen.toString());
	}

	@Test
	public void withOnlyAResultListenerUpdatesAreSkipped() throws Exception {
		// The same object is registered only through setListener, so the update and progress calls
		// must be skipped even though it implements them.
		request.setListener(listener);
		startAndWait();
		assertEquals("[done@true]", seen.toString());
	}
}
