/*
 * Binds social wall posts to the rows of a list shown inside a SocialActivity, keeping its own
 * list of posts that it reads and changes through the usual adapter calls. getView reuses or
 * inflates a row, resets the parts a recycled row may still carry, and then fills in the author,
 * text, first photo, first video and any origin block. All image targets for a row are gathered
 * and passed to BitmapUrlHelper in one batch with the shared SpiceManager. Clicks either open a
 * post, profile or group fragment, or send share and like requests with the login token. Video
 * thumbnails go through ThumbnailListener, which records each loader in a map so that
 * releaseLoaders can free them.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailLoader.ErrorReason;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.helpers.LoadedBitmap;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonWallItemShort;
import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhoto;
import mobi.syderel.sportvisor.data.json_mapping.social.video.JsonVideo;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.profile.PostLikeRequest;
import mobi.syderel.sportvisor.data.requests.social.profile.PostShareRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.fragments.social.GroupProfileFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.ProfileFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.WallItemFragment;

import roboguice.util.temp.Strings;

public class WallAdapter extends ArrayAdapter<JsonWallItemShort> {

    /**
     * Cast to SocialActivity in every click handler, so the adapter only works when hosted by that
     * activity.
     */
    private FragmentActivity mContext;
    private SpiceManager spiceManager;
    private DbLoginInfo mInfo;
    private final Map<YouTubeThumbnailView, YouTubeThumbnailLoader> thumbnailViewToLoaderMap;
    private final ThumbnailListener thumbnailListener;
    /**
     * Same list object that was given to the superclass, so changes made here also change the
     * caller's list.
     */
    private List<JsonWallItemShort> list;
    /**
     * Passed with the post id whenever a WallItemFragment is opened from this adapter.
     */
    private int section;

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public WallAdapter(FragmentActivity context, List<JsonWallItemShort> list, SpiceManager sm, DbLoginInfo info) {
        super(context, android.R.layout.simple_list_item_single_choice, list);
        this.list = list;
        mContext = context;
        spiceManager = sm;
        mInfo = info;
        thumbnailListener = new ThumbnailListener();
        thumbnailViewToLoaderMap = new HashMap<YouTubeThumbnailView, YouTubeThumbnailLoader>();
        inflater = context.getLayoutInflater();
    }

    /**
     * Copies the given items into the existing list instead of swapping the reference. Passing the
     * adapter's own list would empty it first. Like the other changing methods here, it does not
     * call notifyDataSetChanged, so the caller must.
     */
    public void setList(List<JsonWallItemShort> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    @Override
    public void clear() {

        list.clear();
    }

    @Override
    public void add(JsonWallItemShort r) {

        list.add(r);
    }

    @Override
    public int getPosition(JsonWallItemShort item) {

        return list.indexOf(item);
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public JsonWallItemShort getItem(int pos) {

        // Positions past the end give null instead of throwing, but a negative position still
        // reaches list.get and throws.
        return pos < list.size() ? list.get(pos) : null;
    }

    public void removeAtPos(int pos) {

        // Out-of-range positions at the end are ignored. A negative position is not checked.
        if (pos < list.size())
            list.remove(pos);
    }

    private final LayoutInflater inflater;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final JsonWallItemShort jni = getItem(position);



        // Reads the post id from the clicked view's tag, so every view wired to this listener must
        // carry an Integer id tag. comm, commLink, newstext and attach each get one before the
        // listener is set.
        android.view.View.OnClickListener onNewsClick = new OnClickListener() {



            @Override
            public void onClick(View v) {
                int id = (Integer) v.getTag();
                Bundle args = new Bundle();
                args.putInt("id", id);
                args.putInt("section", section);
                ((SocialActivity) mContext).showFragment(new WallItemFragment(), args);
            }
        };

        LinearLayout row = null;

        // Rows are recycled, so every view below whose visibility, tag or listener depends on the
        // item is set again for each position.
        if (convertView == null) {
            row = (LinearLayout) inflater.inflate(R.layout.wall_list_item, null);
        } else {
            row = (LinearLayout) convertView;
        }

        // Collects every image this row needs so that all of them are loaded in a single call at
        // the end.
        final LinkedList<LoadedBitmap> bitmaps = new LinkedList<LoadedBitmap>();

        YouTubeThumbnailView thumbnail = (YouTubeThumbnailView) row.findViewById(R.id.thumbnail);
        // Hidden by default and shown again only when the post has a video.
        thumbnail.setVisibility(TextView.GONE);

        ImageView attach = (ImageView) row.findViewById(R.id.attach);
        attach.setVisibility(TextView.GONE);
        TextView name = (TextView) row.findViewById(R.id.name);
        ImageView ava = (ImageView) row.findViewById(R.id.ava);
        ava.setVisibility(ImageView.INVISIBLE);
        TextView date = (TextView) row.findViewById(R.id.date);
        date.setText(jni.getNiceDate());
        TextView add_to = (TextView) row.findViewById(R.id.add_to);
        add_to.setVisibility(ImageView.INVISIBLE);

        TextView like = (TextView) row.findViewById(R.id.like);
        like.setText("(" + jni.getLikes() + ")");
        TextView comm = (TextView) row.findViewById(R.id.comment);
        comm.setText("(" + jni.getComments() + ")");
        comm.setTag(jni.getId());
        comm.setOnClickListener(onNewsClick);

        final View shareLink = row.findViewById(R.id.bshare);
        View commLink = row.findViewById(R.id.bcomm);
        final View likeLink = row.findViewById(R.id.blike);
        TextView share = (TextView) row.findViewById(R.id.share);
        final TextView likeLabel = (TextView) row.findViewById(R.id.like);
        commLink.setTag(jni.getId());
        commLink.setOnClickListener(onNewsClick);

        shareLink.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                PostShareRequest request = new PostShareRequest(jni.getId(), mInfo.getToken());
                spiceManager.execute(request, new RequestListener<JsonStatus>() {

                    @Override
                    public void onRequestFailure(SpiceException exception) {


                    }

                    @Override
                    public void onRequestSuccess(JsonStatus status) {

                        Toast.makeText(mContext, "Запись добавлена на стену!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        // Hides sharing when the signed-in user wrote the post as a user. Posts written by a
        // group, or by other users, stay shareable.
        if ((mInfo.getUser_id() == jni.getAuthor_id()) && jni.getAuthor_type().equalsIgnoreCase("user")) {
            shareLink.setVisibility(View.GONE);
        } else {
            shareLink.setVisibility(View.VISIBLE);
        }
        likeLink.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                PostLikeRequest request = new PostLikeRequest(jni.getId(), mInfo.getToken(), "wall");
                spiceManager.execute(request, new RequestListener<JsonStatus>() {

                    @Override
                    public void onRequestFailure(SpiceException exception) {


                    }

                    @Override
                    public void onRequestSuccess(JsonStatus status) {

                        // The new count is the item's stored likes plus one. The stored value
                        // itself is not changed, so redrawing the row shows the old number.
                        if (status.getStatus().equalsIgnoreCase("success")) {
                            int i = jni.getLikes();
                            i++;
                            likeLabel.setText("(" + i + ")");
                        }
                    }
                });
            }
        });




        android.view.View.OnClickListener onUserClick = new OnClickListener() {

            @Override
            public void onClick(View v) {

                int id = (Integer) v.getTag();
                Bundle args = new Bundle();
                args.putInt("user", id);
                ((SocialActivity) mContext).showFragment(new ProfileFragment(), args);
            }
        };

        android.view.View.OnClickListener onGroupClick = new OnClickListener() {

            @Override
            public void onClick(View v) {

                int id = (Integer) v.getTag();
                Bundle args = new Bundle();
                args.putInt("group", id);
                ((SocialActivity) mContext).showFragment(new GroupProfileFragment(), args);
            }
        };
        // Clears tags and listeners left over from a recycled row. A post whose author type is
        // neither "user" nor "group" then has a name and avatar that do nothing when clicked.
        ava.setTag(null);
        name.setTag(null);
        ava.setOnClickListener(null);
        name.setOnClickListener(null);
        if (jni.getAuthor_type().equalsIgnoreCase("user")) {

            ava.setTag(jni.getAuthor_id());
            name.setTag(jni.getAuthor_id());
            ava.setOnClickListener(onUserClick);
            name.setOnClickListener(onUserClick);
        }
        if (jni.getAuthor_type().equalsIgnoreCase("group")) {

            ava.setTag(jni.getAuthor_id());
            name.setTag(jni.getAuthor_id());
            ava.setOnClickListener(onGroupClick);
            name.setOnClickListener(onGroupClick);
        }
        // The file name after the last slash of the URL goes with each image, together with its
        // URL and target view.
        bitmaps.add(new LoadedBitmap(jni.getAvatar(), getLinkTail(jni.getAvatar()), ava));
        name.setText(jni.getName());
        TextView newstext = (TextView) row.findViewById(R.id.textnews);
        TextView newstitle = (TextView) row.findViewById(R.id.titlenews);
        if (jni.getTitle() != null && !jni.getTitle().isEmpty()) {
            newstitle.setVisibility(TextView.VISIBLE);
            newstitle.setText(jni.getTitle());
        } else {
            newstitle.setVisibility(TextView.GONE);
        }
        if (jni.getText() != null && !jni.getText().isEmpty()) {
            String nn = jni.getText();
            // Long texts are cut and the trailing partial word dropped
            if (nn.length() > 300) {
                nn = jni.getText().substring(0, 295);
                List<String> ss = Arrays.asList(nn.split(" "));
                List<String> sss = new ArrayList<String>();
                for (String str : ss) {
                    if (str != null && !str.isEmpty() && ss.indexOf(str) != ss.size() - 1) {
                        sss.add(str);
                    }
                }
                nn = Strings.join(" ", sss);
                nn = nn + "...";
            }
            // The text is read as HTML, so any markup in the post is rendered.
            Spanned s = Html.fromHtml(nn);
            newstext.setText(s);
            newstext.setVisibility(TextView.VISIBLE);
            newstext.setTag(jni.getId());
            newstext.setOnClickListener(onNewsClick);
        } else {
            newstext.setVisibility(TextView.GONE);
        }
        // Only the first photo is shown. Its click opens the full post like the text does.
        if (jni.getImages() != null && !jni.getImages().isEmpty()) {
            JsonPhoto ja = jni.getImages().get(0);
            bitmaps.add(new LoadedBitmap(ja.getImage(), getLinkTail(ja.getImage()), attach));
            attach.setTag(jni.getId());
            attach.setOnClickListener(onNewsClick);
        }
        // Only the first video is used. Its YouTube id is stored as the view's tag, and
        // ThumbnailListener reads that tag once the view has initialized.
        if (jni.getVideos() != null && !jni.getVideos().isEmpty()) {

            JsonVideo ja = jni.getVideos().get(0);
            thumbnail.setVisibility(ImageView.VISIBLE);
            thumbnail.setTag(ja.getYoutube_id());
            // A missing or empty video id leaves the view visible but never initialized.
            if (ja.getYoutube_id() != null && !ja.getYoutube_id().isEmpty()) {
                thumbnail.initialize("YOUR_YOUTUBE_API_KEY", thumbnailListener);
            }
            thumbnail.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putInt("id", jni.getId());
                    args.putInt("section", section);
                    ((SocialActivity) mContext).showFragment(new WallItemFragment(), args);
                }
            });
        }

        LinearLayout origin_lay = (LinearLayout) row.findViewById(R.id.original_layout);
        TextView oname = (TextView) row.findViewById(R.id.oname);
        ImageView oava = (ImageView) row.findViewById(R.id.oava);
        oava.setVisibility(ImageView.INVISIBLE);
        // Shows the source a shared post came from. Tags are set to the origin's id, but no click
        // listener is attached, so these views do nothing when clicked.
        if (jni.getOrigin() != null) {
            oname.setText(jni.getOrigin().getName());
            oava.setOnClickListener(null);
            oname.setOnClickListener(null);
            oava.setTag(jni.getOrigin().getId());
            oname.setTag(jni.getOrigin().getId());
            bitmaps.add(new LoadedBitmap(jni.getOrigin().getLogo(), getLinkTail(jni.getOrigin().getLogo()), oava));
            origin_lay.setVisibility(View.VISIBLE);
        } else
            origin_lay.setVisibility(View.GONE);

        // Runs after every branch above has added its targets: the author avatar, an optional
        // photo and an optional origin logo.
        BitmapUrlHelper.loadImages(bitmaps, spiceManager);

        return row;
    }

    /**
     * Each thumbnail view first initializes, then gets a loader. The loader is told to load the
     * video whose id is on the view's tag, and any failure falls back to the videocam placeholder.
     */
    private final class ThumbnailListener implements YouTubeThumbnailView.OnInitializedListener, YouTubeThumbnailLoader.OnThumbnailLoadedListener {

        @Override
        public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {

            // The loader is kept per view so releaseLoaders can free it later. A view that
            // initializes again replaces its entry, and the loader it held is released.
            YouTubeThumbnailLoader previous = thumbnailViewToLoaderMap.put(view, loader);
            if (previous != null && previous != loader)
                previous.release();
            loader.setOnThumbnailLoadedListener(this);
            // The placeholder shows until the real thumbnail replaces it.
            view.setImageResource(R.drawable.videocam);
            // The tag is read when initialization finishes, so a row recycled in the meantime
            // loads the video of its current item.
            final String videoId = (String) view.getTag();
            if (videoId != null && !videoId.isEmpty())
                loader.setVideo(videoId);
        }

        @Override
        public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult errorReason) {

            view.setImageResource(R.drawable.videocam);
        }

        @Override
        public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
        }

        @Override
        public void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason) {

            view.setImageResource(R.drawable.videocam);
        }
    }

    /**
     * Releases every loader recorded so far. The map is not cleared, so the same loaders stay in
     * it after they have been released.
     */
    public void releaseLoaders() {
        for (YouTubeThumbnailLoader loader : thumbnailViewToLoaderMap.values()) {
            loader.release();
        }
    }

    /**
     * Returns the text after the last "/". For example, "a/b/c.png" gives "c.png", and a string
     * with no slash comes back whole. String.split drops trailing empty pieces, so "a/b/" gives
     * "b". A null URL throws.
     */
    private String getLinkTail(String s) {
        String[] ss = s.split("/");
        return ss[ss.length - 1];
    }

    /**
     * Finds a post by its date, not by its id or equals, and returns the position of the first
     * list entry with an equal date, or -1 if none has one. Null entries in the list are skipped.
     */
    public int search(JsonWallItemShort jni) {

        for (JsonWallItemShort li : list) {
            if (li != null && li.getDate().equals(jni.getDate())) {
                return list.indexOf(li);
            }
        }
        return -1;
    }

}
