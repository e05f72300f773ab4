/*
 * Shows one user's competition history for one sport as a table inside a social screen, with tabs
 * for results, ratings, records and positions depending on the sport. Selecting a tab clears the
 * table, inserts a header row for that section, and starts a RoboSpice request or loads filter
 * options. The matching listener hides the progress bar and adds table rows, tagging each row with
 * the data object it shows. For ratings and positions, filter lists are loaded into spinners
 * first, and each spinner selection triggers the ratings request; the last parameter map is kept
 * so that repeated requests can be skipped. Results rows can be re-sorted through a popup menu
 * that reads the tags back, and a tapped team-sport game row expands into detail rows below it.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DictStringRecord;
import mobi.syderel.sportvisor.data.helpers.Game;
import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonAthleticsResult;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonBasketballResult;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonGymnasticsResult;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonHokkeyResult;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonPersonalResults;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonSkatingResult;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonSkiingParams;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonSkiingRating;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonSkiingResult;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonSoccerResult;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonSwimmingParams;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonSwimmingRating;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonSwimmingResult;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonUserRecord;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonUserRecords;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.results.RatingsRequest;
import mobi.syderel.sportvisor.data.requests.social.results.ResultRequest;
import mobi.syderel.sportvisor.data.requests.social.results.SkiingRatingsParamsRequest;
import mobi.syderel.sportvisor.data.requests.social.results.SwimmingRatingsParamsRequest;
import mobi.syderel.sportvisor.data.requests.social.results.SwimmingRecordsRequest;
import mobi.syderel.sportvisor.presentation.activities.BaseActivity;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.DictStringSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;
import mobi.syderel.sportvisor.presentation.fragments.results.MatchProtocolFragment;

/**
 * The host activity must be a SocialActivity, because onStart casts to it, and a BaseActivity,
 * because the match links cast to that. The arguments bundle must hold the int keys "user" and
 * "type", which onViewCreated reads.
 */
public class SocialResultsFragment extends TrackingFragment {
    public static final String CODE_ARG = "code";
    public static final String EMAIL_ARG = "email";

    /**
     * Holds the header row at index 0 and then the data rows. Every rebuild goes through
     * clearTable, so the header is always recreated for the current sport and section.
     */
    private TableLayout mResTable;
    private TextView mTitle;
    /**
     * Belongs to the activity layout, not this fragment's layout. While it is VISIBLE, tab clicks
     * are ignored, so a tab switch cannot start a second request before the first one answers.
     */
    private ProgressBar mProgress;
    private LinearLayout mRootView;
    /**
     * An activity-level view. It is set GONE while a request runs and INVISIBLE when the request
     * ends, so it stays hidden but keeps its layout space afterwards.
     */
    private View mAdd;

    /**
     * Strip that holds the four tab views. setChoise hides it for sports that only have the
     * results section.
     */
    private View mChoise;
    /**
     * Shared by several sections: it lists swimming types in ratings, pool lengths in records, and
     * countries in skiing positions. Each section replaces its adapter and listener.
     */
    private Spinner mTopname;
    /**
     * The location and length spinners are only made visible for the swimming ratings section.
     */
    private Spinner mLocation;
    private Spinner mLength;
    private ImageButton mSortButton;
    /**
     * Index into mTabs: 0 results, 1 ratings, 2 records, 3 positions. It is saved under "section"
     * and decides which header setHeader inflates and which spinners setSpinners shows.
     */
    private int mSection;
    private ArrayList<View> mTabs;
    /**
     * Both values come from the arguments "user" and "type". They are passed to every request, and
     * mSporttype chooses the row layouts and the casts used on the response items.
     */
    private int mUserId;
    private int mSporttype;
    private DbLoginInfo mInfo;

    /**
     * RoboSpice manager bound to the Jackson/Spring service. Requests may only be executed after
     * start() in onStart, and their listeners are called back on the main thread, which is why
     * they can touch views directly.
     */
    private SpiceManager spiceManager =
            new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Parameters of the last ratings request that was actually sent. isOldPars compares new
     * spinner selections against it. selectTab resets it to null, so the first selection after a
     * tab switch always sends a request.
     */
    HashMap<String,String> mParams=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the spice manager and field values
        // outlive a recreated activity. The section index is still also written to the saved
        // state.
        setRetainInstance(true);
    }



    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Социальная сеть: Результаты");
        spiceManager.start(getActivity());
        // Casts the host to SocialActivity. A fragment placed in any other activity would throw a
        // ClassCastException here.
        mInfo=((SocialActivity)getActivity()).getInfo();
        // Reloads the current section each time the fragment starts. mTabs is built in
        // onViewCreated, which runs before onStart, and the spice manager has just been started so
        // the request can run.
        selectTab(mTabs.get(mSection));
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            // Asks RoboSpice to stop the service binding once pending work allows, instead of
            // stopping at once. The isStarted check avoids stopping a manager that was never
            // started.
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater,container, savedInstanceState);
        // The layout root must be a LinearLayout, or this cast fails. The root is kept so that
        // later lookups, such as the table and the spinners, search only the fragment's own views.
        mRootView=(LinearLayout)inflater.inflate(R.layout.fragment_social_results, container,
                false);
        return mRootView;
    }


    public void onViewCreated(final View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title, the progress bar and mAdd are looked up in the activity, so they are shared
        // with the host screen rather than owned by this fragment.
        mTitle=(TextView)getActivity().findViewById(R.id.sporttype_name);


        mProgress=(ProgressBar)getActivity().findViewById(R.id.in_progress);
         // Starts hidden; otherwise the tab-click guard would block the first tap before any
         // request has run.
         mProgress.setVisibility(View.INVISIBLE);

        mAdd = getActivity().findViewById(R.id.addnews);
        // getArguments() must not be null here. The values are read on each view creation, so a
        // new view always uses the arguments the fragment was created with.
        mUserId=getArguments().getInt("user");
        mSporttype=getArguments().getInt("type");

        // Restores the tab chosen before recreation; the default of 0 selects results.
        if(savedInstanceState!=null){
           mSection=savedInstanceState.getInt("section");
        }

        final TextView resultsTab = (TextView) view.findViewById(R.id.results_tab);
        final TextView ratingsTab = (TextView) view.findViewById(R.id.ratings_tab);
        final TextView recordsTab = (TextView) view.findViewById(R.id.records_tab);
        final TextView positionsTab = (TextView) view.findViewById(R.id.positions_tab);
        mChoise =  view.findViewById(R.id.social_res_tabs);
        // Only swimming and skiing may show the ratings tab. For any other sport, a restored
        // ratings index falls back to results so that onStart does not select a hidden tab.
        // setChoise then sets the final visibility of every tab.
        if((mSporttype==SporttypeHelper.SWIMMING||mSporttype==SporttypeHelper.SKIING)){
          ratingsTab.setVisibility(View.VISIBLE);
        }else{
            if(mSection==1)mSection=0;
            ratingsTab.setVisibility(View.GONE);
        }
        // selectTab chooses the loader by comparing these tag strings, so they must match the
        // literals used there.
        resultsTab.setTag("results");
        ratingsTab.setTag("ratings");
        recordsTab.setTag("records");
        positionsTab.setTag("positions");
        View.OnClickListener onTabClick=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tabs are locked while a request is visibly in progress. The records section
                // never shows the progress bar, so that lock does not cover it.
                if(mProgress.getVisibility()==View.VISIBLE){
                    return;
                }
                selectTab(v);
            }
        };
        resultsTab.setOnClickListener(onTabClick);
        ratingsTab.setOnClickListener(onTabClick);
        recordsTab.setOnClickListener(onTabClick);
        positionsTab.setOnClickListener(onTabClick);
        // The order of insertion defines the section indices used by mSection, setChoise,
        // setSpinners and setHeader: results, ratings, records, positions.
        mTabs=new ArrayList<View>();
        mTabs.add((View)resultsTab);
        mTabs.add((View)ratingsTab);
        mTabs.add((View)recordsTab);
        mTabs.add((View)positionsTab);
        mResTable =(TableLayout)mRootView.findViewById(R.id.restable);

        // Runs after mTabs exists, because it changes tab visibility by index and may reset
        // mSection to 0.
        setChoise();

    }
    /**
     * Wires the sort button inside the results header. The header is inflated again on every
     * clearTable, so this runs each time to bind the new button.
     */
    private void setMsortButton(View view){
        mSortButton=(ImageButton)view.findViewById(R.id.sort_but);
        mSortButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Item ids 0 to 4 from createPopup are passed to compareResults as the sort key.
                final PopupMenu m=createPopup(v);
                m.show();
                m.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {

                        // Rebuilds the table from row tags instead of keeping a separate list, so
                        // the tag on each item row is the only copy of the data being sorted.
                        if(mResTable.getChildCount()>0) {
                            ArrayList<Object> tags = new ArrayList<Object>();
                            for (int i = 0; i < mResTable.getChildCount(); i++) {
                                Object t = mResTable.getChildAt(i).getTag();
                                // The header row and the underline rows carry no tag, so only item
                                // rows are collected. createResTable later adds a fresh underline
                                // row under each of them.
                                if (t != null) tags.add(t);
                            }
                            // Collections.sort is stable, so items that compare as 0 keep their
                            // current order. This matters for keys that compareResults does not
                            // handle for a sport, such as id 4 outside swimming, which leaves the
                            // order unchanged.
                            Collections.sort(tags, new Comparator<Object>() {
                                @Override
                                public int compare(final Object lhs, final Object rhs) {
                                    return compareResults(lhs, rhs, item.getItemId());
                                }
                            });
                            // Removes every row and inserts a new header first; createResTable
                            // then appends the sorted rows below it.
                            clearTable();
                            createResTable(tags);
                        }
                        return false;
                    }
                });
            }
        });
    }
    /**
     * Sets the final visibility of the tabs. Team sports and any sport other than swimming or
     * skiing hide the whole strip and force section 0. Swimming shows ratings and records but
     * hides positions. Skiing hides ratings and records and shows only positions, next to the
     * always-present results tab.
     */
    private void setChoise(){
        if(mSporttype!=SporttypeHelper.BASKETBALL&&mSporttype!=SporttypeHelper.SOCCER&&mSporttype!=SporttypeHelper.HOKKEY){
            mChoise.setVisibility(View.VISIBLE);
            if(mSporttype==SporttypeHelper.SWIMMING||mSporttype==SporttypeHelper.SKIING){
                if(mSporttype==SporttypeHelper.SWIMMING) {
                    mTabs.get(1).setVisibility(View.VISIBLE);
                    mTabs.get(2).setVisibility(View.VISIBLE);
                }else{
                    mTabs.get(1).setVisibility(View.GONE);
                    mTabs.get(2).setVisibility(View.GONE);
                }
                if(mSporttype==SporttypeHelper.SKIING) {
                    mTabs.get(3).setVisibility(View.VISIBLE);
                }else{
                    mTabs.get(3).setVisibility(View.GONE);
                }
            }else{
                mChoise.setVisibility(View.GONE);
                mSection=0;
            }
        }else {
            mChoise.setVisibility(View.GONE);
            mSection=0;
        }
    }

    /**
     * Looks up the three spinners again from the root view and shows only those the current sport
     * and section use. It must run after mSection is updated, which is why selectTab calls it
     * right after computing the index.
     */
    private void setSpinners(){
        final View spin_lay=mRootView.findViewById(R.id.spinners);
        mTopname =(Spinner)spin_lay.findViewById(R.id.topname);
        mLocation=(Spinner)spin_lay.findViewById(R.id.location);
        mLength=(Spinner)spin_lay.findViewById(R.id.length);
        // Swimming ratings (1) shows type, location and length. Swimming records (2) shows only
        // the top spinner, for pool length. Skiing positions (3) shows only the top spinner, for
        // country. Every other case hides the whole spinner block.
        if((mSporttype==SporttypeHelper.SWIMMING||mSporttype==SporttypeHelper.SKIING)&&(mSection==1||mSection==3||mSection==2)){
            spin_lay.setVisibility(View.VISIBLE);
            mTopname.setVisibility(View.GONE);
            mLocation.setVisibility(View.GONE);
            mLength.setVisibility(View.GONE);
            if(mSporttype==SporttypeHelper.SWIMMING&&mSection==1){
                mTopname.setVisibility(View.VISIBLE);
            }
            if(mSporttype==SporttypeHelper.SKIING&&mSection==3){
                mTopname.setVisibility(View.VISIBLE);
            }
            if(mSporttype==SporttypeHelper.SWIMMING&&mSection==2){
                mTopname.setVisibility(View.VISIBLE);
            }
            if(mSporttype==SporttypeHelper.SWIMMING&&mSection==1){
                mLocation.setVisibility(View.VISIBLE);
                mLength.setVisibility(View.VISIBLE);
            }
        }else{
            spin_lay.setVisibility(View.GONE);

        }
    }

    /**
     * Inserts at index 0 the header row that fits the sport and section. Team sports use one
     * header in every section and relabel its score column for basketball and hockey; soccer keeps
     * the layout's own text.
     */
    private void setHeader(){
        LayoutInflater vi = getActivity().getLayoutInflater();
        View header=null;
        if(mSporttype==SporttypeHelper.BASKETBALL||mSporttype==SporttypeHelper.SOCCER||mSporttype==SporttypeHelper.HOKKEY) {
            header = vi.inflate(R.layout.table_social_result_team_header, null);
            TextView goals=(TextView)header.findViewById(R.id.score);
            if(mSporttype==SporttypeHelper.BASKETBALL){
                goals.setText("ОЧКИ");
            }
            if(mSporttype==SporttypeHelper.HOKKEY){
                goals.setText("ШАЙБЫ");
            }
        }else {
            // mSection is always 0 to 3 here, because it comes from mTabs.indexOf of one of the
            // four tabs, or from saved state that was written the same way.
            switch (mSection) {
                case 0:
                   header = vi.inflate(R.layout.sort_by_header, null);
                    setMsortButton(header);
                    break;
                case 1:
                    header = vi.inflate(R.layout.social_rating_header, null);
                    break;
                case 2:
                    header = vi.inflate(R.layout.social_record_header, null);
                    break;
                case 3:
                    header = vi.inflate(R.layout.social_positions_header, null);
                    break;
            }
        }
        // Index 0 keeps the header above any row added afterwards with a plain addView.
        mResTable.addView(header, 0);
    }
    /**
     * Entry point for every section change, from a tab click or from onStart. It updates the
     * section, the spinners and the tab highlight, and then starts the loader that matches the
     * tab's tag.
     */
    private void selectTab(View v){
     // The clicked view must be one of the four tabs; otherwise indexOf returns -1.
     mSection=mTabs.indexOf(v);

        setSpinners();
        // Forgets the last ratings parameters, so isOldPars cannot suppress the first request of
        // the newly selected section.
        mParams=null;
     for (View tv : mTabs) {
         // Exactly one tab, the one passed in, ends up in the selected state.
         tv.setSelected(v==tv);
     }
     String tag=((String)v.getTag());
     if(tag.equals("results")){
        performResultsRequest();
     }
        if(tag.equals("ratings")){
            performRatingParamsRequest();
        }
        if(tag.equals("records")){
            performRecordsRequest();
        }
        if(tag.equals("positions")){
            performPositionParamsRequest();
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("section", mSection);
        super.onSaveInstanceState(outState);
    }
    /**
     * Loads the skiing country list for the positions section and fills the top spinner with it.
     * Choosing a country then requests ratings with a single "country" parameter; sports other
     * than skiing only show the progress bar here.
     */
    private void performPositionParamsRequest(){
        mProgress.setVisibility(View.VISIBLE);
        mAdd.setVisibility(View.GONE);
        if(mSporttype==SporttypeHelper.SKIING) {
            SkiingRatingsParamsRequest r = new SkiingRatingsParamsRequest(mUserId);
            spiceManager.execute(r, new RequestListener<JsonSkiingParams>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    mProgress.setVisibility(View.GONE);
                    mAdd.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onRequestSuccess(JsonSkiingParams jsonSkiingParams) {
                    mProgress.setVisibility(View.GONE);
                    mAdd.setVisibility(View.INVISIBLE);
                    if (jsonSkiingParams != null) {
                        // The map key is the country id sent to the server, and the value is the
                        // label shown in the spinner.
                        HashMap<Integer, String> countries = jsonSkiingParams.getCountries();

                        ArrayList<DictStringRecord> countriesArray = new ArrayList<DictStringRecord>();

                        for (int s : countries.keySet()) {
                            countriesArray.add(new DictStringRecord(s, countries.get(s)));
                        }
                        DictStringSpinnerAdapter top_sa = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, countriesArray);
                        mTopname.setAdapter(top_sa);

                                // Spinner usually reports its initial selection once the new
                                // adapter is laid out, so the first country's ratings are normally
                                // requested without a tap. Every later selection sends a new
                                // request.
                                AdapterView.OnItemSelectedListener list = new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(final AdapterView<?> parent, final View v, final int position, final long id) {



                                        DictStringRecord drTop=((DictStringRecord)mTopname.getSelectedItem());


                                            if (drTop != null) {
                                                HashMap<String,String> params=new HashMap<String, String>();
                                                // The id is turned into a string because the request
                                                // takes a String-to-String map.
                                                params.put("country",""+drTop.getId());
                                                performRatingsRequest(params);
                                            }
                                    }

                                    @Override
                                    public void onNothingSelected(final AdapterView<?> parent) {

                                    }
                                };
                        mTopname.setOnItemSelectedListener(list);
                    }
                }
            });
        }
    }
    /**
     * Swimming-only: loads the stroke types, countries and pool lengths for the ratings filters.
     * Each spinner change then requests ratings built from all three current selections.
     */
    private void performRatingParamsRequest(){
        mProgress.setVisibility(View.VISIBLE);
        mAdd.setVisibility(View.GONE);
        // Clears the table before the filter request, so rows from the previous section are not
        // left visible while the filters load.
        clearTable();
        if(mSporttype==SporttypeHelper.SWIMMING) {
            SwimmingRatingsParamsRequest r = new SwimmingRatingsParamsRequest(mUserId);
            spiceManager.execute(r, new RequestListener<JsonSwimmingParams>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    mProgress.setVisibility(View.GONE);
                    mAdd.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onRequestSuccess(JsonSwimmingParams jsonSwimmingParams) {
                    mProgress.setVisibility(View.GONE);
                    mAdd.setVisibility(View.INVISIBLE);
                    if (jsonSwimmingParams != null) {
                        HashMap<String, String> types = jsonSwimmingParams.getTypes();
                        HashMap<Integer, String> countries = jsonSwimmingParams.getCountries();
                        HashMap<Integer, String> length = jsonSwimmingParams.getLength();
                        ArrayList<DictStringRecord> typesArray = new ArrayList<DictStringRecord>();
                        ArrayList<DictStringRecord> countriesArray = new ArrayList<DictStringRecord>();
                        ArrayList<DictStringRecord> lengthArray = new ArrayList<DictStringRecord>();
                        // i is never changed, so every type record gets id 0. The type is
                        // identified by the helper string (the map key), which is what the ratings
                        // request sends.
                        int i=0;
                        for (String s : types.keySet()) {
                            typesArray.add(new DictStringRecord(i,types.get(s),s));
                        }
                        for (int s : countries.keySet()) {
                            countriesArray.add(new DictStringRecord(s,countries.get(s)));
                        }
                        for (int s : length.keySet()) {
                            lengthArray.add(new DictStringRecord(s, length.get(s)));
                        }
                        DictStringSpinnerAdapter top_sa = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, typesArray);
                        DictStringSpinnerAdapter left_sa = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, countriesArray);
                        DictStringSpinnerAdapter right_sa = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, lengthArray);
                        mTopname.setAdapter(top_sa);
                        mLocation.setAdapter(left_sa);
                        mLength.setAdapter(right_sa);
                        // One listener is shared by all three spinners. On every change it reads
                        // the current selection of each of them, not only the spinner that fired,
                        // so the parameters always describe the full filter state.
                        AdapterView.OnItemSelectedListener list = new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(final AdapterView<?> parent, final View v, final int position, final long id) {



                                DictStringRecord drTop=((DictStringRecord)mTopname.getSelectedItem());
                                DictStringRecord drLoc=((DictStringRecord)mLocation.getSelectedItem());
                                DictStringRecord drLen=((DictStringRecord)mLength.getSelectedItem());
                                // Waits until all three spinners have a selection. This also
                                // absorbs the initial selection events that arrive while the
                                // adapters are still being set.
                                if(drTop!=null&&drLen!=null&&drLoc!=null) {


                                        HashMap<String,String> params=new HashMap<String, String>();
                                        params.put("type",drTop.getHelper());
                                        params.put("country_id",""+drLoc.getId());
                                        params.put("length",""+drLen.getId());
                                        performRatingsRequest(params);

                                }




                            }

                            @Override
                            public void onNothingSelected(final AdapterView<?> parent) {

                            }
                        };
                        mTopname.setOnItemSelectedListener(list);
                        mLocation.setOnItemSelectedListener(list);
                        mLength.setOnItemSelectedListener(list);
                    }
                }
            });
        }
    }
    /**
     * Loads the personal results for the user and sport; ResultRequestListener builds the rows.
     */
    private void performResultsRequest(){
        clearTable();
        mProgress.setVisibility(View.VISIBLE);
        mAdd.setVisibility(View.GONE);
        ResultRequest r = new ResultRequest(mUserId,mSporttype);
        spiceManager.execute(r, new ResultRequestListener());
    }
    /**
     * Leaves the table with only a fresh header for the current section. mSelectedIndex is not
     * changed here.
     */
    private void clearTable(){
        mResTable.removeAllViews();
        setHeader();
    }
    // True only for swimming when all three filters match the last request.
    private boolean isOldPars(HashMap<String,String> params){
        if(mParams!=null){


            boolean f=true;
            if(mSporttype==SporttypeHelper.SKIING&&params.size()==1){
                if(f&&params.get("country").equals(mParams.get("country"))){
                    f=true;
                }else{
                    f=false;
                }
            }else {
                if (f && params.get("type").equals(mParams.get("type"))) {
                    f = true;
                } else {
                    f = false;
                }
            }
           if(mSporttype==SporttypeHelper.SWIMMING&&params.size()==3){
                if(f&&params.get("country_id").equals(mParams.get("country_id"))){
                    f=true;
                }else{
                    f=false;
                }
                if(f&&params.get("length").equals(mParams.get("length"))){
                    f=true;
                }else{
                    f=false;
                }
                return f;
            }
           return false;
        }else{
            return false;
        }
    }
    /**
     * Sends one ratings request for the given filters, used by both the swimming ratings spinners
     * and the skiing country spinner.
     */
    private void performRatingsRequest(HashMap<String,String>params){
        // Runs before the duplicate check, so a repeated selection still leaves only the header
        // when no new request is sent.
        clearTable();
        if(isOldPars(params))return;
        mProgress.setVisibility(View.VISIBLE);
        mAdd.setVisibility(View.GONE);
        // Stored only when a request is actually sent, so isOldPars always compares against
        // parameters that went to the server.
        mParams=params;
        RatingsRequest r = new RatingsRequest(mUserId,mSporttype,params);
        spiceManager.execute(r, new RatingsRequestListener());
    }
    /**
     * Fills the top spinner with two fixed pool lengths. The record id is the length itself, for
     * example 25, and it is sent as-is to the records request.
     */
    private void performRecordsRequest(){
        ArrayList<DictStringRecord> lengthArray = new ArrayList<DictStringRecord>();
        lengthArray.add(new DictStringRecord(25, "25м"));
        lengthArray.add(new DictStringRecord(50,"50м"));

        DictStringSpinnerAdapter right_sa = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, lengthArray);
        mTopname.setAdapter(right_sa);
        mTopname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View v, final int position, final long id) {
              clearTable();
              // Reads the chosen record through the adapter and position that the callback
              // delivers. Every selection clears the table and sends a request, with no duplicate
              // check and no progress bar.
              int length=((DictStringRecord)parent.getAdapter().getItem(position)).getId();
              SwimmingRecordsRequest r = new SwimmingRecordsRequest(mUserId,length);
              spiceManager.execute(r, new RecordsRequestListener());
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });
    }
    /**
     * Adds one row per personal record. Only swimming has a layout, so records for any other sport
     * add no rows below the header.
     */
    private void createRecTable(JsonUserRecords result){
        LayoutInflater vi = getActivity().getLayoutInflater();
        switch(mSporttype){
            case SporttypeHelper.SWIMMING:{
                for(JsonUserRecord el:result){
                    final JsonUserRecord element=el;
                    TableRow tr = (TableRow) vi.inflate(R.layout.social_record_row, null);
                    TextView disc =(TextView)tr.findViewById(R.id.disc);
                    TextView dist =(TextView)tr.findViewById(R.id.dist);
                    TextView res =(TextView)tr.findViewById(R.id.res);

                    disc.setText(element.getSport_name());
                    dist.setText(element.getSport_params());
                    res.setText(element.getResult());
                    // The tag keeps the record object with its row, as it is kept on the rows of
                    // the other tables.
                    tr.setTag(el);
                    mResTable.addView(tr);
                }
            }
            break;

        }
    }

    /**
     * Builds the ratings table. Swimming casts each item to JsonSwimmingRating and skiing to
     * JsonSkiingRating, so the response must hold items of the type that matches mSporttype or the
     * cast throws.
     */
    private void createRatTable(ArrayList<Object> result){
        LayoutInflater vi = getActivity().getLayoutInflater();
        switch(mSporttype){
            case SporttypeHelper.SWIMMING:{
                for(Object el:result){
                    final JsonSwimmingRating element=(JsonSwimmingRating)el;
                    TableRow tr = (TableRow) vi.inflate(R.layout.social_rating_row, null);
                    TextView disc =(TextView)tr.findViewById(R.id.disc);
                    TextView dist =(TextView)tr.findViewById(R.id.dist);
                    TextView res =(TextView)tr.findViewById(R.id.res);
                    TextView place =(TextView)tr.findViewById(R.id.place);

                    disc.setText(element.getSport_name()+" / "+element.getLength());
                    dist.setText(element.getSport_params());
                    res.setText(element.getResult());
                    // Shows the rank against the field size, for example place 3 and total_places
                    // 40 give "3/40".
                    place.setText(element.getPlace()+"/"+element.getTotal_places());
                    tr.setTag(el);
                    mResTable.addView(tr);
                }
            }
            break;

            case SporttypeHelper.SKIING:{
                for(Object el:result){
                    final JsonSkiingRating element=(JsonSkiingRating)el;
                    TableRow tr = (TableRow) vi.inflate(R.layout.social_positions_row, null);
                    TextView disc =(TextView)tr.findViewById(R.id.disc);
                    TextView res =(TextView)tr.findViewById(R.id.res);

                    disc.setText(element.getSport_name());
                    res.setText(element.getCoef());
                    tr.setTag(el);
                    mResTable.addView(tr);
                }
            }
            break;

        }
    }


    /**
     * Builds the results table from response items cast to the result class of the current sport.
     * Individual sports add an item row plus an underline row per result; team sports add one
     * tappable game row per match.
     */
    private void createResTable(ArrayList<Object> result){
    LayoutInflater vi = getActivity().getLayoutInflater();
    switch(mSporttype){
        case SporttypeHelper.SWIMMING:{
            for(Object el:result){
                final JsonSwimmingResult element=(JsonSwimmingResult)el;

                // The item row carries the data and the underline row shows the event title and
                // date. Athletics, skiing and skating reuse the swimming item layout; gymnastics
                // has its own.
                TableRow itemRow = (TableRow) vi.inflate(R.layout.table_personal_results_swimming_item, null);
                TableRow underlineRow = (TableRow) vi.inflate(R.layout.table_personal_results_underline_item, null);
                TextView placeView = (TextView)itemRow.findViewById(R.id.place);
                TextView styleView = (TextView)itemRow.findViewById(R.id.style);
                TextView timeView = (TextView)itemRow.findViewById(R.id.time);
                TextView eventView = (TextView)underlineRow.findViewById(R.id.event);
                placeView.setText(element.getPlace()+" место");
                styleView.setText(element.getSport_name()+"");
                timeView.setText(element.getResult());
                // Concatenating the Spanned returned by Html.fromHtml with strings turns it back
                // into plain text, so markup is decoded but no styling is kept.
                eventView.setText(Html.fromHtml(element.getEvent_title())+" ("+element.getNiceEvent_date()+")");
                itemRow.setTag(el);
                // A null tag marks the underline row as decoration, so the sort step skips it and
                // recreates it instead of sorting it.
                underlineRow.setTag(null);
                mResTable.addView(itemRow);
                mResTable.addView(underlineRow);
            }
        }
        break;
        // A tap on the game row expands its statistics through mOnGameClick; a tap on the score
        // cell opens the match protocol for that game.
        case SporttypeHelper.BASKETBALL:{
            for(Object el:result){
                final JsonBasketballResult element=(JsonBasketballResult)el;
                TableRow tr = (TableRow) vi.inflate(R.layout.social_game_item, null);

                TextView homeTeamView = (TextView)tr.findViewById(R.id.team1);
                TextView guestTeamView = (TextView)tr.findViewById(R.id.team2);
                TextView matchScoreView = (TextView)tr.findViewById(R.id.match_score);
                TextView userScoreView = (TextView)tr.findViewById(R.id.user_score);
                homeTeamView.setText(element.getHome().getName());
                guestTeamView.setText(element.getGuest().getName());
                matchScoreView.setText(element.getResult_home()+":"+element.getResult_guest());
                userScoreView.setText(""+element.getScore());
             tr.setTag(el);
             tr.setOnClickListener(mOnGameClick);
                matchScoreView.setText( element.getResult_home()+":"+element.getResult_guest());
                // The score cell has its own click listener, so a tap on it opens the protocol
                // screen instead of expanding the row.
                matchScoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        int game_number = element.getId();

                        Bundle arg = new Bundle();
                        arg.putInt("sport_number",SporttypeHelper.BASKETBALL);
                        arg.putInt("game_number",game_number);

                        ((BaseActivity)getActivity()).showFragment(new MatchProtocolFragment(),arg);
                    }
                });
                mResTable.addView(tr);

            }
        }
        break;
        case SporttypeHelper.ATHLETICS:{
            for(Object el:result){
                final JsonAthleticsResult element=(JsonAthleticsResult)el;

                TableRow itemRow = (TableRow) vi.inflate(R.layout.table_personal_results_swimming_item, null);
                TableRow underlineRow = (TableRow) vi.inflate(R.layout.table_personal_results_underline_item, null);
                TextView placeView = (TextView)itemRow.findViewById(R.id.place);
                TextView styleView = (TextView)itemRow.findViewById(R.id.style);
                TextView timeView = (TextView)itemRow.findViewById(R.id.time);
                TextView eventView = (TextView)underlineRow.findViewById(R.id.event);
                placeView.setText(element.getPlace()+" место");
                // dist is always empty, so the style column shows only the sport name.
                String dist="";
                styleView.setText(""+element.getSport_name()+dist);
                timeView.setText(element.getResult());
                eventView.setText(Html.fromHtml(element.getEvent_title())+" ("+element.getNiceEvent_date()+")");
                itemRow.setTag(el);
                underlineRow.setTag(null);
                mResTable.addView(itemRow);
                mResTable.addView(underlineRow);

            }
        }
        break;
        case SporttypeHelper.SOCCER:{
            for(Object el:result){
                final JsonSoccerResult element=(JsonSoccerResult)el;
                TableRow tr = (TableRow) vi.inflate(R.layout.social_game_item, null);

                TextView homeTeamView = (TextView)tr.findViewById(R.id.team1);
                TextView guestTeamView = (TextView)tr.findViewById(R.id.team2);
                TextView matchScoreView = (TextView)tr.findViewById(R.id.match_score);
                TextView userScoreView = (TextView)tr.findViewById(R.id.user_score);
                homeTeamView.setText(element.getHome().getName());
                guestTeamView.setText(element.getGuest().getName());
                matchScoreView.setText(element.getResult_home()+":"+element.getResult_guest());
                userScoreView.setText(""+element.getGoals());
                tr.setTag(el);
                tr.setOnClickListener(mOnGameClick);
                matchScoreView.setText( element.getResult_home()+":"+element.getResult_guest());
                matchScoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        int game_number = element.getId();

                        Bundle arg = new Bundle();
                        arg.putInt("sport_number",SporttypeHelper.SOCCER);
                        arg.putInt("game_number",game_number);

                        ((BaseActivity)getActivity()).showFragment(new MatchProtocolFragment(),arg);
                    }
                });
                mResTable.addView(tr);            }
        }
        break;
        case SporttypeHelper.HOKKEY:{
            for(Object el:result){
                final JsonHokkeyResult element=(JsonHokkeyResult)el;
                TableRow tr = (TableRow) vi.inflate(R.layout.social_game_item, null);

                TextView homeTeamView = (TextView)tr.findViewById(R.id.team1);
                TextView guestTeamView = (TextView)tr.findViewById(R.id.team2);
                TextView matchScoreView = (TextView)tr.findViewById(R.id.match_score);
                TextView userScoreView = (TextView)tr.findViewById(R.id.user_score);
                homeTeamView.setText(element.getHome().getName());
                guestTeamView.setText(element.getGuest().getName());
                matchScoreView.setText(element.getResult_home()+":"+element.getResult_guest());
                userScoreView.setText(""+element.getGoals());
                tr.setTag(el);
                tr.setOnClickListener(mOnGameClick);
                matchScoreView.setText( element.getResult_home()+":"+element.getResult_guest());
                matchScoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        int game_number = element.getId();

                        Bundle arg = new Bundle();
                        arg.putInt("sport_number",SporttypeHelper.HOKKEY);
                        arg.putInt("game_number",game_number);

                        ((BaseActivity)getActivity()).showFragment(new MatchProtocolFragment(),arg);
                    }
                });
                mResTable.addView(tr);
            }
        }
        break;
        case SporttypeHelper.SKIING:{
            for(Object el:result){
                final JsonSkiingResult element=(JsonSkiingResult)el;

                TableRow itemRow = (TableRow) vi.inflate(R.layout.table_personal_results_swimming_item, null);
                TableRow underlineRow = (TableRow) vi.inflate(R.layout.table_personal_results_underline_item, null);
                TextView placeView = (TextView)itemRow.findViewById(R.id.place);
                TextView styleView = (TextView)itemRow.findViewById(R.id.style);
                TextView timeView = (TextView)itemRow.findViewById(R.id.time);
                TextView eventView = (TextView)underlineRow.findViewById(R.id.event);



                placeView.setText(element.getPlace()+" место");
                // The lag segment is shown only when the lag is non-null and not the string "0",
                // compared without case. For lag "0" the middle part is empty, and two separators
                // end up next to each other around it.
                styleView.setText("коэфф "+element.getCoef()+
                            " / "+(!(element.getLag()==null||element.getLag().equalsIgnoreCase("0"))?("отст "+element.getLag()):"")+
                            " / "+element.getSport_name()
                );

                timeView.setText(element.getResult());
                eventView.setText(Html.fromHtml(element.getEvent_title())+" ("+element.getNiceEvent_date()+")");
                itemRow.setTag(el);
                underlineRow.setTag(null);
                mResTable.addView(itemRow);
                mResTable.addView(underlineRow);
            }
        }
        break;
        case SporttypeHelper.SKATING:{
            for(Object el:result){
                final JsonSkatingResult element=(JsonSkatingResult)el;

                TableRow itemRow = (TableRow) vi.inflate(R.layout.table_personal_results_swimming_item, null);
                TableRow underlineRow = (TableRow) vi.inflate(R.layout.table_personal_results_underline_item, null);
                TextView placeView = (TextView)itemRow.findViewById(R.id.place);
                TextView styleView = (TextView)itemRow.findViewById(R.id.style);
                TextView timeView = (TextView)itemRow.findViewById(R.id.time);
                TextView eventView = (TextView)underlineRow.findViewById(R.id.event);
                placeView.setText(element.getPlace()+" место");
                styleView.setText(element.getSport_name()+"");
                timeView.setText(element.getResult());
                eventView.setText(Html.fromHtml(element.getEvent_title())+" ("+element.getNiceEvent_date()+")");
                itemRow.setTag(el);
                underlineRow.setTag(null);
                mResTable.addView(itemRow);
                mResTable.addView(underlineRow);
            }
        }
        break;
        case SporttypeHelper.GYMNASICS:{
            for(Object el:result){
                final JsonGymnasticsResult element=(JsonGymnasticsResult)el;

                TableRow itemRow = (TableRow) vi.inflate(R.layout.table_personal_results_gymnastics_item, null);
                TableRow underlineRow = (TableRow) vi.inflate(R.layout.table_personal_results_underline_item, null);
                TextView placeView = (TextView)itemRow.findViewById(R.id.place);
                TextView styleView = (TextView)itemRow.findViewById(R.id.style);
                TextView timeView = (TextView)itemRow.findViewById(R.id.time);
                TextView eventView = (TextView)underlineRow.findViewById(R.id.event);
                placeView.setText(element.getPlace()+" место");
                styleView.setText(element.getSport_name());
                timeView.setText(element.getResult());
                eventView.setText(Html.fromHtml(element.getEvent_title())+" ("+element.getNiceEvent_date()+")");
                itemRow.setTag(el);
                underlineRow.setTag(null);
                mResTable.addView(itemRow);
                mResTable.addView(underlineRow);
            }
        }
        break;

    }
}
    /**
     * Menu item ids 0 to 4 stand for event title, event date, place, sport name and result, in the
     * order compareResults checks them. All items share group 0 and order 0, so they appear in the
     * order they are added.
     */
    private PopupMenu createPopup(final View v)
    {
        PopupMenu pop = new PopupMenu(getActivity(), v);
        pop.getMenu().add(0, 0, 0, "событию");
        pop.getMenu().add(0, 1, 0, "дате");
        pop.getMenu().add(0, 2, 0, "месту");
        pop.getMenu().add(0, 3, 0, "стилю");
        pop.getMenu().add(0, 4, 0, "результату");


        return pop;
    }
    /**
     * Comparator for the results sort. Both objects are cast to the result class of the current
     * sport, and every sport or key without a case returns 0, which leaves those rows in their
     * current order.
     */
    private int compareResults(Object l,Object r,int id){
        switch(mSporttype){
            case SporttypeHelper.SWIMMING:{
                JsonSwimmingResult swl=(JsonSwimmingResult)l;
                JsonSwimmingResult swr=(JsonSwimmingResult)r;
                switch(id){
                    case 0:
                        return swl.getEvent_title().compareTo(swr.getEvent_title());
                    case 1:
                        return swl.getEvent_date().compareTo(swr.getEvent_date());
                    case 2:
                        // Sorts places in ascending order, for example place 1 before place 3,
                        // since 1 - 3 is negative.
                        return swl.getPlace()-swr.getPlace();
                    case 3:
                        return swl.getSport_name().compareTo(swr.getSport_name());
                    case 4:
                        // Only swimming compares by result. This compares the result strings
                        // character by character, not as numeric times.
                        return swl.getResult().compareTo(swr.getResult());

                }
            }
            break;
            case SporttypeHelper.ATHLETICS:{
                JsonAthleticsResult athl=(JsonAthleticsResult)l;
                JsonAthleticsResult athr=(JsonAthleticsResult)r;
                switch(id){
                    case 0:
                        return athl.getEvent_title().compareTo(athr.getEvent_title());
                    case 1:
                        return athl.getEvent_date().compareTo(athr.getEvent_date());
                    case 2:
                        return athl.getPlace()-athr.getPlace();
                    case 3:
                        return athl.getSport_name().compareTo(athr.getSport_name());
                }
            }
            break;
            case SporttypeHelper.SKIING:{
                JsonSkiingResult skl=(JsonSkiingResult)l;
                JsonSkiingResult skr=(JsonSkiingResult)r;
                switch(id){
                    case 0:
                        return skl.getEvent_title().compareTo(skr.getEvent_title());
                    case 1:
                        return skl.getEvent_date().compareTo(skr.getEvent_date());
                    case 2:
                        return skl.getPlace()-skr.getPlace();
                    case 3:
                        return skl.getSport_name().compareTo(skr.getSport_name());
                }
            }
            break;
            case SporttypeHelper.SKATING:{
                JsonSkatingResult sgl=(JsonSkatingResult)l;
                JsonSkatingResult sgr=(JsonSkatingResult)r;
                switch(id){
                    case 0:
                        return sgl.getEvent_title().compareTo(sgr.getEvent_title());
                    case 1:
                        return sgl.getEvent_date().compareTo(sgr.getEvent_date());
                    case 2:
                        return sgl.getPlace()-sgr.getPlace();
                    case 3:
                        return sgl.getSport_name().compareTo(sgr.getSport_name());
                }
            }
            break;
            case SporttypeHelper.GYMNASICS:{
                JsonGymnasticsResult gsl=(JsonGymnasticsResult)l;
                JsonGymnasticsResult gsr=(JsonGymnasticsResult)r;
                switch(id){
                    case 0:
                        return gsl.getEvent_title().compareTo(gsr.getEvent_title());
                    case 1:
                        return gsl.getEvent_date().compareTo(gsr.getEvent_date());
                    case 2:
                        return gsl.getPlace()-gsr.getPlace();
                    case 3:
                        return gsl.getSport_name().compareTo(gsr.getSport_name());
                }
            }
            break;

        }
        return 0;
    }


    /**
     * Index in mResTable of the expanded game row, or -1 when none is expanded. It is set by
     * selectGame and used on the next tap to collapse that row.
     */
    int mSelectedIndex=-1;
    /**
     * Collapses the previously expanded game before expanding the tapped one, so only one game
     * shows detail rows at a time.
     */
    View.OnClickListener mOnGameClick = new View.OnClickListener() {
        @Override
    public void onClick(final View v) {
        // Unselecting first also removes the detail rows. A tapped row below the old selection
        // then moves up, and selectGame reads its new index afterwards.
        if(mSelectedIndex!=-1){
            unselectGame((TableRow)mResTable.getChildAt(mSelectedIndex));

        }

        selectGame((TableRow) v);
        mResTable.requestLayout();
            ListView lv = (ListView)getActivity().findViewById(R.id.news);
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                }
            });
    }};
    /**
     * Highlights the game row and inserts detail rows for its statistics right under it. The row's
     * tag must hold the result object of the current team sport, and the method returns the first
     * pair inserted, or null for any other sport.
     */
    public  View selectGame(TableRow v) {

        // Taken before any insertion. The new rows all go below this index, so the selected row
        // keeps its position.
        mSelectedIndex = mResTable.indexOfChild(v);
        int back=getResources().getColor(R.color.table_border);
        v.findViewById(R.id.team1).setBackgroundColor(back);
        v.findViewById(R.id.team2).setBackgroundColor(back);
        v.findViewById(R.id.match_score).setBackgroundColor(back);
        v.findViewById(R.id.user_score).setBackgroundColor(back);
        LayoutInflater vi = getActivity().getLayoutInflater();
        String title=null;
        String value=null;
        View lastView=null;
        // Each detail row is inserted right below the selected row, so the last one added ends up on top.
        switch (mSporttype) {
            case SporttypeHelper.BASKETBALL:{
                JsonBasketballResult basketball_game = (JsonBasketballResult) v.getTag();
                title="Штрафных";
                value=basketball_game.getFoul()+"";
                lastView=(View)createPair(title,value,vi);
                mResTable.addView(lastView,mSelectedIndex+1);
                title="Потерь";
                value=basketball_game.getTurnover()+"";
               mResTable.addView((View)createPair(title,value,vi),mSelectedIndex+1);
                title="Подборов";
                value=basketball_game.getRebound()+"";
                mResTable.addView((View)createPair(title,value,vi),mSelectedIndex+1);
                title="Пенальти";
                value=basketball_game.getPenalty()+"";
                mResTable.addView((View)createPair(title,value,vi),mSelectedIndex+1);
                title="Трехочковых";
                value=basketball_game.getThreepoints()+"";
                mResTable.addView((View)createPair(title,value,vi),mSelectedIndex+1);
                title="Двухочковых";
                value=basketball_game.getTwopoints()+"";
                mResTable.addView((View)createPair(title,value,vi),mSelectedIndex+1);
                title="Очков";
                value=basketball_game.getScore()+"";
                mResTable.addView((View)createPair(title,value,vi),mSelectedIndex+1);
                title="Турнир";
                value=basketball_game.getChampionship_title();
                mResTable.addView((View)createPair(title,value,vi),mSelectedIndex+1);
                title="Дата";
                value=basketball_game.getNiceDate();
                mResTable.addView((View)createPair(title,value,vi),mSelectedIndex+1);


            }break;
            case SporttypeHelper.SOCCER:{
                JsonSoccerResult soccer_game = (JsonSoccerResult) v.getTag();
                if(mSporttype==SporttypeHelper.HOKKEY) {


                }
                if(mSporttype==SporttypeHelper.BASKETBALL) {


                }
                // For soccer with the game at index 2, the red-card pair goes in first at 3 and
                // each later pair pushes it down. The final order is date at 3, tournament,
                // minutes, goals, yellow cards, and red cards at 8.
                title = "Красных карточек";
                value = soccer_game.getRedcards() + "";
                lastView = (View) createPair(title, value,vi);
                mResTable.addView(lastView,mSelectedIndex+1);
                title = "Желтых карточек";
                value = soccer_game.getYellowcards() + "";
                mResTable.addView((View) createPair(title, value,vi), mSelectedIndex + 1);
                title = "Голов";
                value = soccer_game.getGoals() + "";
                mResTable.addView((View) createPair(title, value,vi),  mSelectedIndex + 1);
                title = "Минут";
                value = soccer_game.getMinutest() + "";
                mResTable.addView((View) createPair(title, value,vi),  mSelectedIndex + 1);
                title = "Турнир";
                value = soccer_game.getChampionship_title();
                mResTable.addView((View) createPair(title, value,vi),  mSelectedIndex + 1);
                title = "Дата";
                value = soccer_game.getNiceDate();
                mResTable.addView((View) createPair(title, value,vi),  mSelectedIndex + 1);

            }
    break;
            case SporttypeHelper.HOKKEY:{
                JsonHokkeyResult hokkey_game = (JsonHokkeyResult) v.getTag();
                title = "Штрафных";
                value = hokkey_game.getFouls() + "";
                lastView = (View) createPair(title, value,vi);
                mResTable.addView(lastView,  mSelectedIndex + 1);
                title = "Передач";
                value = hokkey_game.getGoalpasses() + "";
                mResTable.addView((View) createPair(title, value,vi),  mSelectedIndex + 1);
                title = "Шайб";
                value = hokkey_game.getGoals() + "";
                mResTable.addView((View) createPair(title, value,vi),  mSelectedIndex + 1);
                title = "Турнир";
                value = hokkey_game.getChampionship_title();
                mResTable.addView((View) createPair(title, value,vi),  mSelectedIndex + 1);
                title = "Дата";
                value = hokkey_game.getNiceDate();
                mResTable.addView((View) createPair(title, value,vi),  mSelectedIndex + 1);
            }

                  break;
        }
        // lastView is the first pair inserted, which ends up lowest of the detail rows.
        return  lastView;
    }
    /**
     * Builds one label/value row for the game details.
     */
    private TableRow createPair(String name,String value,LayoutInflater li){
        TableRow tr = (TableRow) li.inflate(R.layout.table_game_selected_table_item, null);
        TextView nameV = (TextView)tr.findViewById(R.id.name);
        TextView valueV = (TextView)tr.findViewById(R.id.value);
        nameV.setText(name);
        valueV.setText(value);
        // unselectGame removes detail rows by this tag, so every detail row must carry it and no
        // other row may use it.
        tr.setTag("addinfo");
        return tr;
    }
    /**
     * Restores the white background of the four cells of the game row and removes every detail row
     * in the table.
     */
    public void unselectGame(TableRow v) {
        v.findViewById(R.id.team1).setBackgroundColor(Color.WHITE);
        v.findViewById(R.id.team2).setBackgroundColor(Color.WHITE);
        v.findViewById(R.id.match_score).setBackgroundColor(Color.WHITE);
        v.findViewById(R.id.user_score).setBackgroundColor(Color.WHITE);
        // findViewWithTag returns only the first match, so the loop runs until no tagged row is
        // left, whichever game added it.
        while(mResTable.findViewWithTag("addinfo")!=null){
            mResTable.removeView(mResTable.findViewWithTag("addinfo"));
        }

    }

    /**
     * Handles the swimming records response. Failure, a null response and an empty response all
     * end with the same toast.
     */
    class RecordsRequestListener implements RequestListener<JsonUserRecords> {
        @Override
        public void onRequestFailure(final SpiceException e) {
            mProgress.setVisibility(View.GONE);
            mAdd.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onRequestSuccess(final JsonUserRecords result) {
            mProgress.setVisibility(View.GONE);
            mAdd.setVisibility(View.INVISIBLE);
            // The header was already added by the clearTable call in the spinner callback, so the
            // rows are appended under it.
            if (result!=null&&!result.isEmpty()) {
               createRecTable(result);
                Log.i("RESULTS", "Ok");
            } else {
                Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
            }
        }

    }
    /**
     * Handles the ratings for swimming ratings and skiing positions. It appends to the table that
     * performRatingsRequest cleared before sending.
     */
    class RatingsRequestListener implements RequestListener<JsonPersonalResults> {
        @Override
        public void onRequestFailure(final SpiceException e) {
            mProgress.setVisibility(View.GONE);
            mAdd.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onRequestSuccess(final JsonPersonalResults result) {
            mProgress.setVisibility(View.GONE);
            mAdd.setVisibility(View.INVISIBLE);
            if (result!=null&&!result.isEmpty()) {
                createRatTable(result);
                Log.i("RESULTS", "Ok");
            } else {
                Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
            }
        }

    }
    /**
     * Handles the results response. On success it rebuilds the table, so the table holds only the
     * header and this response's rows, even if rows were added while the request was running.
     */
    class ResultRequestListener implements RequestListener<JsonPersonalResults> {
        @Override
        public void onRequestFailure(final SpiceException e) {
            mProgress.setVisibility(View.GONE);
            mAdd.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onRequestSuccess(final JsonPersonalResults result) {
            mProgress.setVisibility(View.GONE);
            mAdd.setVisibility(View.INVISIBLE);
              // Also recreates the results header, whose sort button works on the rows added next.
              clearTable();
            if (result!=null&&!result.isEmpty()) {
                createResTable(result);
                Log.i("RESULTS", "Ok");
            } else {
                Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
            }
        }

    }

}
