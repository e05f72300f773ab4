/*
 * Shows the logged-in user's photos in a grid, loaded page by page through a RoboSpice manager,
 * and lets the user pick photos to attach to a new post. onViewCreated builds an empty adapter and
 * marks earlier picks from the "photos" bundle in the fragment arguments. onStart then starts the
 * spice manager, reads login info from SocialActivity and requests page mPage.
 * PhotosRequestListener merges each result into the adapter and attaches mScrollLis, which raises
 * mPage and calls performListRequest once the grid is scrolled to its end. The helper text button
 * writes the current picks back into the arguments and passes them to AddNewsFragment.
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
import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhoto;
import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhotos;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.photos.PhotosRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.SocialPhotosAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class PhotoListFragment extends TrackingFragment implements AdapterView.OnItemSelectedListener
{

    /**
     * The fragment argument representing the section number for the fragment.
     */
    public static final String ARG_SPORT_NUMBER = "sport_number";
     private GridView mGrid;
     private SocialPhotosAdapter mGridAdapter;
     private TextView mHelperText;


    private View mPager;
    /**
     * One-based number of the last page requested; mScrollLis raises it, and a failed later page
     * lowers it again.
     */
    private int mPage=1;
    private DbLoginInfo mInfo;
	/**
	 * Created once per instance and handed to the adapter, so grid images load through the same
	 * manager; it is started in each onStart and stopped in each onStop.
	 */
	private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class); 
	private int mSporttype;
    private ProgressBar mProgress;
    private Spinner mSectionSpinner;
    private int mSectionId=-1;
    
    public PhotoListFragment()
    {
        // Empty constructor required for fragment subclasses
    }
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The retained instance keeps spiceManager through configuration changes. mPage restarts
		// at 1 whenever a new view and adapter are created.
		setRetainInstance(true);

	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		spiceManager.start(getActivity());
    	// The cast requires the host activity to be a SocialActivity.
    	mInfo = ((SocialActivity)getActivity()).getInfo();
        // Needs onViewCreated to have run first, because performListRequest uses mGridAdapter,
        // mProgress and mHelperText from there, plus mInfo from the line above. If the fragment
        // restarts without a new view, mPage keeps its value, so the last loaded page is fetched
        // again and the adapter skips the duplicates.
        performListRequest();
        sendScreenview("Социальная сеть: Фотографии");
    }
	
	@Override
	public void onPause() {
		// Immediately pops the back-stack entry named after this class's simple name and every
		// entry above it, each time the fragment pauses.
		getActivity().getSupportFragmentManager().popBackStackImmediate(this.getClass()
				.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		// shouldStop is only called on a manager that was started in onStart.
		if(spiceManager.isStarted())
		{
			spiceManager.shouldStop();
		}
		super.onStop();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_pics_list, container, false);
    }
    
    @Override
   	public void onViewCreated(View view, Bundle savedInstanceState) {
   		super.onViewCreated(view, savedInstanceState);
   		// getArguments() must not be null, both here and in the click handler below, since both
   		// read from it directly.
   		mSporttype = getArguments().getInt(ARG_SPORT_NUMBER);
   		
   		// helper_text, in_progress and grid are looked up in the whole activity hierarchy, while
   		// pager further down comes from this fragment's own view.
   		mHelperText = (TextView) getActivity().findViewById(R.id.helper_text);
   		mHelperText.setText("Выбрать");
   		mHelperText.setVisibility(View.VISIBLE);
   		
   		mHelperText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selection map holds key -> image id. The same args bundle is handed to
				// AddNewsFragment, so both fragments see one map. Entries no longer selected in
				// the grid are removed here.
				Bundle args = getArguments();
				Bundle photos;
				if(!args.containsKey("photos"))
				{
					photos = new Bundle();
					args.putBundle("photos", photos);
				} else
				{
					photos = args.getBundle("photos");
				}
				
				// Loops over a copy of the key set because keys are removed while looping.
				for(String key : new ArrayList<String>(photos.keySet()))
				{
					if(!mGridAdapter.getSelected().contains(key))
						photos.remove(key);
				}
				
				// Example: the map holds {a, b} and the grid selection is {b, c}. The first loop
				// drops a, and this loop adds c with its image id, giving {b, c}; b keeps the id
				// it already had.
				for(String jp : mGridAdapter.getSelected())
				{
					if(!photos.containsKey(jp))
						photos.putInt(jp, mGridAdapter.getIdForImage(jp));
				}
				
				((SocialActivity)getActivity()).showFragment(new AddNewsFragment(), args);
			}
		});
   		

   		mProgress = (ProgressBar)getActivity().findViewById(R.id.in_progress);
   		mProgress.setVisibility(View.GONE);

   		mGrid = (GridView) getActivity().findViewById(R.id.grid);   
   		// The new adapter starts empty, and mPage is reset just below to match.
   		mGridAdapter = new SocialPhotosAdapter(getActivity(), new ArrayList<JsonPhoto>(), spiceManager);		   
   		mPage=1;
   		   
   		Bundle args = getArguments();
   		
   		// Stored picks are marked in the adapter before setAdapter, so they are already selected
   		// when the grid first builds its views.
   		if(args.containsKey("photos"))
		{
   			Bundle photos = args.getBundle("photos");
			
			for(String jp : photos.keySet())
			{
				mGridAdapter.getSelected().add(jp);
			}
		} 
   		
   		mGrid.setAdapter(mGridAdapter);
   		
   		mPager = view.findViewById(R.id.pager);
   		// Stays hidden until mScrollLis asks for a later page.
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
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// A new selection reloads from page 1, which makes performListRequest empty the grid
		// first.
		mPage=1;
		performListRequest();
	}
	

	 public void performListRequest()
	 {
		// Page 1 means a full reload, so the adapter is cleared and the grid told before the
		// request goes out; later pages are appended to what is shown.
		if(mPage==1)
		{
			 mGridAdapter.clear();
			 mGridAdapter.notifyDataSetChanged();
		}
			mProgress.setVisibility(View.VISIBLE);
			// Hidden while loading; both listener callbacks show it again.
			mHelperText.setVisibility(View.GONE);
			// Each call asks for the logged-in user's photos at mPage and binds a new listener to
			// that request.
			PhotosRequest request = new PhotosRequest("user", mInfo.getUser_id(), -1, mPage);
			spiceManager.execute(request, new PhotosRequestListener());
	 }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * RoboSpice calls these methods on the main thread, so they update views directly.
	 */
	private class PhotosRequestListener implements PendingRequestListener<JsonPhotos>
	{

		@Override
		public void onRequestNotFound() {
			
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			mProgress.setVisibility(View.GONE);
			mPager.setVisibility(View.GONE);
			mHelperText.setVisibility(View.VISIBLE);
			// After a failed later page the page is stepped back and the scroll listener
			// re-attached, so paging resumes.
			if(mPage>1)
			{
				mPage--;
				mGrid.setOnScrollListener(mScrollLis);
			}
			Log.e("AUTH",e.getMessage());
		}

		@Override
		public void onRequestSuccess(JsonPhotos params) {
			mProgress.setVisibility(View.GONE);
			mPager.setVisibility(View.GONE);
			mHelperText.setVisibility(View.VISIBLE);
			// A null, missing or empty list only resets the indicators: mScrollLis stays detached
			// and mPage is not lowered, so no further pages are requested.
			if(params!=null&&params.getImages()!=null&&!params.getImages().isEmpty())
			{
					for(JsonPhoto jvi : params.getImages())
					{
						// search returns -1 for a photo not yet in the adapter, so photos fetched
						// a second time are not added twice.
						if(mGridAdapter.search(jvi)==-1)
						{
							mGridAdapter.add(jvi);
						}
					}
					mGridAdapter.notifyDataSetChanged();
					// The scroll listener is re-attached here after a page that had data.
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
			// Example: first visible 0, 12 visible, 12 in total gives 0+12==12, so page 2 is
			// requested. The empty check stops an empty grid from firing, since there 0+0==0.
			if(!mGridAdapter.isEmpty()&&(firstVisibleItem+visibleItemCount==totalItemCount))
			{
				mPage++;
				// Detached so the repeated onScroll calls during the load don't request more
				// pages; the listener callbacks attach it again.
				mGrid.setOnScrollListener(null);
				mPager.setVisibility(View.VISIBLE);
				performListRequest();
			}
		}
	};
}
