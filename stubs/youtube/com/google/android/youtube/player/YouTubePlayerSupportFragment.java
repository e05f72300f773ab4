/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player); it is not that
 * library. The fragment shows a plain black view, and initialising always succeeds.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one player for its whole life. initialize reports back on the main thread, after the
 * call has returned.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private final YouTubePlayer mPlayer = new YouTubePlayer();

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View screen = new View(inflater.getContext());
        screen.setBackgroundColor(Color.BLACK);
        return screen;
    }

    /**
     * The key is not checked. Each call reports success again with the same player.
     */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // The library reports failures such as SERVICE_MISSING through onInitializationFailure;
        // this stub never calls it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, mPlayer, false);
            }
        });
    }

    public YouTubePlayer getPlayer() {
        return mPlayer;
    }
}
