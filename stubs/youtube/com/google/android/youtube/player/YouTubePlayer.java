/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player); it is not that
 * library. The player plays nothing: it keeps the id it was asked to cue and the button setting.
 */
package com.google.android.youtube.player;

/**
 * Unlike the library's YouTubePlayer, which is an interface that plays video, this class only
 * keeps the cued id and the fullscreen button setting.
 */
public class YouTubePlayer {

    /**
     * Something that can be initialised to give a player.
     */
    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /**
     * Told on the main thread once initialisation has ended.
     */
    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    private String mVideoId;
    private boolean mShowFullscreenButton = true;

    YouTubePlayer() {
    }

    public void setShowFullscreenButton(boolean show) {
        mShowFullscreenButton = show;
    }

    public boolean isShowFullscreenButton() {
        return mShowFullscreenButton;
    }

    /**
     * Keeps the id; nothing is loaded or played.
     */
    public void cueVideo(String videoId) {
        mVideoId = videoId;
    }

    /**
     * The id last cued, or null.
     */
    public String getVideoId() {
        return mVideoId;
    }
}
