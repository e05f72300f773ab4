/*
 * Shows the photos of one album in a grid, loading them page by page from the server through a
 * RoboSpice PhotosRequest. The "album", "owner" and "owner_type" arguments are read in
 * onCreateView, and each onStart resets to page 1 and requests again. The listener adds photos the
 * grid doesn't yet hold and reattaches the scroll listener. That listener loads the next page once
 * the grid is scrolled to its end. The upload button appears only when the signed-in user owns a
 * "user" album, and tapping a photo opens ShowPhotoFragment with that photo's image passed under
 * "id".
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
import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhoto;
import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhotos;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.photos.PhotosRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.SocialAlbumPhotosAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class AlbumPhotoListFragment extends TrackingFragment{
	

    /**
     * Created once with the field; because the instance is retained, the same manager is started
     * and stopped on every start/stop cycle.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

	public static final String ARG_SPORT_NUMBER = "sport_number";

	/**
	 * The page index is 1-based: page 1 clears the grid, and later pages are appended.
	 */
	private int mPage = 1;
	
    private GridView mGrid;
	private DbLoginInfo mInfo;
    private ProgressBar mProgress;
	private int mSporttype;
	private ImageButton mUpload;
	private SocialAlbumPhotosAdapter mGridAdapter;
	private int mAlbum;
	private int mOwner;
	private String mType;
	private View mPager;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	sendScreenview("Социальная сеть: Фото в альбоме");
    	
    	spiceManager.start(getActivity());
    	mInfo = ((SocialActivity) getActivity()).getInfo();
    	
    	// mOwner and mType are set in onCreateView, which runs before onStart; for example, if
    	// owner 7 has type "user" and user 7 is signed in, the upload button is shown.
    	if (mInfo.getUser_id() == mOwner && mType.equalsIgnoreCase("user")) {
    		mUpload.setVisibility(View.VISIBLE);
    	} else {
    		mUpload.setVisibility(View.INVISIBLE);
    	}
    	 // Starting at page 1 makes performListRequest clear the adapter, so returning to the
    	 // fragment reloads the album from the beginning.
    	 mPage = 1;   
    	performListRequest();
    }
    
    @Override
    public void onPause() {
    	
    	super.onPause();
    }
    
    @Override
    public void onStop() {
    	if (spiceManager.isStarted()) {
    		spiceManager.shouldStop();
    	}

    	super.onStop();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	 View rootView = inflater.inflate(R.layout.fragment_profile_pics_list, container, false);
    	 mAlbum = getArguments().getInt("album");
    	 mOwner = getArguments().getInt("owner");
    	 mType = getArguments().getString("owner_type");
         return rootView;
    }
    
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
    {
    	super.onViewCreated(view, savedInstanceState);	
    	
    	 mSporttype = getArguments().getInt(ARG_SPORT_NUMBER);

    	 	// The upload button is an activity view; on click the album id is handed to the
    	 	// activity before the picture chooser opens, so the activity knows which album the
    	 	// picture goes to.
    	 	mUpload  = (ImageButton) getActivity().findViewById(R.id.addnews);
    	 	 
    	 	mUpload.setOnClickListener(new View.OnClickListener() {
		           @Override
		           public void onClick(View v) 
		           {
		        	  ((SocialActivity) getActivity()).setAlbum(mAlbum);
		        	  ((SocialActivity) getActivity()).choosePicture();
		           }
		       });
    	 	
    	    mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
    	    mProgress.setVisibility(View.GONE);
            
    	    // The grid is looked up in the activity rather than in this fragment's view; no scroll
    	    // listener is set here, so paging begins only after the first non-empty page arrives.
    	    mGrid = (GridView) getActivity().findViewById(R.id.grid);
    		mGridAdapter = new SocialAlbumPhotosAdapter(getActivity(), new ArrayList<JsonPhoto>(), spiceManager);
    		
    		
            mGrid.setAdapter(mGridAdapter);
            mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) 
				{
					Bundle args = new Bundle();
					// The image value is passed under the key "id", which is what
					// ShowPhotoFragment receives.
					args.putString("id", ((JsonPhoto) mGrid.getAdapter().getItem(position)).getImage());
					((SocialActivity) getActivity()).showFragment(new ShowPhotoFragment(), args );
				}
				
			});
            
       	  mPager = view.findViewById(R.id.pager);
          // The pager view is the loading indicator for later pages, shown by the scroll listener
          // and hidden again by both listener callbacks.
          mPager.setVisibility(View.GONE);
          ((TextView) getActivity().findViewById(R.id.sporttype_name)).setText("ФОТО");
       	    
    }

	
    @Override
	public void onSaveInstanceState(Bundle outState) {
    	
        super.onSaveInstanceState(outState);
    }


    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
    
    /**
     * Both outcomes hide the progress views and restore the upload button that performListRequest
     * hid, using the same owner check as onStart.
     */
    private class PhotosRequestListener implements PendingRequestListener<JsonPhotos> 
    {
    	@Override
    	public void onRequestFailure(SpiceException e) 
    	{   
    		mProgress.setVisibility(View.GONE);
    		mPager.setVisibility(View.GONE);
    		if (mInfo.getUser_id() == mOwner && mType.equalsIgnoreCase("user")) {
        		mUpload.setVisibility(View.VISIBLE);
        	} else {
        		mUpload.setVisibility(View.INVISIBLE);
        	}
		    // After a failed later page the page is stepped back and the scroll listener
		    // reattached, so paging resumes.
		    if (mPage > 1) {
		    	mPage--;
		    	mGrid.setOnScrollListener(mScrollLis);
		    }
		    Log.e("AUTH", e.getMessage());
		}

		@Override
		public void onRequestSuccess(JsonPhotos params)
		{			
			   mProgress.setVisibility(View.GONE);
			   mPager.setVisibility(View.GONE);
		    	if (mInfo.getUser_id() == mOwner && mType.equalsIgnoreCase("user")) {
	        		mUpload.setVisibility(View.VISIBLE);
	        	} else {
	        		mUpload.setVisibility(View.INVISIBLE);
	        	}
		    // A null or empty page leaves the scroll listener detached, so paging stops; for
		    // example, if page 3 returns no images, no page 4 is requested.
		    if (params != null && params.getImages() != null && !params.getImages().isEmpty()) 
			{
		    	 for (JsonPhoto jvi : params.getImages())
		         {
		          // Photos the adapter already holds, as found by search, are skipped, so a
		          // repeated page adds no duplicates.
		          if (mGridAdapter.search(jvi) == -1)
		           {
		        	  mGridAdapter.add(jvi);
		           }
		         }
		    	
		         mGridAdapter.notifyDataSetChanged();
		         mGrid.setOnScrollListener(mScrollLis);		         
			    Log.i("AUTH", "Ok");
			}
		}

		@Override
		public void onRequestNotFound() {
			
		}  
    }
    
    public void performListRequest()
	{
       // Clearing only on page 1 lets later pages add to what is shown.
       if (mPage == 1) 
       {
    	   mGridAdapter.clear();
    	   mGridAdapter.notifyDataSetChanged();
       }
		
		mProgress.setVisibility(View.VISIBLE);
		// The upload button is hidden while a request runs, and both listener callbacks show it
		// again.
		mUpload.setVisibility(View.GONE);
		PhotosRequest request = new PhotosRequest(mType,mOwner,mAlbum,mPage);
        spiceManager.execute(request, new PhotosRequestListener());	
	}
    
    AbsListView.OnScrollListener mScrollLis = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view,
                int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
 
            
            // The condition holds when the last item is visible, for example 6 visible items
            // starting at index 6 in a grid of 12; the isEmpty check keeps an empty grid from
            // asking for page 2.
            if (!mGridAdapter.isEmpty() && (firstVisibleItem + visibleItemCount) == totalItemCount) 
            {
                // The grid has been scrolled to the bottom: load the next page
            	mPage++;
            	
            	// Detached until the request returns, so repeated onScroll calls at the bottom
            	// don't request the same page again.
            	mGrid.setOnScrollListener(null);
            	mPager.setVisibility(View.VISIBLE);
            	performListRequest();
            } 
        }
    };
    
    @Override
    public void onDestroyView() {
    	
    	super.onDestroyView();
    }
}
