/*
 * Stand-in for the analytics library's entry point (com.google.analytics.tracking.android.s): hands
 * out trackers by id and keeps the app's opt-out flag, telling its listener when it changes.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class s {
    /** Told when the opt-out flag changes. */
    public interface a {
        void a(boolean optedOut);
    }

    private static final s INSTANCE = new s();
    private final Map<String, ag> trackers = new HashMap<String, ag>();
    private a listener;
    private boolean optOut = false;

    public static s a(Context context) {
        return INSTANCE;
    }

    public synchronized ag a(String trackingId) {
        ag tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new ag(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    /** Sets the opt-out flag; an opted-out app records no hits. */
    public void b(boolean optOut) {
        this.optOut = optOut;
        if (listener != null) {
            listener.a(optOut);
        }
    }

    boolean isOptedOut() {
        return optOut;
    }
}
