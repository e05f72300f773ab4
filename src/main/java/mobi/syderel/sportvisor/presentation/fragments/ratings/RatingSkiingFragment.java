/*
 * A screen that loads skiing filter choices, lets the user pick age group, type, region and
 * gender, then fetches a personal rating list and shows it as table rows, any one of which can be
 * expanded by tapping. Spinner picks go through onItemSelected into int fields where -1 means
 * unset, and the search button is enabled only while type, age, region and gender are all set.
 * createParams turns those fields into the query of the rating request. A RoboSpice SpiceManager
 * is started in onStart and stopped in onStop, and every start reloads the filter dictionaries
 * first. The params listener then refills the spinners, restores their selections and repeats the
 * last search when results were shown before. Filters, mResults and mClickPos survive recreation
 * through a nested "args" bundle and the retained instance.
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
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DictStringRecord;
import mobi.syderel.sportvisor.data.json_mapping.dicts.skiing.JsonSkiingAge;
import mobi.syderel.sportvisor.data.json_mapping.dicts.skiing.JsonSkiingParams;
import mobi.syderel.sportvisor.data.json_mapping.dicts.skiing.JsonSkiingRegion;
import mobi.syderel.sportvisor.data.json_mapping.dicts.skiing.JsonSkiingYear;
import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonPersonalRating;
import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonPersonalRatingList;
import mobi.syderel.sportvisor.data.requests.dicts.skiing.SkiingParamsRequest;
import mobi.syderel.sportvisor.data.requests.ratings.SkiingRatingRequest;
import mobi.syderel.sportvisor.presentation.adapters.DictStringSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

/**
 * The fragment is the OnItemSelectedListener of all four spinners. Views and adapters are rebuilt
 * in every onViewCreated, while the int selections outlive them.
 */
public class RatingSkiingFragment extends TrackingFragment implements
		AdapterView.OnItemSelectedListener {
	private Spinner mAgeSpinner, mRegionSpinner, mTypeSpinner, mGenderSpinner;
	private DictStringSpinnerAdapter mAgesAdapter, mTypeAdapter,
			mRegionAdapter, mYearAdapter, mGenderAdapter;
	/**
	 * -1 matches the id of the placeholder record that each adapter holds at position 0. mClickPos
	 * is the table child index of the expanded row. It counts from 1 because child 0 of the table
	 * is never removed.
	 */
	private int mAge = -1, mRegion = -1, mType = -1, mGender = -1, mYear = -1,
			mClickPos = -1, mSporttypeId;
	/**
	 * Holds the last non-empty result; table child i shows element i - 1.
	 */
	private JsonPersonalRatingList mPRS;
	/**
	 * Set once a search returns rows; the params listener then repeats the search after a restart.
	 */
	private boolean mResults;
	private ProgressBar mProgress;
	View mRootView;
	ImageButton mSearchButton;
	private TableLayout mResultList;
	
	/**
	 * A single instance of each listener is reused for every execute call.
	 */
	SkiingRatingRequestListener mSkiingRatingRequestListener = new SkiingRatingRequestListener();
	SkiingParamsRequestListener mSkiingParamsRequestListener = new SkiingParamsRequestListener();
	private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a retained instance the int fields and mPRS keep their values across a
		// configuration change, even before the bundle is read.
		setRetainInstance(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment must be created with arguments holding "sport_number"; the value is later
		// sent as sport_type_id.
		mSporttypeId = this.getArguments().getInt("sport_number");
		mRootView = inflater.inflate(R.layout.fragment_skiing_rating,
				container, false);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The progress bar, search button and results table are looked up in the activity's views,
		// not in mRootView, so the activity layout must contain them.
		mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
		mProgress.setVisibility(View.GONE);
		mSearchButton = (ImageButton) getActivity().findViewById(
				R.id.search_button);
		mSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new search starts with no expanded row.
				mClickPos = -1;
				performRatingRequest();

			}
		});

		mAgeSpinner = (Spinner) view.findViewById(R.id.age_group_spinner);
		mRegionSpinner = (Spinner) view.findViewById(R.id.region_spinner);
		mTypeSpinner = (Spinner) view.findViewById(R.id.type_spinner);
		mGenderSpinner = (Spinner) view.findViewById(R.id.gender_spinner);

		mYearAdapter = new DictStringSpinnerAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,
				new ArrayList<DictStringRecord>());
		mYearAdapter
				.add(new DictStringRecord(-1, getString(R.string.year)));

		mGenderAdapter = new DictStringSpinnerAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,
				new ArrayList<DictStringRecord>());
		// The gender list is fixed here: 0 male, 1 female. createParams sends "male" for 0 and
		// "female" for any other set value.
		mGenderAdapter.add(new DictStringRecord(-1, getString(R.string.gender)));
		mGenderAdapter.add(new DictStringRecord(0, getString(R.string.male)));
		mGenderAdapter.add(new DictStringRecord(1, getString(R.string.female)));
		mGenderAdapter.setRequired(true);
		mGenderSpinner.setAdapter(mGenderAdapter);

		mAgesAdapter = new DictStringSpinnerAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,
				new ArrayList<DictStringRecord>());
		// Age, type and region start with only their placeholder; real entries arrive in
		// SkiingParamsRequestListener.
		mAgesAdapter.add(new DictStringRecord(-1, getString(R.string.age)));
		mAgesAdapter.setRequired(true);
		mAgeSpinner.setAdapter(mAgesAdapter);

		mTypeAdapter = new DictStringSpinnerAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,
				new ArrayList<DictStringRecord>());
		mTypeAdapter
				.add(new DictStringRecord(-1, getString(R.string.type)));
		mTypeAdapter.setRequired(true);
		mTypeSpinner.setAdapter(mTypeAdapter);

		mRegionAdapter = new DictStringSpinnerAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,
				new ArrayList<DictStringRecord>());
		mRegionAdapter.add(new DictStringRecord(-1, getString(R.string.region)));
		mRegionAdapter.setRequired(true);
		mRegionSpinner.setAdapter(mRegionAdapter);

		mPRS = new JsonPersonalRatingList();
		mResultList = (TableLayout) getActivity().findViewById(R.id.results);
		mResultList.setVisibility(View.GONE);
		// The keys read here must match those written in onSaveInstanceState.
		if (savedInstanceState != null && savedInstanceState.containsKey("args")) {
			Bundle args = savedInstanceState.getBundle("args");
			mAge = args.getInt("mAge");
			mYear = args.getInt("mYear");
			mGender = args.getInt("mGender");
			mRegion = args.getInt("mRegion");
			mType = args.getInt("mType");
			mClickPos = args.getInt("mClickPos");
			mResults = args.getBoolean("mResults");
		}
		// Only gender can be selected now because its entries are local. The other spinners are
		// selected once params arrive.
		mGenderSpinner.setSelection(mGenderAdapter
				.getPosition(mGenderAdapter.getItemById(mGender)));
		mGenderSpinner.setOnItemSelectedListener(this);
		// This is the same rule as in onItemSelected, applied here so a restored state sets the
		// button at once.
		if (mType != -1 && mAge != -1 && mRegion != -1 && mGender != -1) {
			mSearchButton.setEnabled(true);
		} else {
			mSearchButton.setEnabled(false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		Bundle args = new Bundle();
		args.putInt("mAge", mAge);
		args.putInt("mYear", mYear);
		args.putInt("mGender", mGender);
		args.putInt("mRegion", mRegion);
		args.putInt("mType", mType);
		args.putBoolean("mResults", mResults);
		args.putInt("mClickPos", mClickPos);
		outState.putBundle("args", args);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.equals(mTypeSpinner)) {
			// The id of the record at the chosen position is stored. Choosing a placeholder gives
			// -1, which disables search below.
			mType = mTypeAdapter.getItem(position).getId();
		}
		if (parent.equals(mAgeSpinner)) {
			mAge = mAgesAdapter.getItem(position).getId();
		}
		if (parent.equals(mRegionSpinner)) {
			mRegion = mRegionAdapter.getItem(position).getId();
		}
		if (parent.equals(mGenderSpinner)) {
			mGender = mGenderAdapter.getItem(position).getId();
		}
		if (mType != -1 && mAge != -1 && mRegion != -1 && mGender != -1) {
			mSearchButton.setEnabled(true);
		} else {
			mSearchButton.setEnabled(false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports the screen through the inherited sendScreenview.
		sendScreenview("Рейтинги: Лыжи");
		spiceManager.start(getActivity());
		// The spinners stay disabled until the params listener re-enables them after a successful
		// load.
		mTypeSpinner.setEnabled(false);
		mRegionSpinner.setEnabled(false);
		mAgeSpinner.setEnabled(false);
		// Params are requested on every start; a search is only repeated here or in the params
		// listener.
		performParamsRequest();
		// A search still shown as running lost its listener in onStop; when mResults is set the
		// params listener repeats it instead.
		if (mProgress.getVisibility() == View.VISIBLE && !mResults) {
			performRatingRequest();
		}
	}

	@Override
	public void onStop() {
		// The manager is stopped only if it was started.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onStop();
	}

	private void performParamsRequest() {
		SkiingParamsRequest request = new SkiingParamsRequest();
		// The fixed cache key with ONE_MINUTE lets RoboSpice answer from its cache if it holds a
		// response younger than a minute.
		spiceManager.execute(request, SkiingParamsRequest.createCacheKey(), DurationInMillis.ONE_MINUTE,
				mSkiingParamsRequestListener);
		mAgeSpinner.setEnabled(false);
		mTypeSpinner.setEnabled(false);
		mRegionSpinner.setEnabled(false);
	}

	/**
	 * Only set fields become entries. For example, mAge 18, mGender 1, mType 2, mRegion -1, mYear
	 * -1 and mSporttypeId 5 give age "18", gender "female", the helper of type record 2 under
	 * "type", and sport_type_id "5".
	 */
	private HashMap<String, String> createParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		if (mAge != -1) {
			params.put("age", mAge + "");
		}
		if (mGender != -1) {
			params.put("gender", (mGender == 0 ? "male" : "female"));
		}
		if (mYear != -1) {
			params.put("year", mYear + "");
		}
		if (mType != -1) {
			// Type ids are only enumeration indexes, so the map key kept in the record's helper is
			// what gets sent.
			params.put("type", mTypeAdapter.getItemById(mType).getHelper() + "");
		}
		if (mRegion != -1) {
			params.put("region", mRegion + "");
		}

		params.put("sport_type_id", mSporttypeId + "");
		return params;
	}

	private void performRatingRequest() {
		// The search button is hidden while a search runs; both outcomes of
		// SkiingRatingRequestListener show it again.
		mProgress.setVisibility(View.VISIBLE);
		mSearchButton.setVisibility(View.GONE);
		SkiingRatingRequest request = new SkiingRatingRequest(createParams());
		// The cache key comes from the request itself, so repeating the same filters within a
		// minute can be served from the cache.
		spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE,
				mSkiingRatingRequestListener);
	}

	private class SkiingParamsRequestListener implements
			PendingRequestListener<JsonSkiingParams> {

		@Override
		public void onRequestNotFound() {

		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// A failure only logs, so the age, type and region spinners stay disabled.
			Log.e("SkiingFragment.Params", spiceException.getMessage());
		}

		@Override
		public void onRequestSuccess(final JsonSkiingParams params) {
			if (params != null) {
				Log.i("Skiing.Params", "Ok");
				// Each adapter is cleared and its -1 placeholder re-added first, so position 0
				// always means unset.
				mAgesAdapter.clear();
				mAgesAdapter.add(new DictStringRecord(-1,
						getString(R.string.age)));
				for (JsonSkiingAge age : params.getAges()) {
					// An age serves as both id and label.
					mAgesAdapter.add(new DictStringRecord(age.getAge(), age
							.getAge() + ""));
				}

				mTypeAdapter.clear();
				mTypeAdapter.add(new DictStringRecord(-1, getString(R.string.type)));
				// Types arrive as a map. With keys a and b, the records get ids 0 and 1 in keySet
				// order, the map values as labels and a and b as helpers.
				int index = 0;
				for (String key : params.getTypes().keySet()) {
					mTypeAdapter.add(new DictStringRecord(index, params
							.getTypes().get(key), key));
					index++;
				}

				mRegionAdapter.clear();
				mRegionAdapter.add(new DictStringRecord(-1,
						getString(R.string.region)));
				for (JsonSkiingRegion jsr : params.getRegions()) {
					mRegionAdapter.add(new DictStringRecord(jsr.getId(), jsr
							.getTitle()));
				}

				mYearAdapter.clear();
				mYearAdapter.add(new DictStringRecord(-1, getString(R.string.year)));

				for (JsonSkiingYear y : params.getSeasons()) {
					mYearAdapter.add(new DictStringRecord(y.getYear(), y
							.getYear() + ""));
				}
				mRegionSpinner.setEnabled(true);
				mAgeSpinner.setEnabled(true);
				mTypeSpinner.setEnabled(true);
				mAgesAdapter.notifyDataSetChanged();
				mTypeAdapter.notifyDataSetChanged();
				mRegionAdapter.notifyDataSetChanged();
				mYearAdapter.notifyDataSetChanged();

				// Listeners are attached only after the data arrives.
				mAgeSpinner.setOnItemSelectedListener(RatingSkiingFragment.this);
				mTypeSpinner
						.setOnItemSelectedListener(RatingSkiingFragment.this);
				mRegionSpinner
						.setOnItemSelectedListener(RatingSkiingFragment.this);

				// Saved ids are turned back into positions. On a fresh start all are -1, which
				// selects the placeholders.
				mAgeSpinner.setSelection(mAgesAdapter
						.getPosition(mAgesAdapter.getItemById(mAge)));
				mTypeSpinner.setSelection(mTypeAdapter
						.getPosition(mTypeAdapter.getItemById(mType)));
				mRegionSpinner.setSelection(mRegionAdapter
						.getPosition(mRegionAdapter.getItemById(mRegion)));

				// Repeating the search with the restored filters rebuilds the table and re-expands
				// mClickPos.
				if (mResults) {
					performRatingRequest();
				}
			}
		}

	}

	public TableRow createUnselectedView(JsonPersonalRating jpr, int ind) {
		// The tag holds the table child index that mResultListener uses to find the row and its
		// mPRS element.
		TableRow tr = (TableRow) LayoutInflater.from(getActivity()).inflate(
				R.layout.table_personal_rating_item, null);
		TextView tv_place, tv_fio, tv_result;
		tv_place = (TextView) tr.findViewById(R.id.place_item);
		tv_fio = (TextView) tr.findViewById(R.id.fio_item);
		tv_result = (TextView) tr.findViewById(R.id.result_item);
		tv_place.setText(jpr.getPlace() + "");
		// Concatenating with "" turns the Spanned from Html.fromHtml into a plain String, so
		// markup is decoded but its styling is dropped.
		tv_fio.setText(Html.fromHtml(jpr.getName()) + "");
		tv_result.setText(Html.fromHtml(jpr.getResult()) + "");
		tr.setTag(ind);
		tr.setOnClickListener(mResultListener);
		return tr;
	}

	public TableRow createSelectedView(JsonPersonalRating jpr, int ind) {
		// The expanded variant also shows the event title and date, using its own layout.
		TableRow tr = (TableRow) LayoutInflater.from(getActivity()).inflate(
				R.layout.table_personal_rating_item_selected, null);
		TextView tv_place, tv_fio, tv_result, tv_event_t, tv_event_d;
		tv_place = (TextView) tr.findViewById(R.id.place_item);
		tv_fio = (TextView) tr.findViewById(R.id.fio_item);
		tv_result = (TextView) tr.findViewById(R.id.result_item);
		tv_event_t = (TextView) tr.findViewById(R.id.event_item);
		tv_event_d = (TextView) tr.findViewById(R.id.event_date);
		tv_place.setText(jpr.getPlace() + "");
		tv_fio.setText(Html.fromHtml(jpr.getName()) + "");
		tv_result.setText(Html.fromHtml(jpr.getResult()) + "");
		tv_event_t.setText(Html.fromHtml(jpr.getEvent_title()) + "");
		tv_event_d.setText(jpr.getNiceEvent_date() + "");
		tr.setTag(ind);
		tr.setOnClickListener(mResultListener);
		return tr;
	}

	private class SkiingRatingRequestListener implements PendingRequestListener<JsonPersonalRatingList> {

		@Override
		public void onRequestNotFound() {

		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Log.e("Skiing.Rating", spiceException.getMessage());
			// Restores the search button and hides the progress bar before the toast.
			mSearchButton.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onRequestSuccess(final JsonPersonalRatingList params) {
			mProgress.setVisibility(View.GONE);
			mSearchButton.setVisibility(View.VISIBLE);
			// An empty or null list only shows the toast; the previous table and mPRS stay as they
			// were.
			if (params == null || params.isEmpty()) {
				Toast.makeText(getActivity(), "Ничего не найдено!",
						Toast.LENGTH_LONG).show();
			} else {
				mResults = true;
				Log.i("Skiing.Rating", "Ok");
				mPRS = params;
				mResultList.setVisibility(View.VISIBLE);
				// Removing from index 1 keeps child 0 and drops all earlier rows.
				while (mResultList.getChildCount() > 1) {
					mResultList.removeViewAt(1);
				}
				// Rows start at child 1, so list element k goes to child k + 1; the third rating
				// sits at child 3.
				final int initialPos = 1;
				int index = initialPos;
				for (JsonPersonalRating jpr : params) {
					TableRow tr = createUnselectedView(jpr, index);
					index++;
					tr.setOnClickListener(mResultListener);
					mResultList.addView(tr);
				}
				// A restored index beyond the new list is dropped. With 5 results, 1 to 5 stay
				// valid and 6 becomes -1.
				if (mClickPos > mPRS.size()) mClickPos = -1;
				if (mClickPos > 0) {
					// The plain row at mClickPos is swapped for its expanded form at the same
					// index.
					mResultList.removeViewAt(mClickPos);
					final View v = createSelectedView(
							mPRS.get(mClickPos - initialPos), mClickPos);
					mResultList.addView(v, mClickPos);
					mResultList.requestLayout();
					// The cast requires the root of fragment_skiing_rating to be a ScrollView.
					final ScrollView sv = (ScrollView) mRootView;
					// Scrolling is posted so it runs after the new row is laid out and getBottom
					// is known.
					new Handler().post(new Runnable() {
						public void run() {

							sv.smoothScrollTo(0, v.getBottom());
						}
					});
				}
			}
		}

	}

	/**
	 * A tap collapses the row expanded before, if any, and expands the tapped one at the same
	 * index. Tapping the expanded row itself gives the same index twice, so it stays expanded.
	 */
	View.OnClickListener mResultListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A positive mClickPos means one row is currently expanded.
			if (mClickPos > 0) {
				mResultList.removeViewAt(mClickPos);
				View oldView = createUnselectedView(mPRS.get(mClickPos - 1),
						mClickPos);
				mResultList.addView(oldView, mClickPos);
			}
			// The tag set in createUnselectedView or createSelectedView gives the child index;
			// mPRS element mClickPos - 1 matches it.
			mClickPos = (Integer) v.getTag();
			mResultList.removeViewAt(mClickPos);
			final View selectedRow = createSelectedView(mPRS.get(mClickPos - 1),
					mClickPos);
			mResultList.addView(selectedRow, mClickPos);
			mResultList.requestLayout();
			final ScrollView sv = (ScrollView) mRootView;

			// Прокручиваем после разметки новой строки
			new Handler().post(new Runnable() {
				public void run() {

					sv.smoothScrollTo(0, selectedRow.getBottom());
				}
			});
		}
	};

}
