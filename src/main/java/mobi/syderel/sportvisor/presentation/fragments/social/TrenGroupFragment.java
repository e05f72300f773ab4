/*
 * Lists the members of a training group, loaded page by page through a RoboSpice SpiceManager, and
 * lets the user start a training with the members who are checked. onCreateView restores the
 * checked ids, onViewCreated attaches the header and footers and wires the search bar, and onStart
 * builds the adapter and requests page 1. Scrolling to the bottom asks for the next page, and
 * StudentsRequestListener appends each result and checks the members of every newly loaded page.
 * The start button asks for confirmation, then opens TrainingReportFragment with the checked ids.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonStudent;
import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonStudents;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.training.TrenGroupMembersRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.TrenGroupMembersAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

/**
 * Shows the members of a training group
 */
public class TrenGroupFragment extends TrackingFragment {
	public static final String EMAIL_ARG = "email";
	public static final String CODE_ARG = "code";
	
	private LinearLayout mRootView;
	private EditText mSearchEditor;
	private ImageButton mSearchButton;
	private ImageButton mCleanSearchButton;
	private ListView mResultList;
	private View mFooterFrame;
	private View mAddStudentsFooter;
	private ProgressBar mProgress;
	private View mSearchbar;
	private View mOnline;
	private View mSpace;
	
	private TrenGroupMembersAdapter mResultAdapter;

	private SpiceManager spiceManager = new SpiceManager(
			JacksonSpringAndroidSpiceService.class);
	/**
	 * One-based page to request next. The scroll listener raises it, and a failed request for a
	 * later page lowers it again.
	 */
	private int mPage = 1;
	private String mText = "";
	private DbLoginInfo mInfo;
	private ArrayList<Integer> mChecked;
	// Pages whose members have been checked by default; all of them for a restored selection.
	private int mCheckedPages;
	private int mId;
	private View mFirst;
	private View mSecond;
	private String mTitle;
	
	AbsListView.OnScrollListener mScrollLis = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The wrapping header/footer adapter reports the wrapped adapter's emptiness. Without
			// this guard a list holding only the header and two footers (total 3, first 0, visible
			// 3) would look scrolled to the end and ask for page 2 before page 1 exists.
			if (!mResultList.getAdapter().isEmpty()) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {// сдвиг
																			// вниз
					// до
					// конца
					mPage++;
					// Detaching the listener stops the repeated onScroll calls during the load
					// from raising mPage again. The listener is only reattached when a page
					// arrives with members, or when a later page fails.
					mResultList.setOnScrollListener(null);
					mResultList.addFooterView(mFooterFrame);
					performStudentsRequest(false);
				}
			}
		}
	};

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// mText follows the editor, and both search buttons are only enabled while the field
			// is non-empty.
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
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// The search action restarts paging, so the list is cleared and reloaded from page 1
			// instead of being appended to.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				mPage = 1;
				performStudentsRequest(false);
				handled = true;
			}
			return handled;
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onStart() {
		
		super.onStart();
		
		sendScreenview("Социальная сеть: Тренировка. Группа");
		
		spiceManager.start(getActivity());
		
		mInfo = ((SocialActivity) getActivity()).getInfo();

	
		// The arguments must carry "title" and "id". A missing "id" reads as 0.
		mTitle = getArguments().getString("title");
		mId = getArguments().getInt("id");
		((TextView) getActivity().findViewById(R.id.sporttype_name))
				.setText(mTitle);
		// The adapter is rebuilt on every start and receives the checked ids restored in
		// onCreateView, so the list is always reloaded from page 1 below.
		mResultAdapter = new TrenGroupMembersAdapter(getActivity(),
				new ArrayList<>(), spiceManager, mId, mChecked);
		mResultList.setAdapter(mResultAdapter);
		
		// The header's search bar is wired in onViewCreated but stays hidden on this screen.
		mSearchbar.setVisibility(View.GONE);
		

		mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long rowId) {
				// The header sits at list position 0, so adapter index is position - 1. Positions
				// past the adapter's count belong to the footers and are ignored.
				if (position - 1 >= mResultAdapter.getCount()) {
					return;
				}
				int fid = mResultAdapter.getItem(position - 1).getId();
				Bundle bundle = new Bundle();
				bundle.putInt("user", fid);
				((SocialActivity) getActivity()).showFragment(
						new ProfileFragment(), bundle);
				
			}
		});
		
		// Buttons owned by the activity. This screen shows the start-training one and hides the
		// other. onStop hides both.
		mFirst = getActivity().findViewById(R.id.bird);
		mSecond = getActivity().findViewById(R.id.addnews);
		
		mFirst.setVisibility(View.VISIBLE);
		mSecond.setVisibility(View.GONE);
		
	
		mAddStudentsFooter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Bundle args = new Bundle();
				args.putInt("id",mId);
				// The ids of the members already listed go under "ignore" for the add-students
				// screen.
				args.putIntegerArrayList("ignore", mResultAdapter.getIdList());
				args.putString("title", mTitle);
				((SocialActivity)getActivity()).showFragment(new TrenAddStudentsFragment(), args);
			}
		});
		
		mFirst.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				askToStartTraining();
			}
		});
		
		mPage = 1;
		performStudentsRequest(false);
		// The loading row attached in onViewCreated is taken off so the first page shows only the
		// activity's progress bar. The scroll listener adds the row back for later pages.
		mResultList.removeFooterView(mFooterFrame);

	}
	
	private void showReportFragment ()
	{
		Bundle args = new Bundle();
		// Only the ids the adapter reports as checked are passed to the report as "students".
		args.putIntegerArrayList("students",mResultAdapter.getChecked());
		((SocialActivity)getActivity()).showFragment(new TrainingReportFragment(), args);
	}

	private void askToStartTraining ()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Хотите начать тренировку?");
        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            	showReportFragment();
            }
        });
        builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	@Override
	public void onStop() {
		// shouldStop is only called on a manager that was started, and onStart starts it again
		// next time.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		
		mFirst.setVisibility(View.GONE);
		mSecond.setVisibility(View.GONE);
		
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mId = getArguments().getInt("id");
		
		// This layout becomes the non-selectable list header. Its online tabs and spacer are
		// hidden in onViewCreated.
		mRootView = (LinearLayout) inflater.inflate(R.layout.tren_add_dialog,
				null, false);

		
		mFooterFrame = inflater.inflate(R.layout.loading_news_row, null);
		
		mAddStudentsFooter = inflater.inflate(R.layout.add_students_row, null);
		

		mResultList = (ListView) inflater.inflate(R.layout.friends_list,
				container, false);
		// A restored selection sets mCheckedPages to the maximum, so the page > mCheckedPages test
		// never adds default checks on top of it.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("mChecked")) {
			mChecked = savedInstanceState.getIntegerArrayList("mChecked");
			mCheckedPages = Integer.MAX_VALUE;
		} else {
			mChecked = new ArrayList<Integer>();
			mCheckedPages = 0;
		}
		
		return mResultList;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		Log.i("CHECKED", "" + mChecked.size());
		
		mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
		mProgress.setVisibility(View.GONE);
		mSearchbar = mRootView.findViewById(R.id.searchbar);
		mOnline = mRootView.findViewById(R.id.onlinetabs);
		mOnline.setVisibility(View.GONE);
		mSpace = mRootView.findViewById(R.id.space);
		mSpace.setVisibility(View.GONE);
	
		getActivity().getLayoutInflater();
	
	
		// The header and footers are attached here, before onStart calls setAdapter. Older
		// ListView versions required headers to be added before the adapter was set.
		mResultList.addFooterView(mAddStudentsFooter);
		mResultList.addFooterView(mFooterFrame);
		mResultList.addHeaderView(mRootView, null, false);
		
		

		if (savedInstanceState != null)
			mText = savedInstanceState.getString("mText");

		mCleanSearchButton = (ImageButton) mSearchbar
				.findViewById(R.id.clean_search);
		mSearchButton = (ImageButton) mSearchbar
				.findViewById(R.id.search_button);
		mSearchEditor = (EditText) mSearchbar.findViewById(R.id.search_text);

		// The clear button starts disabled and the search button enabled. The text watcher takes
		// over from the first edit.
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
				mPage = 1;
				performStudentsRequest(false);
			}
		});

		mSearchEditor.setOnEditorActionListener(mEditorActionListener);
		mSearchEditor.addTextChangedListener(mTextWatcher);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mText", mText);
		// The adapter is still null if state is saved before onStart. The clone stores a snapshot
		// instead of the list the adapter keeps changing.
		if (mResultAdapter != null) {
			outState.putIntegerArrayList("mChecked", (ArrayList<Integer>) mResultAdapter.getChecked().clone());
		}
	}

	public void performStudentsRequest(boolean online) {
		
		// Page 1 empties the adapter first, so a new search or restart replaces the rows instead
		// of appending them.
		if (mPage == 1 && mResultAdapter != null) {
			mResultAdapter.clear();
			mResultAdapter.notifyDataSetChanged();
		}

		// The start button stays hidden while a request is in flight, and either listener callback
		// shows it again.
		mFirst.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		// Only the page and group id change between calls. The search text and the online flag are
		// not passed.
		TrenGroupMembersRequest request = new TrenGroupMembersRequest(
				mInfo.getToken(), false, mPage,mId, "");
		spiceManager.execute(request, new StudentsRequestListener());
	}

	private class StudentsRequestListener implements
			RequestListener<JsonStudents> {

		@Override
		public void onRequestFailure(SpiceException e) {
			mFirst.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mResultList.removeFooterView(mFooterFrame);
			// Rolling back a later page lets the next scroll retry the same page. A failed page 1
			// leaves the scroll listener detached.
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
			
			// A null or empty page leaves the scroll listener detached, so paging ends at the
			// first page that comes back empty.
			if (params != null && !params.isEmpty()) {
				
				// A selection restored from saved state is kept; on a fresh screen every page's
				// members are checked by default the first time the page loads.
				mResultAdapter.addAll(params);
				mResultList.setOnScrollListener(mScrollLis);
				
				// On a fresh screen, loading page 1 gives 1 > 0, so its members are checked and
				// mCheckedPages becomes 1. Reloading page 1 later gives 1 > 1, which is false, so
				// the same ids are not added twice.
				if (mPage > mCheckedPages) {
					mCheckedPages = mPage;
					for (JsonStudent s : params)
						mResultAdapter.getChecked().add(s.getId());
					
				}
				Log.i("AUTH", "Ok");
			}

		}

	}
}
