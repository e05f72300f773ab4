/*
 * Loads one team application (team, championship, coaches and players) over RoboSpice and fills a
 * prepared layout with it. onViewCreated reads the sport number and application id from the
 * arguments and hides every section. onStart then starts the SpiceManager and calls
 * performRequest, so it relies on the views bound in onViewCreated. The inner listener shares the
 * fragment's fields: on success it clears old rows and shows each section that has data, on
 * failure it only hides the progress bar and logs, and on not-found it issues the request again.
 */
package mobi.syderel.sportvisor.presentation.fragments.results;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonChamp;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonCoach;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonTeamApplication;
import mobi.syderel.sportvisor.data.requests.results.TeamApplicationRequest;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class ResultTeamMembersFragment extends TrackingFragment {

    private ProgressBar mProgress;
    private LinearLayout mTeamLayout;
    private LinearLayout mChampLayout;
    private int mSporttype;
    private int mApplicationId;
    private TableLayout mCoachesList, mPlayersList;

    /**
     * Started in onStart and stopped in onStop, so requests run only while the fragment is
     * started; it is also passed to BitmapUrlHelper for the team logo.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * One listener instance serves every request this fragment makes.
     */
    private TeamApplicationRequestListener mTeamApplicationRequestListener = new TeamApplicationRequestListener();

    public ResultTeamMembersFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Field values survive configuration changes, while the views are looked up again in each
        // onViewCreated.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager is started before performRequest, which executes the request through it.
        spiceManager.start(getActivity());
        performRequest();
        sendScreenview("Результаты: Состав команды");
    }

    @Override
    public void onStop() {
        // shouldStop is called only on a started manager.
        if (spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_team_application, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bundle.getInt yields 0 when a key is absent, so a missing argument becomes id 0 in the
        // request.
        mSporttype = getArguments().getInt("sport_number");
        mApplicationId = getArguments().getInt("application");
        // The progress bar belongs to the activity's layout, not to this fragment's view.
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);
        mTeamLayout = (LinearLayout) view.findViewById(R.id.team_layout);
        mTeamLayout.setVisibility(View.GONE);
        mChampLayout = (LinearLayout) view.findViewById(R.id.champ_layout);
        mChampLayout.setVisibility(View.INVISIBLE);

        // Child 0 of each table is its header row; rows are appended after it, and clearing keeps
        // index 0.
        mCoachesList = (TableLayout) view.findViewById(R.id.coaches);
        ((TextView)mCoachesList.findViewById(R.id.header)).setText(R.string.coaches);
        mCoachesList.setVisibility(View.GONE);

        mPlayersList = (TableLayout) view.findViewById(R.id.players);
        ((TextView)mPlayersList.findViewById(R.id.header)).setText(R.string.players);
        mPlayersList.setVisibility(View.GONE);
    }

    /**
     * Called from onStart and from onRequestNotFound, so each start of the fragment fetches the
     * data again.
     */
    public void performRequest() {
        mProgress.setVisibility(View.VISIBLE);
        TeamApplicationRequest request = new TeamApplicationRequest(mSporttype, mApplicationId);
        spiceManager.execute(request, mTeamApplicationRequestListener);
    }

    private class TeamApplicationRequestListener implements PendingRequestListener<JsonTeamApplication> {
        @Override
        public void onRequestFailure(SpiceException e) {
            mProgress.setVisibility(View.INVISIBLE);
            Log.e("RESULTS", e.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonTeamApplication params) {
            // Rows beyond the header are removed first, so a repeated request on a later onStart
            // does not duplicate the names.
            mCoachesList.setVisibility(View.GONE);
            while( mCoachesList.getChildCount() > 1)
                mCoachesList.removeViewAt(1);
            mPlayersList.setVisibility(View.GONE);
            while( mPlayersList.getChildCount() > 1)
                mPlayersList.removeViewAt(1);
            // With a null result, none of the views are changed.
            if (params != null){
                TextView nm = (TextView) mTeamLayout.findViewById(R.id.team_name);
                nm.setText(params.getTeam().getName());
                TextView co = (TextView) mTeamLayout.findViewById(R.id.team_country);
                // A null country or city shows as an empty string; otherwise it is shown in upper
                // case.
                String country = params.getTeam().getCountry_name() != null ? params.getTeam().getCountry_name().toUpperCase() : "";
                co.setText(country);
                TextView ci = (TextView) mTeamLayout.findViewById(R.id.team_city);
                String city = params.getTeam().getCity_name() != null ? params.getTeam().getCity_name().toUpperCase() : "";
                ci.setText(city);
                ImageView ava = (ImageView) mTeamLayout.findViewById(R.id.team_logo);
                // The key is "team_" plus the team id, for example "team_42" for id 42.
                BitmapUrlHelper.loadOneImage(params.getTeam().getLogo(), ava, spiceManager, "team_"+params.getTeam().getId());
                mTeamLayout.setVisibility(View.VISIBLE);
                TextView ct = (TextView) mChampLayout.findViewById(R.id.champ_title);
                JsonChamp jc = params.getChamp();
                // With title T, season S and birth year B, the text reads "T (S г. B г.р.)".
                ct.setText(jc.getTitle() + " (" + jc.getSeason() + " г. " + jc.getBirthyear() + " г.р.)");
                mChampLayout.setVisibility(View.VISIBLE);
                // Each table is shown only when its list is non-null and non-empty; otherwise it
                // stays hidden.
                if (params.getMembers() != null){
                    if (params.getMembers().getCoaches() != null && !params.getMembers().getCoaches().isEmpty()){
                        mCoachesList.setVisibility(View.VISIBLE);
                        for (JsonCoach jsc : params.getMembers().getCoaches()){
                            // Inflated with a null parent; the row takes its layout parameters
                            // when added to the table.
                            View v = getActivity().getLayoutInflater().inflate(R.layout.table_members_list_item, null);
                            TextView title = (TextView) v.findViewById(R.id.name);
                            title.setText(jsc.getFirstname() + " " + jsc.getLastname());
                            mCoachesList.addView(v);
                        }
                    }
                    if (params.getMembers().getPlayers() != null && !params.getMembers().getPlayers().isEmpty()){
                        mPlayersList.setVisibility(View.VISIBLE);
                        // Player rows are built the same way as coach rows, each holding
                        // "firstname lastname".
                        for (JsonCoach jsp : params.getMembers().getPlayers()){
                            View v = getActivity().getLayoutInflater().inflate(R.layout.table_members_list_item, null);
                            TextView title = (TextView) v.findViewById(R.id.name);
                            title.setText(jsp.getFirstname() + " " + jsp.getLastname());
                            mPlayersList.addView(v);
                        }
                    }
                }
                mProgress.setVisibility(View.INVISIBLE);
                Log.i("RESULTS", "Ok");
            }
        }

        @Override
        public void onRequestNotFound() {
            // Re-issues the same request through performRequest.
            performRequest();
        }
    }

}
