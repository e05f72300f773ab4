/*
 * Shows sport results. Picking a sport in the drawer replaces the content container with a
 * ResultSearchFragment for it after 250 ms. The delayed task is held in mPendingSelection, so
 * onStop can remove it and onStart can post the same task again; this confines the fragment commit
 * to the started state. The chosen drawer row is saved under "leftpos" for the next cold start and
 * kept in mPosition across recreation. Other code can lock or unlock the drawer and reach its
 * views through the public methods.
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
import mobi.syderel.sportvisor.presentation.fragments.results.ResultSearchFragment;

public class ResultActivity extends mobi.syderel.sportvisor.presentation.activities.BaseActivity {

    protected SporttypeAdapter mSporttypeAdapter;
    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    /**
     * Drawer row of the applied selection, header included. It is -1 until one runs, and it is
     * restored from instance state.
     */
    protected int mPosition = -1;
    private final Handler drawerHandler = new Handler();
    /**
     * The posted task itself. onStart and onStop remove and repost exactly this object, and it
     * sets the field back to null when it runs.
     */
    private Runnable mPendingSelection;
    /**
     * Retitles the header from the fragment now in R.id.container after every back stack change.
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
    private ImageButton mSideMenuButton;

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
                // Row -1 (nothing saved) falls back to sport number 1 and row 1. A real row skips
                // the logo header, so row 2 reads adapter item 1.
                if (position != -1) {
                    sportNumber = mSporttypeAdapter.getItem(position - 1).getId();
                    mPosition = position;
                }

                mDrawerList.setItemChecked(mPosition, true);
                // Saving the row rather than the sport id means the next cold start replays the
                // same drawer row.
                DbSavedValue leftPosition = new DbSavedValue("leftpos", String.valueOf(mPosition));
                leftPosition.saveToDb();
                // Create the fragment for the selected sport
                Bundle args = new Bundle();
                args.putInt("sport_number", sportNumber);
                Fragment fragment = new ResultSearchFragment();
                showFragment(fragment, args);
            }
        };
        // Any earlier task was removed above, so only the latest choice fires.
        drawerHandler.postDelayed(mPendingSelection, 250);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    public void setOnLeftPanel() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

    }

    /**
     * Keeps the drawer shut and blocks the swipe gesture until setOnLeftPanel unlocks it.
     */
    public void setOffLeftPanel() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The logo header becomes row 0, which is why drawer rows and adapter indexes differ by
        // one.
        mDrawerList.addHeaderView(getLayoutInflater().inflate(R.layout.list_item_logo, null), null, false);
        // Restore the previously serialized current dropdown position.
        if (savedInstanceState!=null && savedInstanceState.containsKey("mPosition")) {
            mPosition = savedInstanceState.getInt("mPosition");
        }
        fillLeftMenu(mPosition);
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // After recreation the fragment manager brings back the shown fragment, so only a fresh
        // start posts a selection. It replays the stored row, or -1 when none is stored.
        if (savedInstanceState == null) {
            String leftPosition = DbSavedValue.getValueFromDb("leftpos");
            int pos = leftPosition==null ? -1 : Integer.parseInt(leftPosition);
            processLeftMenuSelection(pos);
        }


        mSideMenuButton = (ImageButton) findViewById(R.id.drawer_button);
        mSideMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    mDrawerLayout.openDrawer(mDrawerList);
                }
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();

        showBottomPanel(BottomBarHelper.TAB_RESULT);
        if (mPendingSelection != null) {
            // Removing first leaves a single copy queued, and the wait restarts from the full 250
            // ms.
            drawerHandler.removeCallbacks(mPendingSelection);
            drawerHandler.postDelayed(mPendingSelection, 250);
        }
        this.getSupportFragmentManager().addOnBackStackChangedListener(mList);
        // Invoked directly so the header reflects the current fragment, including one restored
        // while the listener was unregistered.
        mList.onBackStackChanged();

    }

    @Override
    protected void onStop() {
        this.getSupportFragmentManager().removeOnBackStackChangedListener(mList);
        if (mPendingSelection != null) {
            // Keeps the delayed commit from running while stopped. The field stays set so onStart
            // can post it again.
            drawerHandler.removeCallbacks(mPendingSelection);
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // At one entry, back finishes the activity instead of leaving an empty container.
        // super.onBackPressed is still called.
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

    private void fillLeftMenu(int position) {
        List<DbSporttype> sporttypes = DbHelperFactory.getHelper().getSporttypeRuntimeDAO().queryForAll();
        // One slot per index that SporttypeHelper.typeMap gives for a sport id. Unfilled slots
        // stay null, and when two types map to one slot the later one stays.
        DbSporttype[] types = new DbSporttype[8];
        for (DbSporttype type : sporttypes) {
            types[SporttypeHelper.typeMap.get(type.getId())] = type;
        }


        mSporttypeAdapter = new SporttypeAdapter(this, Arrays.asList(types));
        mDrawerList.setAdapter(mSporttypeAdapter);

        mDrawerList.setItemChecked(position - 1, true);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Ignores clicks made before the adapter is built.
            if (view.getId() == R.layout.list_item_logo || mSporttypeAdapter == null) return;
            processLeftMenuSelection(position);
        }
    }


    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }


    public ListView getDrawerList() {
        return mDrawerList;
    }

    private void makeHeader(Fragment frag) {
        ImageView view = (ImageView) findViewById(R.id.social_add);
        TextView header = (TextView) findViewById(R.id.sporttype_name);
        // Requires the fragment to carry arguments with "sport_number", as those built by
        // processLeftMenuSelection do.
        int sportNumber = frag.getArguments().getInt("sport_number");
        DbSporttype type = DbHelperFactory.getHelper().getSporttypeRuntimeDAO().queryForId(sportNumber);

        // Two sport numbers get fixed titles. Others show the stored title in upper case, which
        // depends on queryForId finding the row.
        switch (sportNumber) {
            case SporttypeHelper.ATHLETICS:
                header.setText("ЛЕГ. АТЛЕТИКА");
                break;
            case SporttypeHelper.GYMNASICS:
                header.setText("ХУД. ГИМНАСТИКА");
                break;
            default:
                header.setText(type.getTitle().toUpperCase());
        }
    }

    @Override
    public void showFragment(Fragment frag, Bundle args) {
        FragmentManager FM = getSupportFragmentManager();
        FragmentTransaction FT = FM.beginTransaction();


        frag.setArguments(args);
        // Every swap pushes a back stack entry named after the fragment class, so back returns to
        // the earlier sport and the listener retitles the header.
        FT.replace(R.id.container, frag)
                .addToBackStack(frag.getClass().getSimpleName());
        FT.commit();
    }


}
