/*
 * Creates one analytics tracker when the process starts and serves it statically. It also decides
 * whether the banner shows, from the stored share count.
 */
package com.sybetra.nsm.android.player;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.sybetra.nsm.android.R;

/**
 * The application: holds the analytics tracker and tells whether the banner ad is shown.
 */
public class MyApplication extends Application {

    private static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so tracker() returns null only before
        // this line has run.
        tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
    }

    /**
     * The one tracker, made in onCreate.
     */
    public static Tracker tracker() {
        return tracker;
    }

    /**
     * True until the user has shared the app once: the share button counts its shares under
     * share_count in the preferences named after the package.
     */
    public boolean isBannerVisible() {
        // Example: a count of 0 shows the banner, and any count of 1 or more hides it.
        return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("share_count", 0) < 1;
    }
}
