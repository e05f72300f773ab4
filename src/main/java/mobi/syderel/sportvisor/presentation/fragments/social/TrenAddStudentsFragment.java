/*
 * Lists students page by page so that the checked ones can be added to the training group whose id
 * comes from the arguments. The list is the fragment's root view: a search bar is its header and a
 * loading row is its footer, and StudentsAdapter tracks the checked ids and skips the "ignore"
 * ids. onCreateView builds the views, onViewCreated attaches the header and footer, and onStart
 * creates the adapter and requests page 1. A scroll listener fetches the next page when the end is
 * visible and is re-attached only after a page arrives with data or a failed page is rolled back.
 * The activity's checkmark button sends the checked ids as a comma-joined string and goes back on
 * success.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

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
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.training.AddToTrainingGroup;
import mobi.syderel.sportvisor.data.requests.social.training.StudentsRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.StudentsAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class TrenAddStudentsFragment extends TrackingFragment {
	public static final String	CODE_ARG	= "code";
	public static final String	EMAIL_ARG	= "email";
	/**
	 * Inflated without a parent and used as the list's non-selectable header holding the search
	 * bar.
	 */
	private LinearLayout		mRootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		sendScreenview("Социальная сеть: Тренировка. Добавление в группу");
		spiceManager.start(getActivity());

		mInfo = ((SocialActivity) getActivity()).getInfo();

		((TextView) getActivity().findViewById(R.id.sporttype_name)).setText("Добавить в " + getArguments().getString("title"));

		// Ids listed under "ignore" are passed to the adapter; without that argument an empty list
		// is used.
		ArrayList<Integer> ia;
		if (getArguments().containsKey("ignore"))
			ia = getArguments().getIntegerArrayList("ignore");
		else
			ia = new ArrayList<Integer>();

		// A new, empty adapter is built on each onStart; the restored mChecked list is passed in
		// so earlier checks carry over.
		mResultAdapter = new StudentsAdapter(getActivity(), new ArrayList<>(), spiceManager, mChecked, ia);
		mResultList.setAdapter(mResultAdapter);

		mSearchbar.setVisibility(View.VISIBLE);

		mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so position 3 maps to adapter item 2; positions at or
				// past the adapter count, such as the footer, are ignored.
				if (position - 1 >= mResultAdapter.getCount()) return;
				int fid = mResultAdapter.getItem(position - 1).getId();
				Bundle args = new Bundle();
				args.putInt("user", fid);

				((SocialActivity) getActivity()).showFragment(new ProfileFragment(), args);

			}
		});

		// Both buttons belong to the activity; addnews is hidden here, and onStop hides both.
		mFirst = getActivity().findViewById(R.id.bird);
		mSecond = getActivity().findViewById(R.id.addnews);
		mSecond.setVisibility(View.GONE);

		mFirst.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is sent when no student is checked.
				mChecked = mResultAdapter.getChecked();

				if (!mChecked.isEmpty()) {
					mFirst.setVisibility(View.GONE);
					mProgress.setVisibility(View.VISIBLE);

					// Joins the checked ids with commas, e.g. [12, 40] becomes "12,40".
					String members = TextUtils.join(",", mResultAdapter.getChecked());

					AddToTrainingGroup request = new AddToTrainingGroup(mInfo.getToken(), mId, members);

					spiceManager.execute(request, new RequestListener<JsonStatus>() {

						@Override
						public void onRequestFailure(SpiceException spiceException) {
							// On failure the button comes back so the add can be retried.
							mProgress.setVisibility(View.GONE);
							mFirst.setVisibility(View.VISIBLE);
							Log.e("AUTH", "" + spiceException.getMessage());
						}

						@Override
						public void onRequestSuccess(JsonStatus result) {
							// Only a status of "success", in any letter case, returns to the
							// previous screen.
							if (result != null && result.getStatus().equalsIgnoreCase("success")) {
								((SocialActivity) getActivity()).onBackPressed();
							}
						}
					});
				}
			}
		});

		// Starts paging over; page 1 also clears the adapter in performStudentsRequest.
		mPage = 1;
		performStudentsRequest(false);
		// The footer shows only while a further page loads; the scroll listener adds it back.
		mResultList.removeFooterView(mFooterFrame);
	}

	@Override
	public void onStop() {
		if (spiceManager.isStarted())
			spiceManager.shouldStop();

		mFirst.setVisibility(View.GONE);
		mSecond.setVisibility(View.GONE);
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The training group id, sent with AddToTrainingGroup.
		mId = getArguments().getInt("id");
		mRootView = (LinearLayout) inflater.inflate(R.layout.tren_add_dialog, null, false);

		mFooterFrame = inflater.inflate(R.layout.loading_news_row, null);

		// This ListView is the fragment's view; its header and footer are attached in
		// onViewCreated.
		mResultList = (ListView) inflater.inflate(R.layout.friends_list, container, false);

		// Checked ids saved under "mChecked" by onSaveInstanceState, or an empty list on a fresh
		// start.
		if (savedInstanceState != null && savedInstanceState.containsKey("mChecked")) {
			mChecked = savedInstanceState.getIntegerArrayList("mChecked");
		} else
			mChecked = new ArrayList<Integer>();

		return mResultList;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.i("CHECKED", mChecked.size() + "");

		mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
		mProgress.setVisibility(View.INVISIBLE);

		mSearchbar = mRootView.findViewById(R.id.searchbar);
		mOnline = mRootView.findViewById(R.id.onlinetabs);
		mOnline.setVisibility(View.GONE);

		getActivity().getLayoutInflater();

		// Header and footer are attached before onStart sets the adapter; on older Android
		// versions addHeaderView must precede setAdapter.
		mResultList.addFooterView(mFooterFrame);
		mResultList.addHeaderView(mRootView, null, false);

		if (savedInstanceState != null) {
			mText = savedInstanceState.getString("mText");
		}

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
		if (mResultAdapter != null) {
			// ArrayList.clone makes a shallow copy, so the saved list is separate from the
			// adapter's list.
			outState.putIntegerArrayList("mChecked", (ArrayList<Integer>) mResultAdapter.getChecked().clone());
		}

	}

	private SpiceManager	spiceManager	= new SpiceManager(JacksonSpringAndroidSpiceService.class);

	private DbLoginInfo		mInfo;

	private StudentsAdapter mResultAdapter;

	private ListView		mResultList;

	AbsListView.OnScrollListener mScrollLis = new AbsListView.OnScrollListener() {

										  @Override
										  public void onScrollStateChanged(AbsListView view, int scrollState) {
										  }

										  @Override
										  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
												  int totalItemCount) {

											  // Load the next page once the end of the list is reached
											  if (!mResultList.getAdapter().isEmpty()) {
												  // The end is visible when the first visible item
												  // plus the visible count equals the total, which
												  // includes the header and footer, e.g. 10 + 5 == 15;
												  // the listener is then detached so further scroll
												  // events don't advance mPage again.
												  if (firstVisibleItem + visibleItemCount == totalItemCount) {
													  mPage++;

													  mResultList.setOnScrollListener(null);
													  mResultList.addFooterView(mFooterFrame);

													  performStudentsRequest(false);

												  }
											  }
										  }
									  };

	private ProgressBar		mProgress;

	private View			mFooterFrame;

	private int				mPage			= 1;

	private EditText		mSearchEditor;

	private ImageButton		mSearchButton;

	private ImageButton		mCleanSearchButton;

	private View			mSearchbar;

	private int				mId;

	private ArrayList<Integer> mChecked;

	private View			mFirst, mSecond;

	private View		mOnline;

	public void performStudentsRequest(boolean online) {
		// Page 1 means a new search, so rows from the previous query are removed first.
		if (mPage == 1 && mResultAdapter != null) {
			mResultAdapter.clear();
			mResultAdapter.notifyDataSetChanged();
		}

		mFirst.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);

		// Sends mText, which mTextWatcher keeps in step with the editor; every caller shown passes
		// online as false.
		StudentsRequest request = new StudentsRequest(mInfo.getToken(), mPage, mText, online);
		spiceManager.execute(request, new StudentsRequestListener());
	}

	private String mText = "";

	TextWatcher		mTextWatcher	= new TextWatcher() {

										@Override
										public void onTextChanged(CharSequence s, int start, int before, int count) {
											// Stores each edit so the next request and
											// onSaveInstanceState use the current query.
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
										public void beforeTextChanged(CharSequence s, int start, int count, int after) {
										}

										@Override
										public void afterTextChanged(Editable s) {
										}
									};

	TextView.OnEditorActionListener	mEditorActionListener	= new TextView.OnEditorActionListener() {

																@Override
																public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
																	boolean handled = false;

																	if (actionId == EditorInfo.IME_ACTION_SEARCH) {
																		// A keyboard search restarts from page 1, the same
																		// as the search button.
																		mPage = 1;
																		performStudentsRequest(false);
																		handled = true;
																	}

																	return handled;
																}
															};

	private class StudentsRequestListener implements RequestListener<JsonStudents> {

		@Override
		public void onRequestFailure(SpiceException e) {

			mFirst.setVisibility(View.INVISIBLE);
			mProgress.setVisibility(View.GONE);
			mResultList.removeFooterView(mFooterFrame);
			// A failed later page rolls mPage back and re-attaches the scroll listener, so
			// scrolling retries that page; a failed page 1 leaves paging off.
			if (mPage > 1) {
				mPage--;
				mResultList.setOnScrollListener(mScrollLis);
			}
			Log.e("AUTH", e.getMessage());
		}

		@Override
		public void onRequestSuccess(JsonStudents students) {

			mProgress.setVisibility(View.GONE);
			mFirst.setVisibility(View.VISIBLE);
			mResultList.removeFooterView(mFooterFrame);

			// After an empty page the scroll listener stays detached, so paging stops there until
			// a new search.
			if (students != null && !students.isEmpty()) {
				mResultAdapter.addAll(students);
				mResultList.setOnScrollListener(mScrollLis);
				Log.i("AUTH", "Ok");
			}
		}
	}

}
