/*
 * Shows one team's results in a tournament. When the fragment starts it fetches the tournament
 * parameters, fills a season spinner and a birth-year spinner from them, and maps the chosen pair
 * to a pass id. Picking a birth year that gives a new pass reveals the tab strip and loads the
 * current section for that pass, and a tab click reloads the clicked section with the last chosen
 * pass. Each section load bumps a generation counter and clears the old rows, then appends new
 * rows to the tables container; a response is ignored if a newer load has started since its
 * request.
 */
package mobi.syderel.sportvisor.presentation.fragments.calendar;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.helpers.DictStringRecord;
import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonCardTop;
import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonCardTopList;
import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonGame;
import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonGames;
import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonGoalTop;
import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonGoalTopList;
import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonPassageParams;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonPassageGames;
import mobi.syderel.sportvisor.data.requests.calendar.BombRequest;
import mobi.syderel.sportvisor.data.requests.calendar.CalendarPassParamsRequest;
import mobi.syderel.sportvisor.data.requests.calendar.CardsRequest;
import mobi.syderel.sportvisor.data.requests.calendar.LastGamesRequest;
import mobi.syderel.sportvisor.data.requests.results.PassageGamesRequest;
import mobi.syderel.sportvisor.presentation.activities.BaseActivity;
import mobi.syderel.sportvisor.presentation.adapters.DictStringSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;
import mobi.syderel.sportvisor.presentation.fragments.results.MatchProtocolFragment;
import mobi.syderel.sportvisor.presentation.views.PassageTableHelper2;

public class CalendarTeamResultFragment extends TrackingFragment {
    /**
     * Started in onStart and stopped in onStop, and every request and the avatar load go through
     * it, so requests only run while the fragment is started.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Decides which tab strip is used and is passed to every section request.
     */
    private int mSporttype;
    /**
     * Tournament id used only for the parameters request; the per-section requests use the pass id
     * resolved from the spinners instead.
     */
    private int mPassageId;

    private ImageView mAva;
    private TextView mTitle;
    private String mName;
    /**
     * Looked up in the hosting activity, not in this fragment's view, so it is a progress bar
     * shared with the activity.
     */
    private ProgressBar mProgress;
    private View mRootView;
    private String mPic;
    LinearLayout mRootTables; //Это ViewGroup обрамляет таблицу

    //Это ViewGroup обрамляет заголовок  и таблицу для удобной вставки
    HorizontalScrollView mHScrollView;

    /**
     * Set only by a successful parameters response; both spinner listeners read it, so they rely
     * on setSpinners having run first.
     */
    JsonPassageParams mParams; //Параметры турнира

    //Views
    private Spinner mSeasonSpinner;
    private Spinner mBirthyearSpinner;

    /**
     * The tab strip matching the sport; it stays hidden until a birth-year selection resolves to a
     * new pass.
     */
    private View mTabView;
    private View mResultTab;
    private View mLastResultTab;
    /**
     * Bomb and card tabs exist only in the soccer strip, so for other sports both stay null.
     */
    private View mBombTab;
    private View mCardTab;

    /**
     * Position in this list is the section number used by SelectTab: 0 table, 1 last games, 2
     * goals, 3 cards. For other sports indexes 2 and 3 hold null, which keeps the first two
     * indexes aligned.
     */
    private ArrayList<View> mTabs;
    /**
     * Index of the last selected tab, reused when the pass changes so the same section is reloaded
     * for the new season and birth year.
     */
    private int mSection;
    // Bumped on every section load. A response whose request saw another value is dropped.
    private int mRequestGeneration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps params, pass, section and generation across a configuration
        // change, while the views are looked up again in onViewCreated.
        setRetainInstance(true);

    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Кадендарь: Командные результаты");
        // Must start before the avatar load and performRequest, which both submit work to this
        // manager.
        spiceManager.start(getActivity());
        BitmapUrlHelper.loadOneImage(mPic, mAva, spiceManager, BitmapUrlHelper.getLinkTail(mPic));
        // Runs on every start, so coming back to the fragment fetches the parameters again and
        // rebinds both spinners.
        performRequest();
    }

    @Override
    public void onStop() {
        // Stops only a manager that was started, so an unmatched stop is never sent.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Not attached to the container here because the fragment framework adds the returned view
        // itself.
        mRootView = inflater.inflate(R.layout.fragment_passage_table_calendar, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs arguments with these keys; a missing int key reads as 0.
        mSporttype = getArguments().getInt("sport_number");
        mPassageId = getArguments().getInt("pass");
        mName = getArguments().getString("name");
        mPic = getArguments().getString("pic");
        mTitle = (TextView) mRootView.findViewById(R.id.title);
        mAva = (ImageView) mRootView.findViewById(R.id.ava);
        mTitle.setText(mName);
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);
        mRootTables = (LinearLayout) view.findViewById(R.id.rootTables);
        mHScrollView = (HorizontalScrollView) view.findViewById(R.id.rootTableScroll);
        mSeasonSpinner = (Spinner) view.findViewById(R.id.season);
        mBirthyearSpinner = (Spinner) view.findViewById(R.id.birthyear);
        //Вкладки
        mTabs = new ArrayList<>();
        //Подготовка к работе с выбранной вкладкой
        View.OnClickListener list = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses mSavePass, the pass last resolved from the spinners, so a tab click shows
                // the same season and birth year in another section.
                SelectTab(v, mSavePass);
            }
        };
        // Soccer hides the other strip and wires four tabs; any other sport wires only the result
        // and last-games tabs of its own strip.
        if (mSporttype == SporttypeHelper.SOCCER) {
            view.findViewById(R.id.nosoccer_tabs).setVisibility(View.GONE);
            mTabView = view.findViewById(R.id.soccer_tabs);
            mResultTab = mTabView.findViewById(R.id.result_tab);
            mLastResultTab = mTabView.findViewById(R.id.lastresults_tab);
            mBombTab = mTabView.findViewById(R.id.best_bomb_tab);
            mCardTab = mTabView.findViewById(R.id.cards_tab);
            mResultTab.setOnClickListener(list);
            mLastResultTab.setOnClickListener(list);
            mBombTab.setOnClickListener(list);
            mCardTab.setOnClickListener(list);
        } else {
            view.findViewById(R.id.soccer_tabs).setVisibility(View.GONE);
            mTabView = view.findViewById(R.id.nosoccer_tabs);
            mResultTab = mTabView.findViewById(R.id.nresult_tab);
            mLastResultTab = mTabView.findViewById(R.id.nlast_tab);
            mResultTab.setOnClickListener(list);
            mLastResultTab.setOnClickListener(list);
        }
        // Defaults to the table section. mSavePass starts at 0, so the first birth-year selection
        // loads data only if its pass differs from 0.
        mSection = 0;
        mSavePass = 0;
        //Скрываем вкладки
        mTabView.setVisibility(View.GONE);
        // The order of these adds fixes the section numbers that the switch in SelectTab relies
        // on.
        mTabs.add(mResultTab);
        mTabs.add(mLastResultTab);
        mTabs.add(mBombTab);
        mTabs.add(mCardTab);

    }

    //Действия по нажатию вкладки
    private void SelectTab(final View v, int pass) {
        //Подсвечиваем выбранную кнопку
        mSection = mTabs.indexOf(v) == -1 ? 0 : mTabs.indexOf(v);
        // Skips the null entries of a non-soccer strip and marks only the clicked tab as selected.
        for (View vi : mTabs) {
            if (vi != null) {
                if (vi == v) {
                    vi.setSelected(true);
                } else vi.setSelected(false);
            }
        }
        // Bumped before the request is built, so the new request captures the new value. For
        // example, Goals starts at generation 1 and Cards at 2, so when the Goals response
        // arrives, 1 ≠ 2 and it is dropped.
        mRequestGeneration++;
        // Old rows are removed before the new request, so the table is empty while loading.
        clearTable();
        // mSection comes from indexOf or falls back to 0, so it is always one of these four cases.
        switch (mSection) {
            case 0:
                performTableRequest(pass);
                break;
            case 1:
                performLastRequest(pass);
                break;
            case 2:
                performBombRequest(pass);
                break;
            case 3:
                performCardsRequest(pass);
                break;
        }
    }

    /**
     * Shows progress until the parameters response arrives; on failure the spinners are left as
     * they were.
     */
    public void performRequest() {
        mProgress.setVisibility(View.VISIBLE);
        CalendarPassParamsRequest request = new CalendarPassParamsRequest(mPassageId);
        spiceManager.execute(request, new RequestListener<JsonPassageParams>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

                mProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onRequestSuccess(JsonPassageParams result) {
                mProgress.setVisibility(View.INVISIBLE);
                // A null result keeps the previous params and spinners.
                if (result != null) {
                    mParams = result;
                    setSpinners();
                }
            }
        });

    }

    private void setSpinners() {
        // The first birth-year list is built for the season at index 0, which is the season
        // spinner's initial selection.
        DictStringSpinnerAdapter seasonsAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, mParams.getUniqSeasons());
        DictStringSpinnerAdapter birthAdapter = null;
        // With no seasons the birth-year spinner gets a null adapter and so shows no entries.
        if (seasonsAdapter.getCount() > 0) {
            birthAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, mParams.getBithdaysForSeason(seasonsAdapter.getItem(0).getId()));
        }
        mSeasonSpinner.setAdapter(seasonsAdapter);
        mBirthyearSpinner.setAdapter(birthAdapter);
        // Listeners are set after the adapters; the spinners then report their selections, so
        // sList rebuilds the birth years and bList resolves a pass.
        mSeasonSpinner.setOnItemSelectedListener(sList);
        mBirthyearSpinner.setOnItemSelectedListener(bList);
    }

    /**
     * Rebuilds the birth-year list for the newly selected season; the new adapter makes the
     * birth-year spinner report a selection, which goes to bList.
     */
    AdapterView.OnItemSelectedListener sList = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
            DictStringSpinnerAdapter birthAdapter = null;
            if (mSeasonSpinner.getAdapter() != null && mSeasonSpinner.getAdapter().getCount() > 0) {
                birthAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, mParams.getBithdaysForSeason(((DictStringRecord) mSeasonSpinner.getSelectedItem()).getId()));
            }
            mBirthyearSpinner.setAdapter(birthAdapter);

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Pass id of the last season and birth-year pair that was loaded. It lets bList skip a reload
     * when a new selection resolves to the same pass, and it is the pass used by tab clicks.
     */
    int mSavePass = 0;
    AdapterView.OnItemSelectedListener bList = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
            // The season is matched by its record id and the birth year by its record value, and
            // getIdForPair turns that pair into a pass id.
            int season = ((DictStringRecord) mSeasonSpinner.getSelectedItem()).getId();
            String birthyear = ((DictStringRecord) mBirthyearSpinner.getSelectedItem()).getValue();
            int pass = mParams.getIdForPair(season, birthyear);
            // Reloads only when the pass changes, so selecting the same pair again keeps the rows
            // already shown.
            if (pass != mSavePass) {
                mSavePass = pass;
                mTabView.setVisibility(View.VISIBLE);
                // Reloads the section that was already selected rather than returning to the first
                // tab.
                SelectTab(mTabs.get(mSection), pass);


            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Empties the scroll view and removes every child of the tables container except index 0; with
     * that child plus ten rows, the ten rows are removed.
     */
    private void clearTable(){
           mHScrollView.removeAllViews();
           while (mRootTables.getChildCount() > 1) mRootTables.removeViewAt(1);
    }

    /**
     * Loads the table section for the pass through PassageGamesRequest.
     */
    private void performTableRequest(int pass) {
        mProgress.setVisibility(View.VISIBLE);
        PassageGamesRequest request = new PassageGamesRequest(mSporttype, pass);
        // Captures the generation of this load for the staleness check in the success callback.
        final int generation = mRequestGeneration;
        spiceManager.execute(request, new RequestListener<JsonPassageGames>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                mProgress.setVisibility(View.INVISIBLE);

                Log.e("RESULTS", e.getMessage());
            }

            @Override
            public void onRequestSuccess(final JsonPassageGames params) {
                // A stale response returns before touching the progress bar; the newer request
                // hides it.
                if (generation != mRequestGeneration) return;
                if (params != null) {
                    PassageTableHelper2 generator = new PassageTableHelper2(getActivity());
                    // The helper builds the table views inside the tables container, and
                    // requestLayout then asks for a new layout pass.
                    generator.createView(params, mRootTables, mSporttype);
                    mRootTables.requestLayout();
                    mProgress.setVisibility(View.INVISIBLE);
                    Log.i("RESULTS", "Ok");
                }
            }
        });
    }
    /**
     * Loads the last games and appends one row per game with home team, guest team and score.
     */
    private void performLastRequest(int pass) {
        mProgress.setVisibility(View.VISIBLE);
        LastGamesRequest request = new LastGamesRequest(mSporttype, pass);
        final int generation = mRequestGeneration;
        spiceManager.execute(request, new RequestListener<JsonGames>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onRequestSuccess(final JsonGames result) {
                if (generation != mRequestGeneration) return;
                mProgress.setVisibility(View.INVISIBLE);
                if (result != null) {
                    LayoutInflater vi = getActivity().getLayoutInflater();
                    for (final JsonGame game : result) {
                        View gamev = vi.inflate(R.layout.passage_playoff_item, null);
                        // Rows at even positions get the sky-blue background, so rows 0, 2, 4 are
                        // tinted and 1, 3 are not; indexOf gives the first equal element's
                        // position.
                        if (((result.indexOf(game) & 1) == 0)) gamev.setBackgroundColor(getResources().getColor(R.color.sky_blue));
                        TextView team1 = (TextView) gamev.findViewById(R.id.team1);
                        TextView team2 = (TextView) gamev.findViewById(R.id.team2);
                        TextView score = (TextView) gamev.findViewById(R.id.match_score);
                        team1.setText(game.getHome().getName());
                        team2.setText(game.getGuest().getName());
                        // Score is shown as home:guest and underlined to show it can be clicked.
                        SpannableString spanString = new SpannableString(game.getResult_home() + ":" + game.getResult_guest());
                        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                        score.setText(spanString);
                        // The game id is stored on the score view and read back in the click
                        // handler.
                        score.setTag(game.getId());
                        score.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tag is unboxed back to the game id and passed with the sport
                                // type to MatchProtocolFragment; the cast requires the host to be
                                // a BaseActivity.
                                int id = (int)v.getTag();
                                //Открываем подробный протокол матча
                                Bundle args = new Bundle();
                                    args.putInt("sport_number", mSporttype);
                                    args.putInt("game_number", id);
                                    ((BaseActivity) getActivity()).showFragment(new MatchProtocolFragment(), args);
                            }
                        });
                        // Rows are appended after the child at index 0 that clearTable keeps.
                        mRootTables.addView(gamev);
                    }

                }
            }
        });

    }
    /**
     * Loads the goal ranking, one goal_item row per player with last name, first name and score.
     */
    private void performBombRequest(int pass) {
        mProgress.setVisibility(View.VISIBLE);
        BombRequest request = new BombRequest(mSporttype, pass);
        final int generation = mRequestGeneration;
        spiceManager.execute(request, new RequestListener<JsonGoalTopList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onRequestSuccess(final JsonGoalTopList result) {
                if (generation != mRequestGeneration) return;
                mProgress.setVisibility(View.INVISIBLE);
                if (result != null) {
                    LayoutInflater vi = getActivity().getLayoutInflater();
                    for (final JsonGoalTop top : result) {
                        View gamev = vi.inflate(R.layout.goal_item, null);
                        if ((result.indexOf(top) & 1) == 0) gamev.setBackgroundColor(getResources().getColor(R.color.sky_blue));
                        TextView name = (TextView) gamev.findViewById(R.id.name);
                        TextView score = (TextView) gamev.findViewById(R.id.score);

                        name.setText(top.getLastname()+" "+top.getFirstname());
                        // Concatenating an empty string turns the value into text before it is set
                        // on the view.
                        score.setText(top.getScore()+"");
                        mRootTables.addView(gamev);
                    }

                }
            }
        });

    }
    /**
     * Loads the card ranking into the same goal_item layout, with the card count in the score
     * field.
     */
    private void performCardsRequest(int pass) {
        mProgress.setVisibility(View.VISIBLE);
        CardsRequest request = new CardsRequest(mSporttype, pass);
        final int generation = mRequestGeneration;
        spiceManager.execute(request, new RequestListener<JsonCardTopList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onRequestSuccess(final JsonCardTopList result) {
                if (generation != mRequestGeneration) return;
                mProgress.setVisibility(View.INVISIBLE);
                if (result != null) {
                    LayoutInflater vi = getActivity().getLayoutInflater();
                    for (final JsonCardTop top : result) {
                        View gamev = vi.inflate(R.layout.goal_item, null);
                        if ((result.indexOf(top) & 1) == 0) gamev.setBackgroundColor(getResources().getColor(R.color.sky_blue));
                        TextView name = (TextView) gamev.findViewById(R.id.name);
                        TextView score = (TextView) gamev.findViewById(R.id.score);

                        name.setText(top.getLastname()+" "+top.getFirstname());
                        // The card count goes into the same score view that the goal ranking uses.
                        score.setText(top.getCards()+"");
                        mRootTables.addView(gamev);
                    }

                }
            }
        });
    }

}
