/*
 * Shows the friends list, with All and Online tabs that page through friends and an Invites tab
 * that lists pending requests in an expandable list. A RoboSpice SpiceManager runs every request;
 * it is started in onStart and stopped in onStop. onCreateView inflates the views, onViewCreated
 * wires the listeners, and onStart builds fresh adapters and reloads the current tab through
 * selectTab. Friends arrive page by page: performFriendsRequest starts at page 1, the scroll
 * listener fetches later pages, and FriendsRequestListener appends them. The callbacks share
 * mSection, mPage and mText, and a visible progress bar blocks tab switches.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.ArrayList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.friends.JsonFriend;
import mobi.syderel.sportvisor.data.json_mapping.social.friends.JsonFriends;
import mobi.syderel.sportvisor.data.json_mapping.social.friends.JsonInvites;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.friends.FriendsRequest;
import mobi.syderel.sportvisor.data.requests.social.friends.PostDeleteFriendRequest;
import mobi.syderel.sportvisor.data.requests.social.profile.InvitesRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.FriendsAdapter;
import mobi.syderel.sportvisor.presentation.adapters.InvitesAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class FriendsFragment extends TrackingFragment {

    public static final String EMAIL_ARG = "email";
    public static final String CODE_ARG = "code";
    /**
     * Shared with both adapters in onStart; it must be started before any execute call, which
     * onStart ensures before selectTab sends the first request.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private ListView mResultList;
    private FriendsAdapter mResultAdapter;
    private LinearLayout mRootView;
    private LinearLayout mLists;
    private ProgressBar mProgress;
    /**
     * One-based page of the friends list. selectTab and performFriendsRequest reset it to 1, the
     * scroll listener raises it, and a failed later page lowers it again.
     */
    private int mPage = 1;
    /**
     * Loading row added as a list footer while a page loads; both FriendsRequestListener callbacks
     * remove it.
     */
    private View mFooterFrame;
    private View mFoot;
    private DbLoginInfo mInfo;
    /**
     * Stays -1 until onStart fills it with the logged-in user's id. Because the instance is
     * retained and it is only set while -1, the value survives restarts. Only first-page requests
     * send it; later pages send -1.
     */
    private int mUser = -1;
    /**
     * Mirrors the search editor through mTextWatcher, is sent with every friends request, and is
     * saved in onSaveInstanceState.
     */
    private String mText = "";
    private ImageButton mCleanSearchButton;
    private EditText mSearchEditor;
    private ImageButton mSearchButton;
    /**
     * Index into mTabs: 0 is All, 1 is Online, 2 is Invites.
     */
    private int mSection;
    private ArrayList<View> mTabs;
    private InvitesAdapter mInvitesAdapter;
    private ExpandableListView mInvitesList;
    private View mSearchbar;

    /**
     * Infinite scroll for the friends list. totalItemCount counts the header and footer too. For
     * example, the header plus 20 friends gives 21 items, and with row 15 first and 6 rows
     * visible, 15 + 6 = 21, so the next page is requested.
     */
    AbsListView.OnScrollListener mScrollLis = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // While only header and footer rows exist, the end-of-list test would hold at once, so
            // paging waits until the first page has filled the adapter.
            if (!mResultAdapter.isEmpty()) {
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    mPage++;
                    // Detached so repeated onScroll calls cannot request the same page again. It
                    // is reattached after a non-empty page or a failed later page, so an empty
                    // page ends paging.
                    mResultList.setOnScrollListener(null);
                    mResultList.addFooterView(mFooterFrame);
                    // Tab 0 is All and asks for every friend; the only other tab using this list
                    // is Online.
                    if (mTabs.get(0).isSelected()) {
                        performNextFriendsRequest(false);
                    } else {
                        performNextFriendsRequest(true);
                    }

                }
            }
        }
    };


    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Kept in mText so the search button, the keyboard action and tab switches all send
            // the current text.
            mText = s.toString();
            if (s.toString().isEmpty()) {
                mCleanSearchButton.setEnabled(false);
                mSearchButton.setEnabled(false);
            } else {
                mSearchButton.setEnabled(true);
                mCleanSearchButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // The keyboard's search key starts a fresh page-1 request for the current tab, with
            // tab 1 meaning online friends only.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performFriendsRequest(mSection == 1);
                handled = true;
            }
            return handled;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps fields such as mUser, mSection and mPage across configuration changes; the views
        // are still rebuilt through onCreateView.
        setRetainInstance(true);

    }

    @Override
    public void onStart() {
        super.onStart();

        sendScreenview("Социальная сеть: Друзья");

        spiceManager.start(getActivity());

        // The host activity must be a SocialActivity; any other host makes this cast throw
        // ClassCastException.
        mInfo = ((SocialActivity) getActivity()).getInfo();
        if (mUser == -1) {
            mUser = mInfo.getUser_id();
        }
        // Fresh empty adapters each start, so the list is reloaded from scratch. selectTab must
        // follow setAdapter, because it clears these adapters and sends a request.
        mResultAdapter = new FriendsAdapter(getActivity(), new ArrayList<JsonFriend>(), spiceManager);

        mInvitesAdapter = new InvitesAdapter(getActivity(), new ArrayList<>(), spiceManager, mInfo);
        mResultList.setAdapter(mResultAdapter);
        mInvitesList.setAdapter(mInvitesAdapter);

        selectTab(mTabs.get(mSection));
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            // shouldStop is only called on a started manager.
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // mLists becomes the fragment's view. mRootView is inflated without a parent, because
        // onViewCreated adds it as the header of the friends list.
        mLists = (LinearLayout) inflater.inflate(
                R.layout.fragment_friends_lists, container, false);

        mRootView = (LinearLayout) inflater.inflate(
                R.layout.fragment_auth_friends, null, false);

        mFooterFrame = inflater.inflate(
                R.layout.loading_news_row, null);

        mFoot = mFooterFrame.findViewById(R.id.loading);
        return mLists;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The progress bar lives in the activity's layout. Its visibility also marks a request in
        // flight for the tab click handler.
        mProgress = (ProgressBar) getActivity().findViewById(
                R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);

        if (savedInstanceState != null) {
            mSection = savedInstanceState.getInt("section");
        }
        TextView all_tab = (TextView) mRootView.findViewById(R.id.all_tab);
        TextView online_tab = (TextView) mRootView.findViewById(R.id.online_tab);
        TextView invites_tab = (TextView) mRootView.findViewById(R.id.invites_tab);

        all_tab.setTag("all");
        online_tab.setTag("online");
        invites_tab.setTag("invites");

        View.OnClickListener onTabClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab clicks are ignored while the progress bar is visible, so a tab cannot change
                // while a request shown by it runs.
                if (mProgress.getVisibility() != View.VISIBLE) {
                    selectTab(view);
                }
            }
        };

        all_tab.setOnClickListener(onTabClick);
        online_tab.setOnClickListener(onTabClick);
        invites_tab.setOnClickListener(onTabClick);

        mTabs = new ArrayList<>();
        mTabs.add(all_tab);
        mTabs.add(online_tab);
        mTabs.add(invites_tab);

        mResultList = (ListView) mLists.findViewById(R.id.friends_l);
        mInvitesList = (ExpandableListView) mLists.findViewById(R.id.invites_l);

        // The header and footer are added here, before onStart calls setAdapter, an order that
        // older Android versions require.
        mResultList.addHeaderView(mRootView);

        mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is shifted by the header view
                if (position < 1 || position > mResultAdapter.getCount()) {
                    return;
                }
                // Tapping list position 3 opens the friend at adapter index 2.
                int fid = mResultAdapter.getItem(position - 1).getId();
                Bundle b = new Bundle();
                b.putInt("user", fid);
                ((SocialActivity) getActivity()).showFragment(new ProfileFragment(), b);
            }
        });

        mInvitesList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // The child is a JsonFriend, and its id opens that user's profile. Returning false
                // leaves the click unconsumed.
                int fid = ((JsonFriend) mInvitesAdapter.getChild(groupPosition, childPosition)).getId();
                Bundle b = new Bundle();
                b.putInt("user", fid);
                ((SocialActivity) getActivity()).showFragment(new ProfileFragment(), b);
                return false;
            }
        });
        // The footer shows loading while the first page is fetched. Each listener callback removes
        // it.
        mResultList.addFooterView(mFooterFrame);

        if (savedInstanceState != null) {
            // Restores the search text that requests send.
            mText = savedInstanceState.getString("mText");
        }


        mSearchbar = mRootView.findViewById(R.id.searchbar);
        mCleanSearchButton = (ImageButton) mSearchbar.findViewById(R.id.clean_search);
        mSearchButton = (ImageButton) mSearchbar.findViewById(R.id.search_button);
        mSearchEditor = (EditText) mSearchbar.findViewById(R.id.search_text);
        mCleanSearchButton.setEnabled(false);

        mCleanSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEditor.setText("");
            }
        });

        // Starts enabled; the text watcher then keeps it in step with the editor's contents.
        mSearchButton.setEnabled(true);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Invites tab has no search, and its search bar is hidden by selectTab.
                if (mSection != 2) {
                    performFriendsRequest(mSection == 1);
                }
            }
        });
        mSearchEditor.setOnEditorActionListener(mEditorActionListener);
        mSearchEditor.addTextChangedListener(mTextWatcher);
    }

    /**
     * Makes the given tab current: it stores its index in mSection, marks only that tab selected,
     * resets paging, hides the search bar for Invites, and sends the request matching the tag set
     * in onViewCreated.
     */
    private void selectTab(View view) {
        mSection = mTabs.indexOf(view);
        for (View v : mTabs) {
            v.setSelected(view == v);
        }
        mPage = 1;
        if (mSection == 2) {
            mSearchbar.setVisibility(View.GONE);
        } else {
            mSearchbar.setVisibility(View.VISIBLE);
        }
        if (view.getTag().equals("all")) {
            performFriendsRequest(false);
        } else if (view.getTag().equals("online")) {
            performFriendsRequest(true);
        } else if (view.getTag().equals("invites")) {
            performInvitesRequest(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onViewCreated.
        outState.putInt("section", mSection);
        outState.putString("mText", mText);
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles every friends page, whether first or later; pages are appended to mResultAdapter.
     */
    private class FriendsRequestListener implements PendingRequestListener<JsonFriends> {

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onRequestFailure(SpiceException error) {
            mProgress.setVisibility(View.INVISIBLE);
            // A failed later page is stepped back and the scroll listener reattached, so paging
            // resumes.
            mResultList.removeFooterView(mFooterFrame);
            if (mPage > 1) {
                mPage--;
                mResultList.setOnScrollListener(mScrollLis);
            }
            Log.e("AUTH", error.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonFriends result) {
            mProgress.setVisibility(View.INVISIBLE);
            mResultList.removeFooterView(mFooterFrame);
            // A null or empty page leaves the scroll listener detached, so paging stops; on page 1
            // the list just stays empty.
            if (result != null && !result.isEmpty()) {
                // performFriendsRequest turns footer dividers off, and they come back once rows
                // exist.
                mResultList.setFooterDividersEnabled(true);
                mResultAdapter.addAll(result);


                mResultList.setOnScrollListener(mScrollLis);
                mResultList.requestLayout();
                Log.i("AUTH", "Ok");
            }
        }
    }

    /**
     * Handles both invite requests. The listener for friend requests starts the diary-access
     * request, so each Invites load sends exactly two.
     */
    private class InvitesRequestListener implements PendingRequestListener<JsonInvites> {

        /**
         * False for the friend requests (group 0), true for the diary-access requests (group 1).
         */
        private boolean mTran;

        InvitesRequestListener(boolean tran) {
            mTran = tran;
        }

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onRequestFailure(SpiceException error) {
            mProgress.setVisibility(View.INVISIBLE);
            Log.e("AUTH", error.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonInvites result) {
            mProgress.setVisibility(View.INVISIBLE);
            // Groups are added in arrival order, so friend requests come first and diary-access
            // requests second.
            if (result != null && !result.getInvites().isEmpty()) {
                // An empty group 0 keeps the diary-access requests in group 1.
                if (mTran && mInvitesAdapter.getGroupCount() == 0)
                    mInvitesAdapter.addGroup(new ArrayList<JsonFriend>());
                mInvitesAdapter.addGroup(result.getInvites());
                mInvitesAdapter.notifyDataSetChanged();
                // Every group is expanded so all invites show without tapping.
                for (int i = 0; i < mInvitesAdapter.getGroupCount(); i++) {
                    mInvitesList.expandGroup(i);
                }
                Log.i("AUTH", "Ok");
            }
            if (!mTran) {
                // The diary-access requests follow the friend requests.
                mProgress.setVisibility(View.VISIBLE);
                spiceManager.execute(new InvitesRequest(true, mInfo.getToken()), new InvitesRequestListener(true));
            }
        }
    }

    /**
     * Sent with no listener, so the shown list is not changed by this call.
     */
    public void performDeleteRequest(int id) {
        PostDeleteFriendRequest request = new PostDeleteFriendRequest(id, mInfo.getToken());
        spiceManager.execute(request, null);
    }

    /**
     * Starts a new friends listing. It empties both adapters, collapses the invites list to zero
     * height, lets the friends list fill the screen and sends page 1 with mUser.
     */
    public void performFriendsRequest(boolean online) {
        mResultAdapter.clear();
        mInvitesAdapter.clear();
        mInvitesList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        mInvitesList.setVisibility(View.GONE);
        mResultList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mResultList.setFooterDividersEnabled(false);
        mProgress.setVisibility(View.VISIBLE);
        mPage = 1;
        FriendsRequest request = new FriendsRequest(online, mPage, mInfo.getToken(), mText, mUser);
        spiceManager.execute(request, new FriendsRequestListener());
    }

    public void performNextFriendsRequest(boolean online) {
        mProgress.setVisibility(View.VISIBLE);
        // mPage was already raised by the scroll listener, so this sends the next page; the user
        // argument here is -1.
        FriendsRequest request = new FriendsRequest(online, mPage, mInfo.getToken(), mText, -1);
        spiceManager.execute(request, new FriendsRequestListener());
    }

    /**
     * Shows the invites: the friends list shrinks to its content, mainly the header with the tabs,
     * and the invites list takes the remaining height through weight 1.
     */
    public void performInvitesRequest(Boolean tran) {
        mInvitesList.setVisibility(View.VISIBLE);
        mResultAdapter.clear();
        mInvitesAdapter.clear();
        mResultList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mInvitesList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mProgress.setVisibility(View.VISIBLE);
        InvitesRequest request = new InvitesRequest(tran, mInfo.getToken());
        spiceManager.execute(request, new InvitesRequestListener(tran));
    }
}
