/*
 * Wraps a single library tracker in a lazily created singleton. initialize builds the tracker only
 * when the static enabled flag is set and a context is given. The first such call also installs an
 * opt-out listener, a dispatch period and an uncaught exception handler that is given the previous
 * one. Calls made before a tracker exists do nothing.
 */
package com.mivorio.dev180329.app306957;

import android.content.Context;

public final class GoogleAnalyticsTracker {
    /**
     * The holder class is loaded on the first getInstance call, so the instance is made lazily and
     * the JVM makes it only once.
     */
    private static final class InstanceHolder {
        public static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
    }

    private static boolean enabled = false;
    private Context appContext;
    private com.google.analytics.tracking.android.s tracker;
    private com.google.analytics.tracking.android.ag defaultTracker;

    public static GoogleAnalyticsTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private GoogleAnalyticsTracker() {
        // do nothing
    }

    public final void initialize(final Context applicationContext) {
        // Read before appContext is set, so the setup below runs only on a call that finds no
        // stored context and has produced a tracker.
        boolean doPostInit = (appContext == null);
        if (applicationContext != null && enabled) {
            // Keeping the application context rather than the caller's stops this long-lived
            // singleton from holding an Activity.
            appContext = applicationContext.getApplicationContext();
            tracker = com.google.analytics.tracking.android.s.a(applicationContext);
            defaultTracker = tracker.a("UA-00000000-1");
            defaultTracker.a(true);
            defaultTracker.b("4.0.9");
        }
        if (doPostInit && defaultTracker != null) {
            // set listener
            final com.google.analytics.tracking.android.s.a optListener = new com.google.analytics.tracking.android.s.a() {
                @Override
                public final void a(boolean userOptedOut) {
                    boolean enableAnalytics = !userOptedOut;
                    // Saves the reported opt-out into the preference that AnalyticsHelper reads.
                    AnalyticsHelper.setAnalyticsEnabled(appContext, enableAnalytics);
                }
            };
            this.setListener(optListener);

            // Set the dispatch period.
            com.google.analytics.tracking.android.o.a().a(300);

            // install the uncaught exception handler:
            Thread.setDefaultUncaughtExceptionHandler(
                        new com.google.analytics.tracking.android.l(defaultTracker,
                        com.google.analytics.tracking.android.o.a(),
                        Thread.getDefaultUncaughtExceptionHandler(), appContext));
        }
    }

    public final void setOptOut(boolean optOut) {
        if (tracker != null) {
            tracker.b(optOut);
        }
    }

    public final void setListener(com.google.analytics.tracking.android.s.a listener) {
        if (tracker != null) {
            tracker.a(listener);
        }
    }

    public final void setScreenName(String screenName) {
        if (defaultTracker != null && enabled) {
            defaultTracker.c(screenName);
        }
    }

    public final void sendAdEvent() {
        sendEvent("", "", "", 0L);
    }

    public final void sendEvent(String category, String action, String label, Long rating) {
        if (defaultTracker != null && enabled) {
            // A null label is replaced by the package name, so labelless ad events still carry
            // one.
            String newLabel = (label == null) ? "com.mivorio.dev180329.app306957" : label;
            defaultTracker.a(category, action, newLabel, rating);
        }
    }
}
