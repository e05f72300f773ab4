/*
 * Shows a paged grid of videos for the owner and list type given in the fragment arguments, and
 * opens ShowVideoFragment for a tapped video. onCreateView reads the owner and type, and
 * onViewCreated builds the adapter and the upload button. onStart starts the spice manager, reads
 * login info from SocialActivity, resets to page 1 and calls performListRequest.
 * VideosRequestListener merges each page into the adapter and attaches mScrollLis, which requests
 * the next page at the end of the grid. The upload button shows only when the logged-in user owns
 * a "user" list, and it is hidden while a request runs.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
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
import mobi.syderel.sportvisor.presentation.adapters.SocialProfileVideosAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class ProfileVideoFragment extends TrackingFragment
{

     /**
     * The fragment argument representing the section number for the fragment.
     */
    public static final String ARG_SPORT_NUMBER = "sport_number";
     private GridView mGrid;
     private SocialProfileVideosAdapter mGridAdapter;
   

    /**
     * Id of the owner whose videos are listed, from argument "id"; it is compared with the
     * logged-in user's id to decide the upload button.
     */
    private int mOwner;
    private View mPager;
    private int mPage=1;
    private DbLoginInfo mInfo;
	/**
	 * One manager per retained instance, shared with the adapter, started in onStart and stopped
	 * in onStop.
	 */
	private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class); 
    
    public ProfileVideoFragment()
    {
        // Empty constructor required for fragment subclasses
    }
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		sendScreenview("Социальная сеть: Видео");
		spiceManager.start(getActivity());
		mInfo = ((SocialActivity)getActivity()).getInfo();
		// Example: user 42 viewing owner 42 with type "User" sees the button; any other owner or
		// type makes it INVISIBLE, so its layout space is kept. The same check is repeated in both
		// callbacks because performListRequest hides the button.
		if(mInfo.getUser_id()==mOwner&&mType.equalsIgnoreCase("user"))
			mUpload.setVisibility(View.VISIBLE);
		else
			mUpload.setVisibility(View.INVISIBLE);
        // Each onStart restarts at page 1, so returning to the fragment reloads the grid from
        // scratch.
        mPage=1;
        performListRequest();
    }
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		if(spiceManager.isStarted())
		{
			spiceManager.shouldStop();
		}
		super.onStop();
	}
    /**
     * List type from argument "type"; it is sent with each request and matched case-insensitively
     * against "user", so it must be set before onStart.
     */
    private String mType;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_profile_video_list, container, false);
        // The arguments must carry "id" and "type". Reading them here sets them before onStart
        // uses them.
        mOwner = getArguments().getInt("id");
        mType = getArguments().getString("type");
        
        return rootView;
    }
    
    private ProgressBar mProgress;
    private ImageButton mUpload;
    @Override
   	public void onViewCreated(View view, Bundle savedInstanceState) {
   		super.onViewCreated(view, savedInstanceState);
   		
   		((TextView)getActivity().findViewById(R.id.sporttype_name)).setText("ВИДЕО");
   		
   		// These views are looked up in the whole activity hierarchy; only pager comes from this
   		// fragment's view.
   		mProgress = (ProgressBar)getActivity().findViewById(R.id.in_progress);
   		mProgress.setVisibility(View.GONE);
   		mGrid = (GridView) getActivity().findViewById(R.id.grid);

   		// The activity's addnews button is reused as the upload button, and its click hands over
   		// to SocialActivity.chooseVideo.
   		mUpload = (ImageButton) getActivity().findViewById(R.id.addnews);
   		mUpload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((SocialActivity)getActivity()).chooseVideo();
			}
		});

   		
   		mGridAdapter = new SocialProfileVideosAdapter(getActivity(), new ArrayList<JsonVideo>(), spiceManager);
   		
   		
   		
   		mGrid.setAdapter(mGridAdapter);
   					   
   		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   		    public void onItemClick(AdapterView<?> parent, View view,
   		            int position, long rowId) {
   		    // The keys "id" and "date" match what ShowVideoFragment reads in its onStart.
   		    String id = mGridAdapter.getItem(position).getYoutube_id();
   		    String date = mGridAdapter.getItem(position).getNiceDate();
   		    Bundle args = new Bundle();
   		    args.putString("id", id);
   		    args.putString("date", date);
			((SocialActivity)getActivity()).showFragment(new ShowVideoFragment(), args);

   		    }
   		});
   		
   		mPager = view.findViewById(R.id.pager);
   		mPager.setVisibility(View.GONE);

   		
   	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }

	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	

	 public void performListRequest()
	 {
			// Page 1 clears the grid first; later pages are appended.
			if(mPage==1)
			{
				 mGridAdapter.clear();
				 mGridAdapter.notifyDataSetChanged();
			}
			mProgress.setVisibility(View.VISIBLE);
			// GONE while loading; both callbacks restore it with the ownership rule.
			mUpload.setVisibility(View.GONE);
			// Sends the login token together with the list type, owner id and page number.
			VideosRequest request = new VideosRequest(mInfo.getToken(), mType, mOwner, mPage);
			spiceManager.execute(request, new VideosRequestListener());
	 }

	@Override
	public void onDestroyView() {
		// Releases the adapter's loaders before the view is torn down.
		mGridAdapter.releaseLoaders();
		super.onDestroyView();
	}
	
	private class VideosRequestListener implements PendingRequestListener<JsonVideos>
	{

		@Override
		public void onRequestNotFound() {
			
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			mProgress.setVisibility(View.GONE);
			mPager.setVisibility(View.GONE);
			if(mInfo.getUser_id()==mOwner&&mType.equalsIgnoreCase("user"))
				mUpload.setVisibility(View.VISIBLE);
			else
				mUpload.setVisibility(View.INVISIBLE);
			// After a failed later page, mPage steps back and the listener is attached again, so
			// the next scroll to the end retries the same page.
			if(mPage>1)
			{
				mPage--;
				mGrid.setOnScrollListener(mScrollLis);
			}
			Log.e("AUTH",e.getMessage());
		}

		@Override
		public void onRequestSuccess(JsonVideos params) {
			mProgress.setVisibility(View.GONE);
			mPager.setVisibility(View.GONE);
			if(mInfo.getUser_id()==mOwner&&mType.equalsIgnoreCase("user"))
				mUpload.setVisibility(View.VISIBLE);
			else
				mUpload.setVisibility(View.INVISIBLE);
			if(params!=null&&params.getVideos()!=null&&!params.getVideos().isEmpty())
			{
					for(JsonVideo jvi : params.getVideos())
					{
						// Skips videos already in the adapter and those without a YouTube id,
						// because a click passes that id to ShowVideoFragment.
						if(mGridAdapter.search(jvi)==-1&&jvi.getYoutube_id()!=null)
						{
							mGridAdapter.add(jvi);
						}
					}
					mGridAdapter.notifyDataSetChanged();
					// The scroll listener is re-attached after a non-empty page or a failed later
					// page. An empty page ends paging until the next onStart.
					mGrid.setOnScrollListener(mScrollLis);
					Log.i("AUTH","Ok");
			}
		}
		
	}
	
	// Loads the next page once the end of the grid is reached
	 AbsListView.OnScrollListener mScrollLis = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: first visible 6, 6 visible, 12 in total reaches the end, so mPage goes from
			// 1 to 2. An empty grid never fires.
			if(!mGridAdapter.isEmpty()&&(firstVisibleItem+visibleItemCount==totalItemCount))
			{
				mPage++;
				// Detached until a callback attaches it again, so a single load is in flight from
				// scrolling.
				mGrid.setOnScrollListener(null);
				mPager.setVisibility(View.VISIBLE);
				performListRequest();
			}
		}
	};
}
