/*
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics); it is not that
 * library. It sends nothing anywhere: trackers only keep the hits they are sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * One instance per process. Trackers made here keep their hits in memory.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private int mDispatchCount;

    private GoogleAnalytics() {
    }

    /**
     * The context argument is unused in this stub, unlike the library, which uses the app context.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * The configuration resource is not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    /**
     * Nothing is sent; only the number of calls is counted.
     */
    public synchronized void dispatchLocalHits() {
        mDispatchCount++;
    }

    public synchronized int getDispatchCount() {
        return mDispatchCount;
    }
}
