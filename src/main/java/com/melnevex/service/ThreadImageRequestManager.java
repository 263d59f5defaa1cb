package com.melnevex.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs queued runnables, each on a thread of its own, and keeps at most three threads tracked in
 * _listStarting.
 */
public class ThreadImageRequestManager {

    List<Runnable> _listWaiting = new ArrayList<Runnable>();

    List<Thread> _listStarting = new ArrayList<Thread>();

    Thread _thread = new Thread(new Runnable() {
        @Override
        public void run() {
            List<Thread> threadlist = new ArrayList<Thread>();


            // The cap of three counts every thread ever added to _listStarting.
            if (_listStarting.size() < 3) {
                int waitCount = _listWaiting.size();
                for (int i = 0; i < waitCount; i++) {
                    if (_listStarting.size() < 3) {
                        Runnable runner = _listWaiting.get(i);
                        Thread thread = new Thread(runner);
                        _listStarting.add(thread);
                        threadlist.add(thread);
                        _listWaiting.remove(i);
                        continue;
                    } else {
                        break;
                    }
                }
            }

            // Threads are started only after the selection loop has finished.
            for (Thread thread : threadlist) {
                thread.start();
            }

        }
    });

    /**
     * The dispatcher thread starts as soon as the manager is constructed.
     */
    public ThreadImageRequestManager() {
        _thread.start();
    }

    public void enqueueRunnable(Runnable runnable) {

        _listWaiting.add(runnable);

    }

}
