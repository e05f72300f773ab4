/*
 * Shows a paged, searchable list of users under two tabs, "all" and "online", and opens a chat or
 * a profile for the tapped user. onCreateView supplies the ListView and a loading footer.
 * onViewCreated builds the header with tabs and search bar, the adapter and the click handler.
 * onStart, which runs after onViewCreated, starts the SpiceManager, reads the login info and the
 * optional "user" argument, and selects the saved tab, which sends the first request. mPage, mText
 * and mUser are shared by every request. The listener appends each page and re-enables scroll
 * paging; page 1 clears the list first.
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
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.friends.FriendsRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.FriendsAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

/**
 * Фрагмент создания диалога: список пользователей (все / онлайн) с поиском; выбор пользователя открывает переписку или профиль.
 */
public class AddDialogsFragment extends TrackingFragment {
    public static final String CODE_ARG = "code";
    public static final String EMAIL_ARG = "email";

    private ImageButton mCleanSearchButton;
    private ImageButton mSearchButton;
    private EditText mSearchEditor;
    private ListView mRootView;
    private View mFooterFrame;
    private View mSearchbar;
    private LinearLayout mHeader;
    private ProgressBar mProgress;
    private DbLoginInfo mInfo;
    private FriendsAdapter mResultAdapter;
    private ArrayList<View> mTabs;
    /**
     * Index into mTabs: 0 is the "all" tab and 1 the "online" tab; saved in onSaveInstanceState.
     */
    private int mSection;
    /**
     * One-based page number; page 1 means the list is rebuilt from empty.
     */
    private int mPage = 1;
    /**
     * Set to -1 in onStart when the arguments carry no "user" key, and sent with every request.
     */
    private int mUser;
    /**
     * Current search text, sent with every request, including scroll paging and tab changes.
     */
    private String mText = "";


    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Loads the next page once the last row comes into view. The listener is detached at once so
     * further scroll events cannot request the same page twice. It is re-attached after a
     * non-empty page arrives or a later page fails, so an empty page ends paging.
     */
    AbsListView.OnScrollListener mScrollLis = new AbsListView.OnScrollListener(){
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // totalItemCount includes the header and footer rows. For example, first 10 plus 8
            // visible equals total 18, so the next page loads. The non-empty check keeps an empty
            // list from triggering loads.
            if(!mResultAdapter.isEmpty() && (firstVisibleItem + visibleItemCount == totalItemCount)){
                mPage++;
                mRootView.setOnScrollListener(null);
                // The loading row shows at the bottom while the page is fetched.
                mRootView.addFooterView(mFooterFrame);
                // The online flag comes from the selected state of the second tab.
                performFriendsRequest(mTabs.get(1).isSelected());
            }
        }
    };

    TextWatcher mTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // mText follows every keystroke, so later requests use the typed text even if search
            // was not pressed.
            mText = s.toString();
            if(s.toString().isEmpty()){
                mCleanSearchButton.setEnabled(false);
                mSearchButton.setEnabled(false);
            }else{
                mSearchButton.setEnabled(true);
                mCleanSearchButton.setEnabled(true);
            }
        }
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }
        public void afterTextChanged(Editable s) {
        }
    };

    TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener(){

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the IME search action is consumed; other actions return false and keep their
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A new search restarts at page 1, which clears the current list.
                mPage = 1;
                performFriendsRequest(mTabs.get(1).isSelected());
                handled = true;
            }
            return handled;
        }
    };


    public AddDialogsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        // The hosting activity must be a SocialActivity, or this cast throws.
        mInfo = ((SocialActivity) getActivity()).getInfo();
        // getArguments must be non-null here and in onViewCreated.
        if(getArguments().containsKey("user"))
            mUser = getArguments().getInt("user");
        else
            mUser = -1;
        // Selecting the tab sends the first request; mTabs was built in onViewCreated, which runs
        // before onStart.
        selectTab(mTabs.get(mSection));
        sendScreenview("Социальная сеть: Создание диалога");
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is the ListView itself; the header and footer are attached to it in
        // onViewCreated.
        mRootView = (ListView) inflater.inflate(R.layout.friends_list, container, false);
        // One footer view is reused: it is added before each load and removed when the response
        // arrives.
        mFooterFrame = inflater.inflate(R.layout.loading_news_row, null);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header holds the tabs and the search bar and scrolls with the list as its first row.
        mHeader = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_add_dialog, null);

        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);
        mSearchbar = mHeader.findViewById(R.id.searchbar);

        if (savedInstanceState != null)
            mSection = savedInstanceState.getInt("section");

        TextView all = (TextView) mHeader.findViewById(R.id.all_tab);
        TextView online = (TextView) mHeader.findViewById(R.id.online_tab);

        all.setTag("all");
        online.setTag("online");

        View.OnClickListener onTabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab clicks are ignored while the progress bar is visible, so a new tab cannot
                // start while a load runs.
                if (mProgress.getVisibility() != View.VISIBLE)
                    selectTab(v);
            }
        };

        all.setOnClickListener(onTabClick);
        online.setOnClickListener(onTabClick);

        mTabs = new ArrayList<View>();
        mTabs.add(all);
        mTabs.add(online);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The adapter starts empty and gets the fragment's SpiceManager.
        mResultAdapter = new FriendsAdapter(getActivity(), new ArrayList<JsonFriend>(), spiceManager);

        // The header is not selectable and takes position 0, so item positions are offset by one
        // below.
        mRootView.addHeaderView(mHeader, null, false);
        mRootView.setAdapter(mResultAdapter);

        // With a "user" argument, a tap opens that user's profile; without it, a tap opens a chat.
        if(getArguments().containsKey("user")){
            mRootView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A position past the adapter items is the footer. With 5 items, the footer
                    // sits at position 6, and 6 - 1 = 5 is not below 5, so the tap is ignored.
                    if (position - 1 >= mResultAdapter.getCount()) return;
                    Bundle args = new Bundle();
                    args.putInt("user", mResultAdapter.getItem(position - 1).getId());
                    ((SocialActivity) getActivity()).showFragment(new ProfileFragment(), args);
                }
            });

        }else{
            mRootView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position - 1 >= mResultAdapter.getCount()) return;
                    Bundle args = new Bundle();
                    JsonFriend dia = mResultAdapter.getItem(position - 1);
                    // The chat title is the last name followed by the first name.
                    args.putString("name", dia.getLastname()+" "+dia.getFirstname());
                    args.putInt("userid", dia.getId());
                    ((SocialActivity) getActivity()).showFragment(new MessagesFragment(), args);
                }
            });
        }

        // Added before the first load, so the loading row shows until the first response removes
        // it.
        mRootView.addFooterView(mFooterFrame);

        if (savedInstanceState != null)
            mText = savedInstanceState.getString("mText");
        mCleanSearchButton = (ImageButton) mSearchbar.findViewById(R.id.clean_search);
        mSearchButton = (ImageButton) mSearchbar.findViewById(R.id.search_button);
        mSearchEditor = (EditText) mSearchbar.findViewById(R.id.search_text);

        mCleanSearchButton.setEnabled(false);
        mCleanSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which empties mText and disables both
                // buttons.
                mSearchEditor.setText("");
            }
        });

        // The search button starts enabled even though the text is empty, so an empty search can
        // be sent.
        mSearchButton.setEnabled(true);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPage = 1;
                performFriendsRequest(mTabs.get(1).isSelected());
            }
        });

        mSearchEditor.setOnEditorActionListener(mEditorActionListener);
        mSearchEditor.addTextChangedListener(mTextWatcher);
    }

    private void selectTab(View v) {
        mSection = mTabs.indexOf(v);
        // Only the given tab ends up selected; the others are deselected.
        for (View tv : mTabs)
            tv.setSelected(v == tv);
        mPage = 1;
        // Switching tabs restarts paging at page 1 with the current search text.
        performFriendsRequest(mTabs.get(1).isSelected());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the tab index is written here.
        outState.putInt("section", mSection);
        super.onSaveInstanceState(outState);
    }


    public void performFriendsRequest(boolean online) {
        // Page 1 empties the adapter first, so the new results replace the old list.
        if(mPage == 1) {
            mResultAdapter.clear();
            mResultAdapter.notifyDataSetChanged();
        }
        mProgress.setVisibility(View.VISIBLE);
        FriendsRequest request = new FriendsRequest(online, mPage, mInfo.getToken(), mText, mUser);
        // A new listener is made for each request.
        spiceManager.execute(request, new FriendsRequestListener());
    }

    private class FriendsRequestListener implements PendingRequestListener<JsonFriends> {
        @Override
        public void onRequestFailure(SpiceException e) {
            mProgress.setVisibility(View.INVISIBLE);
            // The footer is removed on both failure and success.
            mRootView.removeFooterView(mFooterFrame);
            // After a failed later page, the page is stepped back and scroll paging resumes.
            if (mPage > 1) {
                mPage--;
                mRootView.setOnScrollListener(mScrollLis);
            }
            Log.e("AUTH", e.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonFriends params) {
            mProgress.setVisibility(View.INVISIBLE);
            mRootView.removeFooterView(mFooterFrame);
            if (params != null && !params.isEmpty()) {
                // addAll appends, so pages build up until a new page 1 clears the list.
                mResultAdapter.addAll(params);
                mRootView.setOnScrollListener(mScrollLis);
                Log.i("AUTH", "Ok");
            }
        }

        @Override
        public void onRequestNotFound() {
        }
    }

}
