/*
 * Shows a figure-skating rating table whose filters are spinners filled from server dictionaries.
 * The spinners form chains: style loads razr and razr loads program, while country loads city.
 * Each selected id is kept in a field where -1 means nothing is chosen. onStart starts the
 * SpiceManager and asks for the style list; its success handler then asks for countries, and the
 * countries handler re-runs the rating search when results were showing before. The search turns
 * the set ids into query parameters and fills a TableLayout, where one clicked row at a time is
 * shown expanded with event details.
 */
package mobi.syderel.sportvisor.presentation.fragments.ratings;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DictStringRecord;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonCitiesList;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonCountriesList;
import mobi.syderel.sportvisor.data.json_mapping.dicts.skating.JsonSkatingParams;
import mobi.syderel.sportvisor.data.json_mapping.dicts.skating.JsonSkatingProgram;
import mobi.syderel.sportvisor.data.json_mapping.dicts.skating.JsonSkatingPrograms;
import mobi.syderel.sportvisor.data.json_mapping.dicts.skating.JsonSkatingRazr;
import mobi.syderel.sportvisor.data.json_mapping.dicts.skating.JsonSkatingRazrs;
import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonPersonalRating;
import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonPersonalRatingList;
import mobi.syderel.sportvisor.data.requests.dicts.CityRequest;
import mobi.syderel.sportvisor.data.requests.dicts.CountryRequest;
import mobi.syderel.sportvisor.data.requests.dicts.skating.SkatingProgramRequest;
import mobi.syderel.sportvisor.data.requests.dicts.skating.SkatingRazrRequest;
import mobi.syderel.sportvisor.data.requests.dicts.skating.SkatingTypeRequest;
import mobi.syderel.sportvisor.data.requests.ratings.SkatingRatingRequest;
import mobi.syderel.sportvisor.presentation.adapters.DictStringSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

/**
 * Receives the item-selected callbacks of every filter spinner itself, and tells them apart by
 * comparing the parent view with each spinner field.
 */
public class RatingSkatingFragment extends TrackingFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Inflated root of the fragment; the result handlers cast it to ScrollView, so each layout
     * chosen in onCreateView must have a ScrollView at its root.
     */
    View mRootView;
    private TableLayout mResultList;
    /**
     * Last non-empty rating list. Table row i (i >= 1) shows element i - 1 of this list, because
     * row 0 is the header.
     */
    private JsonPersonalRatingList mPRS;
    private ImageButton mSearchButton;
    private ProgressBar mProgress;
    private Spinner mYearSpinner;
    private DictStringSpinnerAdapter mYearAdapter;

    private Spinner mCountrySpinner;
    private DictStringSpinnerAdapter mCountryAdapter;
    /**
     * Each id field below stays at -1 until a real dictionary entry is chosen, and -1 is also the
     * id of each spinner's placeholder record.
     */
    private int mCountryId = -1;

    private Spinner mStyleSpinner;
    private DictStringSpinnerAdapter mStylesAdapter;
    private int mStyleId = -1;

    private Spinner mCitySpinner;
    private DictStringSpinnerAdapter mCityAdapter;
    private int mCityId = -1;

    private Spinner mProgramSpinner;
    private DictStringSpinnerAdapter mProgramAdapter;
    private int mProgram = -1;

    private Spinner mRazrSpinner;
    private DictStringSpinnerAdapter mRazrAdapter;
    private int mRazr = -1;

    /**
     * Set only by the year spinner, which exists only in the archive layout; elsewhere it stays -1
     * and no year parameter is sent.
     */
    private int mYear = -1;

    // Table row of the expanded result; row 0 is the header
    private int mClickPos = -1;

    /**
     * True once a search has returned rows; it is saved and restored so the countries handler can
     * repeat the search.
     */
    private boolean mResults;
    /**
     * True from the moment a rating request is sent until one of its two listener methods runs.
     */
    private boolean mSearchPending;
    private int mSporttypeId;
    private String mTopName;
    /**
     * Compared case-insensitively with the "top_number" argument to pick the archive layout and
     * enable the year spinner.
     */
    private final static String ARCHIVE_NAME = "top100-season-period";
    /**
     * One SpiceManager per fragment instance, started in onStart and stopped in onStop; every
     * dictionary and rating request goes through it.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fields and the SpiceManager across configuration
        // changes, so onCreate does not run again for the retained fragment.
        this.setRetainInstance(true);
    }


    /**
     * Requires arguments that hold "top_number"; a missing bundle or string would fail at the
     * equalsIgnoreCase call. The same name later decides which views onViewCreated expects.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSporttypeId = getArguments().getInt("sport_number");
        mTopName = getArguments().getString("top_number");

        if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            mRootView = inflater.inflate(R.layout.fragment_skating_rating_archive, container, false);
        } else {
            mRootView = inflater.inflate(R.layout.fragment_skating_rating, container, false);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The progress bar, search button and results table are looked up through the activity
        // rather than through the given view.
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.GONE);

        mSearchButton = (ImageButton) getActivity().findViewById(R.id.search_button);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search starts with no expanded row, so the result handler does not try to
                // expand a row from an earlier list.
                mClickPos = -1;
                performRatingRequest();
            }
        });

        mCountrySpinner = (Spinner) view.findViewById(R.id.country_spinner);

        mStyleSpinner = (Spinner) view.findViewById(R.id.style_spinner);

        mCitySpinner = (Spinner) view.findViewById(R.id.city_spinner);

        mProgramSpinner = (Spinner) view.findViewById(R.id.program_spinner);

        mRazrSpinner = (Spinner) view.findViewById(R.id.razr_spinner);

        // The year list is built locally and needs no request. With calendar year Y it holds the
        // placeholder and then Y, Y-1, …, Y-29, which is 31 items with the placeholder at position
        // 0.
        if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            mYearSpinner = (Spinner) view.findViewById(R.id.year_spinner);
            mYearAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
            mYearAdapter.add(new DictStringRecord(-1, getString(R.string.year)));
            int year = Calendar.getInstance().get(Calendar.YEAR);

            for (int i = year; i > year - 30; i--)
                mYearAdapter.add(new DictStringRecord(i, "" + i));
            mYearSpinner.setAdapter(mYearAdapter);
        }

        // Each dictionary adapter starts with only its -1 placeholder; the request listeners later
        // replace the contents. Country, city, style, program and razr are marked required, but
        // year is not.
        mCountryAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
        mCountryAdapter.add(new DictStringRecord(-1, getString(R.string.country)));
        mCountryAdapter.setRequired(true);
        mCountrySpinner.setAdapter(mCountryAdapter);

        mCityAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
        mCityAdapter.add(new DictStringRecord(-1, getString(R.string.city)));
        mCityAdapter.setRequired(true);
        mCitySpinner.setAdapter(mCityAdapter);

        mStylesAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
        mStylesAdapter.add(new DictStringRecord(-1, getString(R.string.vid)));
        mStylesAdapter.setRequired(true);
        mStyleSpinner.setAdapter(mStylesAdapter);

        mProgramAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
        mProgramAdapter.add(new DictStringRecord(-1, getString(R.string.program)));
        mProgramAdapter.setRequired(true);
        mProgramSpinner.setAdapter(mProgramAdapter);

        mRazrAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
        mRazrAdapter.add(new DictStringRecord(-1, getString(R.string.razr)));
        mRazrAdapter.setRequired(true);
        mRazrSpinner.setAdapter(mRazrAdapter);

        // An empty list, so mPRS is not null before any result arrives.
        mPRS = new JsonPersonalRatingList();

        mResultList = (TableLayout) getActivity().findViewById(R.id.results);
        mResultList.setVisibility(View.GONE);

        // The restored keys match the ones written in onSaveInstanceState. mSearchPending and the
        // result list are not saved; results come back by repeating the search.
        if (savedInstanceState != null && savedInstanceState.containsKey("args")) {
            Bundle args = savedInstanceState.getBundle("args");
            mYear = args.getInt("mYear");
            mCountryId = args.getInt("mCountryId");
            mCityId = args.getInt("mCityId");
            mClickPos = args.getInt("mClickPos");
            mStyleId = args.getInt("mStyleId");
            mRazr = args.getInt("mRazr");
            mProgram = args.getInt("mProgram");
            mResults = args.getBoolean("mResults");
        }

        if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            // The year spinner gets its listener right away because its entries already exist. The
            // dictionary spinners get theirs only after their lists load.
            mYearSpinner.setSelection(mYearAdapter.getPosition(mYearAdapter.getItemById(mYear)));
            mYearSpinner.setOnItemSelectedListener(this);
        }

        // When all five restored ids are set, the button can be used at once; otherwise it waits
        // for the selections.
        if (mCountryId == -1 || mProgram == -1 || mStyleId == -1 || mCityId == -1 || mRazr == -1) {
            mSearchButton.setEnabled(false);
        } else {
            mSearchButton.setEnabled(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int posititon,
                               long id) {
        // City is a leaf, so only its id is recorded.
        if (parent.equals(mCitySpinner)) {
            mCityId = mCityAdapter.getItem(posititon).getId();
        }
        if (parent.equals(mCountrySpinner)) {
            // The city list is emptied at once so an old country's cities cannot be picked while
            // the new ones load.
            mCityAdapter.clear();
            mCityAdapter.add(new DictStringRecord(-1, getString(R.string.city)));
            mCityAdapter.notifyDataSetChanged();
            // The city id survives only if the same country is chosen again, as happens when the
            // selection is restored after a reload. The city request then selects it again.
            if (mCountryAdapter.getItem(posititon).getId() != mCountryId) mCityId = -1;
            mCountryId = mCountryAdapter.getItem(posititon).getId();
            if (mCountryId != -1) {
                performCityRequest();
            }
        }
        // A new style invalidates both razr and program, since the program list depends on style
        // and razr together.
        if (parent.equals(mStyleSpinner)) {
            mRazrAdapter.clear();
            mRazrAdapter.add(new DictStringRecord(-1, getString(R.string.razr)));
            mRazrAdapter.notifyDataSetChanged();
            if (mStylesAdapter.getItem(posititon).getId() != mStyleId) {
                mRazr = -1;
                mProgram = -1;
            }
            mStyleId = mStylesAdapter.getItem(posititon).getId();

            if (mStyleId != -1) {
                performRazrRequest();
            }
        }

        if (parent.equals(mRazrSpinner)) {
            mProgramAdapter.clear();
            mProgramAdapter.add(new DictStringRecord(-1, getString(R.string.program)));
            mProgramAdapter.notifyDataSetChanged();
            // A new razr invalidates only the program. A razr of -1 leaves the program list as the
            // placeholder and sends no request.
            if (mRazrAdapter.getItem(posititon).getId() != mRazr) mProgram = -1;
            mRazr = mRazrAdapter.getItem(posititon).getId();

            if (mRazr != -1) {
                performProgramRequest();
            }
        }

        if (parent.equals(mProgramSpinner)) {
            mProgram = mProgramAdapter.getItem(posititon).getId();
        }

        if (parent.equals(mYearSpinner)) {
            mYear = mYearAdapter.getItem(posititon).getId();
        }


        // After any selection, whether the button is enabled depends only on style, razr and
        // program.
        if (mProgram == -1 || mStyleId == -1 || mRazr == -1) {
            mSearchButton.setEnabled(false);
        } else {
            mSearchButton.setEnabled(true);
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Reports a screen view through the TrackingFragment base class.
        sendScreenview("Рейтинги: Коньки");
        spiceManager.start(getActivity());
        // All dictionary spinners are disabled until their lists arrive, and each success handler
        // enables its own spinner. The year spinner has no request, so it is enabled right away.
        mProgramSpinner.setEnabled(false);
        mStyleSpinner.setEnabled(false);
        mRazrSpinner.setEnabled(false);
        mCountrySpinner.setEnabled(false);
        mCitySpinner.setEnabled(false);
        if (mYearSpinner != null)
            mYearSpinner.setEnabled(true);
        // Starts the chain: styles first, then countries from the styles handler, then razr,
        // program and city from the selection callbacks.
        performParamsRequest();
    }

    @Override
    public void onStop() {
        // shouldStop is called only on a started manager.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }

        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The values go into a nested bundle under "args", which onViewCreated unpacks with the
        // same keys.
        Bundle args = new Bundle();
        args.putInt("mYear", mYear);
        args.putInt("mCountryId", mCountryId);
        args.putInt("mCityId", mCityId);
        args.putInt("mClickPos", mClickPos);
        args.putInt("mStyleId", mStyleId);
        args.putInt("mRazr", mRazr);
        args.putInt("mProgram", mProgram);
        args.putBoolean("mResults", mResults);
        outState.putBundle("args", args);
        super.onSaveInstanceState(outState);
    }

    private void performParamsRequest() {
        SkatingTypeRequest request = new SkatingTypeRequest();
        // Style, razr and program are disabled together because each depends on the one before it.
        mRazrSpinner.setEnabled(false);
        mProgramSpinner.setEnabled(false);
        mStyleSpinner.setEnabled(false);
        // Dictionary responses are cached for one minute under the key the request builds, so a
        // restart within that minute can be served from cache.
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE, new SkatingParamsRequestListener());
    }

    private void performRazrRequest() {
        // The razr list is queried by style. Disabling razr and program until it returns stops a
        // selection from the old list.
        SkatingRazrRequest request = new SkatingRazrRequest(mStyleId);
        mRazrSpinner.setEnabled(false);
        mProgramSpinner.setEnabled(false);
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE, new SkatingRazrRequestListener());
    }

    private void performProgramRequest() {
        // The program list depends on both style and razr, so both ids go into the request and its
        // cache key.
        SkatingProgramRequest request = new SkatingProgramRequest(mStyleId, mRazr);
        mProgramSpinner.setEnabled(false);
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE, new SkatingProgramRequestListener());
    }

    private void performCountryRequest() {
        CountryRequest request = new CountryRequest(mSporttypeId);
        mCountrySpinner.setEnabled(false);
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE, new CountriesRequestListener());
    }

    private void performCityRequest() {
        mCitySpinner.setEnabled(false);
        CityRequest request = new CityRequest(mCountryId);
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE, new CitiesRequestListener());
    }

    /**
     * Each filter goes into the map only when it is set, as a decimal string. For example, style
     * 4, razr 2 and program 7 with nothing else chosen give program=7, style=4 and razr=2, plus
     * the two fixed entries below.
     */
    private void performRatingRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (mProgram != -1)
            params.put("program", "" + mProgram);
        if (mCountryId != -1)
            params.put("country", "" + mCountryId);
        if (mStyleId != -1)
            params.put("style", "" + mStyleId);
        if (mCityId != -1)
            params.put("city", "" + mCityId);
        if (mRazr != -1)
            params.put("razr", "" + mRazr);
        if (mYear != -1)
            params.put("year", "" + mYear);
        params.put("rating_type", mTopName);
        params.put("sport_type_id", mSporttypeId + "");
        // The button is hidden and the progress bar shown until the listener answers; both
        // listener methods undo this.
        mSearchPending = true;
        mProgress.setVisibility(View.VISIBLE);
        mSearchButton.setVisibility(View.GONE);
        SkatingRatingRequest request = new SkatingRatingRequest(params);
        // Unlike the dictionary requests, this one is sent with no cache key or duration.
        spiceManager.execute(request, new SkatingRatingRequestListener());
    }

    private class SkatingParamsRequestListener implements
            RequestListener<JsonSkatingParams> {
        /**
         * On failure the handler only logs, so the spinners disabled by performParamsRequest stay
         * disabled.
         */
        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e("SkatingFragment.Types", e.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonSkatingParams params) {
            if (params != null) {
                Log.i("SkatingFragment.Types", "Ok");
                mStylesAdapter.clear();
                mStylesAdapter.add(new DictStringRecord(-1, getString(R.string.vid)));

                // Titles are added in the order of the map's key set; each value gives the
                // record's own id and title.
                for (int key : params.keySet()) {
                    mStylesAdapter.add(new DictStringRecord(params.get(key).getId(), params.get(key).getTitle()));
                }
                mStyleSpinner.setEnabled(true);
                mStylesAdapter.notifyDataSetChanged();
                // The listener is attached only after the list holds real entries, and the
                // selection is then set from mStyleId, so the style, razr and program chain
                // resumes with the saved ids.
                mStyleSpinner.setOnItemSelectedListener(RatingSkatingFragment.this);
                mStyleSpinner.setSelection(mStylesAdapter.getPosition(mStylesAdapter.getItemById(mStyleId)));
                // The country request waits until styles have loaded.
                performCountryRequest();
            }
        }
    }

    private class SkatingRazrRequestListener implements RequestListener<JsonSkatingRazrs> {
        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e("SkatingFragment.Types", e.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonSkatingRazrs params) {
            // A null response leaves the razr spinner disabled with only its placeholder.
            if (params != null) {
                Log.i("SkatingFragment.Types", "Ok");
                mRazrAdapter.clear();
                mRazrAdapter.add(new DictStringRecord(-1, getString(R.string.razr)));
                for (JsonSkatingRazr jsr : params) {
                    mRazrAdapter.add(new DictStringRecord(jsr.getId(), jsr.getTitle()));
                }
                mRazrSpinner.setEnabled(true);
                mRazrAdapter.notifyDataSetChanged();
                mRazrSpinner.setOnItemSelectedListener(RatingSkatingFragment.this);
                // Selecting the saved razr calls onItemSelected, which then asks for the program
                // list.
                mRazrSpinner.setSelection(mRazrAdapter.getPosition(mRazrAdapter.getItemById(mRazr)));

            }
        }
    }

    private class SkatingProgramRequestListener implements RequestListener<JsonSkatingPrograms> {
        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e("SkatingFragment.Types", e.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonSkatingPrograms params) {
            if (params != null) {
                Log.i("SkatingFragment.Types", "Ok");
                mProgramAdapter.clear();
                mProgramAdapter.add(new DictStringRecord(-1, getString(R.string.program)));
                for (JsonSkatingProgram jsp : params) {
                    mProgramAdapter.add(new DictStringRecord(jsp.getId(), jsp.getTitle()));
                }
                mProgramSpinner.setEnabled(true);
                mProgramAdapter.notifyDataSetChanged();
                mProgramSpinner.setOnItemSelectedListener(RatingSkatingFragment.this);
                // mProgram keeps its old id only when style and razr are unchanged; otherwise
                // onItemSelected has already reset it to -1, and the placeholder is selected.
                mProgramSpinner.setSelection(mProgramAdapter.getPosition(mProgramAdapter.getItemById(mProgram)));

            }
        }
    }

    private class CountriesRequestListener implements
            RequestListener<JsonCountriesList> {
        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e("SwimmingFragment.Counries", e.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonCountriesList countries) {
            if (countries != null) {
                Log.i("SwimmingFragment.Counries", "Ok");
                mCountryAdapter.clear();
                mCountryAdapter.add(new DictStringRecord(-1, getString(R.string.country)));
                for (int key : countries.keySet()) {
                    mCountryAdapter.add(new DictStringRecord(key, countries.get(key)));
                }
                mCountrySpinner.setEnabled(true);
                mCountryAdapter.notifyDataSetChanged();
                mCountrySpinner.setOnItemSelectedListener(RatingSkatingFragment.this);
                // Selecting the saved country calls onItemSelected, which leaves mCityId as it is
                // and asks for the cities of that country.
                mCountrySpinner.setSelection(mCountryAdapter.getPosition(mCountryAdapter.getItemById(mCountryId)));
                // When mResults was restored as true, the rating search runs again once the
                // countries are back; likewise for a search still pending.
                if (mResults || mSearchPending)
                    performRatingRequest();
            }
        }
    }

    private class CitiesRequestListener implements
            RequestListener<JsonCitiesList> {
        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e("SwimmingFragment.Cities", e.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonCitiesList cities) {
            if (cities != null) {
                Log.i("SwimmingFragment.Cities", "Ok");
                mCityAdapter.clear();
                mCityAdapter.add(new DictStringRecord(-1, getString(R.string.city)));
                for (int key : cities.keySet()) {
                    mCityAdapter.add(new DictStringRecord(key, cities.get(key)));
                }

                mCitySpinner.setEnabled(true);
                mCityAdapter.notifyDataSetChanged();
                mCitySpinner.setOnItemSelectedListener(RatingSkatingFragment.this);
                // Restores the saved city when it is in the new list. After a country change
                // mCityId is already -1, so the placeholder is shown.
                mCitySpinner.setSelection(mCityAdapter.getPosition(mCityAdapter.getItemById(mCityId)));
            }
        }
    }

    private class SkatingRatingRequestListener implements
            RequestListener<JsonPersonalRatingList> {
        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e("SwimmingFragment.Rating", e.getMessage());
            // Both outcomes clear the pending flag and bring the button back, so a new search is
            // possible.
            mSearchPending = false;
            mSearchButton.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onRequestSuccess(JsonPersonalRatingList params) {
            mSearchPending = false;
            mSearchButton.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);

            // An empty list counts as no result: the table is hidden and the same message is shown
            // as on failure.
            if (params != null && !params.isEmpty()) {

                mResults = true;
                Log.i("SwimmingFragment.Rating", "Ok");
                mPRS = params;
                mResultList.setVisibility(View.VISIBLE);
                // Removes every row after index 0, keeping the header while the new rows are
                // added.
                while (mResultList.getChildCount() > 1) {
                    mResultList.removeViewAt(1);
                }

                // The row tag is the row index, counting from 1, and matches the table position
                // because the header is at 0. The place text comes from the rating's own getPlace.
                int place = 1;
                for (JsonPersonalRating jpr : params) {
                    TableRow tr = createUnselectedView(jpr, place++);

                    tr.setOnClickListener(mResultListener);
                    mResultList.addView(tr);
                }

                // A restored expanded row outside the new list is dropped. With 10 results and a
                // saved index of 12, nothing is expanded.
                if (mClickPos > mPRS.size()) mClickPos = -1;
                if (mClickPos > 0) {
                    mResultList.removeViewAt(mClickPos);
                    // The row at mClickPos maps to list element mClickPos - 1. For example, the
                    // third data row is table row 3 and list element 2.
                    final View fresh = createSelectedView(mPRS.get(mClickPos - 1), mClickPos);
                    mResultList.addView(fresh, mClickPos);
                    mResultList.requestLayout();

                    final ScrollView sv = (ScrollView) mRootView;
                    // The scroll is posted so it runs after the new row is laid out, when
                    // getBottom returns its real position.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            sv.smoothScrollTo(0, fresh.getBottom());
                        }
                    });

                }

            } else {
                mResultList.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
            }
        }
    }

    View.OnClickListener mResultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The expanded row is first put back to its plain form at the same index, so at most
            // one row is expanded.
            if (mClickPos > 0) {
                mResultList.removeViewAt(mClickPos);
                View old = createUnselectedView(mPRS.get(mClickPos - 1), mClickPos);
                mResultList.addView(old, mClickPos);
            }
            // The tag holds the row index set when the row was built. Clicking the expanded row
            // itself collapses it and expands it again.
            mClickPos = (Integer) v.getTag();
            mResultList.removeViewAt(mClickPos);
            final View fresh = createSelectedView(mPRS.get(mClickPos - 1), mClickPos);
            mResultList.addView(fresh, mClickPos);
            mResultList.requestLayout();

            final ScrollView sv = (ScrollView) mRootView;
            // Scrolls after layout so that the expanded row's bottom edge is used for the scroll
            // target.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    sv.smoothScrollTo(0, fresh.getBottom());
                }
            });
        }
    };

    /**
     * Builds the plain form of a rating row. Concatenating with "" turns the Html.fromHtml result
     * into a plain String, so the markup is converted but styling spans are not kept.
     */
    public TableRow createUnselectedView(JsonPersonalRating jpr, int ind) {
        TableRow tr = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.table_personal_rating_item, null);
        TextView tv_place = (TextView) tr.findViewById(R.id.place_item);
        TextView tv_fio = (TextView) tr.findViewById(R.id.fio_item);
        TextView tv_result = (TextView) tr.findViewById(R.id.result_item);

        tv_place.setText("" + jpr.getPlace());
        tv_fio.setText("" + Html.fromHtml(jpr.getName()));
        tv_result.setText("" + Html.fromHtml(jpr.getResult()));
        // The tag and click listener let mResultListener find this row's index and swap it for the
        // expanded form.
        tr.setTag(ind);
        tr.setOnClickListener(mResultListener);
        return tr;
    }

    /**
     * Builds the expanded form with the same three fields plus event title and date. It keeps the
     * same tag and listener so a later click can collapse it again.
     */
    public TableRow createSelectedView(JsonPersonalRating jpr, int ind) {
        TableRow tr = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.table_personal_rating_item_selected, null);
        TextView tv_place = (TextView) tr.findViewById(R.id.place_item);
        TextView tv_fio = (TextView) tr.findViewById(R.id.fio_item);
        TextView tv_result = (TextView) tr.findViewById(R.id.result_item);
        TextView tv_event_t = (TextView) tr.findViewById(R.id.event_item);
        TextView tv_event_d = (TextView) tr.findViewById(R.id.event_date);

        tv_place.setText("" + jpr.getPlace());
        tv_fio.setText("" + Html.fromHtml(jpr.getName()));
        tv_result.setText("" + Html.fromHtml(jpr.getResult()));
        tv_event_t.setText("" + Html.fromHtml(jpr.getEvent_title()));
        tv_event_d.setText("" + jpr.getNiceEvent_date());

        tr.setTag(ind);
        tr.setOnClickListener(mResultListener);
        return tr;
    }
}
