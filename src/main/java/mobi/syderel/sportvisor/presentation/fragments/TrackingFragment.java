/*
 * Base fragment that takes the application's global analytics tracker in onCreate, so the
 * application context must be an ACP, and lets subclasses report a named screen view.
 */
package mobi.syderel.sportvisor.presentation.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import mobi.syderel.sportvisor.ACP;

public class TrackingFragment extends Fragment {
    Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ACP application = (ACP) getActivity().getApplicationContext();
        tracker = application.getTracker(ACP.TrackerName.GLOBAL_TRACKER);
    }

    /**
     * Usable only after onCreate has set the tracker.
     */
    public void sendScreenview(String name) {
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
