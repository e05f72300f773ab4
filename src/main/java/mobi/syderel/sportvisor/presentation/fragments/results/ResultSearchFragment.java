/*
 * Implements a results search screen: the user types a query, and a RoboSpice request built from
 * the sport type and that text returns people, users and teams, each shown in its own table of
 * tappable rows. Search runs from the search button or the keyboard search action. A text watcher
 * keeps the buttons in step with the editor. A single listener clears the tables, refills them and
 * then queues avatar and logo loads through the same SpiceManager, which is started in onStart and
 * stopped in onStop. Row taps open other fragments or SocialActivity, with the details carried in
 * bundles.
 */
package mobi.syderel.sportvisor.presentation.fragments.results;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.helpers.LoadedBitmap;
import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonPerson;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonSearchResults;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonTeam;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonUser;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.results.SearchRequest;
import mobi.syderel.sportvisor.presentation.activities.ResultActivity;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

import roboguice.util.temp.Strings;

public class ResultSearchFragment extends TrackingFragment {

    /**
     * Bundle keys for the arguments this fragment reads and for the arguments it passes to the
     * fragments it opens on a row tap.
     */
    public static final String ARG_SPORT_NUMBER = "sport_number";
    public static final String ARG_TEAM_NUMBER = "team_id";
    public static final String ARG_PEOPLE_NUMBER = "people_id";
    protected static final String ARG_PEOPLE_NAME = "pname";
    protected static final String ARG_PEOPLE_SNAME = "psname";
    protected static final String ARG_PEOPLE_COUNTRY = "pcountry";
    protected static final String ARG_PEOPLE_CITY = "pcity";
    protected static final String ARG_PEOPLE_YEAR = "pyear";
    protected static final String ARG_PEOPLE_AVA = "pava";

    /**
     * Taken from the activity's layout rather than the fragment's view, so the activity must
     * contain R.id.in_progress.
     */
    private ProgressBar mProgress;
    private ImageButton mCleanSearchButton;
    private ImageButton mSearchButton;
    private EditText mSearchEditor;
    private TableLayout mResultPeople;
    private TableLayout mResultUsers;
    private TableLayout mResultTeams;

    /**
     * One listener instance is reused for every request this fragment executes.
     */
    private SearchRequestListener mSearchRequestListener = new SearchRequestListener();

    /**
     * Both values are written to and read from the saved state under the keys "text" and "result".
     * mSavedResult becomes true once any table is filled, and from then on onStart repeats the
     * search.
     */
    private String mSavedText = "";
    private boolean mSavedResult = false;

    /**
     * Read from the arguments in onViewCreated, sent with each search and copied into every
     * navigation bundle.
     */
    private int mSporttype;

    /**
     * RoboSpice only runs requests on a manager that has been started, so execute is used only
     * between onStart and onStop.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps these fields, including the spice manager, across
        // configuration changes while the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        spiceManager.start(getActivity());
        // onViewCreated has already run by this point, so the editor holds the restored text and
        // the tables exist for the repeated search to fill.
        if (mSavedResult) performSearchRequest();
        sendScreenview("Результаты: Поиск по результатам");
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments() must not be null. Bundle.getInt returns 0 when the sport key is missing.
        mSporttype = getArguments().getInt(ARG_SPORT_NUMBER);

        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);

        mCleanSearchButton = (ImageButton) view.findViewById(R.id.clean_search);
        mSearchButton = (ImageButton) view.findViewById(R.id.search_button);
        mSearchEditor = (EditText) view.findViewById(R.id.search_text);

        // The clean button starts disabled, and the text watcher enables it once the editor has
        // text.
        mCleanSearchButton.setEnabled(false);

        mCleanSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires mTextWatcher, which disables both buttons.
                mSearchEditor.setText("");
            }
        });

        mSearchButton.setEnabled(true);

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearchRequest();
            }
        });

        mSearchEditor.setOnEditorActionListener(mEditorActionListener);
        mSearchEditor.addTextChangedListener(mTextWatcher);

        // The first child of each table is a header row that clearResults keeps. The user and team
        // headers get their text here.
        mResultPeople = (TableLayout) view.findViewById(R.id.result_people);
        mResultPeople.setVisibility(View.GONE);

        mResultUsers = (TableLayout) view.findViewById(R.id.result_users);
        ((TextView) mResultUsers.findViewById(R.id.header)).setText(R.string.users);
        mResultUsers.setVisibility(View.GONE);

        mResultTeams = (TableLayout) view.findViewById(R.id.result_teams);
        ((TextView) mResultTeams.findViewById(R.id.header)).setText(R.string.teams);
        mResultTeams.setVisibility(View.GONE);

        // The bundle is null on a first creation, so the defaults of the fields stay in place.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("text")) {
                mSavedText = savedInstanceState.getString("text");
            }
            if (savedInstanceState.containsKey("result")) {
                mSavedResult = savedInstanceState.getBoolean("result");
            }
        }

        // setText triggers mTextWatcher, so the enabled state of the buttons follows the restored
        // text.
        mSearchEditor.setText(mSavedText);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("result", mSavedResult);
        outState.putString("text", mSavedText);
        super.onSaveInstanceState(outState);
    }


    /**
     * Typing "a" into an empty editor enables both buttons, and deleting back to empty disables
     * both, so a search is never started from the button with empty text.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().isEmpty()) {
                mCleanSearchButton.setEnabled(false);
                mSearchButton.setEnabled(false);
            } else {
                mSearchButton.setEnabled(true);
                mCleanSearchButton.setEnabled(true);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Returns true only for IME_ACTION_SEARCH, so every other editor action keeps its default
     * handling.
     */
    TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearchRequest();
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Disabling the button blocks repeated taps until the listener re-enables it on both success
     * and failure. The result is cached under the request's own key, and a cached copy younger
     * than one minute may be returned in place of a new fetch.
     */
    public void performSearchRequest() {
        mProgress.setVisibility(View.VISIBLE);
        mSearchButton.setEnabled(false);

        SearchRequest request = new SearchRequest(mSporttype, mSearchEditor.getText().toString());

        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE, mSearchRequestListener);
    }

    /**
     * Removes rows from index 1 until only the header is left. A table holding a header and five
     * rows has six children, so index 1 is removed five times.
     */
    private void clearResults() {
        mResultPeople.setVisibility(View.GONE);
        while (mResultPeople.getChildCount() > 1)
            mResultPeople.removeViewAt(1);
        mResultUsers.setVisibility(View.GONE);
        while (mResultUsers.getChildCount() > 1)
            mResultUsers.removeViewAt(1);
        mResultTeams.setVisibility(View.GONE);
        while (mResultTeams.getChildCount() > 1)
            mResultTeams.removeViewAt(1);
    }

    /**
     * Receives the outcome of performSearchRequest. onRequestNotFound does nothing.
     */
    private class SearchRequestListener implements PendingRequestListener<JsonSearchResults> {

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failure looks the same to the user as an empty result: the tables are cleared and
            // a toast is shown. The progress bar is hidden and the button is re-enabled.
            clearResults();
            Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
            mProgress.setVisibility(View.INVISIBLE);
            mSearchButton.setEnabled(true);
            Log.e("RESULTS", spiceException.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonSearchResults search) {
            // Clearing first stops rows from an earlier search from piling up under the new ones.
            clearResults();
            mSearchButton.setEnabled(true);
            // A null body is handled like a response with no matches.
            if (search == null) {
                Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
                mProgress.setVisibility(View.INVISIBLE);
                return;
            }
            // When all three lists are null or empty, nothing is shown but the toast.
            if ((search.getPeople() == null || search.getPeople().isEmpty())
                    && (search.getTeams() == null || search.getTeams().isEmpty())
                    && (search.getUsers() == null || search.getUsers().isEmpty())) {
                Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
                mProgress.setVisibility(View.INVISIBLE);
                return;
            }
            // Each person row is tagged with its JsonPerson, which mOnPeopleClick reads to build
            // the next fragment's arguments.
            if (search.getPeople() != null) {
                if (!search.getPeople().isEmpty()) {
                    mResultPeople.setVisibility(View.VISIBLE);
                    for (JsonPerson jp : search.getPeople()) {
                        View v = getActivity().getLayoutInflater().inflate(
                                R.layout.table_search_result_people_item, null);
                        TextView nm = (TextView) v.findViewById(R.id.name);
                        TextView bd = (TextView) v.findViewById(R.id.birthdate);
                        TextView lc = (TextView) v.findViewById(R.id.location);
                        nm.setText(jp.getFirstname() + " " + jp.getLastname());
                        // A birth year of 0 is treated as unknown and gives empty text. A year of
                        // 1990 gives 1990 followed by the suffix.
                        bd.setText(""
                                + (jp.getBirthyear() != 0 ? jp.getBirthyear() + " г.р." : ""));
                        // Only non-null parts are joined with ", ". Country and city give
                        // "country, city", a city alone gives just the city, and neither gives
                        // empty text.
                        ArrayList<String> tmp = new ArrayList<>();
                        if (jp.getCountry_name() != null)
                            tmp.add(jp.getCountry_name());
                        if (jp.getCity_name() != null)
                            tmp.add(jp.getCity_name());
                        lc.setText(Strings.join(", ", tmp.toArray()));
                        ImageView view = (ImageView) v.findViewById(R.id.arrow);
                        v.setTag(jp);
                        v.setOnClickListener(mOnPeopleClick);
                        mResultPeople.addView(v);
                    }
                    mSavedResult = true;
                }
            }
            // Image loads are collected while the user and team rows are built and are started
            // only after all of those rows exist. The "user_" and "team_" key prefixes keep a user
            // and a team with the same id, for example 7, apart as "user_7" and "team_7".
            Queue<LoadedBitmap> images = new LinkedList<>();
            if (search.getUsers() != null) {
                if (!search.getUsers().isEmpty()) {
                    mResultUsers.setVisibility(View.VISIBLE);
                    for (JsonUser jp : search.getUsers()) {
                        View v = getActivity().getLayoutInflater().inflate(
                                R.layout.table_search_result_users_teams_item, null);
                        TextView nm = (TextView) v.findViewById(R.id.name);
                        ImageView ava = (ImageView) v.findViewById(R.id.avatar);
                        images.add(new LoadedBitmap(jp.getAvatar(), "user_" + jp.getId(), ava));
                        nm.setText(jp.getFirstname() + " " + jp.getLastname());
                        ImageView view = (ImageView) v.findViewById(R.id.arrow);
                        // The row is tagged with the whole JsonUser. It shares mOnPeopleClick with
                        // person rows, which tells them apart by the tag's type.
                        v.setTag(jp);
                        v.setOnClickListener(mOnPeopleClick);
                        mResultUsers.addView(v);
                    }
                    mSavedResult = true;
                }
            }
            if (search.getTeams() != null) {
                if (!search.getTeams().isEmpty()) {
                    mResultTeams.setVisibility(View.VISIBLE);
                    for (JsonTeam jt : search.getTeams()) {
                        View v = getActivity().getLayoutInflater().inflate(
                                R.layout.table_search_result_users_teams_item, null);
                        TextView nm = (TextView) v.findViewById(R.id.name);
                        ImageView ava = (ImageView) v.findViewById(R.id.avatar);
                        ImageView view = (ImageView) v.findViewById(R.id.arrow);
                        images.add(new LoadedBitmap(jt.getLogo(), "team_" + jt.getId(), ava));
                        nm.setText(jt.getName());
                        // The tag is a boxed Integer id, which mOnTeamClick unboxes.
                        v.setTag(jt.getId());
                        v.setOnClickListener(mOnTeamClick);
                        mResultTeams.addView(v);
                    }
                    mSavedResult = true;
                }
            }
            // Uses the fragment's spice manager, so these loads also depend on it having been
            // started.
            BitmapUrlHelper.loadImages(images, spiceManager);
            mProgress.setVisibility(View.INVISIBLE);
            Log.i("RESULTS", "Ok");

        }
    }

    View.OnClickListener mOnTeamClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            // Only team rows use this listener, so the tag is always the Integer set when the row
            // was built.
            int teamId = (Integer) v.getTag();
            args.putInt(ARG_SPORT_NUMBER, mSporttype);
            // The team's screen receives the sport type and the team id.
            args.putInt(ARG_TEAM_NUMBER, teamId);
            ((ResultActivity) getActivity()).showFragment(new ResultChampsFragment(), args);
        }
    };

    /**
     * Handles both tag types. A JsonUser opens SocialActivity or the sign-up dialog, and a
     * JsonPerson opens a results fragment.
     */
    View.OnClickListener mOnPeopleClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            if (v.getTag() instanceof JsonUser) {
                // With no stored login info the user sees the dialog first. Otherwise
                // SocialActivity opens at once with the user id under "user".
                if( DbLoginInfo.getInfo() == null )
                    showDialog(((JsonUser) v.getTag()).getId());
                else
                {
                    Intent i = new Intent(getActivity(), SocialActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("user", ((JsonUser) v.getTag()).getId());
                    i.putExtras(b);
                    getActivity().startActivity(i);
                }
            }
            if (v.getTag() instanceof JsonPerson) {
                JsonPerson ju = (JsonPerson) v.getTag();
                args.putInt(ARG_PEOPLE_NUMBER, ju.getId());
                args.putString(ARG_PEOPLE_NAME, ju.getFirstname());
                args.putString(ARG_PEOPLE_SNAME, ju.getLastname());
                args.putString(ARG_PEOPLE_COUNTRY, ju.getCountry_name());
                args.putString(ARG_PEOPLE_CITY, ju.getCity_name());
                args.putInt(ARG_PEOPLE_YEAR, ju.getBirthyear());
                // The avatar argument is always null from this screen.
                args.putString(ARG_PEOPLE_AVA, null);
                args.putInt(ARG_SPORT_NUMBER, mSporttype);
                // Basketball, soccer and HOKKEY go to PersonalTeamResultsFragment, and every other
                // sport type goes to PersonalResultsFragment.
                switch ( mSporttype )
                {
                    case SporttypeHelper.BASKETBALL:
                    case SporttypeHelper.SOCCER:
                    case SporttypeHelper.HOKKEY:
                        ((ResultActivity) getActivity()).showFragment(new PersonalTeamResultsFragment(), args);
                        break;
                    default:
                        ((ResultActivity) getActivity()).showFragment(new PersonalResultsFragment(), args);
                        break;
                }
            }
        }
    };

    /**
     * The positive button opens SocialActivity with the same "user" extra as the logged-in path.
     * The negative button only closes the dialog.
     */
    private void showDialog(final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Только зарегистрированным пользователям доступна эта информация!").setTitle("Внимание");
        builder.setPositiveButton("Зарегистрироваться", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getActivity(), SocialActivity.class);
                Bundle b = new Bundle();
                b.putInt("user", id);
                i.putExtras(b);
                getActivity().startActivity(i);
            }
        });
        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

// Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
