/*
 * Lets the user filter an athletics rating by style, distance, age group, gender, country and
 * city, plus a year when the rating is the archive one, and shows the matching rows in a table. A
 * RoboSpice SpiceManager loads every option list and the rating itself. The calls run in a chain.
 * onStart requests the age and style parameters, and their listener then requests countries. The
 * country listener re-runs the rating search when results were shown before or a search was still
 * in flight. Picking a style loads its distances, and picking a country loads its cities. Each
 * filter is an int id where -1 means "not chosen"; these ids survive recreation through the
 * saved-state bundle.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DictStringRecord;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonCitiesList;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonCountriesList;
import mobi.syderel.sportvisor.data.json_mapping.dicts.athletics.JsonAthleticsDistance;
import mobi.syderel.sportvisor.data.json_mapping.dicts.athletics.JsonAthleticsDistancesList;
import mobi.syderel.sportvisor.data.json_mapping.dicts.athletics.JsonAthleticsParams;
import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonPersonalRating;
import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonPersonalRatingList;
import mobi.syderel.sportvisor.data.requests.dicts.CityRequest;
import mobi.syderel.sportvisor.data.requests.dicts.CountryRequest;
import mobi.syderel.sportvisor.data.requests.dicts.athletics.AthleticsDistancesRequest;
import mobi.syderel.sportvisor.data.requests.dicts.athletics.AthleticsParamsRequest;
import mobi.syderel.sportvisor.data.requests.ratings.AthleticsRatingRequest;
import mobi.syderel.sportvisor.presentation.adapters.DictStringSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

/**
 * A single onItemSelected callback serves every spinner and tells them apart by comparing the
 * parent view with each spinner field.
 */
public class RatingAthleticsFragment extends TrackingFragment implements AdapterView.OnItemSelectedListener {

	/**
	 * Each adapter holds a placeholder record with id -1 at position 0, so selecting position 0
	 * resets that filter to -1.
	 */
	private DictStringSpinnerAdapter mDistanceAdapter;
	private DictStringSpinnerAdapter mAgesAdapter;
	private DictStringSpinnerAdapter mStylesAdapter;
	private DictStringSpinnerAdapter mCountryAdapter;
	private DictStringSpinnerAdapter mCityAdapter;
	private DictStringSpinnerAdapter mYearAdapter;
	private DictStringSpinnerAdapter mGenderAdapter;

	private Spinner mStyleSpinner;
	private Spinner mDistanceSpinner;
	private Spinner mAgeSpinner;
	private Spinner mCountrySpinner;
	private Spinner mCitySpinner;
	private Spinner mYearSpinner;
	private Spinner mGenderSpinner;

	private ProgressBar mProgress;

	private ImageButton mSearchButton;

	/**
	 * -1 marks a filter as unset, and performRatingRequest leaves out every parameter still at -1.
	 * mClickPos is the table child index of the expanded result row: row 0 is the header, the
	 * first result is 1, and -1 means no row is expanded.
	 */
	private int mCountryId = -1;
	private int mAge = -1;
	private int mStyleId = -1;
	private int mGenderId = -1;
	private int mCityId = -1;
	private int mDistance = -1;
	private int mYear = -1;
	private int mClickPos = -1;

	/**
	 * Comes from the "sport_number" argument. It is sent as sport_type_id and also scopes the
	 * country list.
	 */
	private int mSporttypeId;

	private TableLayout mResultList;
	/**
	 * The result at list index i is shown at table child index i + 1, because of the header row.
	 */
	private JsonPersonalRatingList mPRS;

	/**
	 * Taken from the "top_number" argument. A case-insensitive match against ARCHIVE_NAME switches
	 * on the archive layout and the year spinner, and the raw value is sent as rating_type.
	 */
	private String mTopName;

	/**
	 * mResults becomes true after a non-empty result and is saved with the instance state.
	 * mSearchPending is true from sending a search until its response. Either flag makes
	 * CountriesRequestListener run the search again.
	 */
	private boolean mResults;
	private boolean mSearchPending;
	View mRootView;

	private static final String ARCHIVE_NAME = "top100-season-period";

	/**
	 * Started in onStart and stopped in onStop, so every request and listener runs only while the
	 * fragment is started.
	 */
	private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps its field values, including the filters and the loaded
		// results, across configuration changes.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		// Both arguments must be present. A missing "top_number" leaves mTopName null, and the
		// equalsIgnoreCase call below then throws.
		mSporttypeId = getArguments().getInt("sport_number");
		mTopName = getArguments().getString("top_number");

		if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)){
			mRootView = inflater.inflate(R.layout.fragment_athletics_rating_archive, container, false);
		}
		else {
			mRootView = inflater.inflate(R.layout.fragment_athletics_rating, container, false);
		}
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The progress bar, search button and results table are looked up in the activity, not in
		// this fragment's view, so the host layout must contain them.
		mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
		mProgress.setVisibility(View.GONE);

		mSearchButton = (ImageButton) getActivity().findViewById(R.id.search_button);

		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A new search starts with no expanded row, so the fresh result list is shown
				// fully collapsed.
				mClickPos = -1;
				performRatingRequest();

			}
		});

		mAgeSpinner = (Spinner) view.findViewById(R.id.age_group_spinner);
		mCountrySpinner = (Spinner) view.findViewById(R.id.country_spinner);
		mStyleSpinner = (Spinner) view.findViewById(R.id.style_spinner);
		mGenderSpinner = (Spinner) view.findViewById(R.id.gender_spinner);
		mCitySpinner = (Spinner) view.findViewById(R.id.city_spinner);
		mDistanceSpinner = (Spinner) view.findViewById(R.id.distance_spinner);

		if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)){

			mYearSpinner = (Spinner) view.findViewById(R.id.year_spinner);

			// The year list is a placeholder followed by 30 years counting down from the current
			// one. For a current year Y, the loop adds Y, Y-1, …, Y-29 and stops once y equals
			// Y-30.
			mYearAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
			mYearAdapter.add(new DictStringRecord(-1, getString(R.string.year)));

			int year = Calendar.getInstance().get(Calendar.YEAR);
			for (int y = year; y > year - 30; y--){
				mYearAdapter.add(new DictStringRecord(y, y + ""));
			}

			mYearSpinner.setAdapter(mYearAdapter);
		}

		// Gender ids 0 and 1 become "male" and "female" in performRatingRequest.
		mGenderAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
		mGenderAdapter.add(new DictStringRecord(-1, getString(R.string.gender)));
		mGenderAdapter.add(new DictStringRecord(0, getString(R.string.male)));
		mGenderAdapter.add(new DictStringRecord(1, getString(R.string.female)));
		mGenderAdapter.setRequired(true);
		mGenderSpinner.setAdapter(mGenderAdapter);

		// The country, city, age and style adapters start with only the placeholder. Their request
		// listeners fill them later.
		mCountryAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
		mCountryAdapter.add(new DictStringRecord(-1, getString(R.string.country)));
		mCountryAdapter.setRequired(true);
		mCountrySpinner.setAdapter(mCountryAdapter);

		mCityAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
		mCityAdapter.add(new DictStringRecord(-1, getString(R.string.city)));
		mCityAdapter.setRequired(true);
		mCitySpinner.setAdapter(mCityAdapter);

		mAgesAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
		mAgesAdapter.add(new DictStringRecord(-1, getString(R.string.age)));
		mAgesAdapter.setRequired(true);
		mAgeSpinner.setAdapter(mAgesAdapter);

		mStylesAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
		mStylesAdapter.add(new DictStringRecord(-1, getString(R.string.style)));
		mStylesAdapter.setRequired(true);
		mStyleSpinner.setAdapter(mStylesAdapter);

		mDistanceAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
		mDistanceAdapter.add(new DictStringRecord(-1, getString(R.string.distance)));
		mDistanceSpinner.setAdapter(mDistanceAdapter);

		// Empty until the first successful search. Row clicks read results from this list by
		// mClickPos - 1.
		mPRS = new JsonPersonalRatingList();
		mResultList = (TableLayout) getActivity().findViewById(R.id.results);
		mResultList.setVisibility(View.GONE);

		// Restores the filter ids written by onSaveInstanceState under the same keys.
		// mSearchPending is not part of that bundle.
		if (savedInstanceState != null && savedInstanceState.containsKey("args")){

			Bundle args = savedInstanceState.getBundle("args");

			this.mAge = args.getInt("mAge");
			this.mYear = args.getInt("mYear");
			this.mGenderId = args.getInt("mGenderId");
			this.mCountryId = args.getInt("mCountryId");
			this.mCityId = args.getInt("mCityId");
			this.mClickPos = args.getInt("mClickPos");
			this.mStyleId = args.getInt("mStyleId");
			this.mDistance = args.getInt("mDistance");
			this.mResults = args.getBoolean("mResults");
		}

		// Maps the stored gender id back to its spinner position, so a restored choice is shown
		// again.
		mGenderSpinner.setSelection(mGenderAdapter.getPosition(mGenderAdapter.getItemById(mGenderId)));
		if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)){
			mYearSpinner.setSelection(mYearAdapter.getPosition(mYearAdapter.getItemById(mYear)));
		}

		// Only the year and gender spinners get the listener here. The other spinners get it in
		// their request listeners, once their lists are filled.
		if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)){
			mYearSpinner.setOnItemSelectedListener(this);
		}

		mGenderSpinner.setOnItemSelectedListener(this);

		// Search starts enabled only if age, style, gender and distance were all restored to
		// chosen values.
		if (mAge == -1 || mStyleId == -1 || mGenderId == -1 || mDistance == -1){
			mSearchButton.setEnabled(false);
		}
		else {
			mSearchButton.setEnabled(true);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		// The id comes from the adapter record at the selected position, not from the id parameter
		// of the callback.
		if (parent.equals(mDistanceSpinner)){
			mDistance = mDistanceAdapter.getItem(position).getId();
		}

		if (parent.equals(mAgeSpinner)){

			mAge = mAgesAdapter.getItem(position).getId();

		}

		if (parent.equals(mStyleSpinner)){

			// A style change resets the distance list to its placeholder. mDistance is cleared
			// only when the style id actually changes. Example: restored mStyleId 3 and mDistance
			// 7; reselecting style 3 keeps 7, and DistanceRequestListener then reselects distance
			// 7.
			mDistanceAdapter.clear();
			mDistanceAdapter.add(new DictStringRecord(-1, getString(R.string.distance)));
			mDistanceAdapter.notifyDataSetChanged();
			if (mStylesAdapter.getItem(position).getId() != mStyleId) mDistance = -1;
			mStyleId = mStylesAdapter.getItem(position).getId();
			if (mStyleId != -1){
				performDistancesRequest();
			}

		}

		if (parent.equals(mCitySpinner)){
			mCityId = mCityAdapter.getItem(position).getId();
		}

		// Same pattern as style: a changed country clears the city and reloads cities, while an
		// unchanged one keeps the restored city id.
		if (parent.equals(mCountrySpinner)){

			mCityAdapter.clear();
			mCityAdapter.add(new DictStringRecord(-1, getString(R.string.city)));
			mCityAdapter.notifyDataSetChanged();
			if (mCountryAdapter.getItem(position).getId() != mCountryId) mCityId = -1;
			mCountryId = mCountryAdapter.getItem(position).getId();
			if (mCountryId != -1){
				performCityRequest();
			}

		}

		if (parent.equals(mGenderSpinner)){
			mGenderId = mGenderAdapter.getItem(position).getId();
		}

		if (parent.equals(mYearSpinner)){
			mYear = mYearAdapter.getItem(position).getId();
		}

		// Here the search button depends only on age, style and gender.
		if (mAge == -1 || mStyleId == -1 || mGenderId == -1){
			mSearchButton.setEnabled(false);
		}
		else {
			mSearchButton.setEnabled(true);
		}
	}

	@Override
	public void onStart() {

		super.onStart();

		sendScreenview("Рейтинги: Легкая атлетика");

		// Must be started before any execute call. The params request below is issued right after
		// this.
		spiceManager.start(getActivity());

		// Spinners whose lists come from the server stay disabled until their listeners re-enable
		// them. The year list is built locally, so its spinner is usable at once.
		mDistanceSpinner.setEnabled(false);
		mStyleSpinner.setEnabled(false);
		mAgeSpinner.setEnabled(false);
		mCountrySpinner.setEnabled(false);
		mCitySpinner.setEnabled(false);

		if (mYearSpinner != null){
			mYearSpinner.setEnabled(true);
		}


		// Starts the load chain: params, then countries, then possibly the rating search.
		performParamsRequest();
	}

	@Override
	public void onStop() {
		// shouldStop is called only for a started manager, which pairs each stop with the start in
		// onStart.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// The ids are nested in one bundle under "args", and onViewCreated reads them back by the
		// same keys.
		Bundle args = new Bundle();

		args.putInt("mAge", mAge);
		args.putInt("mYear", mYear);
		args.putInt("mGenderId", mGenderId);
		args.putInt("mCountryId", mCountryId);
		args.putInt("mCityId", mCityId);
		args.putInt("mClickPos", mClickPos);
		args.putInt("mStyleId", mStyleId);
		args.putInt("mDistance", mDistance);
		args.putBoolean("mResults", mResults);

		outState.putBundle("args", args);

		super.onSaveInstanceState(outState);
	}

	private void performParamsRequest() {
		AthleticsParamsRequest request = new AthleticsParamsRequest();
		mAgeSpinner.setEnabled(false);
		mStyleSpinner.setEnabled(false);
		// Cached under the request's key for one minute, so an onStart within that window can be
		// served from the cache instead of the network.
		spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE, new AthleticsParamsRequestListener());
	}

	private void performCountryRequest() {

		CountryRequest request = new CountryRequest(mSporttypeId);
		mCountrySpinner.setEnabled(false);
		// Runs without a cache key, so every call goes to the request itself.
		spiceManager.execute(request, new CountriesRequestListener());
	}

	private void performCityRequest() {
		mCitySpinner.setEnabled(false);
		// The city list is scoped by the country id chosen at the moment of the call.
		CityRequest request = new CityRequest(this.mCountryId);
		spiceManager.execute(request, new CitiesRequestListener());
	}

	private void performDistancesRequest() {

		mDistanceSpinner.setEnabled(false);
		AthleticsDistancesRequest request = new AthleticsDistancesRequest(this.mStyleId);
		spiceManager.execute(request, new DistanceRequestListener());
	}

	/**
	 * Sends only the chosen filters. Example: mAge 18, mStyleId 2, mGenderId 1, everything else -1
	 * → {age:"18", style:"2", gender:"female", rating_type, sport_type_id}.
	 */
	private void performRatingRequest(){

		HashMap<String, String> params = new HashMap<String, String>();

		if (this.mAge != -1){
			params.put("age", this.mAge + "");
		}

		if (this.mCountryId != -1){
			params.put("country", this.mCountryId + "");
		}

		if (this.mStyleId != -1){
			params.put("style", this.mStyleId + "");
		}

		if (this.mGenderId != -1){
			params.put("gender", (mGenderId == 0)?"male":"female");
		}

		if (this.mCityId != -1){
			params.put("city", this.mCityId + "");
		}

		if (this.mDistance != -1){
			params.put("distance", this.mDistance + "");
		}

		if (this.mYear != -1){
			params.put("year", this.mYear + "");
		}

		// rating_type and sport_type_id are always sent, whatever filters are set.
		params.put("rating_type", this.mTopName);
		params.put("sport_type_id", this.mSporttypeId + "");

		// Set before the request goes out, so a country reload in the meantime triggers the search
		// again. Both response paths clear it and restore the button.
		mSearchPending = true;
		mProgress.setVisibility(View.VISIBLE);
		mSearchButton.setVisibility(View.GONE);

		AthleticsRatingRequest request = new AthleticsRatingRequest(params);
		spiceManager.execute(request, new AthleticsRatingRequestListener());

	}

	private class CountriesRequestListener implements com.octo.android.robospice.request.listener.RequestListener<JsonCountriesList> {
		@Override
		public void onRequestFailure(SpiceException e) {
			Log.e("AthleticsFragment.Counries", e.getMessage());
		}

		@Override
		public void onRequestSuccess(JsonCountriesList countries) {
			if (countries != null) {

				Log.i("AthleticsFragment.Counries", "Ok");

				// The list is rebuilt from scratch with the placeholder first, so repeated loads
				// never duplicate entries.
				mCountryAdapter.clear();
				mCountryAdapter.add(new DictStringRecord(-1, getString(R.string.country)));
				for (Integer countryId :
						countries.keySet()) {
					mCountryAdapter.add(new DictStringRecord(countryId, countries.get(countryId)));
				}
				mCountrySpinner.setEnabled(true);
				mCountryAdapter.notifyDataSetChanged();
				mCountrySpinner.setOnItemSelectedListener(RatingAthleticsFragment.this);
				// Reselects the stored country id, so a restored choice shows again. The selection
				// callback that follows then reloads that country's cities.
				mCountrySpinner.setSelection(mCountryAdapter.getPosition(mCountryAdapter.getItemById(mCountryId)));

				// Reruns the search once countries are in place, so results come back after
				// recreation or after an interrupted search.
				if (mResults || mSearchPending){
					performRatingRequest();
				}

			}
		}
	}

	private class CitiesRequestListener implements com.octo.android.robospice.request.listener.RequestListener<JsonCitiesList> {
		@Override
		public void onRequestFailure(SpiceException e) {
			Log.e("AthleticsFragment.Cities", e.getMessage());
		}

		@Override
		public void onRequestSuccess(JsonCitiesList cities) {
			if (cities != null) {

				Log.i("AthleticsFragment.Cities", "Ok");

				// Rebuilt with the placeholder first, then the stored city id is reselected.
				mCityAdapter.clear();
				mCityAdapter.add(new DictStringRecord(-1, getString(R.string.city)));
				for (Integer cityId :
						cities.keySet()) {
					mCityAdapter.add(new DictStringRecord(cityId, cities.get(cityId)));
				}
				mCitySpinner.setEnabled(true);
				mCityAdapter.notifyDataSetChanged();
				mCitySpinner.setOnItemSelectedListener(RatingAthleticsFragment.this);
				mCitySpinner.setSelection(mCityAdapter.getPosition(mCityAdapter.getItemById(mCityId)));

			}
		}
	}

	private class DistanceRequestListener implements com.octo.android.robospice.request.listener.RequestListener<JsonAthleticsDistancesList> {
		@Override
		public void onRequestFailure(SpiceException e) {
			Log.e("AthleticsFragment.AthleticsDistances", e.getMessage());
		}

		@Override
		public void onRequestSuccess(JsonAthleticsDistancesList distances) {
			if (distances != null) {

				Log.i("AthleticsFragment.AthleticsDistances", "Ok");

				// Distances are rebuilt the same way. Each record uses the distance id and the
				// distance text from the server.
				mDistanceAdapter.clear();
				mDistanceAdapter.add(new DictStringRecord(-1, getString(R.string.distance)));
				for (JsonAthleticsDistance distance :
						distances) {
					mDistanceAdapter.add(new DictStringRecord(distance.getId(), distance.getDistance()));
				}
				mDistanceSpinner.setEnabled(true);
				mDistanceAdapter.notifyDataSetChanged();
				mDistanceSpinner.setOnItemSelectedListener(RatingAthleticsFragment.this);
				mDistanceSpinner.setSelection(mDistanceAdapter.getPosition(mDistanceAdapter.getItemById(mDistance)));

			}
		}
	}

	private class AthleticsParamsRequestListener implements com.octo.android.robospice.request.listener.RequestListener<JsonAthleticsParams> {
		@Override
		public void onRequestFailure(SpiceException e) {
			Log.e("AthleticsFragment.Params", e.getMessage());
		}

		@Override
		public void onRequestSuccess(JsonAthleticsParams athleticsParams) {
			if (athleticsParams != null) {

				Log.i("AthleticsFragment.Params", "Ok");

				// Ages arrive as plain ints, and each is shown as its own number. Styles come as
				// an id-to-name map.
				mStylesAdapter.clear();
				mAgesAdapter.clear();

				mStylesAdapter.add(new DictStringRecord(-1, getString(R.string.style)));
				mAgesAdapter.add(new DictStringRecord(-1, getString(R.string.age)));

				for (int age :
						athleticsParams.getAges()) {
					mAgesAdapter.add(new DictStringRecord(age, age + ""));
				}

				for (int styleId :
						athleticsParams.getStyles().keySet()) {
					mStylesAdapter.add(new DictStringRecord(styleId, athleticsParams.getStyles().get(styleId)));
				}

				mAgeSpinner.setEnabled(true);
				mStyleSpinner.setEnabled(true);

				mAgesAdapter.notifyDataSetChanged();
				mStylesAdapter.notifyDataSetChanged();

				mAgeSpinner.setOnItemSelectedListener(RatingAthleticsFragment.this);
				mAgeSpinner.setSelection(mAgesAdapter.getPosition(mAgesAdapter.getItemById(mAge)));

				mStyleSpinner.setOnItemSelectedListener(RatingAthleticsFragment.this);
				mStyleSpinner.setSelection(mStylesAdapter.getPosition(mStylesAdapter.getItemById(mStyleId)));

				// Countries are requested only after the params request succeeds. On a params
				// failure, the country spinner stays disabled.
				performCountryRequest();

			}
		}
	}

	private class AthleticsRatingRequestListener  implements com.octo.android.robospice.request.listener.RequestListener<JsonPersonalRatingList>{
		@Override
		public void onRequestFailure(SpiceException e) {
			Log.e("SwimmingFragment.Rating", e.getMessage());
			// Failure resets the pending flag and the search controls, then shows a toast.
			mSearchPending = false;
			mSearchButton.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onRequestSuccess(JsonPersonalRatingList ratings) {

			mSearchPending = false;
			mSearchButton.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			// A null or empty result hides the table and shows the toast. mResults and the table
			// rows are left as they were.
			if (ratings != null && !ratings.isEmpty()){

				mResults = true;
				Log.i("SwimmingFragment.Rating", "Ok");

				mPRS = ratings;
				mResultList.setVisibility(View.VISIBLE);

				// Row 0 is the table header; drop all previous result rows
				while (mResultList.getChildCount() > 1){
					mResultList.removeViewAt(1);
				}

				// The index starts at 1 to match the table child index after the header. Each row
				// is tagged with it for the click handler.
				int index = 1;

				for (JsonPersonalRating jpr :
						ratings) {
					TableRow tr = createUnselectedView(jpr, index);

					index++;
					tr.setOnClickListener(mResultListener);

					mResultList.addView(tr);
				}

				// Drops a saved expanded row that no longer exists. Example: mClickPos 12 with 10
				// results becomes -1.
				if (mClickPos > mPRS.size()) mClickPos = -1;
				// Swaps the collapsed row at mClickPos for its expanded layout, so the row that
				// was open before the search stays open.
				if (mClickPos > 0){

					mResultList.removeViewAt(mClickPos);

					final View fresh = createSelectedView(mPRS.get(mClickPos - 1), mClickPos);

					mResultList.addView(fresh, mClickPos);
					mResultList.requestLayout();
					// Both layouts must have a ScrollView as their root, or this cast throws.
					final ScrollView sv = (ScrollView)mRootView;
					// Posting delays the scroll until after layout, when the new row has a real
					// bottom coordinate.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							sv.smoothScrollTo(0, fresh.getBottom());
						}
					});
				}


			}
			else{
				mResultList.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Collapses the previously expanded row, then expands the clicked one, using the row tags as
	 * table indexes. Clicking the open row (say tag 3 with mClickPos 3) collapses row 3 and
	 * expands it again, so it stays open.
	 */
	View.OnClickListener mResultListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {

			if (mClickPos > 0){

				mResultList.removeViewAt(mClickPos);

				View old = createUnselectedView(mPRS.get(mClickPos - 1), mClickPos);

				mResultList.addView(old, mClickPos);
			}

			// The tag is the Integer index set by both row builders.
			mClickPos = (Integer) v.getTag();

			mResultList.removeViewAt(mClickPos);

			final View fresh = createSelectedView(mPRS.get(mClickPos - 1), mClickPos);

			mResultList.addView(fresh, mClickPos);
			mResultList.requestLayout();
			final ScrollView sv = (ScrollView)mRootView;
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					sv.smoothScrollTo(0, fresh.getBottom());
				}
			});

		}
	};

	/**
	 * Builds a collapsed row for one result. Name and result are parsed as HTML, and the + ""
	 * turns the styled text into a plain string, which drops any formatting.
	 */
	public TableRow createUnselectedView(JsonPersonalRating jpr, int ind){
		TableRow tr = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.table_personal_rating_item, null);

		TextView tv_place = (TextView) tr.findViewById(R.id.place_item);
		TextView tv_fio = (TextView) tr.findViewById(R.id.fio_item);
		TextView tv_result = (TextView) tr.findViewById(R.id.result_item);

		tv_place.setText(jpr.getPlace() + "");
		tv_fio.setText(Html.fromHtml(jpr.getName()) + "");
		tv_result.setText(Html.fromHtml(jpr.getResult()) + "");


		tr.setTag(ind);
		// Every built row gets the shared click handler, so rows rebuilt on click stay clickable.
		tr.setOnClickListener(mResultListener);

		return tr;
	}

	/**
	 * Builds the expanded row. It adds the event title, parsed as HTML, and the formatted event
	 * date to the fields of the collapsed row.
	 */
	public TableRow createSelectedView(JsonPersonalRating jpr, int ind){

		TableRow tr = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.table_personal_rating_item_selected, null);

		TextView tv_place = (TextView) tr.findViewById(R.id.place_item);
		TextView tv_fio = (TextView) tr.findViewById(R.id.fio_item);
		TextView tv_result = (TextView) tr.findViewById(R.id.result_item);
		TextView tv_event_t = (TextView) tr.findViewById(R.id.event_item);
		TextView tv_event_d = (TextView) tr.findViewById(R.id.event_date);

		tv_place.setText(jpr.getPlace() + "");
		tv_fio.setText(Html.fromHtml(jpr.getName()) + "");
		tv_result.setText(Html.fromHtml(jpr.getResult()) + "");
		tv_event_t.setText(Html.fromHtml(jpr.getEvent_title()) + "");
		tv_event_d.setText(jpr.getNiceEvent_date());

		tr.setTag(ind);
		tr.setOnClickListener(mResultListener);

		return tr;
	}
}
