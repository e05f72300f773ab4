/*
 * Loads one wall or diary entry with WallItemRequest and shows it as the header of a ListView of
 * its comments. onViewCreated adds a hidden header built from the wall row layout. onStart creates
 * a new CommentsAdapter and, when login info exists, calls performRequest. The listener stores the
 * result in mItem, binds it through showPost and hands the comments to the adapter. showPost wires
 * the like, share, comment, author and media taps, queues all image loads in one BitmapUrlHelper
 * batch, and starts a YouTube thumbnail whose loader is kept in mLoader until the view is
 * destroyed.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.LinkedList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.helpers.LoadedBitmap;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonWallItem;
import mobi.syderel.sportvisor.data.json_mapping.social.comments.JsonComment;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.WallItemRequest;
import mobi.syderel.sportvisor.data.requests.social.profile.PostLikeRequest;
import mobi.syderel.sportvisor.data.requests.social.profile.PostShareRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.CommentsAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

/**
 * One wall or diary entry, shown in full as the header of its comment list. The "id" argument
 * names the entry and "section" its kind (0 or absent: wall, 1: diary). The entry is loaded again
 * on every start, so a comment written in AddNewsFragment shows up on return.
 */
public class WallItemFragment extends TrackingFragment {

    /**
     * The manager is started in onStart and stopped in onStop. The like, share and image requests
     * from showPost all run through it.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    private View mRootView;
    private ProgressBar mProgress;
    private ListView mComments;
    private LinearLayout mPost;
    private CommentsAdapter mCommentsAdapter;

    /**
     * Comes from SocialActivity on each start. Its token is sent with the load, like and share
     * requests, and its user id hides the share button on one's own posts.
     */
    private DbLoginInfo mInfo;
    private int mId;
    private int mSection;
    /**
     * Holds the most recently loaded entry. It is set right before showPost, which reads it.
     */
    private JsonWallItem mItem;

    /**
     * The single live thumbnail loader. It is replaced whenever the thumbnail view initializes and
     * released in onDestroyView.
     */
    private YouTubeThumbnailLoader mLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onStart runs again on the same object, and it builds a
        // fresh adapter each time.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Социальная сеть: Запись");
        spiceManager.start(getActivity());
        // getInfo may return null, and the check below then skips loading entirely.
        mInfo = ((SocialActivity) getActivity()).getInfo();
        // The arguments are read again on every start. A missing "section" key reads as 0, which
        // means the wall.
        mId = getArguments().getInt("id");
        mSection = getArguments().getInt("section");
        ((TextView) getActivity().findViewById(R.id.sporttype_name)).setText("ЗАПИСЬ");
        // A fresh, empty adapter is made on every start; mComments is set by onViewCreated,
        // which runs before onStart.
        mCommentsAdapter = new CommentsAdapter(getActivity(), new ArrayList<JsonComment>(), spiceManager);
        mComments.setAdapter(mCommentsAdapter);
        // The diary request needs the token, so nothing is requested without login info.
        if (mInfo != null) {
            // The adapter gets the current user's id before any comments arrive.
            mCommentsAdapter.setUserId(mInfo.getUser_id());
            performRequest();
        }
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_comments, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.GONE);
        // The activity's add-news button is hidden while this screen is shown.
        ImageButton addnews = (ImageButton) getActivity().findViewById(R.id.addnews);
        addnews.setVisibility(View.GONE);

        mComments = (ListView) mRootView.findViewById(R.id.comments);
        // The entry itself is drawn with the wall row layout, added as the list header before
        // onStart sets the adapter. It stays hidden until the entry arrives.
        mPost = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.wall_list_item, null);
        // The header takes list position 0, so comment rows start at position 1.
        mComments.addHeaderView(mPost);
        mPost.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLoader != null) {
            // Releasing the loader here ends its work together with the view. Clearing the field
            // lets ThumbnailListener start over cleanly the next time.
            mLoader.release();
            mLoader = null;
        }
    }

    public void performRequest() {
        mProgress.setVisibility(View.VISIBLE);
        // mInfo must be set before this runs. onStart calls it only after checking that it is.
        WallItemRequest request = new WallItemRequest(mId, mSection, mInfo.getToken());
        spiceManager.execute(request, new WallItemRequestListener());
    }

    /**
     * Binds the entry to the header: the same views as a WallAdapter row, with the whole text,
     * the first image and the first video.
     */
    private void showPost() {
        final JsonWallItem item = mItem;
        // The avatar, the first image and the origin logo are collected here and loaded together
        // in one call at the end.
        final LinkedList<LoadedBitmap> bitmaps = new LinkedList<LoadedBitmap>();

        ImageView ava = (ImageView) mPost.findViewById(R.id.ava);
        ava.setVisibility(ImageView.INVISIBLE);
        TextView name = (TextView) mPost.findViewById(R.id.name);
        name.setText(item.getName());
        ((TextView) mPost.findViewById(R.id.date)).setText(item.getNiceDate());
        mPost.findViewById(R.id.add_to).setVisibility(View.INVISIBLE);
        // getLinkTail gives the last segment of the URL, used as the name of the cached file.
        bitmaps.add(new LoadedBitmap(item.getAvatar(), BitmapUrlHelper.getLinkTail(item.getAvatar()), ava));

        // The author opens as a user profile or a group profile, by author_type.
        View.OnClickListener onAuthorClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The type is compared ignoring case. Any author_type other than user or group
                // makes the tap do nothing.
                if (item.getAuthor_type().equalsIgnoreCase("user")) {
                    args.putInt("user", item.getAuthor_id());
                    ((SocialActivity) getActivity()).showFragment(new ProfileFragment(), args);
                } else if (item.getAuthor_type().equalsIgnoreCase("group")) {
                    args.putInt("group", item.getAuthor_id());
                    ((SocialActivity) getActivity()).showFragment(new GroupProfileFragment(), args);
                }
            }
        };
        ava.setOnClickListener(onAuthorClick);
        name.setOnClickListener(onAuthorClick);

        TextView title = (TextView) mPost.findViewById(R.id.titlenews);
        if (item.getTitle() != null && !item.getTitle().isEmpty()) {
            title.setVisibility(View.VISIBLE);
            title.setText(item.getTitle());
        } else {
            title.setVisibility(View.GONE);
        }
        TextView text = (TextView) mPost.findViewById(R.id.textnews);
        if (item.getText() != null && !item.getText().isEmpty()) {
            text.setVisibility(View.VISIBLE);
            text.setText(Html.fromHtml(item.getText()));
        } else {
            text.setVisibility(View.GONE);
        }

        ImageView attach = (ImageView) mPost.findViewById(R.id.attach);
        attach.setVisibility(View.GONE);
        if (item.getImages() != null && !item.getImages().isEmpty()) {
            // Only the first image is shown. Its URL is what ShowPhotoFragment receives as "id".
            final String image = item.getImages().get(0).getImage();
            bitmaps.add(new LoadedBitmap(image, BitmapUrlHelper.getLinkTail(image), attach));
            attach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putString("id", image);
                    ((SocialActivity) getActivity()).showFragment(new ShowPhotoFragment(), args);
                }
            });
        }

        YouTubeThumbnailView thumbnail = (YouTubeThumbnailView) mPost.findViewById(R.id.thumbnail);
        // The thumbnail stays hidden unless the first video has a non-empty YouTube id.
        thumbnail.setVisibility(View.GONE);
        if (item.getVideos() != null && !item.getVideos().isEmpty()) {
            final String youtubeId = item.getVideos().get(0).getYoutube_id();
            if (youtubeId != null && !youtubeId.isEmpty()) {
                thumbnail.setVisibility(View.VISIBLE);
                // Read back by the listener once the thumbnail view is initialized.
                thumbnail.setTag(youtubeId);
                thumbnail.initialize("YOUR_YOUTUBE_API_KEY", new ThumbnailListener());
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putString("id", youtubeId);
                        // The entry's date is shown, since a video in an entry may carry none.
                        args.putString("date", item.getNiceDate());
                        ((SocialActivity) getActivity()).showFragment(new ShowVideoFragment(), args);
                    }
                });
            }
        }

        final TextView like = (TextView) mPost.findViewById(R.id.like);
        // The like count is shown in brackets; for example, 4 likes reads "(4)".
        like.setText("(" + item.getLikes() + ")");
        mPost.findViewById(R.id.blike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The kind sent is always "wall", whatever mSection is.
                PostLikeRequest request = new PostLikeRequest(item.getId(), mInfo.getToken(), "wall");
                spiceManager.execute(request, new RequestListener<JsonStatus>() {
                    @Override
                    public void onRequestFailure(SpiceException exception) {
                    }

                    @Override
                    public void onRequestSuccess(JsonStatus status) {
                        if (status != null && "success".equalsIgnoreCase(status.getStatus())) {
                            // The new count is worked out from the loaded item rather than stored.
                            // After 4 likes a success shows "(5)", and a second success still
                            // shows "(5)" because item.getLikes does not change.
                            like.setText("(" + (item.getLikes() + 1) + ")");
                        }
                    }
                });
            }
        });

        View share = mPost.findViewById(R.id.bshare);
        // As in WallAdapter, one's own user posts cannot be shared.
        if (mInfo.getUser_id() == item.getAuthor_id() && item.getAuthor_type().equalsIgnoreCase("user")) {
            share.setVisibility(View.GONE);
        } else {
            share.setVisibility(View.VISIBLE);
        }
        // The listener is set even when the button is hidden.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostShareRequest request = new PostShareRequest(item.getId(), mInfo.getToken());
                spiceManager.execute(request, new RequestListener<JsonStatus>() {
                    @Override
                    public void onRequestFailure(SpiceException exception) {
                    }

                    @Override
                    public void onRequestSuccess(JsonStatus status) {
                        // The toast shows whenever a response arrives, whatever its status says. A
                        // failure shows nothing.
                        Toast.makeText(getActivity(), "Запись добавлена на стену!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        // A null comment list counts as 0.
        int count = item.getComments() == null ? 0 : item.getComments().size();
        TextView comment = (TextView) mPost.findViewById(R.id.comment);
        comment.setText("(" + count + ")");
        // Commenting opens AddNewsFragment with this entry as the parent, on the wall or diary
        // the entry belongs to.
        View.OnClickListener onCommentClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("parent", item.getId());
                // Section 0 maps to "wall", and any other value maps to "diary".
                args.putString("section", mSection == 0 ? "wall" : "diary");
                // A null type is sent as an empty string.
                args.putString("type", item.getType() == null ? "" : item.getType());
                args.putString("owner_type", item.getOwner_type());
                args.putInt("id", item.getOwner_id());
                ((SocialActivity) getActivity()).showFragment(new AddNewsFragment(), args);
            }
        };
        comment.setOnClickListener(onCommentClick);
        mPost.findViewById(R.id.bcomm).setOnClickListener(onCommentClick);

        LinearLayout origin = (LinearLayout) mPost.findViewById(R.id.original_layout);
        // The reposted-from block is shown only when the entry has an origin. Its logo joins the
        // same image batch.
        if (item.getOrigin() != null) {
            ImageView oava = (ImageView) mPost.findViewById(R.id.oava);
            oava.setVisibility(ImageView.INVISIBLE);
            ((TextView) mPost.findViewById(R.id.oname)).setText(item.getOrigin().getName());
            bitmaps.add(new LoadedBitmap(item.getOrigin().getLogo(), BitmapUrlHelper.getLinkTail(item.getOrigin().getLogo()), oava));
            origin.setVisibility(View.VISIBLE);
        } else {
            origin.setVisibility(View.GONE);
        }

        // This runs after all possible images are queued, so one call loads the whole batch. The
        // header becomes visible right after.
        BitmapUrlHelper.loadImages(bitmaps, spiceManager);
        mPost.setVisibility(View.VISIBLE);
    }

    private class WallItemRequestListener implements PendingRequestListener<JsonWallItem> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // The not-found toast shows on any failure, and the exception message is logged.
            Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
            mProgress.setVisibility(View.GONE);
            Log.e("AUTH", String.valueOf(e.getMessage()));
        }

        @Override
        public void onRequestNotFound() {
        }

        @Override
        public void onRequestSuccess(JsonWallItem result) {
            mProgress.setVisibility(View.GONE);
            if (result != null) {
                // The entry and its comments are bound only for a non-null result. A null result
                // just hides the progress bar.
                mItem = result;
                showPost();
                if (result.getComments() != null) {
                    mCommentsAdapter.setList(result.getComments());
                }
                // The adapter is notified even when the entry has no comments, which leaves the
                // list empty under the header.
                mCommentsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The videocam drawable stays in place on any failure.
     */
    private final class ThumbnailListener implements YouTubeThumbnailView.OnInitializedListener, YouTubeThumbnailLoader.OnThumbnailLoadedListener {

        @Override
        public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
            // Only one thumbnail is shown, so a loader from an earlier load is released first.
            if (mLoader != null) {
                mLoader.release();
            }
            mLoader = loader;
            loader.setOnThumbnailLoadedListener(this);
            // The placeholder shows while the thumbnail loads.
            view.setImageResource(R.drawable.videocam);
            // The video id comes from the tag set in showPost.
            loader.setVideo((String) view.getTag());
        }

        @Override
        public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult errorReason) {
            view.setImageResource(R.drawable.videocam);
        }

        @Override
        public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
        }

        @Override
        public void onThumbnailError(YouTubeThumbnailView view, YouTubeThumbnailLoader.ErrorReason errorReason) {
            view.setImageResource(R.drawable.videocam);
        }
    }
}
