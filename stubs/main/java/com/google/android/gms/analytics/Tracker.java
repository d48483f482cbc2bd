/*
 * Stand-in for Google Play services' analytics Tracker, which no registry here serves: a hit is
 * logged with android.util.Log, with the tracking id and the current screen name, not sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new HashMap<>(hit);
        // The library keys these as "&tid" and "&cd", not trackingId and screenName.
        fields.put("trackingId", trackingId);
        if (screenName != null) {
            fields.put("screenName", screenName);
        }
        Log.i(GoogleAnalytics.TAG, "hit: " + fields);
    }
}
