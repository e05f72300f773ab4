/*
 * Keeps a list of video ids to attach. Each row fetches its video record and shows a YouTube
 * thumbnail with a remove button. getView inflates a new row and runs a VideoRequest through the
 * SpiceManager. On success it stores the YouTube id as the thumbnail view's tag before
 * initializing the view, and the shared ThumbnailListener later reads that tag to choose the
 * video. Loaders stay in thumbnailViewToLoaderMap until their thumbnail loads or fails, and
 * releaseLoaders frees any still pending. The remove button drops the id, refreshes the list and
 * asks the AddNewsFragment to refresh its lists.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.video.JsonVideo;
import mobi.syderel.sportvisor.data.requests.social.video.VideoRequest;
import mobi.syderel.sportvisor.presentation.fragments.social.AddNewsFragment;

public class SocialVideosAddAdapter extends ArrayAdapter<Integer> {
    private ArrayList<Integer> list;
    private Activity mContext;
    private final AddNewsFragment frag;
    private SpiceManager spiceManager;
    private final List<View> entryViews;
    private final ThumbnailListener thumbnailListener;
    /**
     * Holds loaders that have not been released yet, keyed by their view. An entry is added on
     * initialization and removed once the thumbnail loads or errors.
     */
    private final Map<YouTubeThumbnailView, YouTubeThumbnailLoader> thumbnailViewToLoaderMap;
    private final LayoutInflater inflater;



    public SocialVideosAddAdapter(Activity context, final ArrayList<Integer> list, SpiceManager sm, final AddNewsFragment fragment) {
        super(context, android.R.layout.simple_list_item_single_choice, list);
        this.list = list;
        mContext = context;
        thumbnailListener = new ThumbnailListener();
        entryViews = new ArrayList<>();
        thumbnailViewToLoaderMap = new HashMap<>();


        inflater = mContext.getLayoutInflater();
        frag = fragment;
        spiceManager = sm;
    }

    /**
     * Copies into the existing list object rather than replacing it, so the list handed to the
     * ArrayAdapter superclass is still the one in use. It does not notify, so the caller must call
     * notifyDataSetChanged.
     */
    public void setList(List<Integer> list) {
        this.list.clear();
        this.list.addAll(list);
    }
    @Override
    public void clear() {
        list.clear();
    }

    /**
     * Appends straight to the backing list without calling notifyDataSetChanged. clear behaves the
     * same way.
     */
    @Override
    public void add(Integer item) {
        list.add(item);

    }
    @Override
    public int getPosition(Integer item) {
        return list.indexOf(item);
    }
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * A position at or past the end gives null instead of throwing.
     */
    @Override
    public Integer getItem(int pos) {
        if (pos<list.size()) {
            return list.get(pos);
        } else {
            return null;
        }
    }

    public void removeAtPos(int pos) {
        if (pos<list.size()) {
            list.remove(pos);
        }
    }

    /**
     * Every row's remove button shares this listener. The tag holds the row's boxed video id, so
     * the inherited remove drops it by value before the view and the fragment's lists are
     * refreshed.
     */
    View.OnClickListener mList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SocialVideosAddAdapter.this.remove((Integer) v.getTag());
            notifyDataSetChanged();
            frag.refeshLists();
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int video = getItem(position);
        RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.social_video_element_add, null);
        final YouTubeThumbnailView thumbnail = (YouTubeThumbnailView) row.findViewById(R.id.video_cont);
        // The request runs asynchronously, so the thumbnail is initialized later, and only when
        // the record has a non-empty YouTube id. Failures are ignored and the view stays as
        // inflated.
        final VideoRequest request = new VideoRequest(video);
        spiceManager.execute(request, new RequestListener<JsonVideo>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(JsonVideo result) {
                if (result != null && (result.getYoutube_id() != null && !result.getYoutube_id().isEmpty())) {
                    thumbnail.setTag(result.getYoutube_id());
                    thumbnail.initialize("YOUR_YOUTUBE_API_KEY", SocialVideosAddAdapter.this.thumbnailListener);
                }
            }
        });
        ImageView ind = (ImageView) row.findViewById(R.id.ind);
        ind.setTag(video);
        ind.setOnClickListener(mList);
        return row;
    }

    /**
     * Releases every loader collected in onInitializationSuccess and empties the map.
     */
    public void releaseLoaders() {
        for (YouTubeThumbnailLoader loader : thumbnailViewToLoaderMap.values()) {
            loader.release();
        }
        thumbnailViewToLoaderMap.clear();
    }

    /**
     * Linear scan that returns the first index holding id, or -1. For example, on [5, 9, 5],
     * search(5) is 0 and search(7) is -1.
     */
    public int search(int id) {
        for (int video : list) {
            if (video == id) {
                return list.indexOf(video);
            }
        }
        return -1;
    }

    public ArrayList<Integer> getList() {
        return list;
    }

    private final class ThumbnailListener implements YouTubeThumbnailView.OnInitializedListener,
            YouTubeThumbnailLoader.OnThumbnailLoadedListener {

        @Override
        public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
            // Registers itself for the load result and records the loader for later release. It
            // shows the videocam placeholder until the thumbnail arrives, then starts loading the
            // id stored in the view's tag.
            loader.setOnThumbnailLoadedListener(this);
            thumbnailViewToLoaderMap.put(view, loader);
            view.setImageResource(R.drawable.videocam);
            String videoId = (String) view.getTag();
            loader.setVideo(videoId);
        }

        @Override
        public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult loader) {
            view.setImageResource(R.drawable.videocam);
        }

        @Override
        public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
            releaseLoaderOf(view);
        }

        /**
         * The loader is removed from the map before it is released, so it is released at most once
         * here and releaseLoaders will not touch it again.
         */
        private void releaseLoaderOf(YouTubeThumbnailView view) {
            YouTubeThumbnailLoader done = thumbnailViewToLoaderMap.remove(view);
            if (done != null) {
                done.release();
            }
        }

        @Override
        public void onThumbnailError(YouTubeThumbnailView view, YouTubeThumbnailLoader.ErrorReason errorReason) {
            view.setImageResource(R.drawable.videocam);
            releaseLoaderOf(view);
        }
    }
}
