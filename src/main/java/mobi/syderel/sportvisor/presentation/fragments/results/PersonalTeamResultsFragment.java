/*
 * Shows one person's team results for one sport: a header with name, birth year and place, then
 * tables of clubs, championships and games filled from a server request. onCreateView reads the
 * person from the arguments, onViewCreated fills the header and binds the activity's progress bar
 * and social button, and onStart starts the SpiceManager and requests the avatar, if there is one,
 * before the results. The results listener rebuilds the three tables. Tapping a game row expands
 * detail rows beneath it, and tapping its score opens the match protocol. mSelectedIndex is the
 * state shared by row selection, expansion and collapse.
 */
package mobi.syderel.sportvisor.presentation.fragments.results;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.simple.BitmapRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.helpers.LoadedBitmap;
import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonPersonalTeamResult;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonShortChamp;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonShortGame;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonShortTeam;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.results.PersonalTeamResultsRequest;
import mobi.syderel.sportvisor.presentation.activities.ResultActivity;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

import roboguice.util.temp.Strings;

/**
 * The progress bar, social button and scroll container are looked up by id in the host activity,
 * so the host layout must contain them, and score taps cast the host to ResultActivity.
 */
public class PersonalTeamResultsFragment extends TrackingFragment{
    public static final String ARG_SPORT_NUMBER = "sport_number";
    public static final String ARG_APP_NUMBER = "application";
    protected static final String ARG_PASS_NUMBER = "passage";

    private int mSporttype;
    private int mPeopleId;
    private String mPeopleName;
    private String mPeopleSName;
    private int mPeopleYear;
    private String mPeopleCity;
    private String mPeopleCountry;
    private TableLayout mTeams;
    private TableLayout mChamps;
    private TableLayout mGames;

    private ProgressBar mProgress;
    private ImageButton mSocialAdd;
    private View mRootView;
    private String mPeopleAva;

    private ImageView mAva;
    private TextView mName;
    private TextView mYear;
    private TextView mPlace;

    /**
     * All avatar, result and logo requests go through this manager, which is started in onStart
     * and stopped in onStop.
     */
    private SpiceManager spiceManager= new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Child index in mGames of the expanded game row, or -1 before any game is tapped. Detail rows
     * are inserted right after that row, so its index does not move while they are shown.
     */
    private int mSelectedIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across configuration changes instead of recreating
        // it.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("\u0420\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u044b: \u041f\u0435\u0440\u0441\u043e\u043d\u0430\u043b\u044c\u043d\u044b\u0435 \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u044b \u0432 \u043a\u043e\u043c\u0430\u043d\u0434\u0435");
        // The social button stays hidden until a results listener decides whether to show it.
        mSocialAdd.setVisibility(View.INVISIBLE);
        // The manager must be started before execute is called, which is why both request paths
        // below come after this line.
        spiceManager.start(getActivity());

        // Without an avatar URL the results are requested at once; otherwise they are requested
        // only after the avatar request has finished.
        if (mPeopleAva == null){
            performRequest();
        }else{
            takeAvaAndStart();
        }
    }

    private void takeAvaAndStart(){
        // The avatar is cached in the app's files directory under a name built from the person id;
        // id 42 gives team_42.
        String filename = "team_" + mPeopleId;
        File file = new File(mAva.getContext().getFilesDir(), filename);
        mProgress.setVisibility(View.VISIBLE);
        spiceManager.execute(new BitmapRequest(mPeopleAva, file), new RequestListener<Bitmap>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failed avatar load still goes on to the results, so the tables load either
                // way.
                performRequest();
            }

            @Override
            public void onRequestSuccess(Bitmap result) {
                if (mAva != null){
                    mAva.setImageBitmap(result);
                }
                // Results are requested once the avatar request finishes, so they load after the
                // avatar is shown.
                performRequest();
            }
        });
    }

    @Override
     public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        // The social button belongs to the activity, so hiding it here stops it from staying on
        // screen once this fragment stops.
        mSocialAdd.setVisibility(View.GONE);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("sporttype", mSporttype);
        outState.putInt("people", mPeopleId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_personal_team_results, container, false);
        mTeams = (TableLayout) mRootView.findViewById(R.id.clubs);
        mChamps = (TableLayout) mRootView.findViewById(R.id.champs);
        mGames = (TableLayout) mRootView.findViewById(R.id.games);

        // The key sport_number is the value of ARG_SPORT_NUMBER. A missing int reads as 0 and a
        // missing string as null, so a missing pava skips the avatar request in onStart and a
        // missing pyear leaves the year blank.
        mSporttype = getArguments().getInt("sport_number");
        mPeopleId = getArguments().getInt("people_id");
        mPeopleName = getArguments().getString("pname");
        mPeopleSName = getArguments().getString("psname");
        mPeopleCountry = getArguments().getString("pcountry");
        mPeopleCity = getArguments().getString("pcity");
        mPeopleYear = getArguments().getInt("pyear");
        mPeopleAva = getArguments().getString("pava");

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each table's first child is a header row. The results listener removes only the children
        // after index 0, so these headers survive reloads.
        TextView champs = (TextView) mChamps.findViewById(R.id.header);
        TextView teams = (TextView) mTeams.findViewById(R.id.header);
        TextView games = (TextView) mGames.findViewById(R.id.header);
        champs.setText(R.string.champ_up);
        teams.setText(R.string.teams);
        games.setText(R.string.games);
        // The tables stay hidden until the listener finds entries for them.
        mTeams.setVisibility(View.GONE);
        mChamps.setVisibility(View.GONE);
        mGames.setVisibility(View.GONE);

        mAva = (ImageView) view.findViewById(R.id.team_logo);
        mName = (TextView) view.findViewById(R.id.team_name);
        mYear = (TextView) view.findViewById(R.id.team_country);
        mPlace = (TextView) view.findViewById(R.id.team_city);

        mAva.setBackgroundColor(Color.WHITE);
        mName.setText(mPeopleName + " " + mPeopleSName);
        String year="";
        // A year of 0 counts as unknown and leaves the label empty.
        if (mPeopleYear != 0){
            year = mPeopleYear + " \u0433.\u0440.";
        }
        mYear.setText(year);
        ArrayList<String> tmp = new ArrayList<String>();
        if (mPeopleCountry != null){
            tmp.add(mPeopleCountry);
        }
        if (mPeopleCity != null){
            tmp.add(mPeopleCity);
        }
        // Joins whichever parts exist: country X and city Y give "X, Y", a city alone gives just
        // the city, and neither gives an empty label.
        mPlace.setText(Strings.join(", ", tmp.toArray()));

        // Looked up in the activity layout rather than this fragment's view, so the bar is shared
        // with the host. It stays hidden until a request starts.
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);

        mSocialAdd = (ImageButton) getActivity().findViewById(R.id.social_add);
        // Opens SocialActivity with register set to true, passing this person's name, surname,
        // year, city, country and sport type.
        mSocialAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SocialActivity.class);
                Bundle b = new Bundle();
                b.putBoolean("register", true);
                b.putString("name", mPeopleName);
                b.putString("sname", mPeopleSName);
                b.putInt("year", mPeopleYear);
                b.putString("city", mPeopleCity);
                b.putString("country", mPeopleCountry);
                b.putInt("sporttype", mSporttype);
                i.putExtras(b);
                getActivity().startActivity(i);
            }
        });
    }

    public void performRequest() {
        mProgress.setVisibility(View.VISIBLE);
        // The social button is hidden while loading, and the listener decides whether to show it
        // again.
        mSocialAdd.setVisibility(View.GONE);
        PersonalTeamResultsRequest request = new PersonalTeamResultsRequest(mSporttype,
                mPeopleId);
        // A cached result no older than one minute, stored under the request's own key, may be
        // returned instead of a new network call.
        spiceManager.execute(request, request.createCacheKey(),
               DurationInMillis.ONE_MINUTE, new PersonalResultsRequestListener());
    }

    public View selectGame(TableRow row){
        // The index is taken before any detail rows are inserted. The caller collapses the
        // previous game first, so the old game's details are not counted.
        mSelectedIndex = mGames.indexOfChild(row);
        // The three cells of the chosen row are highlighted with the table border colour.
        int back = getResources().getColor(R.color.table_border);
        row.findViewById(R.id.team1).setBackgroundColor(back);
        row.findViewById(R.id.team2).setBackgroundColor(back);
        row.findViewById(R.id.match_score).setBackgroundColor(back);
        LayoutInflater vi = getActivity().getLayoutInflater();
        JsonShortGame game = (JsonShortGame) row.getTag();
        String goals = "Голов";
        // The label for the goals count depends on the sport: hockey and basketball each get their
        // own word, and every other sport gets the default.
        if (mSporttype == SporttypeHelper.HOKKEY){
            goals = "Шайб";
        }if (mSporttype == SporttypeHelper.BASKETBALL){
            goals = "Очков";
        }
        View lastView = createPair("Красных карточек", game.getRedcards() + "", vi);
        // Each detail row is inserted at mSelectedIndex + 1 and pushes the earlier ones down. The
        // final order below the game is date, tournament, goals, yellow cards, red cards. With the
        // game at index 3, the details occupy 4 to 8, and the red-card row, added first, ends at 8
        // and is returned for scrolling.
        mGames.addView(lastView, mSelectedIndex + 1);
        mGames.addView(createPair("Желтых карточек", game.getYellowcards() + "", vi), mSelectedIndex + 1);
        mGames.addView(createPair(goals, game.getGoals() + "", vi), mSelectedIndex + 1);
        mGames.addView(createPair("Турнир", game.getChamp_title(), vi), mSelectedIndex + 1);
        mGames.addView(createPair("Дата", game.getNiceDate(), vi), mSelectedIndex + 1);
        return lastView;
    }

    private TableRow createPair(String name, String value, LayoutInflater li) {
        // The row is inflated without a parent because selectGame adds it to mGames afterwards.
        TableRow tr = (TableRow) li.inflate(R.layout.table_game_selected_table_item, null);
        TextView nameV = (TextView) tr.findViewById(R.id.name);
        TextView valueV = (TextView) tr.findViewById(R.id.value);
        nameV.setText(name);
        valueV.setText(value);
        // This tag marks the row as a detail row, which is how unselectGame finds it again.
        tr.setTag("addinfo");
        return tr;
    }

    public void unselectGame(TableRow row){

        row.findViewById(R.id.team1).setBackgroundColor(Color.WHITE);
        row.findViewById(R.id.team2).setBackgroundColor(Color.WHITE);
        row.findViewById(R.id.match_score).setBackgroundColor(Color.WHITE);
        // Removes tagged rows one at a time until none remain, so every detail row is cleared.
        // mSelectedIndex is not reset here; the next selectGame overwrites it.
        while (mGames.findViewWithTag("addinfo") != null){
            mGames.removeView(mGames.findViewWithTag("addinfo"));
        }
    }

    // ///////////
    // REQUEST
    // ///////////

    private class PersonalResultsRequestListener implements RequestListener<JsonPersonalTeamResult>{

        @Override
        public void onRequestFailure(SpiceException e) {
            mProgress.setVisibility(View.GONE);
            // The social button is offered only when no login info is stored. Otherwise it is made
            // invisible and still takes up its space.
            if (DbLoginInfo.getInfo() == null){
                mSocialAdd.setVisibility(View.VISIBLE);
            }else{
                mSocialAdd.setVisibility(View.INVISIBLE);
            }
            // A failed load hides all three tables, so rows left from an earlier load are not
            // shown.
            mTeams.setVisibility(View.GONE);
            mChamps.setVisibility(View.GONE);
            mGames.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
            Log.e("RESULTS", e.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonPersonalTeamResult params) {

            mProgress.setVisibility(View.GONE);
            if (DbLoginInfo.getInfo() == null){
                mSocialAdd.setVisibility(View.VISIBLE);
            }else{
                mSocialAdd.setVisibility(View.INVISIBLE);
            }
            mTeams.setVisibility(View.GONE);
            mChamps.setVisibility(View.GONE);
            mGames.setVisibility(View.GONE);
            // Removes every row after the header, including expanded detail rows, so a reload
            // starts from empty tables instead of appending duplicates.
            while (mTeams.getChildCount() > 1){
                mTeams.removeViewAt(1);
            }
            while (mChamps.getChildCount() > 1){
                mChamps.removeViewAt(1);
            }
            while (mGames.getChildCount() > 1){
                mGames.removeViewAt(1);
            }
            // a missing list counts as an empty one
            if (params == null || (params.getChamps() == null && params.getClubs() == null && params.getGames() == null) ||
               ((params.getChamps() == null || params.getChamps().isEmpty())
                       && (params.getClubs() == null || params.getClubs().isEmpty())
                       && (params.getGames() == null || params.getGames().isEmpty()))){
                Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
            }else {
                LayoutInflater vi = getActivity().getLayoutInflater();
                LoadedBitmap bitmap;
                // Club and championship logos are collected here and handed to BitmapUrlHelper in
                // one batch after both tables are built. Game rows carry no logos.
                LinkedList<LoadedBitmap> bitmaps = new LinkedList<LoadedBitmap>();
                if (params.getClubs() != null && !params.getClubs().isEmpty()) {
                    mTeams.setVisibility(View.VISIBLE);
                    for (JsonShortTeam element : params.getClubs()) {
                        TableRow row = (TableRow) vi.inflate(R.layout.table_personal_team_champ_item, null);
                        ImageView ava = (ImageView) row.findViewById(R.id.avatar);
                        TextView name = (TextView) row.findViewById(R.id.name);
                        name.setText(element.getTitle());
                        // The prefix keeps team and championship logos with the same id apart; id
                        // 7 gives team_7 here and champ_7 below.
                        bitmap = new LoadedBitmap(element.getLogo(), "team_" + element.getId(), ava);
                        bitmaps.add(bitmap);
                        mTeams.addView(row);
                    }
                }
                if (params.getChamps() != null && !params.getChamps().isEmpty()) {
                    mChamps.setVisibility(View.VISIBLE);
                    for (JsonShortChamp element : params.getChamps()) {
                        TableRow row = (TableRow) vi.inflate(R.layout.table_personal_team_champ_item, null);
                        ImageView ava = (ImageView) row.findViewById(R.id.avatar);
                        TextView name = (TextView) row.findViewById(R.id.name);
                        name.setText(element.getTitle());
                        bitmap = new LoadedBitmap(element.getLogo(), "champ_" + element.getId(), ava);
                        bitmaps.add(bitmap);
                        mChamps.addView(row);
                    }
                }
                BitmapUrlHelper.loadImages(bitmaps, spiceManager);
                if (params.getGames() != null && !params.getGames().isEmpty()) {
                    mGames.setVisibility(View.VISIBLE);
                    for (JsonShortGame element : params.getGames()) {
                        TableRow row = (TableRow) vi.inflate(R.layout.passage_playoff_item, null);
                        TextView team1 = (TextView) row.findViewById(R.id.team1);
                        TextView team2 = (TextView) row.findViewById(R.id.team2);
                        TextView score = (TextView) row.findViewById(R.id.match_score);
                        team1.setText(element.getHome().getName());
                        team2.setText(element.getGuest().getName());
                        score.setText(element.getResult_home() + ":" + element.getResult_guest());
                        // selectGame reads the game object stored on the row to fill in the detail
                        // rows.
                        row.setTag(element);
                        row.setOnClickListener(mOnGameClick);
                        // The underlined copy replaces the plain score text set above.
                        SpannableString spanString = new SpannableString(element.getResult_home() + ":" + element.getResult_guest());
                        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                        score.setText(spanString);
                        // mOnScoreClick reads the game id stored on the score view. Because the
                        // score has its own click listener, a tap on it opens the protocol and
                        // does not expand the row.
                        score.setTag(element.getId());
                        score.setOnClickListener(mOnScoreClick);
                        mGames.addView(row);
                    }
                }
                Log.i("RESULTS", "Ok");
            }
        }
    }

    View.OnClickListener mOnScoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the game id set when the row was built. The cast below requires the host
            // activity to be a ResultActivity.
            int gameId = (Integer) v.getTag();
            Bundle b = new Bundle();
            b.putInt("sport_number", mSporttype);
            b.putInt("game_number", gameId);
            ((ResultActivity)getActivity()).showFragment(new MatchProtocolFragment(), b);
        }
    };
    View.OnClickListener mOnGameClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View last = null;
            // The old row is collapsed first, so its detail rows are gone before selectGame reads
            // the new row's index. Example: with the header at 0 and games at 1 and 2, expanding
            // game 1 puts details at 2 to 6 and moves game 2 to 7. Tapping game 2 then removes
            // them, game 2 returns to 2, and 2 is stored. Tapping the expanded row again collapses
            // it and expands it again.
            if (mSelectedIndex != -1) {
                unselectGame((TableRow)mGames.getChildAt(mSelectedIndex));
            }
            last = selectGame((TableRow) v);
            mGames.requestLayout();
            final ScrollView sv = (ScrollView) getActivity().findViewById(R.id.container);
            final View finalLast = last;
            // Scrolling is posted to run after the layout pass that requestLayout schedules, so
            // the bottom edge of the red-card row already reflects the inserted rows. The
            // container then scrolls to that y position.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    sv.scrollTo(0, finalLast.getBottom());
                }
            });
        }
    };
}
