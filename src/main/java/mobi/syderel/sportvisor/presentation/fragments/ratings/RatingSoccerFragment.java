/*
 * Shows a soccer player rating table that the user filters by age group, organisation,
 * championship and, in archive mode, season, and then sorts by a chosen statistic. onStart starts
 * the RoboSpice manager and loads the filter lists in a chain: the params request fills ages and
 * seasons, its success starts the organisations request, and that success may repeat the rating
 * search. Choosing an organisation loads its championships. The search button sends the current
 * filters through createParams, and the listener fills the table. The field spinner in the header
 * row redraws each row's result cell from the last list, without fetching again. Selections and
 * the results flag are kept in the saved-state bundle.
 */
package mobi.syderel.sportvisor.presentation.fragments.ratings;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DictStringRecord;
import mobi.syderel.sportvisor.data.json_mapping.dicts.soccer.JsonSoccerChamp;
import mobi.syderel.sportvisor.data.json_mapping.dicts.soccer.JsonSoccerChampsList;
import mobi.syderel.sportvisor.data.json_mapping.dicts.soccer.JsonSoccerOrg;
import mobi.syderel.sportvisor.data.json_mapping.dicts.soccer.JsonSoccerOrgsList;
import mobi.syderel.sportvisor.data.json_mapping.dicts.soccer.JsonSoccerParams;
import mobi.syderel.sportvisor.data.json_mapping.dicts.soccer.JsonSoccerYear;
import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonCommandRating;
import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonCommandRatingList;
import mobi.syderel.sportvisor.data.requests.dicts.soccer.SoccerChampsRequest;
import mobi.syderel.sportvisor.data.requests.dicts.soccer.SoccerOrgsRequest;
import mobi.syderel.sportvisor.data.requests.dicts.soccer.SoccerParamsRequest;
import mobi.syderel.sportvisor.data.requests.ratings.SoccerRatingRequest;
import mobi.syderel.sportvisor.presentation.adapters.DictStringSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.adapters.TableFieldSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

/**
 * Serves as the single selection listener for all five spinners; onItemSelected works out which
 * spinner fired by comparing the parent view.
 */
public class RatingSoccerFragment extends TrackingFragment implements AdapterView.OnItemSelectedListener {
    /**
     * When the "top_number" argument equals this, ignoring case, the archive layout is used and a
     * season spinner and year filter are added.
     */
    private static final String ARCHIVE_NAME = "archive";

    View mRootView;
    private Spinner mAgeSpinner;
    private Spinner mYearSpinner, mFieldSpinner, mOrgSpinner, mChampSpinner;
    private DictStringSpinnerAdapter mAgesAdapter, mYearAdapter, mOrgAdapter, mChampAdapter;
    private TableFieldSpinnerAdapter mFieldAdapter;
    /**
     * The value -1 means nothing is chosen. It matches the id of the placeholder record each
     * dictionary adapter keeps at position 0, and createParams leaves such filters out of the
     * request.
     */
    private int mAge = -1;
    private int mYear = -1;
    private int mField = 0;
    private int mOrg = -1;
    private int mChamp = -1;
    /**
     * Set once a non-empty rating has been shown and kept in the saved state, so after a restart
     * the orgs listener runs the search again.
     */
    private boolean mResults = false;
    /**
     * True from the moment a rating request is sent until its success or failure callback; if the
     * fragment stops before then, the orgs listener sends the request again on the next start.
     */
    private boolean mSearchPending;
    private int mSporttypeId;

    private TableLayout mResultList;

    /**
     * The last rating list shown; the table row at child index i (after the header at 0) displays
     * element i - 1, which the field spinner relies on when it redraws.
     */
    private JsonCommandRatingList mCRS;
    private String mTopName;
    private ImageButton mSearchButton;
    private ProgressBar mProgress;

    /**
     * Started in onStart and stopped in onStop; the params, orgs, champs and rating requests all
     * run through it.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and its fields, including mCRS and the selections, are kept across
        // configuration changes, apart from the bundle restore.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both arguments must be present; mTopName is dereferenced at once and in several later
        // checks.
        mSporttypeId = getArguments().getInt("sport_number");
        mTopName = getArguments().getString("top_number");
        if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            mRootView = inflater.inflate(R.layout.fragment_soccer_rating_archive, container, false);
        }
        else {
            mRootView = inflater.inflate(R.layout.fragment_soccer_rating, container, false);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // The progress bar, search button and results table are looked up in the activity rather
        // than in this fragment's view, so the hosting layout has to provide them.
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.GONE);

        mSearchButton = (ImageButton) getActivity().findViewById(R.id.search_button);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performRatingRequest();
            }
        });

        // Assign spinners
        mAgeSpinner = (Spinner) view.findViewById(R.id.age_group_spinner);
        mOrgSpinner = (Spinner) view.findViewById(R.id.org_spinner);
        mChampSpinner = (Spinner) view.findViewById(R.id.champ_spinner);

        if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            mYearSpinner = (Spinner) view.findViewById(R.id.season_spinner);
            // The year adapter and spinner exist only in archive mode. Other code uses them only
            // under the same check, or through parent.equals, which is false for a null argument.
            mYearAdapter = new DictStringSpinnerAdapter(this.getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());
            mYearAdapter.add(new DictStringRecord(-1, getString(R.string.year)));
            mYearSpinner.setAdapter(mYearAdapter);
        }

        mFieldAdapter = new TableFieldSpinnerAdapter(this.getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());
        // Each record holds an id, a label and a helper. The helper is the server field name that
        // createParams sends, and the id picks the case in setResult. No record here uses id 1.
        mFieldAdapter.add(new DictStringRecord(0, "Голов", "score"));
        mFieldAdapter.add(new DictStringRecord(2, "Игр", "games"));
        mFieldAdapter.add(new DictStringRecord(3, "Минут за игру", "minutes_per_game"));
        mFieldAdapter.add(new DictStringRecord(4, "Голов за игру", "score_per_game"));
        mFieldAdapter.add(new DictStringRecord(5, "Желтых карточек", "yellow_cards"));
        mFieldAdapter.add(new DictStringRecord(6, "Красных карточек", "red_cards"));

        // Setup Orgs Spinner
        mOrgAdapter = new DictStringSpinnerAdapter(this.getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());
        mOrgAdapter.add(new DictStringRecord(-1, getString(R.string.org)));
        mOrgSpinner.setAdapter(mOrgAdapter);

        // Setup Champ Spinner
        mChampAdapter = new DictStringSpinnerAdapter(this.getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());
        mChampAdapter.add(new DictStringRecord(-1, getString(R.string.champ)));
        mChampSpinner.setAdapter(mChampAdapter);

        // Setup Age Spinner; it is filled from the params request
        mAgesAdapter = new DictStringSpinnerAdapter(this.getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());
        mAgesAdapter.add(new DictStringRecord(-1, getString(R.string.age)));
        mAgesAdapter.setRequired(true);
        mAgeSpinner.setAdapter(mAgesAdapter);

        // Starts empty, so a field change finds no rows to redraw until a rating arrives.
        mCRS = new JsonCommandRatingList();

        // Child 0 of this table is the header row that holds the field spinner; result rows are
        // added after it.
        mResultList = (TableLayout) getActivity().findViewById(R.id.results);

        mResultList.setVisibility(View.GONE);
        mFieldSpinner = (Spinner) mResultList.findViewById(R.id.field_spinner);
        mFieldSpinner.setAdapter(mFieldAdapter);

        // Restores only what onSaveInstanceState wrote under "args"; without it the -1/0 defaults
        // stay in place.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("args")) {
                Bundle savedState = savedInstanceState.getBundle("args");
                mAge = savedState.getInt("mAge");
                mYear = savedState.getInt("mYear");
                mField = savedState.getInt("mField");
                mOrg = savedState.getInt("mOrg");
                mChamp = savedState.getInt("mChamp");
                mResults = savedState.getBoolean("results");
            }
        }
        // The default mField of 0 selects "score". The ids used here are the ones the switch in
        // setResult handles.
        mFieldSpinner.setSelection(mFieldAdapter.getPosition(mFieldAdapter.getItemById(mField)));
        mFieldSpinner.setOnItemSelectedListener(this);

        // Age is the one filter that must be set before a search; the same rule runs again after
        // every selection.
        if (mAge != -1) mSearchButton.setEnabled(true);
        else mSearchButton.setEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The values go into a nested bundle under "args", and the keys must match those read in
        // onViewCreated.
        Bundle savedState = new Bundle();
        savedState.putInt("mAge", mAge);
        savedState.putInt("mYear", mYear);
        savedState.putInt("mField", mField);
        savedState.putInt("mOrg", mOrg);
        savedState.putInt("mChamp", mChamp);
        savedState.putBoolean("results", mResults);
        outState.putBundle("args", savedState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The age, year and champ branches only record the chosen id; nothing is sent until the
        // search button or the restart chain builds the request.
        if (parent.equals(mAgeSpinner)) {
            mAge = mAgesAdapter.getItem(position).getId();
        }
        if (parent.equals(mYearSpinner)) {
            mYear = mYearAdapter.getItem(position).getId();
        }
        if (parent.equals(mOrgSpinner)) {
            // Champ ids belong to one organisation, so a change of org clears mChamp. For example,
            // going from org 5 to org 7 sets mChamp to -1, and the champ list reloaded for org 7
            // selects its placeholder. Picking the same org again keeps mChamp, but its list is
            // still fetched anew.
            if (mOrg != mOrgAdapter.getItem(position).getId()) mChamp = -1;
            mOrg = mOrgAdapter.getItem(position).getId();
            performChampsRequest();
        }
        if (parent.equals(mChampSpinner)) {
            mChamp = mChampAdapter.getItem(position).getId();
        }
        if (parent.equals(mFieldSpinner)) {
            mField = mFieldAdapter.getItem(position).getId();
            int tableSize = mResultList.getChildCount();
            JsonCommandRating jps;

            // More than one child means the header plus at least one result row. For example, with
            // 4 children, rows 1..3 are rewritten from mCRS elements 0..2 under the new mField.
            // The counts match because both the rows and mCRS come from the same response.
            if (tableSize >1) {
                for (int i  = 1; i < tableSize; i++) {
                    TextView result = (TextView) mResultList.getChildAt(i).findViewById(R.id.result_item);
                    jps = mCRS.get(i - 1);
                    setResult(result, jps);
                }
                mResultList.requestLayout();
            }
        }

        if (mAge != -1) mSearchButton.setEnabled(true);
        else mSearchButton.setEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        sendScreenview("Рейтинги: Футбол");

        // Has to run before any execute call; the spinners are disabled below so that no choice is
        // made on lists that have not been loaded.
        spiceManager.start(getActivity());

        // Spinners stay disabled until their dictionaries arrive. Loading is chained: params, then
        // orgs, then the rating again if results were shown before or a search was pending.
        if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            mYearSpinner.setEnabled(false);
        }
        mAgeSpinner.setEnabled(false);
        mOrgSpinner.setEnabled(false);
        mChampSpinner.setEnabled(false);
        mResultList.setVisibility(View.GONE);

        performParamsRequest();
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            // Stops the manager only if it was started, to pair with the start in onStart.
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    private void performParamsRequest() {

        SoccerParamsRequest request = new SoccerParamsRequest();
        // The response is cached under a fixed key for one minute.
        spiceManager.execute(request, SoccerParamsRequest.createCacheKey(), DurationInMillis.ONE_MINUTE, new SoccerParamsRequestListener());

        // The age and year spinners stay disabled until the params listener fills them.
        mAgeSpinner.setEnabled(false);
        if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            mYearSpinner.setEnabled(false);
        }
    }

    private void performOrgsRequest() {

        SoccerOrgsRequest request = new SoccerOrgsRequest();
        // The orgs list is cached under a fixed key for one minute, like the params.
        spiceManager.execute(request, SoccerOrgsRequest.createCacheKey(), DurationInMillis.ONE_MINUTE, new SoccerOrgsRequestListener());

        mOrgSpinner.setEnabled(false);
    }

    private void performChampsRequest() {

        // Unlike the params and orgs requests, the cache key comes from the request instance,
        // which is built with the current mOrg.
        SoccerChampsRequest request = new SoccerChampsRequest(mOrg);
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE, new SoccerChampsRequestListener());

        mChampSpinner.setEnabled(false);
    }

    /**
     * Handles the first step of the loading chain. On failure or a null result it only logs, so
     * the spinners stay disabled and the organisations are never requested.
     */
    private class SoccerParamsRequestListener implements PendingRequestListener<JsonSoccerParams> {

        @Override
        public void onRequestNotFound() {
            Log.i("SoccerRating", "Params performParamsRequest ");
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e("SoccerRating", "Params ERROR");
        }

        @Override
        public void onRequestSuccess(JsonSoccerParams params) {
            if (params == null) Log.i("SoccerRating", "Params NULL");
            else {
                Log.i("SoccerRating", "Params Ok");
                // Rebuilds the list as the placeholder followed by one record per age, using the
                // age both as id and as label. It then selects the record whose id is the restored
                // mAge, so a saved age of 12 shows "12" again.
                mAgesAdapter.clear();
                mAgesAdapter.add(new DictStringRecord(-1, getString(R.string.age)));
                for (int age : params.getAges()) {
                    mAgesAdapter.add(new DictStringRecord(age, age + ""));
                }
                mAgeSpinner.setEnabled(true);
                mAgeSpinner.setOnItemSelectedListener(RatingSoccerFragment.this);
                mAgesAdapter.notifyDataSetChanged();
                mAgeSpinner.setSelection(mAgesAdapter.getPosition(mAgesAdapter.getItemById(mAge)));
                // In archive mode the seasons are rebuilt in the same way, with the year number as
                // both id and label.
                if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
                    mYearAdapter.clear();
                    mYearAdapter.add(new DictStringRecord(-1, getString(R.string.year)));
                    for (JsonSoccerYear y : params.getSeasons()) {
                        mYearAdapter.add(new DictStringRecord(y.getYear(), y.getYear() + ""));
                    }
                    mYearSpinner.setEnabled(true);
                    mYearAdapter.notifyDataSetChanged();
                    mYearSpinner.setOnItemSelectedListener(RatingSoccerFragment.this);
                    mYearSpinner.setSelection(mYearAdapter.getPosition(mYearAdapter.getItemById(mYear)));
                }

                // Organisations are requested only after the params succeed; this ordering is what
                // the chain in onStart relies on.
                performOrgsRequest();
            }
        }
    }

    private class SoccerOrgsRequestListener implements PendingRequestListener<JsonSoccerOrgsList> {

        @Override
        public void onRequestNotFound() {
            Log.i("SoccerRating", "performOrgsRequest");
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e("SoccerRating", "Orgs ERROR");
        }

        @Override
        public void onRequestSuccess(JsonSoccerOrgsList params) {
            if (params == null) Log.i("SoccerRating", "Orgs NULL");
            else {
                Log.i("SoccerRating", "Orgs Ok");
                // The list is rebuilt with the placeholder first, and the saved mOrg is
                // reselected. That selection can reach onItemSelected and load the championships
                // for it.
                mOrgAdapter.clear();
                mOrgAdapter.add(new DictStringRecord(-1, getString(R.string.org)));
                for (JsonSoccerOrg y : params) {
                    mOrgAdapter.add(new DictStringRecord(y.getId(), y.getTitle() + ""));
                }
                mOrgSpinner.setEnabled(true);
                mOrgAdapter.notifyDataSetChanged();
                mOrgSpinner.setOnItemSelectedListener(RatingSoccerFragment.this);
                mOrgSpinner.setSelection(mOrgAdapter.getPosition(mOrgAdapter.getItemById(mOrg)));

                // If results were shown before a restart, the search is repeated once the
                // organisations are back; a pending search is repeated too.
                if (mResults || mSearchPending) performRatingRequest();
            }
        }
    }

    /**
     * Last link of the chain, with nothing requested after it; a failure leaves the champ spinner
     * disabled.
     */
    private class SoccerChampsRequestListener implements PendingRequestListener<JsonSoccerChampsList> {

        @Override
        public void onRequestNotFound() {
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e("SoccerRating", "Champs ERROR");
        }

        @Override
        public void onRequestSuccess(JsonSoccerChampsList params) {
            if (params == null) Log.i("SoccerRating", "Champs NULL");
            else {
                Log.i("SoccerRating", "Champs Ok");
                // The list is rebuilt for the current organisation, and the placeholder or the
                // restored mChamp is selected.
                mChampAdapter.clear();
                mChampAdapter.add(new DictStringRecord(-1, getString(R.string.champ)));
                for (JsonSoccerChamp y : params) {
                    mChampAdapter.add(new DictStringRecord(y.getId(), y.getTitle() + ""));
                }
                mChampSpinner.setEnabled(true);
                mChampAdapter.notifyDataSetChanged();
                mChampSpinner.setOnItemSelectedListener(RatingSoccerFragment.this);

                mChampSpinner.setSelection(mChampAdapter.getPosition(mChampAdapter.getItemById(mChamp)));
            }
        }
    }

    /**
     * Builds the query as strings and omits any filter still at -1. For example, mAge 12, mOrg 3,
     * mYear and mChamp at -1 and mField 0 give age=12, org=3, field=score, sort=desc, page=0 and
     * sport_type_id.
     */
    private HashMap<String, String> createParams() {
        HashMap<String, String> params = new HashMap<String, String>();

        if (mAge != -1) params.put("age", mAge + "");
        if (mYear != -1) params.put("year", mYear + "");
        if (mChamp != -1) params.put("champ", mChamp + "");
        if (mOrg != -1) params.put("org", mOrg + "");
        // mField has to be one of the ids in mFieldAdapter, because its helper string is what gets
        // sent as the field.
        params.put("field", mFieldAdapter.getItemById(mField).getHelper() + "");
        // Only field id 1 asks for ascending order; every other id, including each of the six
        // offered, asks for descending.
        if (mField == 1) {
            params.put("sort", "asc");
        } else {
            params.put("sort", "desc");
        }
        params.put("page", "0");
        params.put("sport_type_id", mSporttypeId + "");
        return params;
    }

    private void performRatingRequest() {

        // The pending flag is set before sending, so a stop during the request causes a resend.
        // The button is hidden and the progress bar shown until a listener callback reverses this.
        mSearchPending = true;
        mSearchButton.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);

        SoccerRatingRequest request = new SoccerRatingRequest(createParams());
        // The cache key comes from the request, which is built from this parameter map.
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE, new SoccerRatingRequestListener());
    }

    private class SoccerRatingRequestListener implements PendingRequestListener<JsonCommandRatingList> {

        @Override
        public void onRequestNotFound() {
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e("SoccerRating", "Rating ERROR");
            mSearchPending = false;
            mSearchButton.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
        }

        @Override
        public void onRequestSuccess(JsonCommandRatingList params) {
            mSearchPending = false;
            mSearchButton.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);

            // A null or empty answer shows a toast and leaves the earlier table, mCRS and mResults
            // unchanged.
            if (params != null && !params.isEmpty()) {
                mResults = true;
                Log.i("SoccerRating", "Rating Ok");
                mCRS = params;
                mResultList.setVisibility(View.VISIBLE);

                // Keep the header row, drop previous results
                while (mResultList.getChildCount() > 1) {
                    mResultList.removeViewAt(1);
                }

                // Places are numbered from 1 in the order the server returned, so that order is
                // treated as the ranking.
                int place = 1;
                TableRow tr;
                for (JsonCommandRating jsr: params) {
                    tr = createUnselectedView(jsr, place++);
                    mResultList.addView(tr);
                }
            }
            else {
                Log.i("SoccerRating", "Rating NULL|NOTHING");
                Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
            }
        }
    }

    public TableRow createUnselectedView(JsonCommandRating jpr, int ind) {
        // The row is inflated without a parent; the caller adds it to the table.
        TableRow tr = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.table_command_rating_item, null);
        TextView tv_place = (TextView)tr.findViewById(R.id.place_item);
        TextView tv_fio = (TextView)tr.findViewById(R.id.fio_item);
        TextView tv_result = (TextView)tr.findViewById(R.id.result_item);
        TextView tv_team = (TextView)tr.findViewById(R.id.team_item);

        tv_place.setText("" + ind);
        // The team text may hold HTML. fromHtml decodes it, and the string concatenation then
        // keeps only the plain text, not the styling.
        tv_team.setText("" + Html.fromHtml(jpr.getSteam()));
        tv_fio.setText(jpr.getFirstname() + " " + jpr.getLastname());
        setResult(tv_result, jpr);
        return tr;
    }

    /** Shows the picked column (mField) of jps in the result cell. */
    private void setResult(TextView result, JsonCommandRating jps) {
        // An mField with no case here, such as 1, leaves the cell text unchanged.
        switch (mField) {
            case 0: result.setText(jps.getScore() + ""); break;
            case 2: result.setText(jps.getGames() + ""); break;
            case 3: result.setText(jps.getMinutes_per_game() + ""); break;
            case 4: result.setText(jps.getScore_per_game() + ""); break;
            case 5: result.setText(jps.getYellow_cards() + ""); break;
            case 6: result.setText(jps.getRed_cards() + ""); break;
        }
    }
}
