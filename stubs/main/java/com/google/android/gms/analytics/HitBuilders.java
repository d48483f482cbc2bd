/*
 * Stand-in for Google Play services' HitBuilders, which no registry here serves: builds the
 * fields of a hit for the stand-in Tracker.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            // The library's builders store the hit type under "&t", not "hitType".
            hit.put("hitType", "screenview");
            return hit;
        }
    }
}
