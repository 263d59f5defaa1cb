package com.melnevex;

import static org.junit.Assert.fail;

import com.melnevex.property.ConfiguationDevice;
import com.melnevex.service.ObRequestContext;
import com.melnevex.service.ObRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.stubs.BookServiceStub;
import com.melnevex.stubs.PaymentServiceStub;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part under Robolectric: the stand-ins of the web services, and the main looper
 * idled while the app's request threads answer.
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
}
