/*
 * A single fragment class serves two levels of the tournament list, chosen by mOrg from the
 * arguments. At the organiser level it fills an OrgsAdapter from OrgsRequest. At the championship
 * level it fills a ChampAdapter from ChampsRequest, using the sport and organiser ids. Only the
 * adapter that matches mOrg is built, and performRequest and the click handlers branch on mOrg the
 * same way, so they only touch that adapter. Each tap opens a new fragment through
 * CalendarActivity.showFragment.
 */
package mobi.syderel.sportvisor.presentation.fragments.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonChamp;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonChamps;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonOrg;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonOrgs;
import mobi.syderel.sportvisor.data.requests.dicts.ChampsRequest;
import mobi.syderel.sportvisor.data.requests.dicts.OrgsRequest;
import mobi.syderel.sportvisor.presentation.activities.CalendarActivity;
import mobi.syderel.sportvisor.presentation.adapters.ChampAdapter;
import mobi.syderel.sportvisor.presentation.adapters.OrgsAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

/**
 * Team tournaments of the sport in "sport_number". Without an "org" argument it lists the
 * organisers; tapping one opens this fragment again with "org" set, which lists that organiser's
 * championships. Tapping a championship opens PassageFragment.
 */
public class OrgsFragment extends TrackingFragment {

    private ListView mList;
    private int mSportnumber;
    /**
     * Holds -1 at the organiser level, otherwise the organiser id. It decides which of the two
     * adapters exists; the other one stays null.
     */
    private int mOrg;
    private OrgsAdapter mOrgsAdapter;
    private ChampAdapter mChampAdapter;
    private ProgressBar mProgress;

    /**
     * The manager is started in onStart, stopped in onStop, and passed into both adapters.
     */
    private SpiceManager spiceManager = new SpiceManager(
            JacksonSpringAndroidSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, so mOrg and the manager survive rotation. The adapters are
        // made again in onViewCreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = (ListView) inflater.inflate(R.layout.fragment_calendar_personal, container, false);

        return mList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSportnumber = getArguments().getInt("sport_number");
        // -1 means the organisers level.
        mOrg = getArguments().getInt("org", -1);

        // The progress bar is in the activity layout, not in this fragment's view.
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);

        if (mOrg == -1) {
            mOrgsAdapter = new OrgsAdapter(getActivity(), new ArrayList<JsonOrg>(), spiceManager);
            mList.setAdapter(mOrgsAdapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle args = new Bundle();
                    args.putInt("sport_number", mSportnumber);
                    // The new fragment gets the same sport plus the tapped organiser's id, which
                    // sends it down the championship branch.
                    args.putInt("org", mOrgsAdapter.getItem(position).getId());
                    ((CalendarActivity) getActivity()).showFragment(new OrgsFragment(), args);
                }
            });
        } else {
            mChampAdapter = new ChampAdapter(getActivity(), new ArrayList<JsonChamp>(), spiceManager);
            mList.setAdapter(mChampAdapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // PassageFragment passes name and pic on when the championship has no
                    // passages.
                    Bundle args = new Bundle();
                    args.putInt("sport_number", mSportnumber);
                    // Every value is read from the tapped item at click time.
                    args.putInt("champ_id", mChampAdapter.getItem(position).getId());
                    args.putString("name", mChampAdapter.getItem(position).getTitle());
                    args.putString("pic", mChampAdapter.getItem(position).getLogo());
                    ((CalendarActivity) getActivity()).showFragment(new PassageFragment(), args);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen-view name depends on the level being shown.
        if (mOrg == -1) {
            sendScreenview("Календарь: Организаторы");
        } else {
            sendScreenview("Календарь: Чемпионаты");
        }
        spiceManager.start(getActivity());
        // The list is reloaded on every start, so coming back to this screen fetches it again.
        performRequest();
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    private void performRequest() {
        mProgress.setVisibility(View.VISIBLE);
        // The adapters' clear does not notify, so the list is told here; addAll notifies itself.
        if (mOrg == -1) {
            mOrgsAdapter.clear();
            mOrgsAdapter.notifyDataSetChanged();
            spiceManager.execute(new OrgsRequest(mSportnumber), new RequestListener<JsonOrgs>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    onFailure();
                }

                @Override
                public void onRequestSuccess(JsonOrgs result) {
                    mProgress.setVisibility(View.INVISIBLE);
                    if (result != null) {
                        mOrgsAdapter.addAll(result);
                    }
                }
            });
        } else {
            mChampAdapter.clear();
            mChampAdapter.notifyDataSetChanged();
            // Both the sport id and the organiser id go into the championship request.
            spiceManager.execute(new ChampsRequest(mSportnumber, mOrg), new RequestListener<JsonChamps>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    onFailure();
                }

                @Override
                public void onRequestSuccess(JsonChamps result) {
                    // A null result hides the progress and leaves the list empty, with no toast.
                    mProgress.setVisibility(View.INVISIBLE);
                    if (result != null) {
                        mChampAdapter.addAll(result);
                    }
                }
            });
        }
    }

    /**
     * Both levels use this on failure: it hides the progress bar and shows the same not-found
     * toast.
     */
    private void onFailure() {
        mProgress.setVisibility(View.INVISIBLE);
        Toast.makeText(getActivity(), "Ничего не найдено...", Toast.LENGTH_LONG).show();
    }
}
