/*
 * Shows a paged news feed, fetching pages through RoboSpice as the user scrolls to the bottom of
 * the list. onCreateView inflates the list with its header and footer rows, onViewCreated attaches
 * them and finds the progress bar and add button in the host activity, and onStart builds an empty
 * adapter and requests page 1. The scroll listener advances mPage and detaches itself before each
 * request; the request listener hides the loading views, merges new items and reattaches the
 * scroll listener, or rolls mPage back on failure. onStart relies on onViewCreated having already
 * set mNews, mProgress and mAdd.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.ArrayList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonNews;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonNewsItemShort;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.NewsRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.NewsAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class NewsFragment extends TrackingFragment {

	/**
	 * SpiceManager for this Fragment
	 */
	private SpiceManager spiceManager = new SpiceManager(
			JacksonSpringAndroidSpiceService.class);

	private ListView mNews;

	private ProgressBar mProgress;

	private ImageButton mAdd;

	private NewsAdapter mNewsAdapter;

	public static final String EMAIL_ARG = "email";

	public static final String CODE_ARG = "code";

	private View mHeader, mFooter;

	private DbLoginInfo mInfo;

	private View mRootView;

	private int mPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment object survives configuration changes, so fields such as mPage persist,
		// while the views are inflated again in onCreateView.
		setRetainInstance(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		spiceManager.start(getActivity());
		// The host must be a SocialActivity or this cast throws; getInfo may yield null, which
		// skips loading below.
		mInfo = ((SocialActivity) getActivity()).getInfo();
		// A new empty adapter on every start drops earlier items, which matches resetting mPage to
		// 1.
		mNewsAdapter = new NewsAdapter(getActivity(),
				new ArrayList<JsonNewsItemShort>(), spiceManager, mInfo);
		mNews.setAdapter(mNewsAdapter);

		mPage = 1;
		if (mInfo != null) {
			// Without login info no request runs, so the scroll listener is never attached and the
			// feed stays empty.
			performBottomRequest();
		}
		sendScreenview("Социальная сеть: Новости");
	}

	@Override
	public void onStop() {
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		// Detaching stops scroll events from issuing requests while the SpiceManager is stopping.
		mNews.setOnScrollListener(null);
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mRootView = inflater.inflate(R.layout.fragment_news, container, false);
		mFooter = inflater.inflate(R.layout.loading_news_row, null);
		mHeader = inflater.inflate(R.layout.news_hat, null);

		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
		mProgress.setVisibility(View.GONE);

		mAdd = (ImageButton) getActivity().findViewById(R.id.addnews);
		mAdd.setVisibility(View.GONE);
		mAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putInt("parent", -1);
				args.putString("section", "wall");
				args.putString("type", "");
				args.putString("owner_type", "user");
				// The button becomes visible only after a request completes, and requests run only
				// when mInfo is non-null.
				args.putInt("id", mInfo.getUser_id());
				((SocialActivity) getActivity()).showFragment(
						new AddNewsFragment(), args);
			}
		});
		getActivity().getLayoutInflater();
		// The root of fragment_news is used directly as the ListView, so the cast fails if the
		// layout root changes.
		mNews = (ListView) mRootView;
		// Header and footer are added here, before onStart sets the adapter.
		mNews.addHeaderView(mHeader);
		mNews.addFooterView(mFooter);
		mFooter.setVisibility(View.GONE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void performBottomRequest() {
		mProgress.setVisibility(View.VISIBLE);
		mAdd.setVisibility(View.GONE);
		// mPage is sent as it stands; the scroll listener increments it before calling.
		NewsRequest request = new NewsRequest(mInfo.getToken(), mPage);
		spiceManager.execute(request, new NewsBottomRequestListener());
	}

	AbsListView.OnScrollListener mScrollLis = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Header and footer count in totalItemCount, so with 12 rows and 5 visible starting at
			// 7, 7 + 5 == 12 means the footer is on screen and the next page loads.
			if (!mNewsAdapter.isEmpty()
					&& firstVisibleItem + visibleItemCount == totalItemCount) {
				mPage++;
				// Detaching at once keeps repeated onScroll calls from requesting the same page
				// again.
				mNews.setOnScrollListener(null);
				mFooter.setVisibility(View.VISIBLE);
				performBottomRequest();
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Frees the loaders held by the adapter built in onStart.
		mNewsAdapter.releaseLoaders();
	}

	private class NewsBottomRequestListener implements
			PendingRequestListener<JsonNews> {

		@Override
		public void onRequestFailure(SpiceException e) {
			Toast.makeText(getActivity(), "Ничего не найдено!",
					Toast.LENGTH_LONG).show();
			mProgress.setVisibility(View.GONE);
			mAdd.setVisibility(View.VISIBLE);
			mFooter.setVisibility(View.GONE);
			// A failed first page leaves mPage at 1 with no listener; a failed page 3 rolls back
			// to 2 so the next scroll asks for page 3 again.
			if (mPage > 1) {
				mPage--;
				mNews.setOnScrollListener(mScrollLis);
			}
			Log.e("AUTH", e.getMessage());
		}

		@Override
		public void onRequestNotFound() {
		}

		@Override
		public void onRequestSuccess(JsonNews result) {
			mProgress.setVisibility(View.GONE);
			mAdd.setVisibility(View.VISIBLE);
			mFooter.setVisibility(View.GONE);
			if (result != null && !result.isEmpty()) {
				for (JsonNewsItemShort jni : result) {
					// search returns -1 for items not already held, so entries repeated across
					// pages are added once.
					if (mNewsAdapter.search(jni) == -1) {
						mNewsAdapter.add(jni);
					}
				}
				mNewsAdapter.notifyDataSetChanged();
				// Paging resumes after a non-empty page or a failed later page. An empty result leaves
				// the listener detached, so no further pages load until the next onStart.
				mNews.setOnScrollListener(mScrollLis);
				Log.i("AUTH", "Ok");
			}
		}
	}
}
