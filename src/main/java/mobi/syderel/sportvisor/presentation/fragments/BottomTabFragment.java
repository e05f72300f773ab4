/*
 * Shows a bar of five selectable tab buttons and keeps exactly one of them selected. The first tab
 * comes from the fragment arguments under POSITION_KEY. Each click reselects the tapped button
 * and, if the host activity implements IBottomMenuListener, reports that button's index to it.
 * mButtons is built in onCreateView, so setPosition works only after the view exists.
 */
package mobi.syderel.sportvisor.presentation.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Arrays;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.presentation.interfaces.IBottomMenuListener;

public class BottomTabFragment extends Fragment implements View.OnClickListener {

    int mPosition = 0;
    public static final String POSITION_KEY = "pos";

    View mRoot;
    /**
     * Ordered social, result, rating, calendar, video; a button's index in this list is the
     * position that is accepted and reported.
     */
    private List<RelativeLayout> mButtons;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_falsetab_panel, null);
        mButtons = Arrays.asList(
                (RelativeLayout) mRoot.findViewById(R.id.social_button),
                (RelativeLayout) mRoot.findViewById(R.id.result_button),
                (RelativeLayout) mRoot.findViewById(R.id.rating_button),
                (RelativeLayout) mRoot.findViewById(R.id.calendar_button),
                (RelativeLayout) mRoot.findViewById(R.id.video_button));
        for (RelativeLayout b : mButtons) {
            b.setOnClickListener(this);
        }

        // Arguments must be supplied with POSITION_KEY; if the key is absent, getInt yields 0 and
        // the first button is selected.
        setPosition(getArguments().getInt(POSITION_KEY));
        return mRoot;
    }

    public void setPosition(int pos) {
        mPosition = pos;
        // The loop count matches the five list entries. For example, position 2 selects only the
        // rating button, while a value outside 0 to 4 leaves every button unselected.
        for (int i = 0; i < 5; i++) {
            mButtons.get(i).setSelected(i == mPosition);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        mPosition = mButtons.indexOf(v);
        for (RelativeLayout b : mButtons) {
            b.setSelected(v == b);
        }
        if (getActivity() instanceof IBottomMenuListener) {
            ((IBottomMenuListener) getActivity()).onBottomMenuSelect(mPosition);
        }
    }
}
