/*
 * Shows the result protocol of one basketball, soccer or hockey match inside a host activity,
 * using the sport and game numbers from the fragment arguments. On each start a RoboSpice request
 * is fired for the chosen sport, and a sport-specific listener fills the header views inside mHat
 * and appends a score table and a team-lists table after the first three children of mHat.
 * Clicking a player row expands stat rows under it. The selection state is shared through mTeams
 * and mSelectedIndex, and the ScrollView of the host activity is scrolled to reveal the expanded
 * rows.
 */
package mobi.syderel.sportvisor.presentation.fragments.results;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.LinkedList;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.helpers.LoadedBitmap;
import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonBasketballEvents;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonBasketballMatch;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonBasketballPersonTeam;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonHokkeyEvent;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonHokkeyMatch;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonHokkeyPersonTeam;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonSoccerEvent;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonSoccerGoalAuthor;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonSoccerMatch;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonSoccerPersonTeam;
import mobi.syderel.sportvisor.data.requests.results.BasketballProtocolRequest;
import mobi.syderel.sportvisor.data.requests.results.HokkeyProtocolRequest;
import mobi.syderel.sportvisor.data.requests.results.SoccerProtocolRequest;
import mobi.syderel.sportvisor.presentation.activities.CalendarActivity;
import mobi.syderel.sportvisor.presentation.activities.ResultActivity;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

/**
 * Фрагмент для просмотра протокола результата матча
 */
public class MatchProtocolFragment extends TrackingFragment {
    /**
     * Argument key for the sport type, read in onCreateView and matched against the
     * SporttypeHelper constants in performRequest.
     */
    public static final String ARG_SPORT_NUMBER = "sport_number";
    public static final String ARG_APP_NUMBER = "application";
    protected static final String ARG_PASS_NUMBER = "passage";
    /**
     * Owns all network and image requests of this fragment. It is started in onStart and stopped
     * in onStop, so requests only run while the fragment is started.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private ProgressBar mProgress;
    /**
     * Set from the arguments in onCreateView and used by performRequest to pick the request and
     * listener pair.
     */
    private int mSporttype;
    private int mGameId;
    private View mRootView;
    /**
     * Container for the match header. Its first three children are kept across reloads, and every
     * table built for a response is appended after them.
     */
    private LinearLayout mHat;
    /**
     * The team-lists table built most recently. The click handler and selectPerson/unselectPerson
     * index into it, so its row indices must match mSelectedIndex.
     */
    private TableLayout mTeams;
    /**
     * Child index inside mTeams of the highlighted player row, or -1 when nothing is selected. It
     * is reset whenever a new team table is built, because the old indices no longer refer to
     * mTeams.
     */
    private int mSelectedIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a retained instance the fields survive a configuration change, but the views are
        // rebuilt through onCreateView and onViewCreated again.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Результаты: Протокол матча");
        // The manager must be started before execute is called in performRequest, and both happen
        // here on every start.
        spiceManager.start(getActivity());
        // Runs after onViewCreated in the lifecycle, which matters because performRequest uses
        // mProgress, and mProgress is only assigned there.
        performRequest();
    }

    @Override
    public void onStop() {
        // Only stops a manager that is actually running.
        if (spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These values go into the saved state. onCreateView still reads the sport and game from
        // the arguments.
        outState.putInt("sporttype", mSporttype);
        outState.putInt("game", mGameId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout depends on the host: ResultActivity gets fragment_match_protocol, and any
        // other activity gets the wrapped variant.
        if (getActivity() instanceof ResultActivity)
            mRootView = inflater.inflate(R.layout.fragment_match_protocol, container, false);
        else
            mRootView = inflater.inflate(R.layout.wrapped_fragment_match_protocol, container, false);

        // getArguments must be non-null here. Without arguments this call throws.
        mSporttype = getArguments().getInt(ARG_SPORT_NUMBER);
        // The game number is read under the literal key "game_number", not under one of the ARG_
        // constants above.
        mGameId = getArguments().getInt("game_number");
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress bar belongs to the activity layout, not to this fragment's view, so the
        // fragment and its host share it.
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        // Hidden until performRequest shows it. Each listener callback hides it again.
        mProgress.setVisibility(View.INVISIBLE);
        mHat = (LinearLayout) view.findViewById(R.id.hat);
        // The header stays GONE until createHat fills it and makes it visible, so no empty header
        // is shown while loading.
        mHat.setVisibility(View.GONE);
    }

    /**
     * Метод для выполнения запроса протокола матча
     */
    public void performRequest() {
        // Shown before the request so the user sees loading even when the result comes from cache.
        mProgress.setVisibility(View.VISIBLE);
        switch (mSporttype) {
            // basketball
            case SporttypeHelper.BASKETBALL: {
                BasketballProtocolRequest request = new BasketballProtocolRequest(mSporttype, mGameId);
                // The cache key plus ONE_MINUTE lets RoboSpice return a cached protocol younger
                // than one minute instead of hitting the network. For example, restarting the
                // screen after thirty seconds reuses the earlier response.
                spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE, new BasketballResultsRequestListener());
                break;
            }
            // soccer
            case SporttypeHelper.SOCCER: {
                SoccerProtocolRequest request = new SoccerProtocolRequest(mSporttype, mGameId);
                spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE, new SoccerResultsRequestListener());
                break;
            }
            // hockey
            case SporttypeHelper.HOKKEY: {
                HokkeyProtocolRequest request = new HokkeyProtocolRequest(mSporttype, mGameId);
                spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE, new HokkeyResultsRequestListener());
            }
        }
    }

    private void createBasketPeriodTable(JsonBasketballMatch params) {
        // The four-quarter score grid is inflated without a parent and only attached to mHat at
        // the end of the method.
        TableLayout tl = (TableLayout) getActivity().getLayoutInflater().inflate(R.layout.table_basketball_periods, null);
        TextView home_title = (TextView) tl.findViewById(R.id.home_title);
        TextView guest_title = (TextView) tl.findViewById(R.id.guest_title);
        TextView period1home = (TextView) tl.findViewById(R.id.period1home);
        TextView period2home = (TextView) tl.findViewById(R.id.period2home);
        TextView period3home = (TextView) tl.findViewById(R.id.period3home);
        TextView period4home = (TextView) tl.findViewById(R.id.period4home);
        TextView period1guest = (TextView) tl.findViewById(R.id.period1guest);
        TextView period2guest = (TextView) tl.findViewById(R.id.period2guest);
        TextView period3guest = (TextView) tl.findViewById(R.id.period3guest);
        TextView period4guest = (TextView) tl.findViewById(R.id.period4guest);
        TextView hatText = (TextView) tl.findViewById(R.id.header);
        hatText.setText(R.string.goals);
        home_title.setText(params.getHome().getName());
        guest_title.setText(params.getGuest().getName());
        // getGoals and both of its sides are checked for null by the caller, so only the
        // individual period values can be null here.
        Integer p1h = params.getGoals().getHome().getPeriod1();
        Integer p2h = params.getGoals().getHome().getPeriod2();
        Integer p3h = params.getGoals().getHome().getPeriod3();
        Integer p4h = params.getGoals().getHome().getPeriod4();
        Integer p1g = params.getGoals().getGuest().getPeriod1();
        Integer p2g = params.getGoals().getGuest().getPeriod2();
        Integer p3g = params.getGoals().getGuest().getPeriod3();
        Integer p4g = params.getGoals().getGuest().getPeriod4();

        // A missing period score shows as "-". Otherwise the Integer becomes its decimal text, so
        // 24 shows as "24" and 0 shows as "0".
        period1home.setText(p1h == null ? "-" : "" + p1h);
        period2home.setText(p2h == null ? "-" : "" + p2h);
        period3home.setText(p3h == null ? "-" : "" + p3h);
        period4home.setText(p4h == null ? "-" : "" + p4h);
        period1guest.setText(p1g == null ? "-" : "" + p1g);
        period2guest.setText(p2g == null ? "-" : "" + p2g);
        period3guest.setText(p3g == null ? "-" : "" + p3g);
        period4guest.setText(p4g == null ? "-" : "" + p4g);

        // The table is appended after the fixed header children of mHat. The success listener
        // removes it on the next load.
        mHat.addView(tl);
    }

    /**
     * Create description of soccer match
     *
     * @param params source
     */
    private void createSoccerPeriodTable(JsonSoccerMatch params) {
        List<JsonSoccerGoalAuthor> homeGoals = params.getGoals().getHome();
        List<JsonSoccerGoalAuthor> guestGoals = params.getGoals().getGuest();
        // Stops before inflating anything when neither side has a goal author, so no empty goals
        // table with only a header appears.
        if (Math.max(homeGoals.size(), guestGoals.size()) == 0)
            return;
        LayoutInflater vi = getActivity().getLayoutInflater();
        TableLayout tl = (TableLayout) vi.inflate(R.layout.table_search_result, null);
        TextView hatText = (TextView) tl.findViewById(R.id.header);
        hatText.setText(R.string.goals);
        // One row per position up to the longer list. With 3 home scorers and 1 guest scorer,
        // three rows are built, and rows 2 and 3 have an empty guest cell.
        for (int i = 0; i < Math.max(homeGoals.size(), guestGoals.size()); i++) {
            TableRow tr = (TableRow) vi.inflate(R.layout.table_game_selected_table_item, null);
            TextView nameH = (TextView) tr.findViewById(R.id.name);
            TextView nameG = (TextView) tr.findViewById(R.id.value);
            JsonSoccerGoalAuthor homeS = null, guestS = null;
            // The index guards keep the shorter list from being read past its end.
            if (i < homeGoals.size()) {
                homeS = homeGoals.get(i);
            }
            if (i < guestGoals.size()) {
                guestS = guestGoals.get(i);
            }

            // A side with no scorer at this position gets an empty string rather than null text.
            nameH.setText(homeS == null ? "" : homeS.getFullname());
            nameG.setText(guestS == null ? "" : guestS.getFullname());

            tl.addView(tr);
        }

        // The goals table is appended after the fixed header children of mHat.
        mHat.addView(tl);
    }

    private void createHokkeyPeriodTable(JsonHokkeyMatch params) {
        // Same shape as the basketball grid but with three periods. Null period values again show
        // as "-".
        TableLayout tl = (TableLayout) getActivity().getLayoutInflater().inflate(R.layout.table_hokkey_periods, null);
        TextView home_title = (TextView) tl.findViewById(R.id.home_title);
        TextView guest_title = (TextView) tl.findViewById(R.id.guest_title);
        TextView period1home = (TextView) tl.findViewById(R.id.period1home);
        TextView period2home = (TextView) tl.findViewById(R.id.period2home);
        TextView period3home = (TextView) tl.findViewById(R.id.period3home);
        TextView period1guest = (TextView) tl.findViewById(R.id.period1guest);
        TextView period2guest = (TextView) tl.findViewById(R.id.period2guest);
        TextView period3guest = (TextView) tl.findViewById(R.id.period3guest);
        TextView hatText = (TextView) tl.findViewById(R.id.header);
        hatText.setText(R.string.goals);
        home_title.setText(params.getHome().getName());
        guest_title.setText(params.getGuest().getName());
        Integer p1h = params.getGoals().getHome().getPeriod1();
        Integer p2h = params.getGoals().getHome().getPeriod2();
        Integer p3h = params.getGoals().getHome().getPeriod3();
        Integer p1g = params.getGoals().getGuest().getPeriod1();
        Integer p2g = params.getGoals().getGuest().getPeriod2();
        Integer p3g = params.getGoals().getGuest().getPeriod3();

        period1home.setText(p1h == null ? "-" : "" + p1h);
        period2home.setText(p2h == null ? "-" : "" + p2h);
        period3home.setText(p3h == null ? "-" : "" + p3h);
        period1guest.setText(p1g == null ? "-" : "" + p1g);
        period2guest.setText(p2g == null ? "-" : "" + p2g);
        period3guest.setText(p3g == null ? "-" : "" + p3g);

        mHat.addView(tl);
    }

    private void createBasketballTeamsTable(JsonBasketballMatch params) {
        // A new table replaces the old rows, so any stored selection index is cleared before
        // mTeams is reassigned below.
        mSelectedIndex = -1;
        LayoutInflater vi = getActivity().getLayoutInflater();
        // Row order in the built table is: section header, home team header, column captions, home
        // players, guest team header, column captions, guest players.
        TableLayout tl = (TableLayout) vi.inflate(R.layout.table_teams_people, null);
        TableRow thead = (TableRow) vi.inflate(R.layout.table_search_result_header, null);
        ((TextView) thead.findViewById(R.id.header)).setText("СОСТАВЫ КОМАНД");
        TableRow th = (TableRow) vi.inflate(R.layout.table_team_people_header, null);
        TableRow tg = (TableRow) vi.inflate(R.layout.table_team_people_header, null);
        ((TextView) th.findViewById(R.id.team_name)).setText(params.getHome().getName());
        ((TextView) tg.findViewById(R.id.team_name)).setText(params.getGuest().getName());
        TableRow thu = (TableRow) vi.inflate(R.layout.table_team_people_underheader, null);
        TableRow tgu = (TableRow) vi.inflate(R.layout.table_team_people_underheader, null);
        // These three rows precede the home players, so player rows never start at index 0.
        // mSelectedIndex is therefore a real child index, and -1 stays free to mean no selection.
        tl.addView(thead);
        tl.addView(th);
        tl.addView(thu);

        // Each home player row shows the name, the score from the player's events and the playing
        // time, with a blank shown when the time is null.
        for (JsonBasketballPersonTeam person : params.getHome_team_list()) {
            TableRow tr = (TableRow) vi.inflate(R.layout.table_team_people_row, null);
            ((TextView) tr.findViewById(R.id.name)).setText(person.getFullname());
            ((TextView) tr.findViewById(R.id.score)).setText("" + person.getEvents().getScore());
            String time = person.getEvents().getTimeamount();
            ((TextView) tr.findViewById(R.id.time)).setText(time == null ? "" : time);
            // The person object is stored as the row tag so that selectPerson can pick the stats
            // layout by its runtime type.
            tr.setTag(person);
            tr.setOnClickListener(mOnPersonClick);

            tl.addView(tr);
        }
        // The guest team header and its caption row go after the last home player, separating the
        // two rosters inside one table.
        tl.addView(tg);
        tl.addView(tgu);

        for (JsonBasketballPersonTeam person : params.getGuest_team_list()) {
            TableRow tr = (TableRow) vi.inflate(R.layout.table_team_people_row, null);
            ((TextView) tr.findViewById(R.id.name)).setText(person.getFullname());
            ((TextView) tr.findViewById(R.id.score)).setText("" + person.getEvents().getScore());
            String time = person.getEvents().getTimeamount();
            ((TextView) tr.findViewById(R.id.time)).setText(time == null ? "" : time);
            tr.setTag(person);
            tr.setOnClickListener(mOnPersonClick);
            tl.addView(tr);
        }
        // Keeps a reference for the click handler. Rows from a previous table are removed by the
        // success listener before this one is added.
        mTeams = tl;
        mHat.addView(tl);
    }

    private void createSoccerTeamsTable(JsonSoccerMatch params) {
        mSelectedIndex = -1;
        LayoutInflater vi = getActivity().getLayoutInflater();
        TableLayout tl = (TableLayout) vi.inflate(R.layout.table_teams_people, null);
        // The section header is the same for all three sports. Only the column captions differ
        // between sports.
        TableRow thead = (TableRow) vi.inflate(R.layout.table_search_result_header, null);
        ((TextView) thead.findViewById(R.id.header)).setText("СОСТАВЫ КОМАНД");
        TableRow th = (TableRow) vi.inflate(R.layout.table_team_people_header, null);
        TableRow tg = (TableRow) vi.inflate(R.layout.table_team_people_header, null);
        ((TextView) th.findViewById(R.id.team_name)).setText(params.getHome().getName());
        ((TextView) tg.findViewById(R.id.team_name)).setText(params.getGuest().getName());
        TableRow thu = (TableRow) vi.inflate(R.layout.table_team_people_underheader, null);
        TableRow tgu = (TableRow) vi.inflate(R.layout.table_team_people_underheader, null);
        ((TextView) thu.findViewById(R.id.score)).setText("ГОЛЫ");
        ((TextView) thu.findViewById(R.id.time)).setText("ГОЛЕВЫЕ");
        ((TextView) tgu.findViewById(R.id.score)).setText("ГОЛЫ");
        ((TextView) tgu.findViewById(R.id.time)).setText("ГОЛЕВЫЕ");
        // Soccer overrides the two caption texts above, while basketball keeps the ones from the
        // layout.
        tl.addView(thead);
        tl.addView(th);
        tl.addView(thu);

        for (JsonSoccerPersonTeam person : params.getHome_team_list()) {
            TableRow tr = (TableRow) vi.inflate(R.layout.table_team_people_row, null);
            ((TextView) tr.findViewById(R.id.name)).setText(person.getFullname());
            // Counts come from the event types. Events of types "goal", "goalpass", "goal" give 2
            // in the score column and 1 in the second column, and any other type is ignored.
            int goals = 0, goalpass = 0;
            List<JsonSoccerEvent> events = person.getEvents();
            // A null or empty event list leaves both counts at 0.
            if (events != null && !events.isEmpty()) for (JsonSoccerEvent event : events) {
                if (event.getType().equals("goal"))
                    goals++;
                if (event.getType().equals("goalpass"))
                    goalpass++;
            }
            ((TextView) tr.findViewById(R.id.score)).setText("" + goals);
            ((TextView) tr.findViewById(R.id.time)).setText("" + goalpass);
            tr.setTag(person);
            tr.setOnClickListener(mOnPersonClick);
            tl.addView(tr);
        }
        // Guest players are listed after a second header pair, exactly like the home block.
        tl.addView(tg);
        tl.addView(tgu);

        for (JsonSoccerPersonTeam person : params.getGuest_team_list()) {
            TableRow tr = (TableRow) vi.inflate(R.layout.table_team_people_row, null);
            ((TextView) tr.findViewById(R.id.name)).setText(person.getFullname());
            int goals = 0, goalpass = 0;
            List<JsonSoccerEvent> events = person.getEvents();
            if (events != null && !events.isEmpty()) for (JsonSoccerEvent event : events) {
                if (event.getType().equals("goal"))
                    goals++;
                if (event.getType().equals("goalpass"))
                    goalpass++;
            }
            ((TextView) tr.findViewById(R.id.score)).setText("" + goals);
            ((TextView) tr.findViewById(R.id.time)).setText("" + goalpass);
            tr.setTag(person);
            tr.setOnClickListener(mOnPersonClick);
            tl.addView(tr);
        }
        // Stored for selection handling, then appended after any goals table.
        mTeams = tl;
        mHat.addView(tl);
    }

    private void createHokkeyTeamsTable(JsonHokkeyMatch params) {
        // Same structure as the soccer roster, with hockey caption texts and the same goal and
        // goalpass counting.
        mSelectedIndex = -1;
        LayoutInflater vi = getActivity().getLayoutInflater();
        TableLayout tl = (TableLayout) vi.inflate(R.layout.table_teams_people, null);
        TableRow thead = (TableRow) vi.inflate(R.layout.table_search_result_header, null);
        ((TextView) thead.findViewById(R.id.header)).setText("СОСТАВЫ КОМАНД");
        TableRow th = (TableRow) vi.inflate(R.layout.table_team_people_header, null);
        TableRow tg = (TableRow) vi.inflate(R.layout.table_team_people_header, null);
        ((TextView) th.findViewById(R.id.team_name)).setText(params.getHome().getName());
        ((TextView) tg.findViewById(R.id.team_name)).setText(params.getGuest().getName());
        TableRow thu = (TableRow) vi.inflate(R.layout.table_team_people_underheader, null);
        TableRow tgu = (TableRow) vi.inflate(R.layout.table_team_people_underheader, null);
        ((TextView) thu.findViewById(R.id.score)).setText("ШАЙБЫ");
        ((TextView) thu.findViewById(R.id.time)).setText("ГОЛЕВЫЕ");
        ((TextView) tgu.findViewById(R.id.score)).setText("ШАЙБЫ");
        ((TextView) tgu.findViewById(R.id.time)).setText("ГОЛЕВЫЕ");
        tl.addView(thead);
        tl.addView(th);
        tl.addView(thu);

        for (JsonHokkeyPersonTeam person : params.getHome_team_list()) {
            TableRow tr = (TableRow) vi.inflate(R.layout.table_team_people_row, null);
            ((TextView) tr.findViewById(R.id.name)).setText(person.getFullname());
            // For example, a player whose events are "goalpass", "goalpass" shows 0 in the first
            // column and 2 in the second.
            int goals = 0, goalpass = 0;
            List<JsonHokkeyEvent> events = person.getEvents();
            if (events != null && !events.isEmpty()) for (JsonHokkeyEvent event : events) {
                if (event.getType().equals("goal"))
                    goals++;
                if (event.getType().equals("goalpass"))
                    goalpass++;
            }
            ((TextView) tr.findViewById(R.id.score)).setText("" + goals);
            ((TextView) tr.findViewById(R.id.time)).setText("" + goalpass);
            tr.setTag(person);
            tr.setOnClickListener(mOnPersonClick);
            tl.addView(tr);
        }
        tl.addView(tg);
        tl.addView(tgu);

        for (JsonHokkeyPersonTeam person : params.getGuest_team_list()) {
            TableRow tr = (TableRow) vi.inflate(R.layout.table_team_people_row, null);
            ((TextView) tr.findViewById(R.id.name)).setText(person.getFullname());
            int goals = 0, goalpass = 0;
            List<JsonHokkeyEvent> events = person.getEvents();
            if (events != null && !events.isEmpty()) for (JsonHokkeyEvent event : events) {
                if (event.getType().equals("goal"))
                    goals++;
                if (event.getType().equals("goalpass"))
                    goalpass++;
            }
            ((TextView) tr.findViewById(R.id.score)).setText("" + goals);
            ((TextView) tr.findViewById(R.id.time)).setText("" + goalpass);
            tr.setTag(person);
            tr.setOnClickListener(mOnPersonClick);
            tl.addView(tr);
        }
        // Replaces the previous roster reference used by the click handler.
        mTeams = tl;
        mHat.addView(tl);
    }

    private void createHat(String match, String date, String home, String guest, String score,
                           String homeUrl, String guestUrl, int idHome, int idGuest) {
        // The header views live inside mHat itself, among the children that the success listeners
        // never remove.
        TextView matchText = (TextView) mHat.findViewById(R.id.champ_name);
        TextView dateText = (TextView) mHat.findViewById(R.id.date);
        TextView scoreText = (TextView) mHat.findViewById(R.id.match_score);
        TextView homeText = (TextView) mHat.findViewById(R.id.home_title);
        TextView guestText = (TextView) mHat.findViewById(R.id.guest_title);
        ImageView homeImage = (ImageView) mHat.findViewById(R.id.home_image);
        ImageView guestImage = (ImageView) mHat.findViewById(R.id.guest_image);

        matchText.setText(match);
        dateText.setText(date);
        // The score string is prepared by the caller as home result, colon, guest result, for
        // example "3:1".
        scoreText.setText(score);
        homeText.setText(home);
        guestText.setText(guest);

        LinkedList<LoadedBitmap> bitmaps = new LinkedList<LoadedBitmap>();
        // Each logo load gets a key built from the team id. Team 17 gives "team_17", so both logos
        // can be told apart even when the URLs match.
        bitmaps.add(new LoadedBitmap(homeUrl, "team_" + idHome, homeImage));
        bitmaps.add(new LoadedBitmap(guestUrl, "team_" + idGuest, guestImage));
        // Image loading goes through the same spiceManager, so it also stops when the fragment
        // stops.
        BitmapUrlHelper.loadImages(bitmaps, spiceManager);

        // The header is revealed only after its texts are set.
        mHat.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the soccer protocol response, building the header, the goal-authors table and the
     * rosters.
     */
    private class SoccerResultsRequestListener implements RequestListener<JsonSoccerMatch> {
        @Override
        public void onRequestFailure(SpiceException e) {
            // The progress bar is hidden on failure as well, so it never stays visible after a
            // finished request.
            mProgress.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), "Ничего не найдено", Toast.LENGTH_LONG).show();
            Log.e("RESULTS", e.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonSoccerMatch params) {
            mProgress.setVisibility(View.INVISIBLE);
            // A null body counts as no result: only the toast is shown, and any tables from an
            // earlier load stay in place.
            if (params == null) {
                Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
            } else {
                // Removes the tables appended by an earlier response while keeping the first three
                // children. A hat with 3 fixed children plus a goals table and a roster has 5
                // children, so the loop removes index 3 twice.
                while (mHat.getChildCount() > 3)
                    mHat.removeViewAt(3);

                // The header is filled first, so the tables appended next come after the existing
                // children in the order goals, then rosters.
                createHat(params.getChamp_title(),
                        params.getNiceDate(),
                        params.getHome().getName(),
                        params.getGuest().getName(),
                        params.getResult_home() + ":" + params.getResult_guest(),
                        params.getHome().getLogo(),
                        params.getGuest().getLogo(),
                        params.getHome().getId(),
                        params.getGuest().getId());
                // The goals table is built when either team has a goal author.
                if (params.getGoals() != null && params.getGoals().getGuest() != null && params.getGoals().getHome() != null)
                    createSoccerPeriodTable(params);

                // The roster table is built only when both team lists are present and non-empty.
                // If either side is empty, no roster is shown at all.
                if (params.getGuest_team_list() != null && params.getHome_team_list() != null
                        && !params.getGuest_team_list().isEmpty() && !params.getHome_team_list().isEmpty())
                    createSoccerTeamsTable(params);

                Log.i("RESULTS", "Ok");
            }
        }
    }

    /**
     * Handles the basketball protocol response, the same way as the soccer listener but with the
     * four-quarter score grid.
     */
    private class BasketballResultsRequestListener implements RequestListener<JsonBasketballMatch> {
        @Override
        public void onRequestFailure(SpiceException e) {
            mProgress.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), "Ничего не найдено", Toast.LENGTH_LONG).show();
            Log.e("RESULTS", e.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonBasketballMatch params) {
            mProgress.setVisibility(View.INVISIBLE);
            if (params == null) {
                Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
            } else {
                while (mHat.getChildCount() > 3)
                    mHat.removeViewAt(3);

                createHat(params.getChamp_title(),
                        params.getNiceDate(),
                        params.getHome().getName(),
                        params.getGuest().getName(),
                        params.getResult_home() + ":" + params.getResult_guest(),
                        params.getHome().getLogo(),
                        params.getGuest().getLogo(),
                        params.getHome().getId(),
                        params.getGuest().getId());
                // The quarter grid needs both the home and guest score objects, because
                // createBasketPeriodTable reads all eight values unconditionally.
                if (params.getGoals() != null && params.getGoals().getGuest() != null && params.getGoals().getHome() != null)
                    createBasketPeriodTable(params);
                // Both rosters must be non-empty, as in the other sports.
                if (params.getGuest_team_list() != null && params.getHome_team_list() != null
                        && !params.getGuest_team_list().isEmpty() && !params.getHome_team_list().isEmpty())
                    createBasketballTeamsTable(params);

                Log.i("RESULTS", "Ok");
            }
        }
    }

    /**
     * Handles the hockey protocol response, the same way as the soccer listener but with the
     * three-period score grid.
     */
    private class HokkeyResultsRequestListener implements RequestListener<JsonHokkeyMatch> {
        @Override
        public void onRequestFailure(SpiceException e) {
            mProgress.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), "Ничего не найдено", Toast.LENGTH_LONG).show();
            Log.e("RESULTS", e.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonHokkeyMatch params) {
            mProgress.setVisibility(View.INVISIBLE);
            if (params == null) {
                Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
            } else {
                // Clears the tables from a previous hockey load, keeping the first three children
                // of mHat.
                while (mHat.getChildCount() > 3)
                    mHat.removeViewAt(3);

                createHat(params.getChamp_title(),
                        params.getNiceDate(),
                        params.getHome().getName(),
                        params.getGuest().getName(),
                        params.getResult_home() + ":" + params.getResult_guest(),
                        params.getHome().getLogo(),
                        params.getGuest().getLogo(),
                        params.getHome().getId(),
                        params.getGuest().getId());
                // The three-period grid is built only when both sides of the goals object exist.
                if (params.getGoals() != null && params.getGoals().getGuest() != null && params.getGoals().getHome() != null)
                    createHokkeyPeriodTable(params);
                if (params.getGuest_team_list() != null && params.getHome_team_list() != null
                        && !params.getGuest_team_list().isEmpty() && !params.getHome_team_list().isEmpty())
                    createHokkeyTeamsTable(params);

                Log.i("RESULTS", "Ok");
            }
        }
    }

    /**
     * Shared click handler for every player row of all three roster tables. It moves the highlight
     * and the stat rows to the clicked player and then scrolls to them.
     */
    View.OnClickListener mOnPersonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The previous selection is collapsed first, so its stat rows are gone before
            // selectPerson computes the new index. Otherwise the new index would count the old
            // stat rows. The old row still sits at mSelectedIndex, because stat rows are only ever
            // inserted after it.
            if (mSelectedIndex != -1)
                unselectPerson((TableRow) mTeams.getChildAt(mSelectedIndex));
            // Clicking the row that is already selected collapses it and expands it again, so a
            // single row stays open.
            final View last = selectPerson((TableRow) v);
            // Asks for a new layout pass so the inserted rows get real positions.
            mTeams.requestLayout();
            // The scroll container id depends on the host activity. Any other host gets no
            // scrolling.
            if (getActivity() instanceof ResultActivity) {
                final ScrollView sv = (ScrollView) getActivity().findViewById(R.id.container);
                // Posting runs the scroll after this click handler returns, by which time the
                // requested layout has had a chance to give the new last row its bottom
                // coordinate.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        sv.smoothScrollTo(0, last.getBottom());
                    }
                });
            } else if (getActivity() instanceof CalendarActivity) {
                final ScrollView sv = (ScrollView) getActivity().findViewById(R.id.scroll_wrapper);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        sv.smoothScrollTo(0, last.getBottom());
                    }
                });
            }
        }
    };

    /**
     * Highlights the row, inserts stat rows directly below it according to the tag type, and
     * returns the lowest inserted row. If nothing is inserted it returns the row itself, which the
     * caller scrolls to.
     */
    public View selectPerson(TableRow row) {
        // Computed on mTeams after any earlier stat rows were removed, so the index points at the
        // clicked row itself.
        mSelectedIndex = mTeams.indexOfChild(row);
        // Only the three cells are recoloured, and unselectPerson resets the same three cells.
        int back = getResources().getColor(R.color.table_border);
        row.findViewById(R.id.name).setBackgroundColor(back);
        row.findViewById(R.id.score).setBackgroundColor(back);
        row.findViewById(R.id.time).setBackgroundColor(back);
        LayoutInflater vi = getActivity().getLayoutInflater();

        // Stays the clicked row when the tag matches no sport or there are no events to add.
        View lastView = row;
        // Every insert below uses the same index, mSelectedIndex + 1, so each new row pushes the
        // earlier ones down. The block therefore appears in the reverse order of the calls, with
        // the points row on top and the fouls or time row at the bottom.
        if (row.getTag() instanceof JsonBasketballPersonTeam) {
            JsonBasketballPersonTeam person = (JsonBasketballPersonTeam) row.getTag();
            JsonBasketballEvents events = person.getEvents();
            if (events != null) {
                String time = events.getTimeamount();
                // The fouls row is created first but inserted after the optional time row, so it
                // lands just above that row.
                View fouls = createPair("Фолы", "" + events.getFoul(), vi);
                // When a time value exists, the time row ends up lowest and becomes the scroll
                // target. Without it, the fouls row is lowest.
                if (time != null) {
                    lastView = createPair("Время", time, vi);
                    mTeams.addView(lastView, mSelectedIndex + 1);
                } else
                    lastView = fouls;
                mTeams.addView(fouls, mSelectedIndex + 1);
                mTeams.addView(createPair("Подборы", "" + events.getRebound(), vi), mSelectedIndex + 1);
                mTeams.addView(createPair("Потери", "" + events.getTurnover(), vi), mSelectedIndex + 1);
                mTeams.addView(createPair("Штрафные", "" + events.getPenalty(), vi), mSelectedIndex + 1);
                mTeams.addView(createPair("Трехочковые", "" + events.getThreepoint(), vi), mSelectedIndex + 1);
                mTeams.addView(createPair("Двухочковые", "" + events.getTwopoint(), vi), mSelectedIndex + 1);
                // Inserted last, so the points row sits directly under the player row.
                mTeams.addView(createPair("Очки", "" + events.getScore(), vi), mSelectedIndex + 1);
            }
        }
        // Hockey rows come from the event list: one row per event that has a name, showing that
        // name and the event time.
        if (row.getTag() instanceof JsonHokkeyPersonTeam) {
            JsonHokkeyPersonTeam person = (JsonHokkeyPersonTeam) row.getTag();
            List<JsonHokkeyEvent> events = person.getEvents();
            if (events != null && !events.isEmpty()) {
                // The first inserted row ends up lowest because later inserts land above it, so
                // the flag records that first row as the scroll target.
                boolean flag = false;
                for (JsonHokkeyEvent event : events) {
                    if (event.getName() != null) {
                        View v = createPair(event.getName(), "" + event.getTime(), vi);
                        // Events therefore appear in reverse list order. Events A, B, C show as C,
                        // B, A below the player row.
                        mTeams.addView(v, mSelectedIndex + 1);
                        // Events without a name add nothing. If every name is null, lastView stays
                        // the player row.
                        if (!flag) {
                            lastView = v;
                            flag = true;
                        }
                    }
                }
            }
        }
        // Soccer uses the same reverse-insertion and first-row-as-target logic as hockey.
        if (row.getTag() instanceof JsonSoccerPersonTeam) {
            JsonSoccerPersonTeam person = (JsonSoccerPersonTeam) row.getTag();
            List<JsonSoccerEvent> events = person.getEvents();
            if (events != null && !events.isEmpty()) {
                boolean flag = false;
                for (JsonSoccerEvent event : events) {
                    if (event.getName() != null) {
                        View v = createPair(event.getName(), "" + event.getTime(), vi);
                        mTeams.addView(v, mSelectedIndex + 1);
                        if (!flag) {
                            lastView = v;
                            flag = true;
                        }
                    }
                }
            }
        }
        // The caller scrolls to the bottom of this view, so returning the lowest inserted row
        // reveals the whole block.
        return lastView;
    }

    /**
     * Builds one label and value row for the expanded player details.
     */
    private TableRow createPair(String name, String value, LayoutInflater li) {
        TableRow tr = (TableRow) li.inflate(R.layout.table_game_selected_table_item, null);
        TextView nameV = (TextView) tr.findViewById(R.id.name);
        TextView valueV = (TextView) tr.findViewById(R.id.value);

        nameV.setText(name);
        valueV.setText(value);

        // The string tag marks the row as removable detail. unselectPerson finds the rows by this
        // tag, and player rows carry person objects instead.
        tr.setTag("addinfo");
        return tr;
    }

    /**
     * Resets the highlight of the given row and removes every detail row from mTeams, no matter
     * which player they were inserted for.
     */
    public void unselectPerson(TableRow row) {
        // white
        int back = -1;
        // As an ARGB int, -1 is 0xFFFFFFFF, which is fully opaque.
        row.findViewById(R.id.name).setBackgroundColor(back);
        row.findViewById(R.id.score).setBackgroundColor(back);
        row.findViewById(R.id.time).setBackgroundColor(back);
        // findViewWithTag returns only one match per call, so the loop repeats until no row tagged
        // "addinfo" is left. Player rows never match, because String.equals is false for a tag
        // that is not a String.
        while (mTeams.findViewWithTag("addinfo") != null) {
            mTeams.removeView(mTeams.findViewWithTag("addinfo"));
        }
    }
}
