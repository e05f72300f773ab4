/*
 * Shows sport videos. A drawer lists sport types, and each choice replaces the content container
 * with a VideoListFragment for that sport after 250 ms. processLeftMenuSelection holds the delayed
 * task in mPendingSelection; onStop drops every queued task and onStart posts a remaining one
 * again, so the fragment commit only happens while started. The chosen row persists under
 * "leftpos" for cold starts and in mPosition across recreation. A back stack listener keeps the
 * title, the social button and the drawer check in line with the current fragment.
 */
package mobi.syderel.sportvisor.presentation.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BottomBarHelper;
import mobi.syderel.sportvisor.data.helpers.DbHelperFactory;
import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbSavedValue;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbSporttype;
import mobi.syderel.sportvisor.presentation.adapters.SporttypeAdapter;
import mobi.syderel.sportvisor.presentation.fragments.results.PersonalResultsFragment;
import mobi.syderel.sportvisor.presentation.fragments.results.PersonalTeamResultsFragment;
import mobi.syderel.sportvisor.presentation.fragments.video.VideoListFragment;

public class VideoActivity extends mobi.syderel.sportvisor.presentation.activities.BaseActivity {
    protected SporttypeAdapter mSporttypeAdapter;
    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    /**
     * Drawer row of the applied selection, counting the header. It is -1 until one runs, and it is
     * restored from instance state.
     */
    protected int mPosition = -1;
    private final Handler drawerHandler = new Handler();
    /**
     * The queued task, or null once it has run. onStart reposts this exact object.
     */
    private Runnable mPendingSelection;
    private ImageButton mSideMenuButton;
    /**
     * Refreshes the header from the fragment in R.id.container on each back stack change.
     */
    FragmentManager.OnBackStackChangedListener mList = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null) {
                makeHeader(fragment);
            }
        }
    };


    /**
     * Swaps fragments in the main content view
     */
    private void processLeftMenuSelection(final int position) {
        // Show the selected sport after a short delay and close the drawer
        drawerHandler.removeCallbacksAndMessages(null);
        mPendingSelection = new Runnable() {
            @Override
            public void run() {
                mPendingSelection = null;
                int sportNumber = 1;
                mPosition = 1;
                // -1 (no stored row) selects sport number 1 and row 1. Otherwise the header is
                // skipped: row 4 reads adapter item 3 and passes its id as sport_number.
                if (position != -1) {
                    sportNumber = mSporttypeAdapter.getItem(position-1).getId();
                    mPosition = position;
                }

                mDrawerList.setItemChecked(mPosition, true);
                // The row is stored as text and parsed back by onCreate on the next cold start.
                DbSavedValue leftPosition = new DbSavedValue("leftpos", String.valueOf(mPosition));
                leftPosition.saveToDb();
                // Create the fragment for the selected sport
                Bundle args = new Bundle();
                args.putInt("sport_number", sportNumber);
                Fragment fragment = new VideoListFragment();
                showFragment(fragment, args);
            }
        };
        // Any earlier task was removed above, so only the newest choice is applied.
        drawerHandler.postDelayed(mPendingSelection, 250);

        // Closing immediately lets the drawer slide shut during the delay before the swap.
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    public void setOnLeftPanel() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

    }

    public void setOffLeftPanel() {
        // Holds the drawer closed and disables the swipe until setOnLeftPanel unlocks it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The logo header occupies row 0, so drawer rows run one ahead of adapter indexes.
        mDrawerList.addHeaderView(getLayoutInflater().inflate(R.layout.list_item_logo, null), null, false);
        // Restore the previously serialized current dropdown position.
        if(savedInstanceState!=null && savedInstanceState.containsKey("mPosition")) {
            mPosition = savedInstanceState.getInt("mPosition");
        }
        fillLeftMenu(mPosition);
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Only a fresh start posts a selection; after recreation the fragment manager restores the
        // shown fragment itself.
        if (savedInstanceState == null ) {
            String leftPosition = DbSavedValue.getValueFromDb("leftpos");
            int pos = leftPosition==null ? -1 : Integer.parseInt(leftPosition);
            processLeftMenuSelection(pos);
        }


        mSideMenuButton = (ImageButton) findViewById(R.id.drawer_button);
        mSideMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    mDrawerLayout.openDrawer(mDrawerList);
                }

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();

        showBottomPanel(BottomBarHelper.TAB_VIDEO);
        this.getSupportFragmentManager().addOnBackStackChangedListener(mList);
        // Run by hand so the header matches a fragment restored while the listener was
        // unregistered.
        mList.onBackStackChanged();
        if (mPendingSelection != null) {
            // Removing first keeps one copy queued and restarts the full 250 ms wait.
            drawerHandler.removeCallbacks(mPendingSelection);
            drawerHandler.postDelayed(mPendingSelection, 250);
        }

    }

    @Override
    protected void onStop() {

        super.onStop();
        // Clears every queued task, a pending selection included, so its commit cannot run once
        // state may be saved. mPendingSelection stays set for onStart.
        drawerHandler.removeCallbacksAndMessages(null);
        this.getSupportFragmentManager().removeOnBackStackChangedListener(mList);
    }

    @Override
    public void onBackPressed() {
        // With a single entry left, back finishes the activity rather than leaving an empty
        // container. super.onBackPressed still runs afterwards.
        if (this.getSupportFragmentManager().getBackStackEntryCount()==1) {
            finish();
        }

        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("mPosition", mPosition);
        super.onSaveInstanceState(outState);
    }

    private void fillLeftMenu(int position){
        List<DbSporttype> sporttypes = DbHelperFactory.getHelper().getSporttypeRuntimeDAO().queryForAll();
        // Eight slots, each sport placed at the index SporttypeHelper.typeMap gives for its id.
        // Unfilled slots stay null, and a later type mapped to a used slot replaces the earlier
        // one.
        DbSporttype[] types = new DbSporttype[8];
        for (DbSporttype type : sporttypes){
            types[SporttypeHelper.typeMap.get(type.getId())] = type;
        }


        mSporttypeAdapter = new SporttypeAdapter(this, Arrays.asList(types));
        mDrawerList.setAdapter(mSporttypeAdapter);

        mDrawerList.setItemChecked(position-1, true);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Clicks before the adapter exists are ignored.
            if(view.getId()==R.layout.list_item_logo || mSporttypeAdapter==null) return;
            processLeftMenuSelection(position);
        }
    }


    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }


    public ListView getDrawerList() {
        return mDrawerList;
    }

    private void makeHeader(Fragment frag){
        ImageView socialButton = (ImageView) findViewById(R.id.social_add);
        TextView header = (TextView) findViewById(R.id.sporttype_name);
        // The fragment must carry arguments with "sport_number", as those from
        // processLeftMenuSelection do.
        int sportNumber = frag.getArguments().getInt("sport_number");
        DbSporttype type = DbHelperFactory.getHelper().getSporttypeRuntimeDAO().queryForId(sportNumber);
        // Two sport numbers get fixed titles. Others use the stored title in upper case, which
        // needs queryForId to find the row.
        switch (sportNumber){
            case SporttypeHelper.ATHLETICS :
                header.setText("ЛЕГ. АТЛЕТИКА");
                break;
            case SporttypeHelper.GYMNASICS :
                header.setText("ХУД. ГИМНАСТИКА");
                break;
            default : header.setText(type.getTitle().toUpperCase());
        }
        // Only the two personal result fragments show the social button; every other fragment
        // hides it.
        if (frag instanceof PersonalResultsFragment || frag instanceof PersonalTeamResultsFragment){
            socialButton.setVisibility(View.VISIBLE);
        } else {
            socialButton.setVisibility(View.GONE);
        }
        // Adding one for the header turns the adapter position into the drawer row, so the check
        // follows back navigation.
        int pos = mSporttypeAdapter.getPosById(sportNumber);
        mDrawerList.setItemChecked(pos+1,true);
    }

    @Override
    public void showFragment(Fragment frag, Bundle args) {
        FragmentManager FM = getSupportFragmentManager();
        FragmentTransaction FT = FM.beginTransaction();


        frag.setArguments(args);
        // Each swap adds a back stack entry named after the fragment class, so back returns to the
        // previous sport and fires the header listener.
        FT.replace(R.id.container, frag)
                .addToBackStack(frag.getClass().getSimpleName());
        FT.commit();
    }


}
