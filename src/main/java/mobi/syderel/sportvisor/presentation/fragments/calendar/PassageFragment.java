/*
 * Lists the passages of one championship, fetched with a PassagesRequest built from the
 * "sport_number" and "champ_id" arguments, and opens CalendarTeamResultFragment for the passage
 * the user taps. The SpiceManager runs from onStart to onStop, and each onStart clears the list
 * and requests it again. An empty or null result changes the flow. Without a "back" argument the
 * team results open at once, keyed by the championship id. With one, the fragment pops its own
 * back-stack entry. The ok flag and deleteThis work together in that second case.
 */
package mobi.syderel.sportvisor.presentation.fragments.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonPassages;
import mobi.syderel.sportvisor.data.requests.dicts.PassagesRequest;
import mobi.syderel.sportvisor.presentation.activities.CalendarActivity;
import mobi.syderel.sportvisor.presentation.adapters.PassagesAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class PassageFragment extends TrackingFragment {

    private ListView mList;
    private int mSportnumber;
    private PassagesAdapter mAdapeter;
    private ProgressBar mProgress;
    private int mOrg;
    private int mChamp;

    /**
     * Runs requests through the JacksonSpringAndroidSpiceService. Because the instance is
     * retained, this manager survives configuration changes along with the other fields.
     */
    private SpiceManager spiceManager = new SpiceManager(
            JacksonSpringAndroidSpiceService.class);
    /**
     * Set to true only on the empty-result-with-"back" path. deleteThis resets it, so one setting
     * leads to at most one pop.
     */
    boolean ok = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across configuration changes, while views are still
        // rebuilt through onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a ListView, or this cast throws. The list itself is returned
        // as the fragment's whole view.
        mList = (ListView) inflater.inflate(R.layout.fragment_calendar_personal, container, false);

        return mList;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bundle.getInt returns 0 for a missing key, so absent arguments turn into a request for
        // sport 0 or championship 0.
        mSportnumber = getArguments().getInt("sport_number");
        mChamp = getArguments().getInt("champ_id");

        mAdapeter = new PassagesAdapter(getActivity(), new ArrayList<>(),
                spiceManager);
        // The progress bar belongs to the activity's layout, not to this fragment, so it is shared
        // with the activity's other screens.
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);

        mList.setAdapter(mAdapeter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                final Bundle args = new Bundle();
                args.putInt("sport_number", mSportnumber);
                // position is the tapped position. The passage id is passed on as "pass".
                args.putInt("pass", mAdapeter.getItem(position).getId());
                args.putString("name", mAdapeter.getItem(position).getTitle());
                args.putString("pic", mAdapeter.getItem(position).getLogo());

                final Fragment frag = new CalendarTeamResultFragment();
                ((CalendarActivity) getActivity()).showFragment(frag, args);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Кадендарь: Турниры");
        // The manager is started before performRequest so that execute has a running service to
        // send the request to.
        spiceManager.start(getActivity());
        performRequest();
    }

    @Override
    public void onStop() {
        // The guard keeps shouldStop from running on a manager that never started.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        // Runs only if an empty result arrived while "back" was present. The pop in deleteThis
        // clears the flag first, so the pop is not repeated.
        if (ok) {
            deleteThis();
        }
        super.onPause();
    }

    private void deleteThis() {
        ok = false;
        // Pops the back-stack entry whose name is this class's simple name, together with every
        // entry above it.
        getActivity()
                .getSupportFragmentManager()
                .popBackStack(getClass().getSimpleName(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void performRequest() {
        mProgress.setVisibility(View.VISIBLE);
        // Clearing first means each onStart shows only the latest response, never rows from an
        // earlier load.
        mAdapeter.clear();

        final PassagesRequest request = new PassagesRequest(mSportnumber, mChamp);
        spiceManager.execute(request, new RequestListener<JsonPassages>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mProgress.setVisibility(View.INVISIBLE);

                Toast.makeText(getActivity(), "Ничего не найдено...",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(JsonPassages result) {
                mProgress.setVisibility(View.INVISIBLE);
                // Null and an empty collection take the same path. For example, championship 7
                // with no passages opens team results with "pass" set to 7.
                if (result == null || result.isEmpty()) {
                    // No passages: open the team results directly, or leave this screen when returning to it
                    if (!getArguments().containsKey("back")) {
                        final Bundle args = new Bundle();
                        args.putInt("sport_number", mSportnumber);
                        args.putInt("pass", mChamp);
                        args.putString("name", getArguments().getString("name"));
                        args.putString("pic", getArguments().getString("pic"));

                        final Fragment frag = new CalendarTeamResultFragment();
                        ((CalendarActivity) getActivity()).showFragment(frag, args);
                    } else {
                        ok = true;
                        // The pop is scheduled as soon as the empty result arrives.
                        deleteThis();
                    }
                } else {
                    // The adapter receives the result directly, so JsonPassages must be a
                    // collection of the adapter's item type.
                    mAdapeter.addAll(result);
                }
            }
        });
    }

    /**
     * Builds the same arguments as the empty-result branch, but sets them on the fragment itself.
     * It then replaces R.id.container without adding to the back stack, so Back does not return
     * here.
     */
    private void replaceFrag() {

        final Bundle args = new Bundle();
        args.putInt("sport_number", mSportnumber);
        args.putInt("pass", mChamp);
        args.putString("name", getArguments().getString("name"));
        args.putString("pic", getArguments().getString("pic"));

        Fragment frag = new CalendarTeamResultFragment();
        frag.setArguments(args);

        FragmentTransaction transcation = getActivity()
                .getSupportFragmentManager().beginTransaction();
        transcation.replace(R.id.container, frag);
        transcation.commit();
    }
}
