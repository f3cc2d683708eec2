/*
 * Stand-in for the analytics library's activity tracker (com.google.analytics.tracking.android.j):
 * activity starts and stops are recorded as hits in o; b() gives the default tracker.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class j {
    private static final j INSTANCE = new j();
    private Context context;

    public static j a() {
        return INSTANCE;
    }

    /** The tracker that screen and event hits go through. */
    public static ag b() {
        return s.a(INSTANCE.context).a("default");
    }

    public void a(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void a(Activity activity) {
        a((Context) activity);
        o.a().record("activityStart " + activity.getClass().getSimpleName());
    }

    public void b(Activity activity) {
        o.a().record("activityStop " + activity.getClass().getSimpleName());
    }
}
