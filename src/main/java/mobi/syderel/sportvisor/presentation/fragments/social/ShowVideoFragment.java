/*
 * Plays one YouTube video, given by the "id" and "date" arguments, above a comments list.
 * onCreateView removes any player fragment still in R.id.videocont. onViewCreated adds the video
 * layout as the list header and puts a new YouTubePlayerSupportFragment into that container.
 * onStart then reads the arguments and calls initPlayer, which shows the date and starts player
 * initialization with this fragment as listener. onInitializationSuccess cues the video,
 * onInitializationFailure shows a toast, and myRequestListener can refill the id and date from a
 * JsonVideo and run initPlayer again.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.video.JsonVideo;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.Comments2Adapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class ShowVideoFragment extends TrackingFragment implements YouTubePlayer.OnInitializedListener
{

	public static final String CODE_ARG = "code";
	public static final String EMAIL_ARG = "email";
    private ListView mComments;
   
	/**
	 * A new player fragment is created in each onViewCreated, replacing any earlier one in
	 * R.id.videocont.
	 */
	private YouTubePlayerSupportFragment mPlayer;
    
    private View mCommentLink;
    private View mLikeLink;
   
    private TextView mDate;
    private TextView mComment;
    private TextView mAddTo;
    private View mLike;
   
    private DbLoginInfo mInfo;
	private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class); 
	private ProgressBar mProgress;
	private Comments2Adapter mCommentsAd;
    private LinearLayout mVideo;

    private int mVid;
	/**
	 * Cued once the player is ready; when it is null or empty, nothing is cued.
	 */
	private String mYoutubeId;
	private CharSequence mDateString;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps spiceManager across configuration changes, while the view fields are rebuilt in
        // onViewCreated.
        setRetainInstance(true);

    }
    
    @Override
    public void onStart()
    {
    	super.onStart();
		sendScreenview("Социальная сеть: Просмотр видео");
    	spiceManager.start(getActivity());
    	mInfo = ((SocialActivity)getActivity()).getInfo();
    	
    	// Filled by ProfileVideoFragment's item click with the YouTube id and a formatted date,
    	// and read again on each start.
    	mYoutubeId = getArguments().getString("id");
    	mDateString = getArguments().getString("date");
        Log.i("YOUID", mYoutubeId);

    	((TextView)getActivity().findViewById(R.id.sporttype_name)).setText("Просмотр видео");
    	
        // Set here, after onViewCreated added the header, because older Android versions require
        // headers to be added before setAdapter. The empty adapter makes the list show only the
        // video header.
        mComments.setAdapter(new ArrayAdapter(getActivity(),android.R.layout.simple_list_item_1));
        // onStart runs after onViewCreated, so mPlayer, mDate and mRootView exist by now.
        initPlayer();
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
	private View mRootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	super.onCreateView(inflater, container, savedInstanceState);
    	// Drop a player fragment left over from a previous view
    	YouTubePlayerSupportFragment f = (YouTubePlayerSupportFragment)
        		   getActivity().getSupportFragmentManager().findFragmentById(R.id.videocont);

        		// commitAllowingStateLoss lets the removal go through even after the activity
        		// saved its state, instead of throwing.
        		if (f != null)
        		    getActivity().getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();

   	    mRootView = inflater.inflate(R.layout.fragment_comments, container, false);
        return mRootView;
    }
    
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        mProgress = (ProgressBar)getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.GONE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mComments = (ListView)mRootView.findViewById(R.id.comments);
        // Inflated without a parent and added as the first row of the comments list, so the video
        // scrolls together with the comments.
        mVideo = (LinearLayout) inflater.inflate(R.layout.fragment_video, null);
        mComments.addHeaderView(mVideo);
        
        mAddTo =(TextView)mRootView.findViewById(R.id.add_to);
        mAddTo.setVisibility(View.INVISIBLE);
        
        mPlayer = YouTubePlayerSupportFragment.newInstance();

        // onCreateView already removed the old player, so after this replace the container holds
        // only the new one.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.videocont, mPlayer).commitAllowingStateLoss();
        
        // Looked up in the activity hierarchy, where the date view is found.
        mDate =(TextView)getActivity().findViewById(R.id.date);
	}
	
	 @Override
	    public void onSaveInstanceState(Bundle outState) {
	    	super.onSaveInstanceState(outState);
	 }
	boolean fullScreen = false;
	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult result) {
		Toast.makeText(getActivity(), "Ошибка воспроизведения!", Toast.LENGTH_LONG).show();
		
	}
	
	 private void initPlayer() {

		 mDate.setText(mDateString);
	        mRootView.setVisibility(View.VISIBLE);
	        // Initialization finishes later; the result arrives in this fragment's
	        // onInitializationSuccess or onInitializationFailure.
	        mPlayer.initialize("YOUR_YOUTUBE_API_KEY", this);
	 }
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
			boolean wasRestored) {
		player.setShowFullscreenButton(false);
		// cueVideo loads the video without starting playback, and an empty or missing id leaves
		// the player blank.
		if(mYoutubeId!=null&&!mYoutubeId.isEmpty())
			
	    		player.cueVideo(mYoutubeId);
		
	}
    @Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	/**
	 * On success with a non-null video, it replaces the id and date and calls initPlayer again. On
	 * failure it only hides the progress indicator and logs the message.
	 */
	private class myRequestListener implements PendingRequestListener<JsonVideo>
	{

		@Override
		public void onRequestNotFound() {
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			mProgress.setVisibility(View.INVISIBLE);
			Log.e("AUTH",e.getMessage());
		}

		@Override
		public void onRequestSuccess(JsonVideo params) {
			if(params!=null)
			{
				mDateString = params.getNiceDate();
				mYoutubeId = params.getYoutube_id();
				initPlayer();
			}
		}
		
	}
}
