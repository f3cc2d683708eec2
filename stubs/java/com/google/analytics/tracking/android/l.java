/*
 * Stand-in for the analytics library's crash reporter (com.google.analytics.tracking.android.l):
 * records an uncaught exception as a hit, dispatches, then hands it to the previous handler.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class l implements Thread.UncaughtExceptionHandler {
    private final ag tracker;
    private final o dispatcher;
    private final Thread.UncaughtExceptionHandler previous;

    public l(ag tracker, o dispatcher, Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.dispatcher = dispatcher;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        tracker.send("exception " + ex);
        dispatcher.c();
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
