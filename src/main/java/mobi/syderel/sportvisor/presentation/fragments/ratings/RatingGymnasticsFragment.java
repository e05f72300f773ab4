/*
 * Lets the user filter a personal rating by style, object, country, city and, in archive mode,
 * year, then fetches it through RoboSpice and shows it as a table with one highlighted row.
 * Loading is a chain: onStart asks for the style list, its success asks for countries, and
 * choosing a style or country in turn asks for objects or cities, each handler reselecting the
 * remembered id. Chosen ids live in int fields where -1 means unset, and they are kept across
 * recreation both by setRetainInstance and by the saved bundle. The objects handler re-runs the
 * rating search when results existed but the table is hidden, or when a search was still pending.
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
import mobi.syderel.sportvisor.data.json_mapping.dicts.gymnastics.JsonGymnasticsObjectList;
import mobi.syderel.sportvisor.data.json_mapping.dicts.gymnastics.JsonGymnasticsParams;
import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonPersonalRating;
import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonPersonalRatingList;
import mobi.syderel.sportvisor.data.requests.dicts.CityRequest;
import mobi.syderel.sportvisor.data.requests.dicts.CountryRequest;
import mobi.syderel.sportvisor.data.requests.dicts.gymnastics.GymnasticsObjectRequest;
import mobi.syderel.sportvisor.data.requests.dicts.gymnastics.GymnasticsParamsRequest;
import mobi.syderel.sportvisor.data.requests.ratings.GymnasicsRatingRequest;
import mobi.syderel.sportvisor.presentation.adapters.DictStringSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class RatingGymnasticsFragment extends TrackingFragment implements AdapterView.OnItemSelectedListener {

	/**
	 * Top name that switches the fragment to the archive layout and adds the year spinner.
	 */
	private static final String ARCHIVE_NAME = "top100-season-period";

	/**
	 * Started in onStart and stopped in onStop; every request below goes through it, and the
	 * results reach the listener classes of this fragment.
	 */
	private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

	/**
	 * Current results; record i is drawn as table child i+1, because the rebuild keeps child 0.
	 */
	private JsonPersonalRatingList mPRS;

	private Spinner mCountrySpinner;
	private Spinner mCitySpinner;
	private Spinner mStyleSpinner;
	private Spinner mObjectSpinner;
	private Spinner mYearSpinner;
	private TableLayout mResultList;
	private ProgressBar mProgress;
	private DictStringSpinnerAdapter mCountryAdapter;
	private DictStringSpinnerAdapter mCityAdapter;
	private DictStringSpinnerAdapter mStylesAdapter;
	private DictStringSpinnerAdapter mObjectAdapter;
	private DictStringSpinnerAdapter mYearAdapter;
	private int mSporttypeId;
	private String mTopName;

	/**
	 * Each id below is -1 while nothing is chosen; style and object ids are list positions given
	 * out by their handlers, not server keys.
	 */
	private int mCountryId = -1;
	private int mStyleId = -1;
	private int mCityId = -1;
	private int mObject = -1;
	private int mYear = -1;
	private ImageButton mSearchButton;
	/**
	 * Set once a non-empty rating has been shown, and saved so that the objects handler can
	 * rebuild the table after recreation.
	 */
	private boolean mResults;
	/**
	 * True from sending a rating request until its listener runs.
	 */
	private boolean mSearchPending;
	/**
	 * Table child index of the highlighted row, or -1 when no row is highlighted.
	 */
	private int mClickPos = -1;
	/**
	 * Cast to ScrollView when a row is highlighted, so both layouts need a ScrollView at their
	 * root.
	 */
	View mRootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the field values across configuration changes; views and adapters are still
		// rebuilt in onViewCreated.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments must hold a non-null top name, since it is compared straight away.
		mSporttypeId = getArguments().getInt("sport_number");
		mTopName = getArguments().getString("top_number");

		if(mTopName.equalsIgnoreCase(ARCHIVE_NAME))
			mRootView = inflater.inflate(R.layout.fragment_gymnastics_rating_archive, container, false);
		else
			mRootView = inflater.inflate(R.layout.fragment_gymnastics_rating, container, false);

		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Progress bar, search button and results table are looked up through the activity rather
		// than this fragment's view.
		mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
		mProgress.setVisibility(View.GONE);

		mSearchButton = (ImageButton) getActivity().findViewById(R.id.search_button);
		mSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new search drops the old highlight, so the fresh results are not highlighted
				// on arrival.
				mClickPos = -1;
				performRatingRequest();
			}
		});

		mCountrySpinner = (Spinner) view.findViewById(R.id.country_spinner);
		mStyleSpinner = (Spinner) view.findViewById(R.id.style_spinner);
		mCitySpinner = (Spinner) view.findViewById(R.id.city_spinner);
		mObjectSpinner = (Spinner) view.findViewById(R.id.object_spinner);

		if(mTopName.equalsIgnoreCase(ARCHIVE_NAME))
		{
			mYearSpinner = (Spinner) view.findViewById(R.id.year_spinner);
			mYearAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
			mYearAdapter.add(new DictStringRecord(-1, getString(R.string.year)));

			// With current year Y the list holds Y down to Y-29, after the placeholder.
			int year = Calendar.getInstance().get(Calendar.YEAR);

			for(int y = year; y > year-30; y--)
				mYearAdapter.add(new DictStringRecord(y, "" + y));

			mYearSpinner.setAdapter(mYearAdapter);
		}

		mCountryAdapter = new DictStringSpinnerAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
		mCountryAdapter.add(new DictStringRecord(-1, getString(R.string.country)));
		mCountryAdapter.setRequired(true);
		mCountrySpinner.setAdapter(mCountryAdapter);

		mCityAdapter = new DictStringSpinnerAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
		mCityAdapter.add(new DictStringRecord(-1, getString(R.string.city)));
		mCityAdapter.setRequired(true);
		mCitySpinner.setAdapter(mCityAdapter);

		mStylesAdapter = new DictStringSpinnerAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
		mStylesAdapter.add(new DictStringRecord(-1, getString(R.string.age)));
		mStylesAdapter.setRequired(true);
		mStyleSpinner.setAdapter(mStylesAdapter);

		mObjectAdapter = new DictStringSpinnerAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
		mObjectAdapter.add(new DictStringRecord(-1, getString(R.string.object)));
		mObjectAdapter.setRequired(true);
		mObjectSpinner.setAdapter(mObjectAdapter);

		// Empty until the first successful search.
		mPRS = new JsonPersonalRatingList();

		mResultList = (TableLayout) getActivity().findViewById(R.id.results);
		mResultList.setVisibility(View.GONE);

		// Restores the ids written by onSaveInstanceState from the nested "args" bundle.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("args")) {
				Bundle b = savedInstanceState.getBundle("args");
				mYear = b.getInt("mYear");
				mCountryId = b.getInt("mCountryId");
				mCityId = b.getInt("mCityId");
				mClickPos = b.getInt("mClickPos");
				mStyleId = b.getInt("mStyleId");
				mObject = b.getInt("mObject");
				mResults = b.getBoolean("mResults");
			}
		}

		if(mTopName.equalsIgnoreCase(ARCHIVE_NAME))
		{
			// getItemById(-1) finds the placeholder, so an unset year shows the label; only the
			// year spinner gets its listener here, the others get it once their lists load.
			mYearSpinner.setSelection(mYearAdapter.getPosition(mYearAdapter.getItemById(mYear)));
			mYearSpinner.setOnItemSelectedListener(this);
		}

		// The button starts enabled only when all four of country, style, city and object are set.
		if((mCountryId != -1) && (mStyleId != -1) && (mCityId != -1) && (mObject != -1))
			mSearchButton.setEnabled(true);
		else
			mSearchButton.setEnabled(false);

	}

	/**
	 * Moves the highlight to the tapped row by swapping table children between the plain and the
	 * selected layout.
	 */
	View.OnClickListener mResultListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A positive index means another row is highlighted; it is turned back into a plain
			// row at the same index.
			if(mClickPos > 0)
			{
				mResultList.removeViewAt(mClickPos);
				View old = createUnselectedView(mPRS.get(mClickPos-1), mClickPos);;
				mResultList.addView(old, mClickPos);
			}

			// The tag is the row's table child index, set by the row builders.
			mClickPos = (Integer) v.getTag();

			mResultList.removeViewAt(mClickPos);
			// Record mClickPos-1 belongs to row mClickPos, because row 1 holds record 0.
			final View fresh = createSelectedView(mPRS.get(mClickPos-1), mClickPos);
			mResultList.addView(fresh, mClickPos);
			mResultList.requestLayout();

			final ScrollView sv = (ScrollView) mRootView; 

			// Posted so the scroll runs after layout has given the new row its bounds; read
			// earlier, getBottom could be stale.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					sv.smoothScrollTo(0, fresh.getBottom());
				}
			});

		}
	};

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// A style change empties the objects list back to its placeholder and fetches the objects
		// for that style.
		if(parent.equals(mStyleSpinner)) {
			mObjectAdapter.clear();
			mObjectAdapter.add(new DictStringRecord(-1, getString(R.string.object)));
			mObjectAdapter.notifyDataSetChanged();
			// The object id is dropped only when the style really changed, so reselecting a
			// restored style keeps the saved object.
			if (mStylesAdapter.getItem(position).getId() != mStyleId)
				mObject = -1;
			mStyleId = mStylesAdapter.getItem(position).getId();
			// The placeholder fetches nothing and leaves the objects spinner disabled.
			if (mStyleId != -1)
				performObjectsRequest();
		}
		if(parent.equals(mCitySpinner))
			mCityId = mCityAdapter.getItem(position).getId();
		if(parent.equals(mCountrySpinner)) {
			mCityAdapter.clear();
			mCityAdapter.add(new DictStringRecord(-1, getString(R.string.city)));
			mCityAdapter.notifyDataSetChanged();
			// Same rule for the city: kept when the restored country is reselected, cleared on a
			// real change.
			if (mCountryAdapter.getItem(position).getId() != mCountryId)
				mCityId = -1;
			mCountryId = mCountryAdapter.getItem(position).getId();
			if (mCountryId != -1)
				performCityRequest();
		}
		if(parent.equals(mObjectSpinner))
			mObject = mObjectAdapter.getItem(position).getId();

		if(parent.equals(mYearSpinner))
			mYear = mYearAdapter.getItem(position).getId();

		// After any selection the button needs only a style and an object.
		if((mStyleId != -1) && (mObject != -1))
			mSearchButton.setEnabled(true);
		else
			mSearchButton.setEnabled(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		sendScreenview("Рейтинги: Художественная гимнастика");
		spiceManager.start(getActivity());
		// Spinners stay disabled until their lists load; the year list is built locally, so it is
		// enabled at once.
		mObjectSpinner.setEnabled(false);
		mStyleSpinner.setEnabled(false);
		mCountrySpinner.setEnabled(false);
		mCitySpinner.setEnabled(false);
		if(mYearSpinner != null)
			mYearSpinner.setEnabled(true);
		// Starts the load chain: styles, then countries, then objects and cities on selection.
		performParamsRequest();
	}

	@Override
	public void onStop() {
		if (spiceManager.isStarted()) {
			// shouldStop ends the service binding; requests still running stop reaching the
			// listeners.
			spiceManager.shouldStop();
		}
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys must match those read back in onViewCreated.
		Bundle b = new Bundle();
		b.putInt("mYear", mYear);
		b.putInt("mCountryId", mCountryId);
		b.putInt("mCityId", mCityId);
		b.putInt("mClickPos", mClickPos);
		b.putInt("mStyleId", mStyleId);
		b.putInt("mObject", mObject);
		b.putBoolean("mResults", mResults);
		outState.putBundle("args", b);
		super.onSaveInstanceState(outState);
	}

	private void performObjectsRequest() {
		// Called only when mStyleId is not -1; the request takes the style's server key, held as
		// the record's helper.
		GymnasticsObjectRequest request = new GymnasticsObjectRequest(
				mStylesAdapter.getItemById(mStyleId).getHelper());
		mObjectSpinner.setEnabled(false);
		// Results are cached for one minute under the request's cache key.
		spiceManager.execute(request, request.createCacheKey(),
				DurationInMillis.ONE_MINUTE, new GymnasticsObjectRequestListener());
	}

	private void performParamsRequest() {
		GymnasticsParamsRequest request = new GymnasticsParamsRequest();
		mStyleSpinner.setEnabled(false);
		spiceManager.execute(request, request.createCacheKey(),
				DurationInMillis.ONE_MINUTE, new GymnasticsParamsRequestListener());
	}

	private void performCountryRequest() {
		CountryRequest request = new CountryRequest(mSporttypeId);
		// The country spinner stays disabled until CountriesRequestListener fills it.
		spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE,
				new CountriesRequestListener());
		spiceManager.execute(request, new CountriesRequestListener());
		mCountrySpinner.setEnabled(false);
	}

	private void performCityRequest() {
		mCitySpinner.setEnabled(false);
		CityRequest request = new CityRequest(mCountryId);
		spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE,
				new CitiesRequestListener());
		mCitySpinner.setEnabled(false);
	}

	private void performRatingRequest() {

		// Only chosen filters are sent; style and object send their helper keys because their ids
		// are local positions, while country, city and year send numeric ids.
		HashMap<String, String> params = new HashMap<String, String>();

		if (mCountryId != -1)
			params.put("country", "" + mCountryId);
		if (mStyleId != -1)
			params.put("style", "" + mStylesAdapter.getItemById(mStyleId).getHelper());
		if (mCityId != -1)
			params.put("city", "" + mCityId);
		if (mObject != -1)
			params.put("object", "" + mObjectAdapter.getItemById(mObject).getHelper());
		if (mYear != -1)
			params.put("year", "" + mYear);
		// Rating type and sport type id are always sent.
		params.put("rating_type", mTopName);

		params.put("sport_type_id", "" + mSporttypeId);


		// The pending flag lets the objects handler send the search again if the fragment is
		// rebuilt before the answer arrives.
		mSearchPending = true;
		mProgress.setVisibility(View.VISIBLE);
		mSearchButton.setVisibility(View.GONE);

		GymnasicsRatingRequest request = new GymnasicsRatingRequest(params);
		// Sent without a cache key, unlike the list requests.
		spiceManager.execute(request, new GymnasticsRatingRequestListener());
	}

	private class GymnasticsRatingRequestListener implements
	RequestListener<JsonPersonalRatingList> {

		@Override
		public void onRequestFailure(SpiceException e) {
			Log.e("SwimmingFragment.Rating", e.getMessage());
			mSearchPending = false;
			mSearchButton.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onRequestSuccess(JsonPersonalRatingList params) {
			mSearchPending = false;
			mSearchButton.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			// A null or empty list counts as no results: the table is hidden and mResults is left
			// unchanged.
			if (params != null && !params.isEmpty()) {
				mResults = true;
				Log.i("SwimmingFragment.Rating", "Ok");

				mPRS = params;

				mResultList.setVisibility(View.VISIBLE);
				// Drops every row but child 0 before adding the new records.
				while(mResultList.getChildCount() > 1 )
					mResultList.removeViewAt(1);
				// Numbering starts at 1, so each row's tag equals its child index.
				int index = 1;
				for(JsonPersonalRating jpr : params)
				{
					final TableRow tr = createUnselectedView(jpr, index++);
					tr.setOnClickListener(mResultListener);
					mResultList.addView(tr);
				}

				// A saved highlight past the new list is dropped; with mClickPos 7 and 5 results
				// it becomes -1.
				if(mClickPos > mPRS.size()) mClickPos = -1;
				// Re-highlights the saved row, for example after recreation, and scrolls to it the
				// same way as a tap does.
				if(mClickPos > 0)
				{
					mResultList.removeViewAt(mClickPos);
					final View fresh = createSelectedView(mPRS.get(mClickPos-1), mClickPos);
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

			} else {
				mResultList.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
			}
		}
	}

	private class CountriesRequestListener implements
	RequestListener<JsonCountriesList> {

		@Override
		public void onRequestFailure(SpiceException e) {
			Log.e("GymnasticsFragment.Counries", e.getMessage());
		}

		@Override
		public void onRequestSuccess(JsonCountriesList countries) {

			// A null list is ignored and the spinner stays disabled.
			if (countries != null) {
				Log.i("GymnasticsFragment.Counries", "Ok");
				mCountryAdapter.clear();
				mCountryAdapter.add(new DictStringRecord(-1, getString(R.string.country)));
				// Keys are country ids; entries follow the order of the map's keySet.
				for (int key : countries.keySet()) {
					mCountryAdapter.add(new DictStringRecord(key, countries.get(key)));
				}
				mCountrySpinner.setEnabled(true);
				mCountryAdapter.notifyDataSetChanged();

				// The listener is attached only after the list is filled, and then the saved id is
				// reselected, so a restored country can reach onItemSelected and request its
				// cities.
				mCountrySpinner.setOnItemSelectedListener(RatingGymnasticsFragment.this);
				mCountrySpinner.setSelection(mCountryAdapter.getPosition
						(mCountryAdapter.getItemById(mCountryId)));
			}
		}
	}

	private class CitiesRequestListener implements RequestListener<JsonCitiesList> {

		@Override
		public void onRequestFailure(SpiceException e) {
			Log.e("GymnasticsFragment.Cities", e.getMessage());
		}

		@Override
		public void onRequestSuccess(JsonCitiesList cities) {

			// Built the same way as the country list, with city ids as keys.
			if (cities != null) {
				Log.i("GymnasticsFragment.Cities", "Ok");
				mCityAdapter.clear();
				mCityAdapter.add(new DictStringRecord(-1, getString(R.string.city)));
				for (int key : cities.keySet()) {
					mCityAdapter.add(new DictStringRecord(key, cities.get(key)));
				}
				mCitySpinner.setEnabled(true);
				mCityAdapter.notifyDataSetChanged();

				mCitySpinner.setOnItemSelectedListener(RatingGymnasticsFragment.this);
				// Reselects the saved city, or the placeholder when mCityId is -1.
				mCitySpinner.setSelection(mCityAdapter.getPosition
						(mCityAdapter.getItemById(mCityId)));
			}
		}
	}

	private class GymnasticsParamsRequestListener implements
	RequestListener<JsonGymnasticsParams> {

		@Override
		public void onRequestFailure(SpiceException e) {
			Log.e("GymnasticsFragment.params", e.getMessage());
		}

		@Override
		public void onRequestSuccess(JsonGymnasticsParams params) {
			// A null answer leaves the style spinner disabled and the country list is never
			// requested.
			if (params != null) {
				Log.i("GymnasticsFragment.params", "Ok");
				mStylesAdapter.clear();
				mStylesAdapter.add(new DictStringRecord(-1, getString(R.string.age)));
				// Ids are positions 0, 1, 2 in keySet order, so a saved mStyleId points to the
				// same style only if the order stays the same.
				int index = 0;
				for (String s : params.getStyles().keySet()) {
					// The label is the key up to its first '-', a space, then the value; key "A-B"
					// with value "V" gives "A V". The full key is kept as the helper.
					mStylesAdapter.add(new DictStringRecord(index++, s.split("-")[0] + " " + params.getStyles().get(s), s));
				}

				mStyleSpinner.setEnabled(true);
				mStylesAdapter.notifyDataSetChanged();

				mStyleSpinner.setOnItemSelectedListener(RatingGymnasticsFragment.this);
				// Reselecting a saved style can reach onItemSelected and request its objects.
				mStyleSpinner.setSelection(mStylesAdapter.getPosition
						(mStylesAdapter.getItemById(mStyleId)));

				// Countries are asked for only after styles succeed.
				performCountryRequest();
			}
		}
	}

	private class GymnasticsObjectRequestListener implements
	RequestListener<JsonGymnasticsObjectList> {

		@Override
		public void onRequestFailure(SpiceException e) {
			Log.e("GymnasticsFragment.Objects", e.getMessage());
		}

		@Override
		public void onRequestSuccess(JsonGymnasticsObjectList objs) {
			if (objs != null) {
				Log.i("GymnasticsFragment.Objects", "Ok");
				mObjectAdapter.clear();
				mObjectAdapter.add(new DictStringRecord(-1, getString(R.string.object)));
				// Ids are positions in keySet order as with styles, and the key is kept as the
				// helper that the rating request sends.
				int index = 0;
				for (String key : objs.keySet()) {
					mObjectAdapter.add(new DictStringRecord(index++, objs.get(key), key));
				}
				mObjectSpinner.setEnabled(true);
				mObjectAdapter.notifyDataSetChanged();

				mObjectSpinner.setOnItemSelectedListener(RatingGymnasticsFragment.this);
				mObjectSpinner.setSelection(mObjectAdapter.getPosition
						(mObjectAdapter.getItemById(mObject)));

				// With mResults set, a table not shown (after coming back) is rebuilt once the
				// objects the request names are in place; a pending search is re-run too.
				if ((mResults && mResultList.getVisibility() != View.VISIBLE) || mSearchPending)
					performRatingRequest();
			}
		}
	}

	/**
	 * Builds a plain row; it is inflated without a parent and gets its place when the caller adds
	 * it to the table.
	 */
	public TableRow createUnselectedView(final JsonPersonalRating jpr, final int ind)
	{

		TableRow tr = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.table_personal_rating_item, null);

		TextView tv_place = (TextView) tr.findViewById(R.id.place_item);
		TextView tv_fio = (TextView) tr.findViewById(R.id.fio_item);
		TextView tv_result = (TextView) tr.findViewById(R.id.result_item);

		// The "" + concatenation turns the parsed HTML into a plain String, so only its text is
		// shown.
		tv_place.setText("" + jpr.getPlace());
		tv_fio.setText(""+Html.fromHtml(jpr.getName()));
		tv_result.setText(""+Html.fromHtml(jpr.getResult()));

		// The index is stored as the tag that mResultListener reads back as the row's position.
		tr.setTag(ind);
		tr.setOnClickListener(mResultListener);
		return tr;
	}

	/**
	 * Builds the highlighted row, which adds the event title and event date to the plain row's
	 * fields.
	 */
	public TableRow createSelectedView(final JsonPersonalRating jpr, final int ind)
	{

		TableRow tr = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.table_personal_rating_item_selected, null);

		TextView tv_place = (TextView) tr.findViewById(R.id.place_item);
		TextView tv_fio = (TextView) tr.findViewById(R.id.fio_item);
		TextView tv_result = (TextView) tr.findViewById(R.id.result_item);
		TextView tv_event_t = (TextView) tr.findViewById(R.id.event_item);
		TextView tv_event_d = (TextView) tr.findViewById(R.id.event_date);
		
		tv_place.setText("" + jpr.getPlace());
		tv_fio.setText(""+Html.fromHtml(jpr.getName()));
		tv_result.setText(""+Html.fromHtml(jpr.getResult()));
		tv_event_t.setText(""+Html.fromHtml(jpr.getEvent_title()));
		// The date text comes from getNiceEvent_date on the record, with no formatting here.
		tv_event_d.setText(""+jpr.getNiceEvent_date());

		tr.setTag(ind);
		tr.setOnClickListener(mResultListener);
		return tr;
	}

}
