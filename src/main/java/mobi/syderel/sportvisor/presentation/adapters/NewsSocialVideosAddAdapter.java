/*
 * Backs the video picker of AddNewsFragment with a list of local video paths that this adapter and
 * its base ArrayAdapter share. add, getCount and getItem read the list directly, while the remove
 * icon relies on ArrayAdapter.remove editing that same object. After a removal the view is
 * notified and the fragment refreshes its lists. getView inflates a new row each time and reads a
 * frame from the file for its preview.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.presentation.fragments.social.AddNewsFragment;

/**
 * Adapter over local paths of the videos picked for a new post. Each row shows a frame of the
 * video, or the videocam placeholder when none can be read, and a remove icon.
 */
public class NewsSocialVideosAddAdapter extends ArrayAdapter<String> {
    /**
     * This is the same ArrayList given to super. setList keeps the identity by clearing and
     * refilling it.
     */
    private ArrayList<String> list;
    private Activity mContext;
    private final AddNewsFragment frag;
    private final LayoutInflater inflater;

    public NewsSocialVideosAddAdapter(Activity context, final ArrayList<String> list, SpiceManager sm, final AddNewsFragment fragment) {
        // The layout passed here is never used for rows, because getView inflates its own. The
        // list object is shared with ArrayAdapter, so the base class's remove edits this same
        // list.
        super(context, android.R.layout.simple_list_item_single_choice, list);
        this.list = list;
        mContext = context;
        inflater = mContext.getLayoutInflater();
        frag = fragment;
    }

    /**
     * Copies into the existing list instead of replacing it, so the object shared with the base
     * class and returned by getList stays the same. Callers must notify the view themselves.
     */
    public void setList(List<String> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    @Override
    public void add(String item) {
        // This skips ArrayAdapter.add, so the view is not notified here. Callers must notify it
        // themselves.
        list.add(item);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int pos) {
        // Positions at or past the end give null instead of throwing.
        if (pos < list.size()) {
            return list.get(pos);
        } else {
            return null;
        }
    }

    /**
     * Handles the remove icon; the tag holds the video path set in getView. The base class
     * removes the first element equal to that path.
     */
    View.OnClickListener mList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The remove call is qualified so that it plainly targets the enclosing adapter. The
            // steps run in order: the path leaves the shared list, the list view redraws, then the
            // fragment updates its own state.
            NewsSocialVideosAddAdapter.this.remove((String) v.getTag());
            notifyDataSetChanged();
            frag.refeshLists();
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String video = getItem(position);
        // A new row is inflated on every call, so each row gets its own preview.
        RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.social_video_element_add, null);
        // The preview is drawn into a YouTubeThumbnailView that is used as a plain image view; it
        // is never initialized with a YouTube loader.
        YouTubeThumbnailView thumbnail = (YouTubeThumbnailView) row.findViewById(R.id.video_cont);
        // createVideoThumbnail returns null for a video it cannot read; the placeholder is shown
        // then.
        Bitmap preview = ThumbnailUtils.createVideoThumbnail(video, MediaStore.Images.Thumbnails.MINI_KIND);
        if (preview != null) {
            thumbnail.setImageBitmap(preview);
        } else {
            thumbnail.setImageResource(R.drawable.videocam);
        }
        ImageView ind = (ImageView) row.findViewById(R.id.ind);
        // The remove listener reads this tag to know which path to drop.
        ind.setTag(video);
        ind.setOnClickListener(mList);
        return row;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getList() {
        return list;
    }
}
