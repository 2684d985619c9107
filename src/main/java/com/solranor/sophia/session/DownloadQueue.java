package com.solranor.sophia.session;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One per process: runs downloads one at a time on a worker thread and tracks the ones in flight.
 * Screens register it in onResume and unregister it in onPause when nothing is pending, which stops
 * the worker; a download started while unregistered starts the worker again.
 */
public class DownloadQueue {

    private static DownloadQueue instance;

    /**
     * Downloaders are compared by identity, since DocumentDownloader does not override equals.
     */
    private final Set<Object> pending = new HashSet<>();
    private ExecutorService worker;

    /** The queue is shared by every screen, so ctx is not kept. */
    public static synchronized DownloadQueue getInstance(Context ctx) {
        // Created lazily under the class lock, so every caller gets the same queue.
        if (instance == null) instance = new DownloadQueue();
        return instance;
    }

    public synchronized boolean hasPending() {
        return !pending.isEmpty();
    }

    public synchronized void register() {
        // A single thread, so downloads run one after another in start order.
        if (worker == null) worker = Executors.newSingleThreadExecutor();
    }

    /** Downloads already queued still run to the end. */
    public synchronized void unregister() {
        // shutdown refuses new tasks but lets queued ones finish; the next register creates a
        // fresh executor.
        if (worker != null) worker.shutdown();
        worker = null;
    }

    synchronized void start(Object download, Runnable task) {
        pending.add(download);
        // Gives a download started while unregistered a worker to run on.
        register();
        worker.execute(task);
    }

    synchronized void finish(Object download) {
        pending.remove(download);
    }
}
