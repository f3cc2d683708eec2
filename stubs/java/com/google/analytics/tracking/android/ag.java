/*
 * Stand-in for the analytics library's tracker (com.google.analytics.tracking.android.ag): screen
 * views and events become hits recorded in o, unless the app has opted out.
 */
package com.google.analytics.tracking.android;

public class ag {
    private final String trackingId;
    private String appVersion = "";

    ag(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Exception reporting switch; the stand-in reports exceptions through l alone. */
    public void a(boolean reportExceptions) {
    }

    public void b(String appVersion) {
        this.appVersion = appVersion;
    }

    public void c(String screenName) {
        send("screen " + screenName);
    }

    public void a(String category, String action, String label, Long value) {
        send("event " + category + "/" + action + "/" + label + "/" + value);
    }

    void send(String hit) {
        if (!s.a((android.content.Context) null).isOptedOut()) {
            o.a().record(trackingId + " " + hit);
        }
    }
}
