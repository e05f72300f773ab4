/*
 * A fragment with two tabs: one lists students (searchable, checkable and paged), the other lists
 * training groups (paged). onCreateView builds the list and a header of tabs and search bar,
 * onViewCreated wires them, and onStart starts the SpiceManager and reselects the saved tab, which
 * sets a new adapter and requests page 1. Reaching the end of the list raises mPage and fetches
 * the next page; the request listeners re-attach the scroll listener or roll the page back. The
 * activity's "bird" and "addnews" views take turns as mFirst, which starts a dialog chain that can
 * create a group and open TrainingReportFragment.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;
import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonStudents;
import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonTrainingGroups;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.training.CreateTrainingGroup;
import mobi.syderel.sportvisor.data.requests.social.training.GroupsRequest;
import mobi.syderel.sportvisor.data.requests.social.training.StudentsRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.StudentsAdapter;
import mobi.syderel.sportvisor.presentation.adapters.TrenGroupsAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class TrenStudentsFragment extends TrackingFragment {

    public static final String EMAIL_ARG = "email";
    public static final String CODE_ARG = "code";
    /**
     * One manager carries every request here and is handed to both adapters; it is started in
     * onStart and stopped in onStop, so requests run only between those calls.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private StudentsAdapter mResultAdapter;
    private TrenGroupsAdapter mGroupsAdapter;
    private ListView mResultList;
    private ProgressBar mProgress;
    private View mFooterFrame;
    private View mOnline;
    /**
     * Taken from SocialActivity on each onStart; every request reads its token.
     */
    private DbLoginInfo mInfo;
    private int mId;

    /**
     * Activity-level buttons whose roles swap per tab: on the students tab mFirst is "bird" and
     * mSecond is "addnews", on the groups tab the reverse.
     */
    private View mFirst;
    private View mSecond;

    /**
     * 0 for the students tab, 1 for groups; it is an index into mTabs and is saved under
     * "section".
     */
    private int mSection;

    private View mSearchbar;
    private ArrayList<View> mTabs;
    private EditText mSearchEditor;
    private ImageButton mSearchButton;
    private LinearLayout mRootView;
    private ImageButton mCleanSearchButton;

    /**
     * Ids of checked students, given to each new StudentsAdapter, so checks survive tab switches
     * and, through the saved state, recreation.
     */
    private ArrayList<Integer> mChecked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Социальная сеть: Тренировка. Воспитанники");
        // Must start before selectTab, because selectTab sends a request through this manager.
        spiceManager.start(getActivity());
        mInfo = ((SocialActivity) getActivity()).getInfo();
        // The footer attached in onViewCreated is dropped here so the loading row appears only
        // while a next page is being fetched.
        mResultList.removeFooterView(mFooterFrame);
        selectTab(mTabs.get(mSection));
    }

    @Override
    public void onStop() {
        // shouldStop is called only on a running manager.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }

        // Both shared activity buttons are hidden on stop; selectTab and the next successful
        // response decide which one shows again.
        mFirst.setVisibility(View.GONE);
        mSecond.setVisibility(View.GONE);

        super.onStop();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The arguments bundle must be set, or this throws before anything is inflated.
        mId = getArguments().getInt("id");
        // Inflated without a parent because it becomes the list header in onViewCreated, not a
        // child of the container.
        mRootView = (LinearLayout) inflater.inflate(R.layout.tren_add_dialog, null, false);
        mFooterFrame = inflater.inflate(R.layout.loading_news_row, null);
        mResultList = (ListView) inflater.inflate(R.layout.friends_list, container, false);

        // Restores checked ids from a previous instance, else starts empty.
        if (savedInstanceState != null && savedInstanceState.containsKey("mChecked")) {
            mChecked = savedInstanceState.getIntegerArrayList("mChecked");
        } else {
            mChecked = new ArrayList<Integer>();
        }
        return mResultList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.i("CHECKED", "" + mChecked.size());

        // The progress bar belongs to the activity; its visibility doubles as the "request in
        // flight" flag used by the tab listener.
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);

        mSearchbar = mRootView.findViewById(R.id.searchbar);

        if (savedInstanceState != null) {
            mSection = savedInstanceState.getInt("section");
        }
        TextView all = (TextView) mRootView.findViewById(R.id.all_tab);
        TextView online = (TextView) mRootView.findViewById(R.id.online_tab);

        all.setTag("all");
        online.setTag("online");

        // Tab clicks are ignored while a request is running, so a tab switch cannot swap adapters
        // under a pending response.
        View.OnClickListener onTabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProgress.getVisibility() != View.VISIBLE) selectTab(v);
            }
        };

        all.setOnClickListener(onTabClick);
        online.setOnClickListener(onTabClick);

        mTabs = new ArrayList<View>();
        mTabs.add(all);
        mTabs.add(online);
        getActivity().getLayoutInflater();

        mResultList.addFooterView(mFooterFrame);
        // The header is not selectable and takes list position 0, so adapter item n sits at list
        // position n + 1.
        mResultList.addHeaderView(mRootView, null, false);

        if (savedInstanceState != null) {
            mText = savedInstanceState.getString("mText");
        }

        mCleanSearchButton = (ImageButton) mSearchbar.findViewById(R.id.clean_search);
        mSearchButton = (ImageButton) mSearchbar.findViewById(R.id.search_button);
        mSearchEditor = (EditText) mSearchbar.findViewById(R.id.search_text);

        // Starts disabled; the text watcher enables it once the field holds text.
        mCleanSearchButton.setEnabled(false);
        mCleanSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEditor.setText("");
            }
        });

        mSearchButton.setEnabled(true);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search starts over from page 1, which makes performStudentsRequest clear the
                // current rows.
                mPage = 1;
                performStudentsRequest(mSection == 1);
            }
        });
        mSearchEditor.setOnEditorActionListener(mEditorActionListener);
        mSearchEditor.addTextChangedListener(mTextWatcher);
    }

    private void selectTab(View v) {
        // The tab's index gives the section, e.g. the online tab yields 1 and the groups branch
        // below.
        mSection = mTabs.indexOf(v);
        mPage = 1;
        for (View tv : mTabs) {
            tv.setSelected(v == tv);
        }
        if (mSection == 0) {
            ((TextView) getActivity().findViewById(R.id.sporttype_name)).setText("ВОСПИТАННИКИ");

            // A fresh, empty adapter on every selection; only mChecked carries over.
            mResultAdapter = new StudentsAdapter(getActivity(), new ArrayList<>(), spiceManager, mChecked, new ArrayList<>());
            mResultList.setAdapter(mResultAdapter);

            mSearchbar.setVisibility(View.VISIBLE);

            mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Shifts by one for the header, e.g. position 3 opens item 2; positions past
                    // the items, such as the footer, are ignored.
                    if (position - 1 >= mResultAdapter.getCount()) return;
                    int fid = mResultAdapter.getItem(position - 1).getId();
                    Bundle args = new Bundle();
                    args.putInt("user", fid);

                    ((SocialActivity) getActivity()).showFragment(new ProfileFragment(), args);
                }
            });

            mFirst = getActivity().findViewById(R.id.bird);
            mSecond = getActivity().findViewById(R.id.addnews);

            mSecond.setVisibility(View.GONE);
            // The old click listener is cleared before the request and a new one set after it.
            mFirst.setOnClickListener(null);

            performStudentsRequest(false);

            // Starts the chain: ask about saving a group, then the group dialog or the training
            // prompt.
            mFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAskGroupDialog();
                }
            });
        } else {
            ((TextView) getActivity().findViewById(R.id.sporttype_name)).setText("ГРУППЫ");

            mSearchbar.setVisibility(View.GONE);

            mGroupsAdapter = new TrenGroupsAdapter(getActivity(), new ArrayList<>(), spiceManager);
            mResultList.setAdapter(mGroupsAdapter);
            // Group rows have no click action.
            mResultList.setOnItemClickListener(null);

            mFirst = getActivity().findViewById(R.id.addnews);
            mSecond = getActivity().findViewById(R.id.bird);

            mSecond.setVisibility(View.GONE);

            mFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddGroupDialog();
                }
            });

            performGroupsRequest();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("section", mSection);
        outState.putString("mText", mText);
        if (mResultAdapter != null) {
            // A copy is saved, not the adapter's live list.
            outState.putIntegerArrayList("mChecked", (ArrayList<Integer>) mResultAdapter.getChecked().clone());
        }
    }

    public void performStudentsRequest(boolean online) {
        // Page 1 means a new listing, so earlier rows are cleared before results are appended.
        if (mPage == 1 && mResultAdapter != null) {
            mResultAdapter.clear();
            mResultAdapter.notifyDataSetChanged();
        }
        // mFirst stays hidden until the response arrives; the listeners show it again.
        mFirst.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        // Sends token, page number, current search text and the online flag.
        StudentsRequest request = new StudentsRequest(mInfo.getToken(), // token
                mPage, // page
                mText, //text
                online // online
        );
        spiceManager.execute(request, new StudentsRequestListener());
    }

    public void performGroupsRequest() {
        if (mPage == 1 && mResultAdapter != null) {
            mGroupsAdapter.clear();
            mGroupsAdapter.notifyDataSetChanged();
        }
        mFirst.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        GroupsRequest request = new GroupsRequest(mInfo.getToken(), // token
                mPage, // page
                ""
        );
        spiceManager.execute(request, new GroupsRequestListener());
    }

    /**
     * One-based page number shared by both tabs; scrolling raises it, a failed later page lowers
     * it back.
     */
    private int mPage = 1;

    /**
     * Attached only after a successful non-empty page, so an empty page ends paging for the
     * current listing.
     */
    AbsListView.OnScrollListener mScrollLis = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Log.i("GROUPS", "fvi:" + firstVisibleItem + " vic:" + visibleItemCount + "tic:" + totalItemCount);
            if (!mResultList.getAdapter().isEmpty()) {
                // Fires when the last visible row is the last row counted, header and footer
                // included; e.g. first 5 + visible 10 = total 15 loads the next page.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !mResultList.getAdapter().isEmpty()) {
                    mPage++;
                    // Detaching the listener stops repeated scroll events from sending the same
                    // page again before the response re-attaches it.
                    mResultList.setOnScrollListener(null);
                    mResultList.addFooterView(mFooterFrame);
                    if (mSection == 0) {
                        performStudentsRequest(false);
                    } else {
                        performGroupsRequest();
                    }
                }
            }
        }
    };
    /**
     * Current search text, sent with every students request and kept across recreation under
     * "mText".
     */
    private String mText = "";

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each edit updates mText; an empty field disables both the search and clear buttons.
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
            // The keyboard's search action behaves like the search button; other actions are left
            // unhandled for default processing.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mPage = 1;
                performStudentsRequest(mSection == 1);
                handled = true;
            }
            return handled;
        }
    };

    private class GroupsRequestListener implements RequestListener<JsonTrainingGroups> {
        @Override
        public void onRequestFailure(SpiceException e) {
            // INVISIBLE rather than GONE keeps mFirst's layout space after a failure.
            mFirst.setVisibility(View.INVISIBLE);
            mProgress.setVisibility(View.GONE);
            mResultList.removeFooterView(mFooterFrame);
            // A failed later page is rolled back and scrolling is re-enabled, so the next scroll
            // retries the same page; a failed first page leaves no scroll listener.
            if (mPage > 1) {
                mPage--;
                mResultList.setOnScrollListener(mScrollLis);
            }
            Log.e("AUTH", e.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonTrainingGroups params) {
            mProgress.setVisibility(View.GONE);
            mFirst.setVisibility(View.VISIBLE);
            mResultList.removeFooterView(mFooterFrame);
            // Rows are appended, not replaced; clearing for page 1 happened before the request.
            if (params != null && !params.isEmpty()) {
                mGroupsAdapter.addAll(params);
                mResultList.setOnScrollListener(mScrollLis);
                Log.i("AUTH", "Ok");
            }
        }
    }
    private class StudentsRequestListener implements RequestListener<JsonStudents> {
        @Override
        public void onRequestFailure(SpiceException e) {
            // Same recovery as the groups listener: hide mFirst, drop the footer, and roll back a
            // failed later page.
            mFirst.setVisibility(View.INVISIBLE);
            mProgress.setVisibility(View.GONE);
            mResultList.removeFooterView(mFooterFrame);
            if (mPage > 1) {
                mPage--;
                mResultList.setOnScrollListener(mScrollLis);
            }
            Log.e("AUTH", e.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonStudents params) {
            mProgress.setVisibility(View.GONE);
            mFirst.setVisibility(View.VISIBLE);
            mResultList.removeFooterView(mFooterFrame);
            // Only a non-empty page re-attaches the scroll listener, so paging stops at the first
            // empty page.
            if (params != null && !params.isEmpty()) {
                mResultAdapter.addAll(params);
                mResultList.setOnScrollListener(mScrollLis);
                Log.i("AUTH", "Ok");
            }
        }
    }

    /**
     * Create sends the entered name to performCreateGroupRequest; Cancel on the students tab
     * continues to the training prompt.
     */
    private void showAddGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_addgroup, null);
        final EditText gtext = (EditText) v.findViewById(R.id.gname);

        builder.setView(v);

        builder.setMessage("Введите имя группы")
                .setTitle("Создание группы");

        builder.setPositiveButton("Создать", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                performCreateGroupRequest(gtext.getText().toString());
            }
        });

        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (mSection == 0) {
                    showReportFragment();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Yes leads to the group-name dialog, No straight to the training prompt.
     */
    private void showAskGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("Хотите сохранить выбранных воспитанников в отдельную группу?");

        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showAddGroupDialog();
            }
        });

        builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showReportFragment();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Passes the adapter's checked ids under "students" to TrainingReportFragment.
     */
    private void showStudentsReportFragment() {
        Bundle args = new Bundle();
        args.putIntegerArrayList("students", mResultAdapter.getChecked());

        ((SocialActivity) getActivity()).showFragment(new TrainingReportFragment(), args);
    }

    /**
     * Only the positive answer leads anywhere, to the report fragment; the negative one just
     * closes the dialog.
     */
    private void showReportFragment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("Хотите начать тренировку?");

        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showStudentsReportFragment();
            }
        });

        builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void performCreateGroupRequest(String gname) {
        // On the students tab the checked ids are joined by commas, e.g. [4, 9, 12] becomes
        // "4,9,12"; on the groups tab the group is created with the empty members string.
        String members = "";
        if (mSection == 0) {
            members = TextUtils.join(",", mResultAdapter.getChecked());
        }
        CreateTrainingGroup request = new CreateTrainingGroup(mInfo.getToken(), gname, members);
        spiceManager.execute(request, new RequestListener<JsonStatus>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(JsonStatus result) {
                // Success is matched case-insensitively; the students tab then asks about starting
                // training, and the groups tab reselects itself to reload from page 1.
                if (result != null && result.getStatus().equalsIgnoreCase("success")) {
                    if (mSection == 0) {
                        showReportFragment();
                    } else {
                        selectTab(mTabs.get(1));
                    }
                }
            }
        });
    }
}
