/*
 * Calendar screen where a drawer lists sport types and picking one shows either an organisations
 * list or a calendar for that sport in R.id.container. A pick closes the drawer at once and swaps
 * the fragment 250 ms later through drawerHandler. The chosen row is stored in the database under
 * leftpos for the next fresh launch, and is kept in saved state across recreation. A back stack
 * listener keeps the header title and the checked drawer row in line with whichever fragment is
 * shown, including after back presses.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import mobi.syderel.sportvisor.presentation.fragments.calendar.CalendarMainFragment;
import mobi.syderel.sportvisor.presentation.fragments.calendar.EventRegisterFragment;
import mobi.syderel.sportvisor.presentation.fragments.calendar.OrgsFragment;

public class CalendarActivity extends BaseActivity
{
    protected DrawerLayout mDrawerLayout;

    protected ListView mDrawerList;

    private FrameLayout mContainer;

    private ImageButton mSideMenuButton;
    private ImageButton mSearchButton;

    protected SporttypeAdapter mSporttypeAdapter;

    /**
     * Drawer row of the chosen sport. Row 0 is the logo header, so sport rows start at 1 and the
     * adapter index is mPosition - 1. Stays -1 until a row is chosen or restored.
     */
    protected int mPosition = -1;

    private final  Handler drawerHandler = new Handler();

    // Row of a selection still waiting in drawerHandler, or null when none is pending.
    private Integer mPendingPosition;

    /**
     * Runs after every back stack change and once from onStart. It reads whatever fragment is now
     * in container, so it covers both newly added fragments and ones revealed by back.
     */
    FragmentManager.OnBackStackChangedListener mList = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if(fragment!=null)
            {
                makeHeader(fragment);
                // onBackPressed sets mBack just before popping, so only the fragment revealed by
                // that pop gets back=true in its arguments; the flag is then cleared.
                if(mBack) {
                    fragment.getArguments().putBoolean("back", true);
                    mBack=false;
                }
            }
        }
    };

    boolean mBack = false;

    private class DrawerItemClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView adapterView, View view, int position, long l)
        {
            if (view.getId() == R.layout.list_item_logo)//clicked on logo
            {

            }
            else
            {
                // Clicks are ignored until fillLeftMenu has built the adapter.
                if (mSporttypeAdapter != null)
                {
                    processLeftMenuSelection(position);
                }
            }
        }
    }

    private void processLeftMenuSelection(final int position)	//Left menu click
    {
        // Dropping any queued selection means only the last of several quick taps runs, and the
        // 250 ms wait restarts from that tap.
        drawerHandler.removeCallbacksAndMessages(null);
        // Kept until the runnable runs, so onStart can replay a selection that onStop removed from
        // the handler.
        mPendingPosition = position;
        drawerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPendingPosition = null;

                int sporttype = 1;//если меню без рубрик, по умолчанию выбирается спорт 1

                    mPosition = 1;
                    // A position of -1 means nothing was saved yet, so sport 1 in row 1 is used.
                    // Otherwise, for example, row 3 picks adapter item 2 because of the header
                    // row.
                    if (position != -1)
                    {
                        sporttype = mSporttypeAdapter.getItem(position - 1).getId();
                        mPosition = position;
                    }
                    mDrawerList.setItemChecked(mPosition, true);

                    DbSavedValue val = new DbSavedValue("leftpos", String.valueOf(mPosition));
                    // The row is stored rather than the sport id, so onCreate can pass it straight
                    // back into this method.
                    val.saveToDb();

                Bundle args = new Bundle();
                args.putInt("sport_number", sporttype);

                // Only soccer, hockey and basketball go to OrgsFragment. Every other sport goes to
                // CalendarMainFragment, and both get the sport id as sport_number.
                if (sporttype == SporttypeHelper.SOCCER || sporttype == SporttypeHelper.HOKKEY || sporttype == SporttypeHelper.BASKETBALL){
                    showFragment(new OrgsFragment(), args);
                }
                else{
                    showFragment(new CalendarMainFragment(), args);

                }
            }
        }, 250L);

        // The drawer closes immediately while the fragment swap waits in the handler.
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    public void setOnLeftPanel()
    {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void setOffLeftPanel()
    {
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        mDrawerList = (ListView)findViewById(R.id.left_drawer);
        mContainer = (FrameLayout)findViewById(R.id.container);
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The header is added before setAdapter and is not selectable. It shifts every sport row
        // down by one.
        mDrawerList.addHeaderView(getLayoutInflater().inflate(R.layout.list_item_logo, null), null, false);

        // After recreation the fragment manager restores the container fragment, so only the row
        // is restored here and no selection is replayed. A fresh start instead reloads the saved
        // leftpos.
        if(savedInstanceState!=null)
        {
            if(savedInstanceState.containsKey("mPosition"))
            {
                mPosition = savedInstanceState.getInt("mPosition");
            }

        }
        fillLeftMenu(mPosition);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        if(savedInstanceState==null)
        {
            String s = DbSavedValue.getValueFromDb("leftpos");

            // The value was written with String.valueOf, so it parses back to the row. A missing
            // value gives -1, the default-sport case.
            int position = s==null ? -1 : Integer.parseInt(s);
            processLeftMenuSelection(position);
        }

        mSideMenuButton = (ImageButton)findViewById(R.id.drawer_button);
        mSideMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (!mDrawerLayout.isDrawerOpen(mDrawerList))
                {
                    mDrawerLayout.openDrawer(mDrawerList);
                }
            }
        });

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        showBottomPanel(BottomBarHelper.TAB_CALENDAR);
        getSupportFragmentManager().addOnBackStackChangedListener(mList);
        // Called once by hand so the header matches the current fragment right away, for example
        // one restored after recreation, before any back stack change happens.
        mList.onBackStackChanged();
        // On first launch the selection posted in onCreate is still pending here, so it is posted
        // again and its 250 ms wait restarts.
        if (mPendingPosition != null)
        {
            processLeftMenuSelection(mPendingPosition);
        }
    }

    @Override
    protected void onStop()
    {
        getSupportFragmentManager().removeOnBackStackChangedListener(mList);
        // Queued selections are dropped while stopped so no fragment transaction runs after state
        // is saved. mPendingPosition survives for onStart.
        drawerHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        // With one entry left the activity is finished. mBack is still set and super.onBackPressed
        // still runs afterwards.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1)
            finish();//closing the activity if user presses back on first fragment


        mBack = true;
        super.onBackPressed();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Read back in onCreate to check the same drawer row again.
        outState.putInt("mPosition",mPosition);

        super.onSaveInstanceState(outState);
    }


    private void fillLeftMenu(int position)	//Builds left panel
    {
        List<DbSporttype>plist = DbHelperFactory.getHelper().getSporttypeRuntimeDAO().queryForAll();

        DbSporttype[] arr = new DbSporttype[8];

        // Each sport type goes into the slot that SporttypeHelper.typeMap gives for its id, so
        // drawer order follows that map rather than database order. Slots with no sport stay null.
        // Every stored id needs a map entry from 0 to 7, and when two ids map to one slot the
        // later one wins.
        for(DbSporttype ddc:plist)
        {
            arr[SporttypeHelper.typeMap.get(ddc.getId())]=ddc;
        }

        mSporttypeAdapter = new SporttypeAdapter(this,Arrays.asList(arr));

        mDrawerList.setAdapter(mSporttypeAdapter);
        mDrawerList.setItemChecked(position - 1, true);
    }

    private void makeHeader(Fragment frag)
    {
        TextView m;
        m=(TextView)findViewById(R.id.sporttype_name);
        // Every fragment shown through showFragment carries sport_number, and this line relies on
        // it.
        int st = frag.getArguments().getInt("sport_number");

        DbSporttype dsp=DbHelperFactory.getHelper().getSporttypeRuntimeDAO().queryForId(st);
        switch(st) {
            // Two sports get fixed header text; the rest use their database title in upper case.
            case SporttypeHelper.GYMNASICS:
                m.setText("ХУД. ГИМНАСТИКА");
                break;
            case SporttypeHelper.ATHLETICS:
                m.setText("ЛЕГ. АТЛЕТИКА");
                break;
            default:
                m.setText(dsp.getTitle().toUpperCase());
        }
        // The addnews view is hidden for any other fragment, and nothing here shows it again.
        if(!(frag instanceof EventRegisterFragment))
        {
            (findViewById(R.id.addnews)).setVisibility(View.GONE);
        }

        // getPosById gives the adapter index, and +1 skips the header row.
        mDrawerList.setItemChecked(mSporttypeAdapter.getPosById(st)+1,true);
    }
    /**
     * Same transaction as BaseActivity.showFragment. Each call adds the back stack entry that
     * onBackPressed counts.
     */
    @Override
    public void showFragment(Fragment frag, Bundle args){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        frag.setArguments(args);
        transaction.replace(R.id.container, frag).addToBackStack(frag.getClass().getSimpleName());
        transaction.commit();
    }
}
