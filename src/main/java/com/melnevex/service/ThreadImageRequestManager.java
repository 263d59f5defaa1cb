/*
 * Runs queued runnables with bounded concurrency through one dispatcher thread that the
 * constructor starts. enqueueRunnable appends under the _listWaiting lock and notifies. The
 * dispatcher waits on that same lock, moves as many runnables as there are free places into new
 * threads, and starts them after releasing the lock. Each worker removes itself from _listStarting
 * in a finally block and notifies, so a finished or failing runnable frees its place.
 */
package com.melnevex.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs queued runnables in order, each on a thread of its own, with at most three running at once
 * (tracked in _listStarting).
 */
public class ThreadImageRequestManager {

    /**
     * FIFO queue; also the monitor that guards both lists.
     */
    List<Runnable> _listWaiting = new ArrayList<Runnable>();

    /**
     * Threads created but not yet finished. Each is added before it starts, so the worker's own
     * removal always finds it.
     */
    List<Thread> _listStarting = new ArrayList<Thread>();

    Thread _thread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                List<Thread> threadlist = new ArrayList<Thread>();

                synchronized (_listWaiting) {
                    // Waits for a queued runnable and a free place among the three running threads.
                    while (_listWaiting.isEmpty() || _listStarting.size() >= 3) {
                        try {
                            _listWaiting.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // With 5 waiting and 1 running, the loop takes 2 runnables and breaks, leaving
                    // 3 queued.
                    int waitCount = _listWaiting.size();
                    for (int i = 0; i < waitCount; i++) {
                        if (_listStarting.size() < 3) {
                            final Runnable runner = _listWaiting.remove(0);
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        runner.run();
                                    } finally {
                                        // Frees its place and wakes the dispatcher.
                                        synchronized (_listWaiting) {
                                            _listStarting.remove(Thread.currentThread());
                                            _listWaiting.notify();
                                        }
                                    }
                                }
                            });
                            _listStarting.add(thread);
                            threadlist.add(thread);
                            continue;
                        } else {
                            break;
                        }
                    }
                }

                // Started after the lock is released, so the dispatcher does not hold the monitor
                // while threads launch.
                for (Thread thread : threadlist) {
                    thread.start();
                }
            }

        }
    });

    public ThreadImageRequestManager() {
        _thread.start();
    }

    public void enqueueRunnable(Runnable runnable) {
        synchronized (_listWaiting) {
            _listWaiting.add(runnable);
            _listWaiting.notify();
        }
    }

}
