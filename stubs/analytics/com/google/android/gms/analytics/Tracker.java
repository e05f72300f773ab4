/*
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics); it is not that
 * library. A tracker keeps every hit it is sent, in order, instead of sending it.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /**
     * Key under which the current screen name is added to each kept hit.
     */
    public static final String SCREEN_NAME = "screen";

    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();
    private String mScreenName;

    Tracker() {
    }

    /**
     * The name stays on the tracker and is added to every later hit.
     */
    public synchronized void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized String getScreenName() {
        return mScreenName;
    }

    /**
     * Keeps a copy of the hit, with the current screen name added if one is set.
     */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<String, String>(hit);
        if (mScreenName != null) {
            // The library sends the screen name as the "&cd" parameter; this stub adds it under
            // "screen".
            kept.put(SCREEN_NAME, mScreenName);
        }
        mHits.add(kept);
    }

    /**
     * A copy of the hits sent so far, oldest first.
     */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(mHits);
    }
}
