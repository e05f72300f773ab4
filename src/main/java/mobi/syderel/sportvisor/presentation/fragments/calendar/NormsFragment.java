/*
 * Fetches the norms list for one sport through RoboSpice and shows it in a ListView whose rows
 * open a PDF. onViewCreated reads the sport number and builds an empty adapter with its own row
 * binding. onStart starts the SpiceManager and calls performRequest, which clears the adapter and
 * fills it from NormsRequest. onStop stops the manager. The adapter must exist before
 * performRequest runs, which holds because onViewCreated comes before onStart.
 */
package mobi.syderel.sportvisor.presentation.fragments.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonNorm;
import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonNormsList;
import mobi.syderel.sportvisor.data.requests.calendar.NormsRequest;
import mobi.syderel.sportvisor.presentation.activities.CalendarActivity;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

/**
 * Lists the norms documents of the sport in "sport_number", one row per document drawn like an
 * event's file row. Tapping a row opens its document in PdfFragment.
 */
public class NormsFragment extends TrackingFragment {

    private ListView mList;
    private int mSportnumber;
    private ArrayAdapter<JsonNorm> mAdapter;
    private ProgressBar mProgress;

    /**
     * Each fragment has its own manager. It is started in onStart and stopped in onStop, and
     * requests run only while it is started.
     */
    private SpiceManager spiceManager = new SpiceManager(
            JacksonSpringAndroidSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes. The view, adapter and progress
        // reference are still rebuilt in onViewCreated each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is the ListView itself, so no findViewById is needed.
        mList = (ListView) inflater.inflate(R.layout.fragment_calendar_personal, container, false);

        return mList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments bundle is required. A missing "sport_number" key reads as 0.
        mSportnumber = getArguments().getInt("sport_number");

        // The progress bar is in the activity layout, not in this fragment's view.
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);

        // The rows are tapped through their own listener, as CalendarEventFragment does with
        // event_info_item file rows; the tag carries the norm.
        final View.OnClickListener normListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putString("link", ((JsonNorm) v.getTag()).getUrl());
                arguments.putInt("sport_number", mSportnumber);
                // The activity is cast to CalendarActivity, so this fragment runs only inside that
                // activity.
                CalendarActivity activity = (CalendarActivity) getActivity();
                activity.showFragment(new PdfFragment(), arguments);
            }
        };
        // getView never uses the layout id given to super; it inflates event_info_item itself and
        // reuses convertView when one is given.
        mAdapter = new ArrayAdapter<JsonNorm>(getActivity(), R.layout.event_info_item, new ArrayList<JsonNorm>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    v = getActivity().getLayoutInflater().inflate(R.layout.event_info_item, null);
                }
                JsonNorm norm = getItem(position);
                ((TextView) v.findViewById(R.id.name)).setText(norm.getTitle());
                // The tag and listener are set again on every bind, so a recycled row never keeps
                // the norm it showed before.
                v.setTag(norm);
                v.setOnClickListener(normListener);
                return v;
            }
        };
        mList.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Календарь: Нормативы");
        spiceManager.start(getActivity());
        // The list is reloaded on every start, so coming back to this screen fetches it again.
        performRequest();
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            // The stop is guarded because the manager may never have started.
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    private void performRequest() {
        mProgress.setVisibility(View.VISIBLE);
        // ArrayAdapter.clear notifies by default, so the old rows disappear as soon as the request
        // is sent.
        mAdapter.clear();
        spiceManager.execute(new NormsRequest(mSportnumber), new RequestListener<JsonNormsList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mProgress.setVisibility(View.INVISIBLE);
                // The same not-found toast covers every kind of failure, whether network or
                // parsing.
                Toast.makeText(getActivity(), "Ничего не найдено...", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(JsonNormsList result) {
                mProgress.setVisibility(View.INVISIBLE);
                if (result != null) {
                    // JsonNormsList is passed as a collection of JsonNorm, and addAll notifies the
                    // list. A null result leaves the list empty with no message.
                    mAdapter.addAll(result);
                }
            }
        });
    }
}
