/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player); it is not that
 * library. No image is fetched: a load shows a solid colour placeholder and reports the video id.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads thumbnails into one YouTubeThumbnailView. Made by YouTubeThumbnailView.initialize.
 */
public class YouTubeThumbnailLoader {

    /**
     * Told on the main thread when a load ends.
     */
    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    /**
     * Why a thumbnail could not be loaded. This stand-in never reports an error.
     */
    public enum ErrorReason {
        UNKNOWN
    }

    /**
     * Colour of the placeholder shown for every loaded video.
     */
    public static final int PLACEHOLDER_COLOR = Color.DKGRAY;

    private final YouTubeThumbnailView mView;
    private OnThumbnailLoadedListener mListener;
    private String mVideoId;
    private boolean mReleased;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        mView = view;
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the id, then on the main thread shows the placeholder in the view and reports the id
     * to the listener. Does nothing once released.
     */
    public void setVideo(final String videoId) {
        // After release, the library's loader throws IllegalStateException when setVideo is
        // called; this stub returns without a word.
        if (mReleased) {
            return;
        }
        mVideoId = videoId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mReleased) {
                    return;
                }
                // The library fetches the video's real thumbnail image; this stub shows only the
                // solid placeholder.
                mView.setImageDrawable(new ColorDrawable(PLACEHOLDER_COLOR));
                if (mListener != null) {
                    mListener.onThumbnailLoaded(mView, videoId);
                }
            }
        });
    }

    /**
     * The id last passed to setVideo, or null.
     */
    public String getVideoId() {
        return mVideoId;
    }

    /**
     * Loads still pending are dropped, and later setVideo calls are ignored.
     */
    public void release() {
        mReleased = true;
    }

    public boolean isReleased() {
        return mReleased;
    }
}
