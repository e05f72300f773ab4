/*
 * Shows the members of one group as a paged list, with an "all" tab, an "online" tab and a text
 * filter above the list. The list view is the fragment's root. The tab strip and search bar come
 * from a separate layout that is added as the list's only header, and a loading row is used as the
 * footer while a page loads. Every fetch goes through performFriendsRequest, which builds a
 * request from the shared mPage, mId and mText and runs it on the SpiceManager started in onStart.
 * The result listener fills the adapter and re-arms the scroll listener that loads the next page.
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
import mobi.syderel.sportvisor.data.requests.social.groups.GroupMembersRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.FriendsAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class GroupMembersFragment extends TrackingFragment{
    public static final String CODE_ARG = "code";
    public static final String EMAIL_ARG = "email";
    /**
     * One manager per fragment instance; because the instance is retained, the same manager is
     * started and stopped again on each onStart/onStop.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private FriendsAdapter mResultAdapter;
    private ListView mResultList;
    private View mSearchbar;
    private ImageButton mCleanSearchButton;
    private ImageButton mSearchButton;
    private EditText mSearchEditor;
    /**
     * Page sent with each request: 1 means a fresh load that clears the adapter first, and higher
     * pages append; tab and search actions reset it, only the scroll listener advances it.
     */
    private int mPage = 1;
    /**
     * Filter text kept in step with the editor by the text watcher and saved with the instance
     * state.
     */
    private String mText = "";
    private View mFooterFrame;
    private int mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps field values such as mPage, mText and mId when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Социальная сеть: Участники группы");
        spiceManager.start(getActivity());
        mInfo = ((SocialActivity)getActivity()).getInfo();
        // onViewCreated has already run, so mTabs exists; re-selecting the saved section starts a
        // page-1 load each time the fragment starts.
        selectTab(mTabs.get(mSection));
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()){
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    private LinearLayout mRootView;
    private ArrayList<View> mTabs;
    private int mSection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container,savedInstanceState);
        mId = this.getArguments().getInt("id");
        // Inflated without a parent because it becomes a list header in onViewCreated rather than
        // the fragment's root.
        mRootView = (LinearLayout) inflater.inflate(R.layout.fragment_add_dialog, null, false);
        mFooterFrame = inflater.inflate(R.layout.loading_news_row, null);
        mResultList = (ListView) inflater.inflate(R.layout.friends_list, container, false);
        return mResultList;
    }

    private ProgressBar mProgress;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress bar lives in the host activity's layout; its visibility doubles as the
        // request-in-flight flag checked by the tab listener below.
        mProgress = (ProgressBar) this.getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);
        mSearchbar = mRootView.findViewById(R.id.searchbar);
        if (savedInstanceState != null) {
            mSection = savedInstanceState.getInt("section");
        }
        TextView all = (TextView) mRootView.findViewById(R.id.all_tab);
        TextView online = (TextView) mRootView.findViewById(R.id.online_tab);
        all.setTag("all");
        online.setTag("online");

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tab switch is ignored while a load is under way, so two loads do not fill the
                // adapter at once through the tabs.
                if (mProgress.getVisibility() != View.VISIBLE) {
                    selectTab(v);
                }
            }
        };
        all.setOnClickListener(listener);
        online.setOnClickListener(listener);

        mTabs = new ArrayList<View>();
        mTabs.add(all);
        mTabs.add(online);

        getActivity().getLayoutInflater();

        // Header and footer are added before setAdapter, which older platform versions require.
        mResultList.addFooterView(mFooterFrame);
        mResultList.addHeaderView(mRootView, null, false);
        mResultAdapter = new FriendsAdapter(this.getActivity(), new ArrayList<JsonFriend>(), spiceManager);
        mResultList.setAdapter(mResultAdapter);
        mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has one header view, so adapter positions are shifted by one
                if (position - 1 >= mResultAdapter.getCount()) {
                    // A tap on the footer gives position count + 1, so it is ignored; with 5
                    // members the footer is at position 6, and 6 - 1 >= 5.
                    return;
                }
                int fid = mResultAdapter.getItem(position - 1).getId();
                Bundle args = new Bundle();
                args.putInt("user", fid);
                ((SocialActivity) getActivity()).showFragment(new ProfileFragment(), args);
            }
        });

        if (savedInstanceState != null) {
            mText = savedInstanceState.getString("mText");
        }
        mCleanSearchButton = (ImageButton) mSearchbar.findViewById(R.id.clean_search);
        mSearchButton = (ImageButton) mSearchbar.findViewById(R.id.search_button);
        mSearchEditor = (EditText) mSearchbar.findViewById(R.id.search_text);

        // Stays disabled until the text watcher sees non-empty text.
        mCleanSearchButton.setEnabled(false);
        mCleanSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEditor.setText("");
            }
        });

        // Enabled at first, so a search with empty text can run until the first edit; after that,
        // the watcher disables it whenever the text is empty.
        mSearchButton.setEnabled(true);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPage = 1;
                // mTabs holds "all" then "online", so section 1 means the online list.
                performFriendsRequest(mSection == 1);
            }
        });
        mSearchEditor.setOnEditorActionListener(mEditorActionListener);
        mSearchEditor.addTextChangedListener(mTextWatcher);
    }

    private void selectTab(View v) {
        // 0 for "all" and 1 for "online"; this is the index that is saved and restored as
        // "section".
        mSection = mTabs.indexOf(v);

        mPage = 1;
        // Exactly one tab ends up selected; the scroll listener reads this state to decide which
        // list to page.
        for (View tv : mTabs) {
            tv.setSelected(v == tv);
        }
        if (v.getTag().equals("all")){
            performFriendsRequest(false);
        }else if (v.getTag().equals("online")){
            performFriendsRequest(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("section", mSection);
        outState.putString("mText", mText);
        super.onSaveInstanceState(outState);
    }

    AbsListView.OnScrollListener mScrollLis = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Fires once the last item, header included, is visible and rows exist. With a header
            // and 20 rows, totalItemCount is 21, and first visible 15 plus 6 visible gives 21, so
            // page 2 is requested.
            if (!mResultAdapter.isEmpty()&&firstVisibleItem+visibleItemCount==totalItemCount){
                mPage++;
                // Detaching stops further scroll events from asking for more pages before this one
                // returns; the request listener attaches it again.
                mResultList.setOnScrollListener(null);
                mResultList.addFooterView(mFooterFrame);
                if (mTabs.get(0).isSelected()){
                    performFriendsRequest(false);
                }else{
                    performFriendsRequest(true);
                }
            }
        }
    };

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mText = s.toString();
            // Empty text disables both search and clear.
            if (s.toString().isEmpty()) {
                mCleanSearchButton.setEnabled(false);
                mSearchButton.setEnabled(false);
            } else {
                mSearchButton.setEnabled(true);
                mCleanSearchButton.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            boolean handled = false;

            // Only the IME search action is consumed; other actions return false, so the editor's
            // default handling still runs.
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    mPage = 1;
                    performFriendsRequest(mSection == 1);
                    handled = true;
            }

            return handled;
        }
    };

    private DbLoginInfo mInfo;

    public void performFriendsRequest(boolean online) {
        // A page-1 load starts a new list, so old rows are cleared when the request is sent, not
        // when results arrive.
        if(mPage == 1) {
            mResultAdapter.clear();
            mResultAdapter.notifyDataSetChanged();
        }
        mProgress.setVisibility(View.VISIBLE);
        // The request carries the online flag, the page, the group id and the current filter text.
        GroupMembersRequest request = new GroupMembersRequest(online,mPage,this.mId,mText);
        spiceManager.execute(request, new FriendsRequestListener());
    }

    private class FriendsRequestListener implements PendingRequestListener<JsonFriends>{
        @Override
        public void onRequestFailure(SpiceException e) {
            mProgress.setVisibility(View.INVISIBLE);
            mResultList.removeFooterView(mFooterFrame);
            // A failed later page undoes the increment and reattaches the listener, so the next
            // scroll to the end retries it. For example, if page 3 fails, mPage drops back to 2
            // and the next bottom scroll asks for 3 again. A failed first page leaves paging off.
            if (mPage > 1) {
                mPage--;
                mResultList.setOnScrollListener(mScrollLis);
            }
            Log.e("AUTH", e.getMessage());
        }

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onRequestSuccess(JsonFriends params) {
            mProgress.setVisibility(View.INVISIBLE);
            mResultList.removeFooterView(mFooterFrame);
            if (params!=null && !params.isEmpty()){
                // The "all" tab appends the page as is; the online tab appends only members whose
                // online flag is set, on top of the online flag already sent in the request.
                if (mSection == 0){
                    mResultAdapter.addAll(params);
                }else{
                    for(JsonFriend jf : params) {
                        if (jf.isIs_online())
                            mResultAdapter.add(jf);
                    }
                }
                // Reattached when a page brought rows or a later one failed. An empty or null page
                // leaves it detached, so paging stops until a tab or search starts again from page
                // 1.
                mResultList.setOnScrollListener(mScrollLis);
                Log.i("AUTH", "Ok");
            }
        }
    }

}
