/*
 * Base for the app's screens. On creation it turns on the action bar and then hides it at once. It
 * also routes taps on the bottom tab bar to the activity for each tab. Subclasses put content
 * fragments into R.id.container through showFragment and the tab bar fragment into
 * R.id.bottom_container through showBottomPanel, so their layouts must define both ids.
 * mBottomMenuPosition holds the tab last shown or tapped.
 */
package mobi.syderel.sportvisor.presentation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BottomBarHelper;
import mobi.syderel.sportvisor.presentation.fragments.BottomTabFragment;
import mobi.syderel.sportvisor.presentation.interfaces.IBottomMenuListener;

public class BaseActivity extends FragmentActivity implements IBottomMenuListener
{
    private Tracker mT;

    protected final static String BOTTOM_POS_NAME ="bottom_position";
    protected int mBottomMenuPosition = 0;
     protected FrameLayout mFrame;
    /**
     * Each recognised tab starts its activity with no intent flags set here. A position that
     * matches no tab constant only updates mBottomMenuPosition.
     */
    private void processBottomMenuSelection(int position)
    {

        mBottomMenuPosition=position;
        Intent myIntent;
        switch (position)
        {
            case BottomBarHelper.TAB_SOCIAL: //news
                 myIntent = new Intent(this, SocialActivity.class);
                startActivity(myIntent);
                break;
            case BottomBarHelper.TAB_RESULT: //results
                myIntent = new Intent(this, ResultActivity.class);
                startActivity(myIntent);
                break;
            case BottomBarHelper.TAB_RATING:
                myIntent = new Intent(this, RatingActivity.class);
                startActivity(myIntent);
                break;
            case BottomBarHelper.TAB_CALENDAR:
                myIntent = new Intent(this, CalendarActivity.class);
                startActivity(myIntent);
                break;
            case BottomBarHelper.TAB_VIDEO:
                myIntent = new Intent(this, VideoActivity.class);
                startActivity(myIntent);
                break;
        }
    }

    @Override
    public void onBottomMenuSelect(int position)
    {
        processBottomMenuSelection(position);
    }


    public static class UnderConstructionFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Passing false leaves attaching the view to the fragment manager, which adds it to
            // container itself.
            View rootView = inflater.inflate(R.layout.fragment_construction, container, false);

            TextView textView = ((TextView) rootView.findViewById(R.id.dummy_text));
            textView.setText("Under construction!");
            return rootView;
        }

    }

    public void showBottomPanel(int position){

        mBottomMenuPosition = position;

                BottomTabFragment fragment = new BottomTabFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
                Bundle args = new Bundle();
        args.putInt(BottomTabFragment.POSITION_KEY,mBottomMenuPosition);

                if(args != null){
                    fragment.setArguments(args);
                }

                // The tab bar is replaced without addToBackStack, so back presses never bring back
                // an earlier tab bar. commit is carried out later on the main thread, not
                // immediately.
                fragmentManager.beginTransaction().replace(R.id.bottom_container,fragment).commit();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before any content view is set, so subclasses must call
        // super.onCreate before setContentView, as CalendarActivity does.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void showFragment(Fragment frag, Bundle args){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        frag.setArguments(args);
        // Each call adds a back stack entry named after the fragment class, so the back button
        // returns to the previous fragment in container instead of leaving the activity.
        transaction.replace(R.id.container, frag).addToBackStack(frag.getClass().getSimpleName());
        transaction.commit();
    }



}
