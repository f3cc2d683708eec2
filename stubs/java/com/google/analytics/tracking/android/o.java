/*
 * Stand-in for the analytics library's dispatcher (com.google.analytics.tracking.android.o): it
 * keeps every recorded hit in memory and "dispatch" (c) hands the pending ones on to the sent list.
 * No network.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class o {
    private static final o INSTANCE = new o();
    /** Hits recorded and not yet dispatched. */
    public final List<String> pending = new ArrayList<String>();
    /** Hits handed on by dispatch. */
    public final List<String> sent = new ArrayList<String>();

    public static o a() {
        return INSTANCE;
    }

    /** Sets the dispatch period in seconds; the stand-in dispatches only when c() is called. */
    public void a(int seconds) {
    }

    /** Dispatch: hands every pending hit on. */
    public synchronized void c() {
        sent.addAll(pending);
        pending.clear();
    }

    synchronized void record(String hit) {
        pending.add(hit);
    }
}
