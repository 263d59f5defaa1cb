/*
 * Queues seven runnables on a ThreadImageRequestManager and checks that all of them finish while
 * no more than three ever run together.
 */
package com.melnevex.service;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ThreadImageRequestManagerTest {

	@Test
	public void everyQueuedRunnableRunsWithAtMostThreeAtOnce() throws Exception {
		ThreadImageRequestManager manager = new ThreadImageRequestManager();
		final CountDownLatch done = new CountDownLatch(7);
		final AtomicInteger running = new AtomicInteger(), most = new AtomicInteger();
		for (int i = 0; i < 7; i++) {
			manager.enqueueRunnable(new Runnable() {
				public void run() {
					// running counts the tasks in progress, and most keeps the highest count seen.
					most.accumulateAndGet(running.incrementAndGet(), Math::max);
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
					running.decrementAndGet();
					done.countDown();
				}
			});
		}
		// With 50 ms per task and three at a time, seven tasks need about three rounds; the
		// five-second wait fails only if some never run.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertTrue(most.get() <= 3);
	}
}
