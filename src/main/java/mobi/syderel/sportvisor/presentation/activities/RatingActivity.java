/*
 * Shows sport ratings. A drawer lists sport types, and picking one replaces the content container
 * with a RatingTypesFragment for that sport after a 300 ms delay. processLeftMenuSelection drives
 * every selection: on a cold start it replays the row stored under "leftpos", and it runs again on
 * each drawer click. A back stack listener is registered from onStart to onStop; it resets the
 * title bar, the search controls and the drawer check from whichever fragment is current. onStop
 * cancels a queued selection and onStart posts it again, so the fragment commit only runs while
 * the activity is started.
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
import android.widget.ListView;
import android.widget.ProgressBar;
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
import mobi.syderel.sportvisor.presentation.fragments.ratings.RatingTypesFragment;

public class RatingActivity extends BaseActivity {

    /**
     * Built by fillLeftMenu. Adapter indexes are drawer rows minus one, because row 0 is the logo
     * header.
     */
    protected SporttypeAdapter mSporttypeAdapter;
    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    /**
     * Drawer row of the last applied selection, counting the header. It is -1 until a selection
     * runs, and it survives recreation via onSaveInstanceState.
     */
    protected int mPosition = -1;
    private final Handler drawerHandler = new Handler();
    // Row of a selection still waiting in drawerHandler, or null when none is pending.
    private Integer mPendingSelection;
    private ImageButton mSideMenuButton;
    /**
     * Keeps the header in step with the fragment in R.id.container whenever the back stack
     * changes.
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
        // Kept so that onStart can repost a selection that onStop cancelled before it ran.
        mPendingSelection = position;
        drawerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPendingSelection = null;
                int sportNumber = 1;
                mPosition = 1;
                // -1 means no row was saved, so sport number 1 and row 1 are used. A real row
                // skips the header: row 3 reads adapter item 2 and sends its id as sport_number.
                if (position != -1) {
                    sportNumber = mSporttypeAdapter.getItem(position-1).getId();
                    mPosition = position;
                }

                mDrawerList.setItemChecked(mPosition, true);
                // Stores the row, not the sport id, as text; onCreate parses it back on the next
                // cold start.
                DbSavedValue leftPosition = new DbSavedValue("leftpos", String.valueOf(mPosition));
                leftPosition.saveToDb();
                // Create the fragment for the selected sport
                Bundle args = new Bundle();
                args.putInt("sport_number", sportNumber);
                Fragment fragment = new RatingTypesFragment();
                showFragment(fragment, args);
            }
        },300);

        // Closing now lets the drawer slide shut during the delay before the swap.
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    public void setOnLeftPanel() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

    }

    public void setOffLeftPanel() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raiting);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The header is not selectable and takes row 0, so every sport row is shifted by one.
        mDrawerList.addHeaderView(getLayoutInflater().inflate(R.layout.list_item_logo, null), null, false);
        // Restore the previously serialized current dropdown position.
        if(savedInstanceState!=null && savedInstanceState.containsKey("mPosition")) {
            mPosition = savedInstanceState.getInt("mPosition");
        }
        fillLeftMenu(mPosition);
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // After recreation the fragment manager restores the shown fragment, so only a fresh start
        // posts a selection. A missing stored value becomes -1.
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

        showBottomPanel(BottomBarHelper.TAB_RATING);
        this.getSupportFragmentManager().addOnBackStackChangedListener(mList);
        // Called directly so the header matches a fragment that was shown or restored while the
        // listener was unregistered.
        mList.onBackStackChanged();
        if (mPendingSelection != null) {
            // Goes back through processLeftMenuSelection, which restarts the full delay and closes
            // the drawer again.
            processLeftMenuSelection(mPendingSelection);
        }

    }

    @Override
    protected void onStop() {
        this.getSupportFragmentManager().removeOnBackStackChangedListener(mList);
        // Drops the queued selection so its commit cannot run while stopped, when state may
        // already be saved. mPendingSelection stays set for onStart.
        drawerHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // With only one back stack entry left, the activity is finished instead of being left with
        // an empty container. super.onBackPressed still runs afterwards.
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
        // Eight slots, filled at the index SporttypeHelper.typeMap gives for each sport id. Slots
        // that no loaded type maps to stay null, and a later type mapped to a used slot replaces
        // the earlier one.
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
            if(view.getId()==R.layout.list_item_logo || mSporttypeAdapter==null) return;
            processLeftMenuSelection(position);
        }
    }

    private void makeHeader(Fragment frag){
        ImageButton searchButton = (ImageButton) findViewById(R.id.search_button);
        ProgressBar prog = (ProgressBar) findViewById(R.id.in_progress);
        TextView header = (TextView) findViewById(R.id.sporttype_name);
        int sportNumber = frag.getArguments().getInt("sport_number");
        DbSporttype type = DbHelperFactory.getHelper().getSporttypeRuntimeDAO().queryForId(sportNumber);

        // Two sport numbers get fixed titles. Any other uses its database title in upper case,
        // which needs queryForId to find the row.
        switch (sportNumber){
            case SporttypeHelper.ATHLETICS :
                header.setText("ЛЕГ. АТЛЕТИКА");
                break;
            case SporttypeHelper.GYMNASICS :
                header.setText("ХУД. ГИМНАСТИКА");
                break;
            default : header.setText(type.getTitle().toUpperCase());
        }
        // The types list hides search and the progress bar; any other fragment shows the search
        // button.
        if (frag instanceof RatingTypesFragment){
            searchButton.setVisibility(View.GONE);
            prog.setVisibility(View.INVISIBLE);
        } else {
            searchButton.setVisibility(View.VISIBLE);
        }
        // Adapter position plus one for the header gives the drawer row, so back navigation moves
        // the check mark too.
        int pos = mSporttypeAdapter.getPosById(sportNumber);
        mDrawerList.setItemChecked(pos+1,true);
    }

    @Override
    public void showFragment(Fragment frag, Bundle args) {
        FragmentManager FM = getSupportFragmentManager();
        FragmentTransaction FT = FM.beginTransaction();
        Fragment fr = getSupportFragmentManager().findFragmentById(R.id.container);


        frag.setArguments(args);
        // Each swap pushes a back stack entry named after the fragment class, so back returns to
        // the previous sport and fires the header listener.
        FT.replace(R.id.container, frag)
                .addToBackStack(frag.getClass().getSimpleName());
        FT.commit();
    }


}
