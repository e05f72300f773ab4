/*
 * Application subclass that sets up shared state when the process starts: it gives the application
 * context to DbHelperFactory before any activity runs and creates the global analytics tracker
 * ahead of first use. Trackers are cached in a static map with one per enum key, so every caller
 * gets the same instance.
 */
package mobi.syderel.sportvisor;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import mobi.syderel.sportvisor.data.helpers.DbHelperFactory;

public class ACP extends Application {
    public enum TrackerName {
        GLOBAL_TRACKER
    }

    static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();


    @Override
    public void onCreate() {
        super.onCreate();
        DbHelperFactory.setHelper(getApplicationContext());
        getTracker(ACP.TrackerName.GLOBAL_TRACKER);
    }

    @Override
    public void onTerminate() {
        DbHelperFactory.releaseHelper();
        super.onTerminate();
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            Tracker t = GoogleAnalytics.getInstance(this).newTracker(R.xml.analitics);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}
