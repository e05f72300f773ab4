/*
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics); it is not that
 * library. Builders only produce the maps a Tracker keeps.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    /**
     * Key holding the hit type in a built hit.
     */
    public static final String HIT_TYPE = "type";

    /**
     * Builds a screen view hit.
     */
    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            // The library stores the hit type under "&t", not "type".
            hit.put(HIT_TYPE, "screenview");
            return hit;
        }
    }
}
