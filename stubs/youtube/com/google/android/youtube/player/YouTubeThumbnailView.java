/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player); it is not that
 * library. Initialising always succeeds and gives the view its own loader.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows video thumbnails through a YouTubeThumbnailLoader.
 */
public class YouTubeThumbnailView extends ImageView {

    /**
     * Told on the main thread once initialisation has ended.
     */
    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The key is not checked. The listener gets a new loader for this view on the main thread,
     * after the call has returned; each call makes another loader.
     */
    public void initialize(String developerKey, final OnInitializedListener listener) {
        // The library reports failures such as SERVICE_MISSING through onInitializationFailure;
        // this stub never calls it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubeThumbnailView.this,
                        new YouTubeThumbnailLoader(YouTubeThumbnailView.this));
            }
        });
    }
}
