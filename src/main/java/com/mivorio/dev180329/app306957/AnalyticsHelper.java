/*
 * Routes analytics calls to up to three backends, each gated by its own static flag. The backends
 * are the library classes under com.google.analytics.tracking.android, the GoogleAnalyticsTracker
 * singleton, and the SharedMarker singleton, which is only fetched. Session and activity hooks,
 * event and screen tracking, and the settings checkbox all check the flags, so a disabled backend
 * receives nothing. The user's choice is kept in the default SharedPreferences under
 * "enable_analytics". It is written by the checkbox, by the opt-out listener and by
 * setAnalyticsEnabled, and read by isAnalyticsEnabled.
 */
package com.mivorio.dev180329.app306957;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public final class AnalyticsHelper {
    /**
     * Only analyticsEnabled starts as true, so by default only the library backend receives calls.
     */
    private static boolean analyticsEnabled = true;
    private static boolean trackerEnabled = false;
    private static boolean sharedEnabled = false;
    static boolean isAnyEnabled() {
        return (analyticsEnabled || trackerEnabled || sharedEnabled);
    }

    static void startSession(Context context) {
        if (analyticsEnabled) {
            com.google.analytics.tracking.android.j.a().a(context);
        }
        if (trackerEnabled) {
            GoogleAnalyticsTracker.getInstance().initialize(context);
        }
        if (sharedEnabled) {
            SharedMarker marker = SharedMarker.MarkerHolder.INSTANCE;
        }
    }

    static void trackActivity(Activity activity, String screenName) {
        if (analyticsEnabled) {
            com.google.analytics.tracking.android.j.a().a(activity);
        }
        if (trackerEnabled) {
            GoogleAnalyticsTracker.getInstance().setScreenName(screenName);
        }
        if (sharedEnabled) {
            SharedMarker marker = SharedMarker.MarkerHolder.INSTANCE;
        }
    }

    static void endActivity(Activity activity) {
        if (analyticsEnabled) {
            com.google.analytics.tracking.android.j.a().b(activity);
        }
        if (trackerEnabled) {
            GoogleAnalyticsTracker.getInstance().sendAdEvent();
        }
        if (sharedEnabled) {
            SharedMarker marker = SharedMarker.MarkerHolder.INSTANCE;
        }
    }

    static void trackScreen(String screenName) {
        if (analyticsEnabled) {
            com.google.analytics.tracking.android.j.a();
            com.google.analytics.tracking.android.j.b().c(screenName);
        }
    }

    /**
     * The label is passed through as given, including null; only the GoogleAnalyticsTracker path
     * replaces a null label.
     */
    static void trackEvent(String category, String action, String label) {
        if (analyticsEnabled) {
            com.google.analytics.tracking.android.j.a();
            com.google.analytics.tracking.android.j.b().a(category, action, label, null);
        }
    }

    static void trackEventInternal(String category, String action, String label) {
        if (trackerEnabled) {
            GoogleAnalyticsTracker.getInstance().sendEvent(category, action, label, null);
        }
    }

    /**
     * Sends one event to every enabled backend. Each helper checks its own flag, so with all flags
     * off this does nothing.
     */
    static void trackEventAll(String category, String action, String label) {
        trackEvent(category, action, label);
        trackEventInternal(category, action, label);
        if (sharedEnabled) {
            SharedMarker marker = SharedMarker.MarkerHolder.INSTANCE;
        }
    }

    /**
     * Ad events share the "AdMob" category and carry no label, so on the GoogleAnalyticsTracker
     * path they are labelled with the package name.
     */
    static void trackAdClick() {
        trackEventAll("AdMob", "Clicked", null);
    }

    static void trackAdReceived() {
        trackEventAll("AdMob", "Received", null);
    }

    static void trackAdFailed() {
        trackEventAll("AdMob", "Failed (Nothing Received)", null);
    }

    static void setupPreferences(final SherlockPreferenceActivity activity) {
        // Nothing is added to the screen when no backend is enabled. The method also stops quietly
        // if the checkbox or the preferences are unavailable.
        if (!AnalyticsHelper.isAnyEnabled()) {
            return;
        }
        activity.addPreferencesFromResource(R.xml.analytics_prefs);
        final CheckBoxPreference checkBox = (CheckBoxPreference) activity.findPreference("enable_analytics");

        if (checkBox == null) {
            return;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        if (prefs == null) {
            return;
        }

        // Keeps the stored flag and the visible checkbox in step when the tracker reports an
        // opt-out change. It is registered only when trackerEnabled is set.
        final com.google.analytics.tracking.android.s.a optListener = new com.google.analytics.tracking.android.s.a() {
            @Override
            public void a(boolean userOptedOut) {
                // Update checkbox
                boolean enableAnalytics = !userOptedOut;
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("enable_analytics", enableAnalytics);
                edit.commit();
                checkBox.setChecked(enableAnalytics);
            }
        };

        if (trackerEnabled) {
            GoogleAnalyticsTracker.getInstance().setListener(optListener);

            checkBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The checkbox's new Boolean means enabled, so opting out is its negation. The
                    // "Disabled" event is sent before the opt-out is applied, and the "Enabled"
                    // event only after opting back in is applied.
                    boolean optOut = !((Boolean) newValue);
                    if (optOut) {
                        trackEventAll("Analytics", "Disabled in Prefs", null);
                        com.google.analytics.tracking.android.o.a().c();
                    }
                    GoogleAnalyticsTracker.getInstance().setOptOut(optOut);
                    if (!optOut) {
                        trackEventAll("Analytics", "Enabled in Prefs", null);
                    }
                    // Returning true lets the checkbox store the new value.
                    return true;
                }
            });
        } else if (sharedEnabled) {
            // Reached only when trackerEnabled is false. No opt-out listener is registered and no
            // opt-out is applied here; only the events are sent, in the same order as above.
            SharedMarker marker = SharedMarker.MarkerHolder.INSTANCE;

            checkBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean optOut = !((Boolean) newValue);
                    if (optOut) {
                        trackEventAll("Analytics", "Disabled in Prefs", null);
                        com.google.analytics.tracking.android.o.a().c();
                    }
                    SharedMarker currentMarker = SharedMarker.MarkerHolder.INSTANCE;
                    if (!optOut) {
                        trackEventAll("Analytics", "Enabled in Prefs", null);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Commit saves the value synchronously. A null context or missing preferences leave the stored
     * value unchanged.
     */
    static void setAnalyticsEnabled(Context c, boolean enable) {
        if (c == null) {
            return;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        if (prefs != null) {
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putBoolean("enable_analytics", enable);
            prefEditor.commit();
        }
    }

    /**
     * A missing key counts as enabled, but a null context or missing preferences count as
     * disabled.
     */
    static boolean isAnalyticsEnabled(Context c) {
        if (c == null) {
            return false;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        if (prefs != null) {
            return prefs.getBoolean("enable_analytics", true);
        }
        return false;
    }
}
