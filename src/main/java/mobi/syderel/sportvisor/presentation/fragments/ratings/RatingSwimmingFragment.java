/*
 * Shows a swimming rating table for one sport and rating type, both taken from the fragment
 * arguments. The table is filtered by spinners for age, style, distance, gender, pool length,
 * country, city and, for the archive rating, year. Dictionary lists load through RoboSpice
 * requests: the params response fills ages and styles and then requests countries, choosing a
 * country loads its cities, and choosing a style loads its distances. Every filter is an int field
 * where -1 means nothing chosen, matching the placeholder record at position 0 of each adapter;
 * these fields are saved across recreation and used to reselect spinners once their lists arrive.
 * The search button turns the chosen filters into a parameter map for the rating request, whose
 * rows fill a table where tapping a row swaps it for an expanded variant.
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
import mobi.syderel.sportvisor.data.json_mapping.dicts.swimming.JsonSwimmingDistance;
import mobi.syderel.sportvisor.data.json_mapping.dicts.swimming.JsonSwimmingDistancesList;
import mobi.syderel.sportvisor.data.json_mapping.dicts.swimming.JsonSwimmingParams;
import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonPersonalRating;
import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonPersonalRatingList;
import mobi.syderel.sportvisor.data.requests.dicts.CityRequest;
import mobi.syderel.sportvisor.data.requests.dicts.CountryRequest;
import mobi.syderel.sportvisor.data.requests.dicts.swimming.SwimmingDistancesRequest;
import mobi.syderel.sportvisor.data.requests.dicts.swimming.SwimmingParamsRequest;
import mobi.syderel.sportvisor.data.requests.ratings.SwimmingRatingRequest;
import mobi.syderel.sportvisor.presentation.adapters.DictStringSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

/**
 * Listens to its own spinners; onItemSelected tells them apart by comparing the parent view with
 * each spinner field.
 */
public class RatingSwimmingFragment extends TrackingFragment implements AdapterView.OnItemSelectedListener {

    private Spinner mDistanceSpinner;
    private DictStringSpinnerAdapter mDistanceAdapter;
    private Spinner mAgeSpinner;
    private DictStringSpinnerAdapter mAgesAdapter;
    private Spinner mStyleSpinner;
    private DictStringSpinnerAdapter mStylesAdapter;
    private Spinner mCountrySpinner;
    private DictStringSpinnerAdapter mCountryAdapter;
    private Spinner mCitySpinner;
    private DictStringSpinnerAdapter mCityAdapter;
    private Spinner mGenderSpinner;
    private DictStringSpinnerAdapter mGenderAdapter;

    /**
     * Selected filter ids; -1 is the id of each adapter's placeholder record and means the filter
     * is left out of the rating request.
     */
    private int mCountryId = -1;
    private int mAge = -1;
    private int mStyleId = -1;
    private int mGenderId = -1;
    private int mCityId = -1;
    private int mLength = -1;
    private int mDistance = -1;
    private int mYear = -1;
    /**
     * Set once a search has returned at least one row; it is saved, and when countries finish
     * loading it makes the search run again so the table comes back after recreation.
     */
    private boolean mResults;
    /**
     * True from sending a rating request until its listener answers; it is not written to the
     * saved bundle, so it survives a view rebuild only through the retained instance.
     */
    private boolean mSearchPending;

    /**
     * Table child index of the expanded result row, or -1 when none is expanded; since row 0 is
     * the header, index n shows mPRS item n-1.
     */
    private int mClickPos = -1;

    private TableLayout mResultList;

    ImageButton mSearchButton;

    private ProgressBar mProgress;

    /**
     * Bound to the activity in onStart and asked to stop in onStop; every request in this fragment
     * goes through it.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private Spinner mYearSpinner;
    private DictStringSpinnerAdapter mYearAdapter;
    private Spinner mLengthSpinner;
    private DictStringSpinnerAdapter mLengthAdapter;
    private int mSporttypeId;
    private String mTopName;
    /**
     * Rating type whose layout has the extra year spinner; compared ignoring case with the
     * top_number argument.
     */
    private static final String ARCHIVE_NAME = "top100-season-period";

    /**
     * Last non-empty result list; row clicks index into it, so it must match the rows currently in
     * the table.
     */
    private JsonPersonalRatingList mPRS;

    /**
     * Root of the inflated layout; the scrolling code casts it to ScrollView, so both layouts must
     * have a ScrollView root.
     */
    View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes preserves fields such as
        // mSearchPending and mPRS that the saved bundle does not carry.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both arguments are read unguarded, so the fragment needs arguments holding sport_number
        // and a non-null top_number.
        mSporttypeId = getArguments().getInt("sport_number");
        mTopName = getArguments().getString("top_number");
        // Only the archive rating gets the layout with a year spinner, so mYearSpinner is set only
        // in that mode and every year access checks the mode or null.
        if(mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            mRootView = inflater.inflate(R.layout.fragment_swimming_rating_archive, container, false);
        } else {
            mRootView = inflater.inflate(R.layout.fragment_swimming_rating, container, false);
        }
        return  mRootView;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The progress bar, search button and results table are looked up in the activity's views,
        // not in this fragment's view, so the hosting layout must provide them.
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.GONE);

        mSearchButton = (ImageButton) getActivity().findViewById(R.id.search_button);

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search clears the expanded row so the refreshed table starts collapsed.
                mClickPos = -1;
                performRatingRequest();
            }
        });

        mAgeSpinner = (Spinner) view.findViewById(R.id.age_group_spinner);
        mCountrySpinner = (Spinner) view.findViewById(R.id.country_spinner);
        mStyleSpinner = (Spinner) view.findViewById(R.id.style_spinner);
        mGenderSpinner = (Spinner) view.findViewById(R.id.gender_spinner);
        mCitySpinner = (Spinner) view.findViewById(R.id.city_spinner);
        mLengthSpinner = (Spinner) view.findViewById(R.id.length_spinner);
        mDistanceSpinner = (Spinner) view.findViewById(R.id.distance_spinner);
        if(mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            mYearSpinner = (Spinner) view.findViewById(R.id.year_spinner);

            mYearAdapter = new DictStringSpinnerAdapter(
                    getActivity(),
                    android.R.layout.simple_spinner_dropdown_item,
                    new ArrayList<DictStringRecord>()
            );
            // Year list: placeholder id -1, then 30 years counting down from the current one; with
            // current year Y the entries run Y, Y-1, ..., Y-29, so the adapter holds 31 records.
            mYearAdapter.add(new DictStringRecord(-1, getString(R.string.year)));
            int year = Calendar.getInstance().get(Calendar.YEAR);
            for (int y = year; y > year-30; y--) {
                mYearAdapter.add(new DictStringRecord(y, "" + y));
            }
            mYearSpinner.setAdapter(mYearAdapter);
        }

        mGenderAdapter = new DictStringSpinnerAdapter(
                getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                new ArrayList<DictStringRecord>()
        );

        // Gender ids 0 and 1 are turned into the strings male and female by performRatingRequest.
        mGenderAdapter.add(new DictStringRecord(-1, getString(R.string.gender)));
        mGenderAdapter.add(new DictStringRecord(0, getString(R.string.male)));
        mGenderAdapter.add(new DictStringRecord(1, getString(R.string.female)));
        mGenderAdapter.setRequired(true);

        mGenderSpinner.setAdapter(mGenderAdapter);

        mLengthAdapter = new DictStringSpinnerAdapter(
                getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                new ArrayList<DictStringRecord>()
        );

        // Pool length ids are the lengths themselves, so 25 or 50 goes straight into the length
        // parameter.
        mLengthAdapter.add(new DictStringRecord(-1, "Бассейн"));
        mLengthAdapter.add(new DictStringRecord(25, "25"));
        mLengthAdapter.add(new DictStringRecord(50, "50"));
        mLengthAdapter.setRequired(true);

        mLengthSpinner.setAdapter(mLengthAdapter);

        mCountryAdapter = new DictStringSpinnerAdapter(
                getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                new ArrayList<DictStringRecord>()
        );

        // Country, city, age, style and distance adapters start with only their placeholder; their
        // entries arrive from the request listeners below.
        mCountryAdapter.add(new DictStringRecord(-1, getString(R.string.country)));
        mCountryAdapter.setRequired(true);

        mCountrySpinner.setAdapter(mCountryAdapter);

        mCityAdapter = new DictStringSpinnerAdapter(
                getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                new ArrayList<DictStringRecord>()
        );

        mCityAdapter.add(new DictStringRecord(-1, getString(R.string.city)));
        mCityAdapter.setRequired(true);

        mCitySpinner.setAdapter(mCityAdapter);

        mAgesAdapter = new DictStringSpinnerAdapter(
                getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                new ArrayList<DictStringRecord>()
        );

        mAgesAdapter.add(new DictStringRecord(-1, getString(R.string.age)));
        mAgesAdapter.setRequired(true);

        mAgeSpinner.setAdapter(mAgesAdapter);

        mStylesAdapter = new DictStringSpinnerAdapter(
                getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                new ArrayList<DictStringRecord>()
        );

        mStylesAdapter.add(new DictStringRecord(-1, getString(R.string.style)));
        mStylesAdapter.setRequired(true);

        mStyleSpinner.setAdapter(mStylesAdapter);

        mDistanceAdapter = new DictStringSpinnerAdapter(
                getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                new ArrayList<DictStringRecord>()
        );

        mDistanceAdapter.add(new DictStringRecord(-1, getString(R.string.distance)));
        mDistanceAdapter.setRequired(true);

        mDistanceSpinner.setAdapter(mDistanceAdapter);

        // Empty until the first successful search replaces it.
        mPRS = new JsonPersonalRatingList();

        mResultList = (TableLayout) getActivity().findViewById(R.id.results);
        mResultList.setVisibility(View.GONE);

        // Restores the filter ids and expanded row from the bundle written by onSaveInstanceState;
        // without the args bundle the fields keep their current values. The year key is read even
        // when the layout has no year spinner.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("args")) {
                Bundle args = savedInstanceState.getBundle("args");
                mAge = args.getInt("mAge");
                mYear = args.getInt("mYear");
                mGenderId = args.getInt("mGenderId");
                mCountryId = args.getInt("mCountryId");
                mCityId = args.getInt("mCityId");
                mClickPos = args.getInt("mClickPos");
                mStyleId = args.getInt("mStyleId");
                mDistance = args.getInt("mDistance");
                mLength = args.getInt("mLength");
                mResults = args.getBoolean("mResults");
            }
        }
        // Only the static lists can be reselected now; the dictionary spinners are reselected by
        // their request listeners after their entries load.
        mGenderSpinner.setSelection(mGenderAdapter.getPosition(
                mGenderAdapter.getItemById(mGenderId)));
        if(mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            mYearSpinner.setSelection(mYearAdapter.getPosition(
                    mYearAdapter.getItemById(mYear)));
        }
        mLengthSpinner.setSelection(mLengthAdapter.getPosition(
                mLengthAdapter.getItemById(mLength)));

        if(mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            mYearSpinner.setOnItemSelectedListener(this);
        }
        // Dictionary spinners get this listener only inside their request listeners, once their
        // lists are filled.
        mGenderSpinner.setOnItemSelectedListener(this);
        mLengthSpinner.setOnItemSelectedListener(this);


        // Restored state enables search only when every filter except year is set, country and
        // city included; onItemSelected later applies a rule without those two.
        if (mCountryId != -1 && mAge != -1 && mStyleId != -1 && mGenderId != -1 && mCityId != -1 && mLength != -1 && mDistance != -1)
            mSearchButton.setEnabled(true);
        else mSearchButton.setEnabled(false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Called for the spinners in this fragment; each branch stores the chosen record's id, and the
     * button state is recomputed at the end from all fields.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.equals(mDistanceSpinner)) {
            mDistance = mDistanceAdapter.getItem(position).getId();
        }
        if (parent.equals(mAgeSpinner)) {
            mAge = mAgesAdapter.getItem(position).getId();
        }
        // A style change empties the distance list down to its placeholder. mDistance is reset
        // only when the style id actually changes, so reselecting the restored style keeps the
        // restored distance for the distance listener to reselect. Choosing the placeholder style
        // sends no distance request and leaves the list empty.
        if (parent.equals(mStyleSpinner)) {
            mDistanceAdapter.clear();
            mDistanceAdapter.add(new DictStringRecord(-1, getString(R.string.distance)));
            mDistanceAdapter.notifyDataSetChanged();
            if (mStylesAdapter.getItem(position).getId() != mStyleId) mDistance = -1;
            mStyleId = mStylesAdapter.getItem(position).getId();
            if (mStyleId != -1)
                performDistancesRequest();
        }

        if (parent.equals(mCitySpinner)) {
            mCityId = mCityAdapter.getItem(position).getId();
        }
        // Same pattern for country and city: the city list drops to its placeholder, mCityId
        // survives only if the same country is reselected, and cities load only for a real country
        // id.
        if (parent.equals(mCountrySpinner)) {
            mCityAdapter.clear();
            mCityAdapter.add(new DictStringRecord(-1, getString(R.string.city)));
            mCityAdapter.notifyDataSetChanged();
            if (mCountryAdapter.getItem(position).getId() != mCountryId) mCityId = -1;
            mCountryId = mCountryAdapter.getItem(position).getId();
            if (mCountryId != -1)
                performCityRequest();
        }
        if (parent.equals(mLengthSpinner)) {
            mLength = mLengthAdapter.getItem(position).getId();
        }
        if (parent.equals(mGenderSpinner)) {
            mGenderId = mGenderAdapter.getItem(position).getId();
        }
        if(mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            if (parent.equals(mYearSpinner)) {
                mYear = mYearAdapter.getItem(position).getId();
            }
        }

        // Search needs age, style, gender, length and distance; country, city and year may stay at
        // -1 and are then left out of the request.
        if (mAge != -1 && mStyleId != -1 && mGenderId != -1 && mLength != -1 && mDistance != -1)
            mSearchButton.setEnabled(true);
        else mSearchButton.setEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Рейтинги: Плавание");
        spiceManager.start(getActivity());

        // Dictionary spinners stay disabled until their lists load; onStart runs on every return
        // to the foreground, so the chain below reloads them each time.
        mDistanceSpinner.setEnabled(false);
        mStyleSpinner.setEnabled(false);
        mAgeSpinner.setEnabled(false);
        mCountrySpinner.setEnabled(false);
        mCitySpinner.setEnabled(false);
        if(mYearSpinner != null) {
            mYearSpinner.setEnabled(true);
        }

        // The lists load in a chain. The params response fills ages and styles and then requests
        // countries. The countries response re-runs the rating search if mResults or mSearchPending is set. If any
        // step fails, that step is only logged, and the spinners further down the chain stay
        // disabled.
        performParamsRequest();
    }

    @Override
    public void onStop() {
        // Guarded by isStarted so the manager is only asked to stop after it was started.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle args = new Bundle();
        // Every filter id, the expanded row and mResults go under fixed keys in a nested args
        // bundle, matching the reads in onViewCreated; mSearchPending and mPRS are not saved.
        args.putInt("mAge", mAge);
        args.putInt("mYear", mYear);
        args.putInt("mGenderId", mGenderId);
        args.putInt("mCountryId", mCountryId);
        args.putInt("mCityId", mCityId);
        args.putInt("mClickPos", mClickPos);
        args.putInt("mStyleId", mStyleId);
        args.putInt("mDistance", mDistance);
        args.putBoolean("mResults", mResults);
        args.putInt("mLength", mLength);

        outState.putBundle("args", args);
        super.onSaveInstanceState(outState);
    }

    private void performParamsRequest() {
        SwimmingParamsRequest request = new SwimmingParamsRequest();
        // Cached under the request's key for one minute, so a restart within that time may be
        // served from cache.
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE, new SwimmingParamsRequestListener());
        mAgeSpinner.setEnabled(false);
        mStyleSpinner.setEnabled(false);
    }

    /**
     * On success rebuilds the age and style lists behind a fresh placeholder, reselects the
     * restored mAge and mStyleId, and starts the country request; a failure or a null body ends
     * the chain here.
     */
    private class SwimmingParamsRequestListener implements RequestListener<JsonSwimmingParams> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e("SwimmingFragment.SwimmingParams", spiceException.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonSwimmingParams jsonSwimmingParams) {
            if (jsonSwimmingParams != null) {
                Log.i("SwimmingFragment.SwimmingParams", "Ok");
                mStylesAdapter.clear();
                mAgesAdapter.clear();
                mStylesAdapter.add(new DictStringRecord(-1, getString(R.string.style)));
                mAgesAdapter.add(new DictStringRecord(-1, getString(R.string.age)));
                // Ages become records whose id and label are the same number, e.g. age 12 gives id
                // 12 labelled 12.
                for (int age : jsonSwimmingParams.getAges()) {
                    mAgesAdapter.add(new DictStringRecord(age, "" + age));
                }
                for (int styleId : jsonSwimmingParams.getStyles().keySet()) {
                    mStylesAdapter.add(new DictStringRecord(styleId, jsonSwimmingParams.getStyles().get(styleId)));
                }

                mAgeSpinner.setEnabled(true);
                mStyleSpinner.setEnabled(true);
                mAgesAdapter.notifyDataSetChanged();
                mStylesAdapter.notifyDataSetChanged();
                // The listener is attached once the list is filled; reselecting a restored style
                // then reaches onItemSelected, which requests that style's distances.
                mAgeSpinner.setOnItemSelectedListener(RatingSwimmingFragment.this);
                mAgeSpinner.setSelection(mAgesAdapter.getPosition(
                        mAgesAdapter.getItemById(mAge)
                ));
                mStyleSpinner.setOnItemSelectedListener(RatingSwimmingFragment.this);
                mStyleSpinner.setSelection(mStylesAdapter.getPosition(
                        mStylesAdapter.getItemById(mStyleId)
                ));

                performCountryRequest();
            }
        }
    }

    private void performCountryRequest() {
        CountryRequest request = new CountryRequest(mSporttypeId);
        // Countries depend on the sport id from the arguments and are cached for one minute per
        // key.
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE, new CountriesRequestListener());
        mCountrySpinner.setEnabled(false);
    }

    /**
     * Fills the country list and reselects mCountryId, whose selection event then requests its
     * cities.
     */
    private class CountriesRequestListener implements RequestListener<JsonCountriesList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e("SwimmingFragment.Counries", spiceException.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonCountriesList jsonCountries) {
            if (jsonCountries != null) {
                Log.i("SwimmingFragment.Counries", "Ok");
                mCountryAdapter.clear();
                mCountryAdapter.add(new DictStringRecord(-1, getString(R.string.country)));
                for (int countryId : jsonCountries.keySet()) {
                    mCountryAdapter.add(new DictStringRecord(countryId, jsonCountries.get(countryId)));
                }
                mCountrySpinner.setEnabled(true);
                mCountryAdapter.notifyDataSetChanged();
                mCountrySpinner.setOnItemSelectedListener(RatingSwimmingFragment.this);
                mCountrySpinner.setSelection(
                        mCountryAdapter.getPosition(
                                mCountryAdapter.getItemById(mCountryId)
                        )
                );

                // A search is repeated after countries load when mResults or mSearchPending is set.
                if (mResults || mSearchPending) {
                    performRatingRequest();
                }
            }
        }
    }

    private void performCityRequest() {
        mCitySpinner.setEnabled(false);
        // Cities are requested for the current mCountryId, so the caller sets it first; the
        // spinner stays disabled until the list arrives.
        CityRequest request = new CityRequest(mCountryId);
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE, new CitiesRequestListener());
    }

    /**
     * Reselects mCityId after filling; if the country changed, onItemSelected already reset it to
     * -1, so the placeholder is chosen.
     */
    private class CitiesRequestListener implements RequestListener<JsonCitiesList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e("SwimmingFragment.Cities", spiceException.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonCitiesList jsonCities) {
            if (jsonCities != null) {
                Log.i("SwimmingFragment.Cities", "Ok");
                mCityAdapter.clear();
                mCityAdapter.add(new DictStringRecord(-1, getString(R.string.city)));
                for (int cityId : jsonCities.keySet()) {
                    mCityAdapter.add(new DictStringRecord(cityId, jsonCities.get(cityId)));
                }
                mCitySpinner.setEnabled(true);
                mCityAdapter.notifyDataSetChanged();
                mCitySpinner.setOnItemSelectedListener(RatingSwimmingFragment.this);
                mCitySpinner.setSelection(
                        mCityAdapter.getPosition(
                                mCityAdapter.getItemById(mCityId)
                        )
                );
            }
        }
    }

    private void performDistancesRequest() {
        mDistanceSpinner.setEnabled(false);
        // Distances are requested for the current mStyleId, which onItemSelected sets before
        // calling.
        SwimmingDistancesRequest request = new SwimmingDistancesRequest(mStyleId);
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE, new DistanceRequestListener());
    }

    /**
     * Reselects mDistance after filling; it is -1 after a real style change and the restored
     * distance after a restart.
     */
    private class DistanceRequestListener implements RequestListener<JsonSwimmingDistancesList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e("Swimming.SwimmingDistances", spiceException.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonSwimmingDistancesList jsonSwimmingDistanceses) {
            if (jsonSwimmingDistanceses != null) {
                Log.i("SwimmingFragment.SwimmingDistances", "Ok");
                mDistanceAdapter.clear();
                mDistanceAdapter.add(new DictStringRecord(-1, getString(R.string.distance)));
                for (JsonSwimmingDistance d : jsonSwimmingDistanceses) {
                    // Distance records use the server's distance id as their id and the distance
                    // text as label, and that id is what goes into the distance parameter.
                    mDistanceAdapter.add(new DictStringRecord(d.getId(), d.getDistance()));
                }
                mDistanceSpinner.setEnabled(true);
                mDistanceAdapter.notifyDataSetChanged();
                mDistanceSpinner.setOnItemSelectedListener(RatingSwimmingFragment.this);
                mDistanceSpinner.setSelection(
                        mDistanceAdapter.getPosition(
                                mDistanceAdapter.getItemById(mDistance)
                        )
                );
            }
        }
    }

    /**
     * Builds query parameters only for filters not at -1, and always adds the rating type and
     * sport id. For example, age 12, style 3 and gender 1 with the rest unset give age=12,
     * style=3, gender=female, plus rating_type and sport_type_id.
     */
    private void performRatingRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (mAge != -1) {
            params.put("age", "" + mAge);
        }
        if (mCountryId != -1) {
            params.put("country", "" + mCountryId);
        }
        if (mStyleId != -1) {
            params.put("style", "" + mStyleId);
        }
        if (mGenderId != -1) {
            params.put("gender", mGenderId==0 ? "male" : "female");
        }
        if (mCityId != -1) {
            params.put("city", "" + mCityId);
        }
        if (mLength != -1) {
            params.put("length", "" + mLength);
        }
        if (mDistance != -1) {
            params.put("distance", "" + mDistance);
        }
        if (mYear != -1) {
            params.put("year", "" + mYear);
        }
        params.put("rating_type", mTopName);
        params.put("sport_type_id", "" + mSporttypeId);
        mSearchPending = true;
        mProgress.setVisibility(View.VISIBLE);
        // The button stays hidden while the request is outstanding; both listener paths show it
        // again.
        mSearchButton.setVisibility(View.GONE);
        SwimmingRatingRequest request = new SwimmingRatingRequest(params);
        // Executed without a cache key, so every search goes to the network.
        spiceManager.execute(request, new SwimmingRatingRequestListener());
    }

    /**
     * Both outcomes clear mSearchPending and restore the button; only a non-empty list replaces
     * mPRS and the table rows.
     */
    private class SwimmingRatingRequestListener implements RequestListener<JsonPersonalRatingList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e("SwimmingFragment.Rating", spiceException.getMessage());
            mSearchPending = false;
            mSearchButton.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(JsonPersonalRatingList jsonPersonalRatingses) {
            mSearchPending = false;
            mSearchButton.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            // A null or empty list hides the table and leaves mPRS and mResults as they were.
            if(jsonPersonalRatingses != null && !jsonPersonalRatingses.isEmpty()) {

                mResults = true;
                Log.i("SwimmingFragment.Rating", "Ok");
                mPRS = jsonPersonalRatingses;
                mResultList.setVisibility(View.VISIBLE);
                // row 0 is the table header; rows from 1 on hold the results
                while (mResultList.getChildCount() > 1) {
                    mResultList.removeViewAt(1);
                }
                // Row tags start at 1 and equal each row's table index, e.g. the third result is
                // tagged 3 and sits at child 3 behind the header.
                int count = 1;
                for(final JsonPersonalRating jpr : jsonPersonalRatingses) {
                    final TableRow tr = createUnselectedView(jpr, count++);

                    tr.setOnClickListener(mResultListener);
                    mResultList.addView(tr);
                }

                // After a refresh, the row that was expanded before is expanded again at the same
                // table index, if the new results still reach that index.
                if(mClickPos > mPRS.size()) mClickPos = -1;
                // With 10 results, mClickPos 10 expands the last row, built from mPRS item 9,
                // while 11 would already have been reset to -1.
                if(mClickPos > 0) {
                    mResultList.removeViewAt(mClickPos);
                    final View fresh = createSelectedView(mPRS.get(mClickPos-1), (mClickPos));
                    mResultList.addView(fresh, mClickPos);
                    mResultList.requestLayout();
                    final ScrollView sv = (ScrollView) mRootView;
                    // Posting the scroll lets the layout pass run first, so getBottom reflects the
                    // inserted expanded row.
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

    /**
     * Keeps at most one expanded row: the row at the old mClickPos is swapped back to its plain
     * view at the same index, then the clicked row's tag becomes mClickPos and that row is swapped
     * for its expanded view. Tapping the expanded row again collapses and re-expands it, so it
     * stays open.
     */
    View.OnClickListener mResultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(mClickPos > 0) {
                mResultList.removeViewAt(mClickPos);
                View old = createUnselectedView(mPRS.get(mClickPos - 1), (mClickPos));
                mResultList.addView(old, mClickPos);
            }

            // The tag set by the create methods is the table index, which is why it is used as is
            // with removeViewAt and minus one with mPRS.
            mClickPos = (Integer)v.getTag();

            mResultList.removeViewAt(mClickPos);
            final View fresh = createSelectedView(mPRS.get(mClickPos - 1), (mClickPos));

            mResultList.addView(fresh, mClickPos);


            mResultList.requestLayout();
            final ScrollView sv = (ScrollView) mRootView;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    sv.smoothScrollTo(0, fresh.getBottom());
                }
            });

        }
    };
    /**
     * Builds a collapsed row with place, name and result; name and result pass through
     * Html.fromHtml so markup in them is rendered rather than shown. The row carries its table
     * index as tag and the shared click listener.
     */
    public TableRow createUnselectedView(JsonPersonalRating jpr, int ind) {
        TableRow tr = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.table_personal_rating_item, null);
        TextView tv_place = (TextView) tr.findViewById(R.id.place_item);
        TextView tv_fio = (TextView) tr.findViewById(R.id.fio_item);
        TextView tv_result = (TextView) tr.findViewById(R.id.result_item);

        tv_place.setText("" + jpr.getPlace());
        tv_fio.setText("" + Html.fromHtml(jpr.getName()));
        tv_result.setText("" + Html.fromHtml(jpr.getResult()));
        tr.setTag(ind);
        tr.setOnClickListener(mResultListener);
        return tr;
    }

    /**
     * Same as createUnselectedView but inflates the expanded layout and adds the event title,
     * rendered from HTML, and the formatted event date.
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
