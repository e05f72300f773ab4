/*
 * Shows a hockey player rating table filtered by age group, gender and, in archive mode, season,
 * with one statistic column picked by the user. Each start launches the spice manager and loads
 * the age and season lists; the params listener fills those spinners and may rerun the search. The
 * search button is enabled only when both age and gender are chosen; it builds query parameters
 * from the selection fields and runs the rating request. The rating listener rebuilds the table
 * rows under the header row, and changing the field spinner rewrites their result cells from the
 * kept list without a new request. Selections and the shown-results flag are saved in a bundle,
 * and the instance is retained.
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
import mobi.syderel.sportvisor.data.json_mapping.dicts.hokkey.JsonHokkeyParams;
import mobi.syderel.sportvisor.data.json_mapping.dicts.hokkey.JsonHokkeyYear;
import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonCommandRating;
import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonCommandRatingList;
import mobi.syderel.sportvisor.data.requests.dicts.hokkey.HokkeyParamsRequest;
import mobi.syderel.sportvisor.data.requests.ratings.HokkeyRatingRequest;
import mobi.syderel.sportvisor.presentation.adapters.DictStringSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.adapters.TableFieldSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class RatingHokkeyFragment extends TrackingFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Compared case-insensitively with the "top_number" argument; when it matches, the archive
     * layout with a season spinner is used, otherwise mYearSpinner and mYearAdapter stay null and
     * every direct use of them sits behind the same check.
     */
    private static final String ARCHIVE_NAME = "archive";

    private Spinner mAgeSpinner;
    private Spinner mYearSpinner;
    private Spinner mGenderSpinner;
    private ImageButton mSearchButton;
    private Spinner mFieldSpinner;

    private TableFieldSpinnerAdapter mFieldAdapter;
    private DictStringSpinnerAdapter mAgesAdapter;
    private DictStringSpinnerAdapter mGenderAdapter;
    private DictStringSpinnerAdapter mYearAdapter;

    private ProgressBar mProgress;
    private TableLayout mResultList;

    /**
     * Rows last loaded; table child i shows item i - 1 because child 0 is the header row.
     */
    private JsonCommandRatingList mCRS;

    /**
     * A value of -1 means nothing chosen; createParams leaves such keys out. mField starts at 0,
     * the id of the "score" field.
     */
    private int mAge = -1;
    private int mYear = -1;
    private int mField = 0;
    private int mGender = -1;
    private int mSporttypeId;
    private String mTopName;
    /**
     * Set after a non-empty result and saved, so the params listener reruns the search after a
     * restore.
     */
    private boolean mResults = false;
    /**
     * True from the start of a rating request until one of its listener callbacks runs.
     */
    private boolean mSearchPending;

    HokkeyRatingRequestListener mHokkeyRatingRequestListener = new HokkeyRatingRequestListener();
    HokkeyParamsRequestListener mHokkeyParamsRequestListener = new HokkeyParamsRequestListener();
    /**
     * Started in onStart and stopped in onStop, so requests run only while the fragment is
     * started.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    View mRootView;

    public RatingHokkeyFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and its fields survive configuration changes; onCreateView and
        // onViewCreated still run again and rebuild every view reference.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both "sport_number" and "top_number" arguments are needed; a missing "top_number" leaves
        // mTopName null and the call below throws.
        mSporttypeId = getArguments().getInt("sport_number");
        mTopName = getArguments().getString("top_number");
        if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            mRootView = inflater.inflate(R.layout.fragment_hokkey_rating_archive, container, false);
        } else {
            mRootView = inflater.inflate(R.layout.fragment_hokkey_rating, container, false);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Progress bar, search button and results table are looked up in the activity, not in this
        // fragment's view, so the host layout must contain them.
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.GONE);
        mSearchButton = (ImageButton) getActivity().findViewById(R.id.search_button);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performRatingRequest();
            }
        });
        mAgeSpinner = (Spinner) view.findViewById(R.id.age_group_spinner);
        mGenderSpinner = (Spinner) view.findViewById(R.id.gender_spinner);
        if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            mYearSpinner = (Spinner) view.findViewById(R.id.season_spinner);
            mYearAdapter = new DictStringSpinnerAdapter(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item,
                    new ArrayList<DictStringRecord>());
            // The placeholder with id -1 comes first so an untouched spinner maps to -1.
            mYearAdapter.add(new DictStringRecord(-1, getString(R.string.year)));
            mYearSpinner.setAdapter(mYearAdapter);
        }
        mFieldAdapter = new TableFieldSpinnerAdapter(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                new ArrayList<>());
        // Ids are 0, 2, 3, 4, 5 and 6, with no 1. Each id must have a case in setResult. The
        // third value is the helper sent as the "field" request parameter.
        mFieldAdapter.add(new DictStringRecord(0, "Шайб", "score"));
        mFieldAdapter.add(new DictStringRecord(2, "Игр", "games"));
        mFieldAdapter.add(new DictStringRecord(3, "Минут на игру",
                "minutes_per_game"));
        mFieldAdapter.add(new DictStringRecord(4, "Голов за игру",
                "score_per_game"));
        mFieldAdapter.add(new DictStringRecord(5, "Желтых карточек",
                "yellow_cards"));
        mFieldAdapter.add(new DictStringRecord(6, "Красных карточек",
                "red_cards"));

        mAgesAdapter = new DictStringSpinnerAdapter(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                new ArrayList<DictStringRecord>());
        mAgesAdapter.add(new DictStringRecord(-1, getString(R.string.age)));
        mAgesAdapter.setRequired(true);
        mAgeSpinner.setAdapter(mAgesAdapter);

        mGenderAdapter = new DictStringSpinnerAdapter(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                new ArrayList<DictStringRecord>());
        mGenderAdapter.add(new DictStringRecord(-1, getString(R.string.gender)));
        // Only ids matter to the query: createParams sends "male" for 0 and "female" for any other
        // id that is not -1.
        mGenderAdapter.add(new DictStringRecord(0, getString(R.string.male),
                "male"));
        mGenderAdapter.add(new DictStringRecord(1,
                getString(R.string.female), "female"));
        mGenderAdapter.setRequired(true);
        mGenderSpinner.setAdapter(mGenderAdapter);
        mCRS = new JsonCommandRatingList();


        mResultList = (TableLayout) getActivity().findViewById(R.id.results);
        mResultList.setVisibility(View.GONE);

        // The field spinner sits inside the results table.
        mFieldSpinner = (Spinner) mResultList.findViewById(R.id.field_spinner);
        mFieldSpinner.setAdapter(mFieldAdapter);

        // Key names must match those written in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("args")) {
            Bundle args = savedInstanceState.getBundle("args");
            mAge = args.getInt("mAge");
            mYear = args.getInt("mYear");
            mField = args.getInt("mField");
            mGender = args.getInt("mGender");
            mResults = args.getBoolean("results");
        }

        // Looks up the record by stored id and selects its position; listeners are attached only
        // afterwards.
        mFieldSpinner.setSelection(mFieldAdapter.getPosition(mFieldAdapter.getItemById(mField)));
        mGenderSpinner.setSelection(mGenderAdapter.getPosition(mGenderAdapter.getItemById(mGender)));
        mFieldSpinner.setOnItemSelectedListener(this);
        mGenderSpinner.setOnItemSelectedListener(this);

        // Age and gender are required; year and field are not.
        if (mAge != -1 && mGender != -1) {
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
        args.putInt("mField", mField);
        args.putInt("mGender", mGender);
        args.putBoolean("results", mResults);
        outState.putBundle("args", args);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // One listener serves all four spinners, so the parent is compared with each; a null
        // mYearSpinner simply never matches.
        if (parent.equals(mAgeSpinner)) {
            mAge = mAgesAdapter.getItem(position).getId();
        }
        if (parent.equals(mYearSpinner)) {
            mYear = mYearAdapter.getItem(position).getId();
        }
        if (parent.equals(mGenderSpinner)) {
            mGender = mGenderAdapter.getItem(position).getId();
        }
        if (parent.equals(mFieldSpinner)) {
            mField = mFieldAdapter.getItem(position).getId();
            // tableSize counts the header row, e.g. 4 children means rows 1 to 3 get items 0 to 2
            // of mCRS.
            int tableSize = mResultList.getChildCount();
            if (tableSize > 1) {
                for (int i = 1; i < tableSize; i++) {
                    TextView result = (TextView) mResultList.getChildAt(i).findViewById(R.id.result_item);
                    JsonCommandRating rating = mCRS.get(i - 1);
                    setResult(result, rating);
                }
                // Asks for a new layout so columns fit the rewritten texts.
                mResultList.requestLayout();
            }
        }
        if (mAge != -1 && mGender != -1) {
            mSearchButton.setEnabled(true);

        } else {
            mSearchButton.setEnabled(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen view through the inherited helper.
        sendScreenview("Рейтинги: Хоккей");
        spiceManager.start(getActivity());
        // Spinners stay disabled until the params answer arrives; performParamsRequest repeats
        // this.
        if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            mYearSpinner.setEnabled(false);
        }
        mAgeSpinner.setEnabled(false);
        performParamsRequest();
    }

    @Override
    public void onStop() {
        // Stops only a started manager.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    private void performParamsRequest() {
        HokkeyParamsRequest request = new HokkeyParamsRequest();
        mAgeSpinner.setEnabled(false);
        if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            mYearSpinner.setEnabled(false);
        }

        // With this cache key and a one-minute duration, a cached answer younger than a minute is
        // reused.
        spiceManager.execute(request, HokkeyParamsRequest.createCacheKey(),
                DurationInMillis.ONE_MINUTE, mHokkeyParamsRequestListener);
    }

    /**
     * Example: mAge 12, mYear -1, mGender 1, mField 3, mSporttypeId 5 gives age "12", gender
     * "female", field "minutes_per_game", sort "desc", page "0", sport_type_id "5" and no year
     * key.
     */
    private HashMap<String, String> createParams() {
        HashMap<String, String> params = new HashMap<>();
        if (mAge != -1) {
            params.put("age", "" + mAge);
        }
        if (mYear != -1) {
            params.put("year", "" + mYear);
        }
        if (mGender != -1) {
            params.put("gender", ""
                    + (mGender == 0 ? "male" : "female"));
        }
        // mField must be an id present in mFieldAdapter; its helper is the column name sent.
        params.put("field", "" + mFieldAdapter.getItemById(mField).getHelper());
        params.put("sort", "desc");
        params.put("page", "0");
        params.put("sport_type_id","" + mSporttypeId);
        return params;
    }

    private void performRatingRequest() {
        // Set before sending so a params reload during the request reruns the search.
        mSearchPending = true;
        // The button is hidden and the progress shown until a listener restores them.
        mSearchButton.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        HokkeyRatingRequest request = new HokkeyRatingRequest(createParams());
        // The key comes from the request, so the same filters within a minute may be served from
        // cache.
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE,
                mHokkeyRatingRequestListener);
    }

    /**
     * The place number ind is 1-based. The result cell shows the picked field (mField).
     */
    public TableRow createUnselectedView(JsonCommandRating jpr, int ind) {
        // Inflated without a parent; the row is added to the table by the caller.
        TableRow tr = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.table_command_rating_item, null);
        TextView tv_place = (TextView) tr.findViewById(R.id.place_item);
        TextView tv_fio = (TextView) tr.findViewById(R.id.fio_item);
        TextView tv_result = (TextView) tr.findViewById(R.id.result_item);
        TextView tv_team = (TextView) tr.findViewById(R.id.team_item);

        tv_place.setText("" + ind);
        // The team name may contain HTML; fromHtml turns it into a Spanned, and concatenating with
        // an empty string keeps only its plain text.
        tv_team.setText("" + Html.fromHtml(jpr.getSteam()));
        tv_fio.setText(jpr.getFirstname() + " " + jpr.getLastname());
        setResult(tv_result, jpr);
        return tr;
    }

    /** Shows the picked column (mField) of the rating in the result cell. */
    private void setResult(TextView result, JsonCommandRating rating) {
        // Cases follow the field adapter ids; an id without a case leaves the cell text unchanged.
        switch (mField) {

            case 0:
                result.setText("" + rating.getScore());
                break;

            case 2:
                result.setText("" + rating.getGames());
                break;

            case 3:
                result.setText("" + rating.getMinutes_per_game());
                break;

            case 4:
                result.setText("" + rating.getScore_per_game());
                break;

            case 5:
                result.setText("" + rating.getYellow_cards());
                break;

            case 6:
                result.setText("" + rating.getRed_cards());
                break;
        }
    }

    private class HokkeyRatingRequestListener implements
            PendingRequestListener<JsonCommandRatingList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Restores the button and progress bar the same way as success.
            Log.e("Hokkey.Rating", spiceException.getMessage());
            mSearchPending = false;
            mSearchButton.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            // A failure shows the same "nothing found" message as an empty result.
            Toast.makeText(getActivity(), "Ничего не найдено!",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestNotFound() {
        }

        @Override
        public void onRequestSuccess(JsonCommandRatingList params) {
            mSearchPending = false;
            mSearchButton.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            // On null or empty data the old table and mResults are left as they were.
            if (params == null || params.isEmpty()) {
                Toast.makeText(getActivity(), "Ничего не найдено!",
                        Toast.LENGTH_LONG).show();
                return;
            }
            mResults = true;
            Log.i("Hokkey.Rating", "Ok");
            // Kept for onItemSelected, which redraws result cells when the field changes.
            mCRS = params;
            mResultList.setVisibility(View.VISIBLE);
            // Removes every row after the header at index 0.
            while (mResultList.getChildCount() > 1)
                mResultList.removeViewAt(1);

            // Places are 1-based, so the first row shows 1.
            int ji = 1;
            for (JsonCommandRating jsr : params) {
                TableRow tr = createUnselectedView(jsr, ji);
                ji++;
                mResultList.addView(tr);
            }
        }

    }

    private class HokkeyParamsRequestListener implements
            PendingRequestListener<JsonHokkeyParams> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e("BasketballFragment.Params", spiceException.getMessage());
        }

        @Override
        public void onRequestNotFound() {
        }

        @Override
        public void onRequestSuccess(JsonHokkeyParams params) {
            // A null answer leaves the spinners disabled.
            if (params == null) {
                return;
            }
            Log.i("Hokkey.Params", "Ok");
            // Clearing and re-adding the placeholder keeps entries from piling up, since this runs
            // after every onStart.
            mAgesAdapter.clear();
            mAgesAdapter.add(new DictStringRecord(-1, getString(R.string.age)));
            for (int age : params.getAges()) {
                mAgesAdapter.add(new DictStringRecord(age, "" + age));
            }
            mAgeSpinner.setEnabled(true);
            mAgesAdapter.notifyDataSetChanged();
            // Attached once the real entries exist, then the saved age is selected again.
            mAgeSpinner.setOnItemSelectedListener(RatingHokkeyFragment.this);
            mAgeSpinner.setSelection(mAgesAdapter.getPosition(mAgesAdapter
                    .getItemById(mAge)));
            // Seasons are loaded only in archive mode, where the year spinner exists.
            if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
                mYearAdapter.clear();
                mYearAdapter.add(new DictStringRecord(-1, getString(R.string.year)));
                for (JsonHokkeyYear y : params.getSeasons()) {
                    mYearAdapter.add(new DictStringRecord(y.getYear(), ""
                            + y.getYear()));
                }
                mYearSpinner.setEnabled(true);
                mYearAdapter.notifyDataSetChanged();
                mYearSpinner.setOnItemSelectedListener(RatingHokkeyFragment.this);
                mYearSpinner.setSelection(mYearAdapter.getPosition(mYearAdapter
                        .getItemById(mYear)));
            }
            // Results were shown before, for example in restored state, so the search is rerun
            // with the restored filters once the dictionaries are in place. A pending search is re-run too.
            if (mResults || mSearchPending) {
                performRatingRequest();
            }
        }
    }
}
