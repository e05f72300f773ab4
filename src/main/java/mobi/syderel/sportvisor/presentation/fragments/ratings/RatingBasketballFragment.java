/*
 * Lets the user pick an age group, a gender and, in archive mode, a season, then fetches a
 * basketball player rating through RoboSpice and shows it as a table whose value column can be
 * switched without a new request. onCreateView picks the layout from the "top_number" argument,
 * and onViewCreated builds the spinner adapters and restores the saved choices. onStart starts the
 * SpiceManager and asks for the age and season lists. When they arrive, the lists are filled and
 * the rating request is re-run if results were shown or a search was pending. A rating response
 * rebuilds the table rows, and a field change rewrites the value cells from the last response kept
 * in mCRS.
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
import mobi.syderel.sportvisor.data.json_mapping.dicts.basketball.JsonBasketballParams;
import mobi.syderel.sportvisor.data.json_mapping.dicts.basketball.JsonBasketballYear;
import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonCommandRating;
import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonCommandRatingList;
import mobi.syderel.sportvisor.data.requests.dicts.basketball.BasketballParamsRequest;
import mobi.syderel.sportvisor.data.requests.ratings.BasketballRatingRequest;
import mobi.syderel.sportvisor.presentation.adapters.DictStringSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.adapters.TableFieldSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

/**
 * One listener object serves all four spinners; onItemSelected tells them apart by comparing the
 * parent view.
 */
public class RatingBasketballFragment extends TrackingFragment implements AdapterView.OnItemSelectedListener{

    private Spinner mAgeSpinner;
    private Spinner mYearSpinner;
    private Spinner mGenderSpinner;
    private Spinner mFieldSpinner;

    View mRootView;

    private TableLayout mResultList;

    private DictStringSpinnerAdapter mYearAdapter;
    private DictStringSpinnerAdapter mAgesAdapter;
    private DictStringSpinnerAdapter mGenderAdapter;
    private TableFieldSpinnerAdapter mFieldAdapter;

    /**
     * The value -1 means nothing is chosen and matches the id of the placeholder record at the top
     * of each list; createParams leaves such a value out of the request. mField starts at 0, the
     * score column.
     */
    private int mAge = -1;
    private int mYear = -1;
    private int mField = 0;
    private int mGender = -1;

    /**
     * mResults becomes true after the first non-empty rating response and is saved, so results can
     * be rebuilt after recreation. mSearchPending is true from sending a rating request until its
     * listener answers; it is not written to the bundle and only survives through the retained
     * instance.
     */
    private boolean mResults = false;
    private boolean mSearchPending;

    private ProgressBar mProgress;
    private ImageButton mSearchButton;

    /**
     * Holds the last non-empty response; table child i (from 1) shows element i - 1 of it.
     */
    private JsonCommandRatingList mCRS;

    private int mSporttypeId;
    private String mTopName;

    private static final String ARCHIVE_NAME = "archive";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object is kept across configuration changes, so fields such as mCRS,
        // mSearchPending and spiceManager keep their values while the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The arguments must hold "top_number"; a null value would make the equalsIgnoreCase calls
        // below throw.
        mSporttypeId = getArguments().getInt("sport_number");
        mTopName = getArguments().getString("top_number");

        // The check ignores case, so "Archive" also selects the archive layout, which adds the
        // season spinner.
        if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
             mRootView = inflater.inflate(R.layout.fragment_basketball_rating_arcive, container,
                false);
        } else {
            mRootView = inflater.inflate(R.layout.fragment_basketball_rating, container,
                    false);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The progress bar, search button and results table are looked up in the activity's view
        // tree, not in this fragment's view, so the hosting activity's layout must contain those
        // ids.
        mProgress = (ProgressBar)getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.GONE);

        mSearchButton =(ImageButton) getActivity().findViewById(R.id.search_button);
        // The button is enabled only while both age and gender are chosen, so a click always has
        // those two parameters.
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performRatingRequest();
            }
        });

        mAgeSpinner = (Spinner) view.findViewById(R.id.age_group_spinner);
        mGenderSpinner =(Spinner) view.findViewById(R.id.gender_spinner);
        // mYearSpinner and mYearAdapter are set only in archive mode and stay null otherwise,
        // which is why every later use of them is behind the same check.
        if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            mYearSpinner = (Spinner) view.findViewById(R.id.season_spinner);

            mYearAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
            mYearAdapter.add(new DictStringRecord(-1, getString(R.string.year)));
            mYearAdapter.setRequired(true);
            mYearSpinner.setAdapter(mYearAdapter);
        }

        mFieldAdapter = new TableFieldSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
        // The ids are the keys switched on in setResult. The third value is sent to the
        // server as the "field" parameter.
        mFieldAdapter.add(new DictStringRecord(0, "Очки", "score"));
        mFieldAdapter.add(new DictStringRecord(2, "Игр", "games"));
        mFieldAdapter.add(new DictStringRecord(3, "Минут на игру", "minutes_per_game"));
        mFieldAdapter.add(new DictStringRecord(4, "Очков за игру", "score_per_game"));
        mFieldAdapter.add(new DictStringRecord(5, "Желтых карточек", "yellow_cards"));
        mFieldAdapter.add(new DictStringRecord(6, "Красных карточек", "red_cards"));

        // Only the placeholder is added here; the real ages come from the params request, and the
        // age selection is restored there.
        mAgesAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
        mAgesAdapter.add(new DictStringRecord(-1, getString(R.string.age)));
        mAgesAdapter.setRequired(true);
        mAgeSpinner.setAdapter(mAgesAdapter);

        mGenderAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
        mGenderAdapter.add(new DictStringRecord(-1, getString(R.string.gender)));
        mGenderAdapter.add(new DictStringRecord(0, getString(R.string.male), "male"));
        mGenderAdapter.add(new DictStringRecord(1, getString(R.string.female), "female"));
        mGenderAdapter.setRequired(true);
        mGenderSpinner.setAdapter(mGenderAdapter);

        mCRS = new JsonCommandRatingList();

        mResultList = (TableLayout)getActivity().findViewById(R.id.results);
        mResultList.setVisibility(View.GONE);

        // The field spinner sits inside the results table; the loops below start at child 1 and
        // the rebuild never removes child 0, so that first row is kept.
        mFieldSpinner = (Spinner)mResultList.findViewById(R.id.field_spinner);
        mFieldSpinner.setAdapter(mFieldAdapter);

        // The values are read from the nested bundle written by onSaveInstanceState.
        if (null!=savedInstanceState && savedInstanceState.containsKey("args")){
            Bundle args = savedInstanceState.getBundle("args");
            mAge = args.getInt("mAge");
            mYear = args.getInt("mYear");
            mField = args.getInt("mField");
            mGender = args.getInt("mGender");
            mResults = args.getBoolean("results");
        }

        // Field and gender lists are complete now, so their saved ids can be selected here; age
        // and season must wait for the server lists.
        mFieldSpinner.setSelection(mFieldAdapter.getPosition(mFieldAdapter.getItemById(mField)));
        mGenderSpinner.setSelection(mGenderAdapter.getPosition(mGenderAdapter.getItemById(mGender)));

        mFieldSpinner.setOnItemSelectedListener(this);
        mGenderSpinner.setOnItemSelectedListener(this);

        // The season is not part of this check, so an archive search can run with no year chosen.
        if (mAge != -1 && mGender != -1) {
            mSearchButton.setEnabled(true);
        } else {
            mSearchButton.setEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // All selections go into one nested bundle under "args", the key onViewCreated looks for.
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
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The checks are separate ifs; a null mYearSpinner never equals a real parent, so the year
        // branch is skipped outside archive mode.
        if (parent.equals(mAgeSpinner)){
            mAge = mAgesAdapter.getItem(position).getId();
        }
        if (parent.equals(mYearSpinner)){
            mYear = mYearAdapter.getItem(position).getId();
        }
        if (parent.equals(mGenderSpinner)){
            mGender = mGenderAdapter.getItem(position).getId();
        }
        // Only the shown column changes. For example, switching from Очки (id 0) to Игр (id 2)
        // makes setResult write getGames() into every row.
        if (parent.equals(mFieldSpinner)){
            mField = mFieldAdapter.getItem(position).getId();
            int tableSize = mResultList.getChildCount();

            // A child count of 4 means a kept first row plus three data rows, so rows 1 to 3 are
            // filled from mCRS elements 0 to 2.
            if (tableSize > 1) {
                for (int i = 1; i < tableSize; i++) {
                    TextView result = (TextView)mResultList.getChildAt(i).findViewById(R.id.result_item);
                    JsonCommandRating rating = mCRS.get(i - 1);
                    setResult(result, rating);
                }

                mResultList.requestLayout();
            }
        }
        // The button state is worked out again after every selection, whichever spinner changed.
        if (mAge != -1 && mGender != -1) {
            mSearchButton.setEnabled(true);
        } else {
            mSearchButton.setEnabled(false);
        }
    }

    BasketballRatingRequestListener mBasketballRatingRequestListener = new BasketballRatingRequestListener();
    BasketballParamsRequestListener mBasketballParamsRequestListener = new BasketballParamsRequestListener();

    /**
     * Requests go through the Jackson and Spring service; the manager is started in onStart and
     * asked to stop in onStop, so requests are sent only between the two.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    @Override
    public void onStart() {
        super.onStart();

        sendScreenview("Рейтинги: Баскетбол");

        spiceManager.start(getActivity());

        if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            // Season and age stay disabled until the params response refills their lists.
            mYearSpinner.setEnabled(false);
        }

        mAgeSpinner.setEnabled(false);
        performParamsRequest();
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    private void performParamsRequest() {
        BasketballParamsRequest request = new BasketballParamsRequest();
        // A cached params response up to one minute old may be returned in place of a new network
        // call.
        spiceManager.execute(request, BasketballParamsRequest.createCacheKey(), DurationInMillis.ONE_MINUTE, mBasketballParamsRequestListener);

        mAgeSpinner.setEnabled(false);
        if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
            mYearSpinner.setEnabled(false);
        }
    }

    /**
     * Fills the age and season spinners from the dictionary response; on failure the error is only
     * logged and both spinners stay disabled.
     */
    private class BasketballParamsRequestListener implements PendingRequestListener<JsonBasketballParams> {


        @Override
        public void onRequestNotFound() {
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e("BasketballFragment.Params", e.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonBasketballParams params) {
            if (null != params) {
                Log.i("BasketballFragment.Params", "Ok");

                // The adapter is cleared and the placeholder added again, so each onStart does not
                // stack duplicate entries. Ages [12, 14] give records (-1, age label), (12, "12"),
                // (14, "14").
                mAgesAdapter.clear();
                mAgesAdapter.add(new DictStringRecord(-1, getString(R.string.age)));
                for (int i : params.getAges()) {
                    mAgesAdapter.add(new DictStringRecord(i, ""+i));
                }

                mAgeSpinner.setEnabled(true);
                mAgesAdapter.notifyDataSetChanged();
                // The age listener is attached only once the list holds real ages.
                mAgeSpinner.setOnItemSelectedListener(RatingBasketballFragment.this);
                mAgeSpinner.setSelection(mAgesAdapter.getPosition(mAgesAdapter.getItemById(mAge)));

                // Seasons are loaded the same way, with the year number used as both id and label.
                if (mTopName.equalsIgnoreCase(ARCHIVE_NAME)) {
                    mYearAdapter.clear();
                    mYearAdapter.add(new DictStringRecord(-1, getString(R.string.year)));
                    for (JsonBasketballYear y : params.getSeasons()) {
                        mYearAdapter.add(new DictStringRecord(y.getYear(), "" + y.getYear()));
                    }
                    mYearSpinner.setEnabled(true);
                    mYearAdapter.notifyDataSetChanged();
                    mYearSpinner.setOnItemSelectedListener(RatingBasketballFragment.this);
                    mYearSpinner.setSelection(mYearAdapter.getPosition(mYearAdapter.getItemById(mYear)));
                }

                // Results were shown before, for example before a rotation, so the rating request
                // is run again to rebuild the table. It runs only after the age and season lists
                // are back, so the restored ids can be selected. A pending search is re-run too.
                if (mResults || mSearchPending) {
                    performRatingRequest();
                }
            }
        }
    }

    /**
     * Builds the query map. With mAge 14, mYear -1, mGender 1 and mField 4 it holds age=14,
     * gender=female, field=score_per_game, sort=desc, page=0 and sport_type_id, but no year. Any
     * chosen gender other than 0 is sent as female.
     */
    private HashMap<String, String> createParams()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        if (mAge != -1) {
            params.put("age", "" + mAge);
        }
        if (mYear != -1) {
            params.put("year", "" + mYear);
        }
        if (mGender != -1) {
            params.put("gender", "" + ((mGender == 0)? "male": "female"));
        }
        // The field name is the third value of the mFieldAdapter record whose id is mField.
        params.put("field", "" + mFieldAdapter.getItemById(mField).getHelper());
        params.put("sort", "desc");
        params.put("page", "0");
        params.put("sport_type_id", "" + mSporttypeId);

        return params;
    }


    private void performRatingRequest(){
        // The flag is set before sending, so a params response that arrives during the search
        // sends it again.
        mSearchPending = true;
        mProgress.setVisibility(View.VISIBLE);
        // The progress bar replaces the search button until one of the listener methods swaps them
        // back.
        mSearchButton.setVisibility(View.GONE);
        BasketballRatingRequest request = new BasketballRatingRequest(createParams());
        // As with the params request, a response cached under the same key within a minute may be
        // reused.
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE, mBasketballRatingRequestListener);
    }

    /**
     * Handles the rating response: both outcomes clear the pending flag and restore the button,
     * and only a non-empty list replaces the table.
     */
    private class BasketballRatingRequestListener implements PendingRequestListener<JsonCommandRatingList> {

        @Override
        public void onRequestNotFound() {
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e("BasketballFragment.Rating", e.getMessage());

            // On failure the button comes back and the old table, mCRS and mResults are left as
            // they were.
            mSearchPending = false;
            mSearchButton.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);

            Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(JsonCommandRatingList params) {
            mSearchPending = false;
            mSearchButton.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);

            // A null or empty list keeps the previous table and mResults, and only shows a toast.
            if (null != params && !params.isEmpty()) {
                mResults = true;
                Log.i("Basketball.Rating", "Ok");

                //create all items
                mCRS = params;
                mResultList.setVisibility(View.VISIBLE);

                // Every row except child 0 is removed before the new rows are added, so repeated
                // searches do not append to old results.
                while (mResultList.getChildCount() > 1) {
                    mResultList.removeViewAt(1);
                }

                // Places are numbered from 1 in the order the list arrives; createParams asks for
                // descending sort.
                int place = 1;
                for (JsonCommandRating jsr : params) {
                    TableRow tr = createUnselectedView(jsr, place++);
                    mResultList.addView(tr);
                }
            } else {
                Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Inflates one data row and fills place, name, team and value; ind is the 1-based place shown
     * in the first cell.
     */
    public TableRow createUnselectedView(final JsonCommandRating jpr, final int ind){

        // A null parent means the inflated row takes no layout params from a container; addView on
        // the table assigns them.
        TableRow tr = (TableRow)LayoutInflater.from(getActivity()).inflate(R.layout.table_command_rating_item, null);

        TextView tv_place = (TextView)tr.findViewById(R.id.place_item);
        TextView tv_fio = (TextView)tr.findViewById(R.id.fio_item);
        TextView tv_result = (TextView)tr.findViewById(R.id.result_item);
        TextView tv_team = (TextView) tr.findViewById(R.id.team_item);

        tv_place.setText("" + ind);
        // The team text is parsed as HTML, then the string concatenation turns it back into plain
        // text, so tags are stripped and the styling is dropped.
        tv_team.setText("" + Html.fromHtml(jpr.getSteam()));
        tv_fio.setText(jpr.getFirstname() + " " + jpr.getLastname());
        // The value cell goes through setResult, so it follows the current mField just like the
        // rewrite in onItemSelected.
        setResult(tv_result, jpr);

        return tr;

    }

    /** Shows the picked column (mField) of the rating in the result cell. */
    private void setResult(TextView result, JsonCommandRating rating) {
        // These cases must match the ids given to mFieldAdapter. No id 1 is defined,
        // and any other id leaves the cell unchanged.
        switch (mField) {
            case 0: result.setText("" + rating.getScore());break;
            case 2: result.setText("" + rating.getGames());break;
            case 3: result.setText("" + rating.getMinutes_per_game());break;
            case 4: result.setText("" + rating.getScore_per_game());break;
            case 5: result.setText("" + rating.getYellow_cards());break;
            case 6: result.setText("" + rating.getRed_cards());break;
            default:break;
        }
    }
}
