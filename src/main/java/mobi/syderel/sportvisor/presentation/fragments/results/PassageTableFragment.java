/*
 * Loads the games of one passage from the network and builds a results table into the activity's
 * layout. onViewCreated reads the sport and passage numbers and finds the progress bar, table root
 * and horizontal scroller. onStart starts the SpiceManager and calls performRequest, which shows
 * progress; the inner listener then builds the table with PassageTableHelper2 and hides the bar.
 * onViewCreated must run before performRequest, because the request uses mProgress. Touches that
 * arrive through dispatchTouchEvent are forwarded to both the scroller and the table root.
 */
package mobi.syderel.sportvisor.presentation.fragments.results;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonPassageGames;
import mobi.syderel.sportvisor.data.requests.results.PassageGamesRequest;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;
import mobi.syderel.sportvisor.presentation.interfaces.IScrollDispatcher;
import mobi.syderel.sportvisor.presentation.views.PassageTableHelper2;

public class PassageTableFragment extends TrackingFragment implements IScrollDispatcher {

    private int mSporttype;
    private int mPassageId;

    private ProgressBar mProgress;

    /**
     * One listener instance is reused for every request; as an inner class it reaches the
     * fragment's views and sport type.
     */
    private PassageGamesRequestListener mPassageGamesRequestListener = new PassageGamesRequestListener();
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    HorizontalScrollView mHScrollView;
    LinearLayout mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports this screen's label through the inherited sendScreenview on every start.
        sendScreenview("Результаты: Турнирная таблица");

        spiceManager.start(getActivity());
        // Each start sends a fresh request, so the table reloads whenever the fragment becomes
        // visible again.
        performRequest();
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater
                .inflate(R.layout.fragment_passage_table, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // "sport_number" is the same key that RatingTypesFragment.ARG_SPORT_NUMBER holds; a
        // missing key yields 0.
        mSporttype = getArguments().getInt("sport_number");
        mPassageId = getArguments().getInt("passage");
        // These lookups search the whole activity hierarchy, not only this fragment's view; the
        // bar stays hidden until a request starts.
        mProgress = (ProgressBar)getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);
        mRootView = (LinearLayout) getActivity().findViewById(R.id.rootTables);
        mHScrollView = (HorizontalScrollView) getActivity().findViewById(R.id.rootTableScroll);
    }

    // Forwards the touch to both the horizontal scroller and the table root
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The scroller receives the event through its full dispatch path, while the root only gets
        // onTouchEvent; true is returned either way.
        mHScrollView.dispatchTouchEvent(ev);
        mRootView.onTouchEvent(ev);
        return true;
    }


    public void performRequest() {
        // The bar is hidden again on failure or on a non-null success.
        mProgress.setVisibility(View.VISIBLE);
        PassageGamesRequest request = new PassageGamesRequest(mSporttype, mPassageId);
        spiceManager.execute(request, mPassageGamesRequestListener);
    }

    private class PassageGamesRequestListener implements PendingRequestListener<JsonPassageGames> {

        @Override
        public void onRequestFailure(SpiceException e) {
            mProgress.setVisibility(View.INVISIBLE);
            Log.e("RESULTS",e.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonPassageGames games) {
            // A null result leaves the bar visible and the table unchanged.
            if (games != null) {
                PassageTableHelper2 instance = new PassageTableHelper2(getActivity());
                // View.findViewById first checks the view itself, so this resolves to mRootView
                // when it carries the rootTables id.
                LinearLayout layout = (LinearLayout)mRootView.findViewById(R.id.rootTables);

                instance.createView(games, layout, mSporttype);

                // Asks for a new layout pass so that the content createView added is measured and
                // drawn.
                layout.requestLayout();

                mProgress.setVisibility(View.INVISIBLE);
                Log.i("RESULTS", "Ok");
            }
        }

        @Override
        public void onRequestNotFound() {
            // When no pending request matches, this falls back to a new request, and the progress
            // bar shows again.
            PassageTableFragment.this.performRequest();
        }
    }
}
