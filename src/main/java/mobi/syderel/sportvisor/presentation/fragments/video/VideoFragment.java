/*
 * Shows one video. On each start it fetches the video record for the id passed in the arguments,
 * hides the root view and shows the shared progress bar until the reply arrives, then shows the
 * date and initializes an embedded YouTube player that cues the fetched YouTube id. onCreateView
 * removes any player fragment already in R.id.videocont, and onViewCreated puts a new one there.
 * performRequest uses mRootView and mProgress, which onCreateView and onViewCreated set before
 * onStart runs. The YouTube id and date string are saved in the instance state under "yi" and
 * "ds".
 */
package mobi.syderel.sportvisor.presentation.fragments.video;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import mobi.syderel.sportvisor.data.json_mapping.video.JsonVideo;
import mobi.syderel.sportvisor.data.requests.video.VideoRequest;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class VideoFragment extends TrackingFragment implements YouTubePlayer.OnInitializedListener {

    /**
     * Started in onStart and stopped in onStop only if it has started; requests run through it
     * deliver their results to the listener given with each call.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    private YouTubePlayerSupportFragment mPlayer;
    /**
     * Video id from the "id" argument; it is the only input to VideoRequest.
     */
    private int mVid = 0;
    /**
     * Set by a successful request or restored from saved state, then cued by the player once it
     * initializes.
     */
    private String mYoutubeId = "";
    private String mDateString = "";
    private int mSporttype;

    private TextView mDate;

    private View mRootView;

    private ProgressBar mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields when the activity is recreated, so the fetched id
        // and date outlive a configuration change.
        setRetainInstance(true);
    }

 @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        // Each start sends a new request, so the video record is fetched again after every return
        // to the foreground.
        performRequest();
        sendScreenview("Видео: Просмотр видео");
    }
    
    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        YouTubePlayerSupportFragment fragment = (YouTubePlayerSupportFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.videocont);
        // Any fragment held at R.id.videocont is removed before the layout is inflated again.
        // Allowing state loss lets this run after state is saved, but then the removal is not
        // kept.
        if(fragment != null) getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        mRootView = inflater.inflate(R.layout.fragment_video, container, false);
        return mRootView;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onViewCreated.
        outState.putString("yi", mYoutubeId);
        outState.putString("ds", mDateString);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bundle.getInt returns 0 when the key is absent, so a missing id requests video 0.
        mVid = this.getArguments().getInt("id");
        mSporttype = this.getArguments().getInt(VideoListFragment.ARG_SPORT_NUMBER);
        
        // The progress bar and the date view are looked up in the activity's layout, not this
        // fragment's, so the activity must contain R.id.in_progress and R.id.date.
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);        
        mProgress.setVisibility(View.INVISIBLE);

        // Restored values replace the retained ones, and a later successful request overwrites
        // them again.
        if (savedInstanceState != null) {
            mYoutubeId = savedInstanceState.getString("yi");
            mDateString = savedInstanceState.getString("ds");
        }
        
        // A new player fragment is made for every created view; replace swaps out whatever the
        // container holds.
        mPlayer = YouTubePlayerSupportFragment.newInstance();
 
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.videocont, mPlayer).commitAllowingStateLoss();
        
        mDate = (TextView) getActivity().findViewById(R.id.date);
        
    }
    
    public void performRequest() {
        // The root view stays GONE until initPlayer runs, so a failed or empty reply leaves the
        // screen blank apart from the hidden progress bar.
        mRootView.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        VideoRequest request = new VideoRequest(mVid);
        spiceManager.execute(request, new VideoRequestListener());
    }
    
    private void initPlayer() {
        mDate.setText(mDateString);
        mRootView.setVisibility(View.VISIBLE);
        // The outcome of initialization is reported to this fragment through
        // onInitializationSuccess or onInitializationFailure.
        mPlayer.initialize(VideoListFragment.DEVELOPER_KEY, this);
    }
    
    ///////////////////////////////////////////////////
    // CLASSES FOR EVENTS CATCHING
    ///////////////////////////////////////////////////
    
    private class VideoRequestListener implements PendingRequestListener<JsonVideo> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mProgress.setVisibility(View.INVISIBLE);
            Log.e("AUTH", spiceException.getMessage());
        }

        @Override
        public void onRequestSuccess(final JsonVideo jvi) {
            mProgress.setVisibility(View.INVISIBLE);
            // A null body only hides the progress bar and never initializes the player.
            if (jvi != null) {
                mYoutubeId = jvi.getYoutube_id();
                mDateString = jvi.getNiceDate();
                
                initPlayer();
                
                Log.i("AUTH", "Ok");
            }
        }

        @Override
        public void onRequestNotFound() {

        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Toast.makeText(this.getActivity(), "Ошибка воспроизведения!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // cueVideo loads the video without starting playback, and the user starts it.
        player.setShowFullscreenButton(false);
        player.cueVideo(mYoutubeId);
    }
    
    boolean fullScreen = false;
}
