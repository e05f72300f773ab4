/*
 * Lists videos with a YouTube thumbnail and a title per row. Each newly inflated row starts
 * initializing its thumbnail view, and the wanted video id waits in the view's tag until
 * ThumbnailListener reports success. The loader is then kept in thumbnailViewToLoaderMap, so later
 * bindings of that view load through it directly. Failures and load errors leave a camera
 * placeholder image. releaseLoaders frees the loaders that finished initializing.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.video.JsonVideo;

public class VideoAdapter extends ArrayAdapter<JsonVideo> {

    private List<JsonVideo> list;
    private Activity mContext;

    private final ThumbnailListener thumbnailListener;
    private final List<View> entryViews;
    /**
     * Maps each thumbnail view to its loader, filled only on successful initialization. A missing
     * entry means the view is still initializing or has failed.
     */
    private final Map<YouTubeThumbnailView, YouTubeThumbnailLoader> thumbnailViewToLoaderMap;
    private final LayoutInflater inflater;

    public VideoAdapter(Activity context, List<JsonVideo> list, SpiceManager sm) {
        super(context, android.R.layout.simple_list_item_single_choice, list);
        this.list = list;
        mContext = context;
        thumbnailListener = new ThumbnailListener();
        entryViews = new ArrayList<View>();
        thumbnailViewToLoaderMap = new HashMap<YouTubeThumbnailView, YouTubeThumbnailLoader>();
        inflater = mContext.getLayoutInflater();
    }

    public void setList(List<JsonVideo> list){
        this.list.clear();
        this.list.addAll(list);
    }

    public void clear(){
        this.list.clear();
    }

    public void add(JsonVideo r){
        this.list.add(r);
    }
    public int getPosition(JsonVideo item){
        return list.indexOf(item);
    }

    public int getCount(){
        return this.list.size();
    }

    public JsonVideo getItem(int pos){
        // Yields null at or past the end rather than throwing.
        return pos < this.list.size() ? this.list.get(pos) : null;
    }

    public void removeAtPos(int pos){
        if(pos < this.list.size()) this.list.remove(pos);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final JsonVideo video = getItem(position);
        LinearLayout row;

        if(convertView == null){
            row = (LinearLayout) inflater.inflate(R.layout.video_element, null);
            YouTubeThumbnailView thumbnail = (YouTubeThumbnailView) row.findViewById(R.id.video_cont);
            // The loader arrives asynchronously, so the id is parked in the tag for
            // onInitializationSuccess to read.
            thumbnail.setTag(video.getYoutube_id());
            thumbnail.initialize("YOUR_YOUTUBE_API_KEY", thumbnailListener);
        } else {
            row = (LinearLayout)convertView;
            YouTubeThumbnailView thumbnail = (YouTubeThumbnailView) row.findViewById(R.id.video_cont);
            YouTubeThumbnailLoader loader = thumbnailViewToLoaderMap.get(thumbnail);
            // While initialization is pending, overwriting the tag makes the later success
            // callback load this row's video instead of the previous item's.
            if (loader == null) {
                // loader not initialized
                thumbnail.setTag(video.getYoutube_id());
            } else {
                // Shows the placeholder first so the previous item's thumbnail is not visible
                // while the new one loads.
                thumbnail.setImageResource(R.drawable.videocam);
                loader.setVideo(video.getYoutube_id());
            }
        }

        TextView title = (TextView) row.findViewById(R.id.title);
        title.setText(video.getTitle());

        return row;
    }

    /**
     * Releases only loaders present in the map; views that never finished initializing have none.
     */
    public void releaseLoaders() {
        for (YouTubeThumbnailLoader loader : thumbnailViewToLoaderMap.values()) {
            loader.release();
        }
    }

    /**
     * Matches by id and skips null entries. The index comes from indexOf, so it is that of the
     * first element equal to the match. Returns -1 when no id matches.
     */
    public int search(JsonVideo jvi){

        for (JsonVideo li : list)
            if(li!=null && li.getId()==jvi.getId()) return list.indexOf(li);

        return -1;
    }

    private final class ThumbnailListener implements
            YouTubeThumbnailView.OnInitializedListener,
            YouTubeThumbnailLoader.OnThumbnailLoadedListener {

        @Override
        public void onInitializationSuccess(YouTubeThumbnailView view,
                                            YouTubeThumbnailLoader loader) {
            // Registers for load events, keeps the loader for getView, shows the placeholder and
            // loads the video id from the tag, if one is set.
            loader.setOnThumbnailLoadedListener(this);
            thumbnailViewToLoaderMap.put(view, loader);
            view.setImageResource(R.drawable.videocam);
            if (view.getTag() != null) {
                String videoId = (String)view.getTag();
                loader.setVideo(videoId);
            }
        }

        @Override
        public void onInitializationFailure(YouTubeThumbnailView view,
                                            YouTubeInitializationResult loader) {
            // On failure the placeholder stays, and no loader is stored for this view.
            view.setImageResource(R.drawable.videocam);
        }

        @Override
        public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
        }

        @Override
        public void onThumbnailError(YouTubeThumbnailView view,
                                     YouTubeThumbnailLoader.ErrorReason errorReason) {
            // A failed load falls back to the placeholder image.
            view.setImageResource(R.drawable.videocam);
        }
    }
}
