/*
 * Shows the signed-in user's videos in a grid, fetched page by page through a RoboSpice manager,
 * and lets the user pick videos to attach to a news item. onStart starts the manager, reads the
 * login info from SocialActivity and requests the current page. VideosRequestListener appends the
 * results and, after a non-empty page, attaches the scroll listener so that reaching the grid's
 * end requests the next page. mPage is shared by the scroll listener, the request method and the
 * listener, which steps it back when a later page fails. Picks are kept in a "videos" bundle
 * inside the fragment arguments, restored into the adapter when the view is built and handed on to
 * AddNewsFragment.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.ArrayList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.video.JsonVideo;
import mobi.syderel.sportvisor.data.json_mapping.social.video.JsonVideos;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.video.VideosRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.SocialVideosAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class VideoListFragment extends TrackingFragment implements AdapterView.OnItemSelectedListener {
	public static final String ARG_SPORT_NUMBER = "sport_number";
	/**
	 * Page to request next; page 1 clears the grid before loading, higher pages append.
	 */
	private int mPage = 1;
	private GridView mGrid;
	private SocialVideosAdapter mGridAdapter;
	private ProgressBar mProgress;
	private View mPager;
	private Spinner mSectionSpinner;
	/**
	 * Started in onStart and stopped in onStop; the adapter also receives it in onViewCreated.
	 */
	private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
	private int mSectionId = -1;
	private TextView mHelperText;
	private int mSporttype;
	private DbLoginInfo mInfo;

	// Loads the next page once the end of the grid is reached
	AbsListView.OnScrollListener mScrollLis = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Without this check a cleared grid, where 0 + 0 equals a total of 0, would count as
			// scrolled to the end.
			if (!mGridAdapter.isEmpty()) {
				// True only when the last item is on screen, e.g. items 16 to 19 of 20 visible
				// gives 16 + 4 = 20.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					mPage++;
					// Detaching the listener before requesting keeps further onScroll calls at the
					// bottom from requesting the same page again. It is re-attached after a non-empty
					// page or a failed later page, so an empty page stops paging.
					mGrid.setOnScrollListener(null);
					mPager.setVisibility(View.VISIBLE);
					performListRequest();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps mPage, mInfo and the spice manager across configuration
		// changes, while the views and adapter are rebuilt in onViewCreated.
		this.setRetainInstance(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		sendScreenview("Социальная сеть: Список видео пользователя");
		// The manager must be started and mInfo read before performListRequest, which builds the
		// request from the token and user id in mInfo.
		spiceManager.start(getActivity());
		mInfo = ((SocialActivity)getActivity()).getInfo();
		performListRequest();
	}
	
	@Override
	public void onPause() {
		// Whenever the fragment pauses, pops the back-stack entry named after this class along
		// with any entries above it.
		getActivity().getSupportFragmentManager().popBackStackImmediate(getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		super.onPause();
	}

	@Override
	public void onStop() {
		// shouldStop is called only on a manager that is running.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_pics_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSporttype = this.getArguments().getInt(ARG_SPORT_NUMBER);
        mHelperText = (TextView) getActivity().findViewById(R.id.helper_text);
        mHelperText.setText("Выбрать");
        mHelperText.setVisibility(View.VISIBLE);
        mHelperText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Picks are merged into the "videos" bundle, keyed by each selected string from
				// the adapter and holding the id from getIdForYId. Keys already present keep their
				// stored value, so this only adds picks. The same arguments bundle is then passed
				// to AddNewsFragment.
				Bundle args = getArguments();
				Bundle videos;
				if (!args.containsKey("videos")) {
					videos = new Bundle();
					args.putBundle("videos", videos);
				} else {
					videos = args.getBundle("videos");
				}
				for (String jp: mGridAdapter.getSelected()) {
					if (!videos.containsKey(jp)) {
						videos.putInt(jp, mGridAdapter.getIdForYId(jp));
					}
				}
				((SocialActivity)getActivity()).showFragment(new AddNewsFragment(), args);
			}
		});
		mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
		mProgress.setVisibility(View.GONE);
		mGrid = (GridView)getActivity().findViewById(R.id.grid);
		mGridAdapter = new SocialVideosAdapter(getActivity(), new ArrayList<JsonVideo>(), spiceManager);
		Bundle args = getArguments();
		// Restores earlier picks from the arguments, so returning to this screen shows them as
		// selected again.
		if (args.containsKey("videos")) {
			Bundle videos = args.getBundle("videos");
			for (String jp: videos.keySet()) {
				mGridAdapter.getSelected().add(jp);
			}
		}
		mGrid.setAdapter(mGridAdapter);
		mPager = view.findViewById(R.id.pager);
		mPager.setVisibility(View.GONE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("mSectionId", mSectionId);
	    super.onSaveInstanceState(outState);
	   }

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Resetting to page 1 makes performListRequest clear the grid before loading.
		mPage = 1;
		performListRequest();
	}

	public void performListRequest() {
		if (mPage == 1) {
			mGridAdapter.clear();
			mGridAdapter.notifyDataSetChanged();
		}
		// Progress stays visible and the helper label hidden until the listener reports a success
		// or a failure.
		mProgress.setVisibility(View.VISIBLE);
		mHelperText.setVisibility(View.GONE);
		VideosRequest request = new VideosRequest(mInfo.getToken(), "user", mInfo.getUser_id(), mPage);
		spiceManager.execute(request, new VideosRequestListener());
	}

	@Override
	public void onDestroyView() {
		mGridAdapter.releaseLoaders();
	    super.onDestroyView();
	}		
	
	private class VideosRequestListener implements PendingRequestListener<JsonVideos> {

		@Override
		public void onRequestFailure(SpiceException e) {
			// A failed later page is stepped back and the scroll listener re-attached, so paging
			// resumes.
			mProgress.setVisibility(View.GONE);
			mPager.setVisibility(View.GONE);
			mHelperText.setVisibility(View.VISIBLE);
			// Example: if page 3 fails, mPage returns to 2, so the next scroll to the end asks for
			// page 3 again. A failed first page does not attach the listener.
			if (mPage > 1) {
				mPage--;
				mGrid.setOnScrollListener(mScrollLis);
			}
			Log.e("AUTH", e.getMessage());
		}
		
		@Override
		public void onRequestSuccess(JsonVideos params) {
			mProgress.setVisibility(View.GONE);
			mPager.setVisibility(View.GONE);
			mHelperText.setVisibility(View.VISIBLE);
			if (params != null && params.getVideos() != null && !params.getVideos().isEmpty()) {
				for (JsonVideo jvi: params.getVideos()) {
					// Videos the adapter already finds (search not -1) and videos with a null
					// getYoutube_id are skipped. For example, a page of 3 with one already shown
					// and one lacking that id adds 1.
					if (mGridAdapter.search(jvi) == -1) {
						if (jvi.getYoutube_id() != null) {
							mGridAdapter.add(jvi);
						}
					}
				}
				// A single notify after the loop redraws the grid once for all additions.
				mGridAdapter.notifyDataSetChanged();
				mGrid.setOnScrollListener(mScrollLis);
				Log.i("AUTH", "Ok");
			}
		}
		
		@Override
		public void onRequestNotFound() {
		}
	}
}
