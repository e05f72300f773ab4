/*
 * Shows one group's profile as a list header above a paged wall of posts, and lets the user join
 * or leave the group. onCreateView inflates the list and a loading footer, onViewCreated wires the
 * header views and links, and onStart starts the shared SpiceManager, reads the group id and
 * requests the group info when login info exists. A successful info response stores mGroupData and
 * calls refreshUserData, which binds the header and then requests up to five photos and the first
 * wall page. Later wall pages come from the scroll listener, which shares mPage and mWallAdapter
 * with WallRequestListener. Join and leave replies call refreshUserData again.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonWallItemShort;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonWallList;
import mobi.syderel.sportvisor.data.json_mapping.social.groups.JsonGroupInfo;
import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhoto;
import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhotos;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.WallRequest;
import mobi.syderel.sportvisor.data.requests.social.groups.GroupInfoRequest;
import mobi.syderel.sportvisor.data.requests.social.groups.PostJoinGroupRequest;
import mobi.syderel.sportvisor.data.requests.social.groups.PostLeaveGroupRequest;
import mobi.syderel.sportvisor.data.requests.social.photos.PhotosRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.ProfilePhotosAdapter;
import mobi.syderel.sportvisor.presentation.adapters.WallAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;
import mobi.syderel.sportvisor.presentation.views.WrappingGridView;

public class GroupProfileFragment extends TrackingFragment {

    public static final String CODE_ARG = "code";
    public static final String EMAIL_ARG = "email";

    /**
     * Every request and avatar load in this fragment goes through this manager; onStart starts it
     * and onStop asks it to stop.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    private View mRootView;

    private ProgressBar mProgress;

    /**
     * Footer row attached to the list; mFooter is the loading indicator inside it, shown only
     * while a following wall page is loading.
     */
    private View mFooterFrame;

    private View mFooter;
    private ListView mNews;
    private LinearLayout mProfile;
    private LinearLayout mLinks;
    private LinearLayout mMembersLink;
    private ImageButton mAdd;

    private ImageView mAva;
    private TextView mName;
    private TextView mInfoText;

    private TextView mFriendsCount;
    private TextView mPhotoCount;
    private TextView mVideoCount;
    private WrappingGridView mPhotos;

    private LinearLayout mWallHeader2;


    private DbLoginInfo mInfo;
    /**
     * Group id read in onStart from the "group" argument; it keys the info, wall, photo, join and
     * leave requests.
     */
    private int mGroup;

    /**
     * Stays null until the first successful group info response, and the header stays hidden until
     * then; the link listeners and the leave dialog read it.
     */
    private JsonGroupInfo mGroupData;

    private LinearLayout mPhotoLink;
    private LinearLayout mVideoLink;

    private WallAdapter mWallAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so fields such as mGroupData and
        // mPage survive while the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Социальная сеть: Профиль группы");
        // The manager must be started here, before performGroupRequest below executes anything on
        // it.
        spiceManager.start(getActivity());
        mInfo = ((SocialActivity)getActivity()).getInfo();
        // Each start binds a new empty adapter, and mPage is reset, so the wall is loaded again
        // from page 1.
        mWallAdapter = new WallAdapter(getActivity(), new ArrayList<JsonWallItemShort>(), spiceManager, mInfo);
        mNews.setAdapter(mWallAdapter);
        mPage = 1;
        mGroup = getArguments().getInt("group");
        Log.i("GROUP", "" + mGroup);
        // The title text and the add-news button belong to the activity layout, not to this
        // fragment's view.
        TextView tv = (TextView)getActivity().findViewById(R.id.sporttype_name);
        ImageButton addnews = (ImageButton)getActivity().findViewById(R.id.addnews);
        addnews.setVisibility(View.INVISIBLE);
        tv.setText("ПРОФИЛЬ ГРУППЫ");
        // Without login info there is no token for GroupInfoRequest, so nothing is loaded and the
        // header stays hidden.
        if(mInfo != null) {
            performGroupRequest();
        }
    }

    @Override
    public void onStop() {
        // Detaching the scroll listener keeps a scroll that arrives while stopped from starting a
        // page request.
        if(spiceManager.isStarted())
            spiceManager.shouldStop();
        mNews.setOnScrollListener(null);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The root of this layout is used directly as the ListView in onViewCreated.
        mRootView = inflater.inflate(R.layout.fragment_wall, container, false);
        // Inflated without a parent because addFooterView attaches it to the list.
        mFooterFrame = inflater.inflate(R.layout.loading_news_row, null);
        mFooter = mFooterFrame.findViewById(R.id.loading);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress bar lives in the activity and stays hidden until a request starts.
        mProgress = (ProgressBar)getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.GONE);
        mAdd = (ImageButton)getActivity().findViewById(R.id.addnews);
        mAdd.setVisibility(View.INVISIBLE);
        // Opens AddNewsFragment for this group's wall, passing parent -1, section "wall", owner
        // type "group" and the group id.
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("parent", -1);
                bundle.putString("section", "wall");
                bundle.putString("type", "");
                bundle.putString("owner_type", "group");
                bundle.putInt("id", mGroup);
                ((SocialActivity)getActivity()).showFragment(new AddNewsFragment(), bundle);
            }
        });
        mNews = ((ListView) mRootView);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Header and footer are added here, before onStart sets the adapter, which older ListView
        // versions require; the list therefore holds one header row and one footer row around the
        // posts.
        mNews.addFooterView(mFooterFrame);
        mFooter.setVisibility(View.GONE);
        mProfile = (LinearLayout)inflater.inflate(R.layout.fragment_group_info, null);
        // The whole group profile is a header view, so it scrolls together with the wall.
        mNews.addHeaderView(mProfile);
        mAva = (ImageView) mProfile.findViewById(R.id.ava);
        mName = (TextView)mProfile.findViewById(R.id.name);
        mInfoText = (TextView)mProfile.findViewById(R.id.infotext);
        mFriendsCount = (TextView)mProfile.findViewById(R.id.friendscount);
        mPhotoCount = (TextView)mProfile.findViewById(R.id.photocount);
        mVideoCount = (TextView)mProfile.findViewById(R.id.videocount);
        mPhotos = (WrappingGridView)mProfile.findViewById(R.id.photos);
        mLinks = (LinearLayout)mProfile.findViewById(R.id.links);
        mWallHeader2 = (LinearLayout)mProfile.findViewById(R.id.wallheader2);
        // Hidden until refreshUserData binds the group data.
        mProfile.setVisibility(View.GONE);
        mPhotoLink = (LinearLayout)mProfile.findViewById(R.id.photo_link);
        mVideoLink = (LinearLayout)mProfile.findViewById(R.id.video_link);
        mMembersLink = (LinearLayout)mProfile.findViewById(R.id.members_link);
        // Opens the album list of type "group" for the id carried in mGroupData.
        mPhotoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", mGroupData.getId());
                bundle.putString("type", "group");
                ((SocialActivity)getActivity()).showFragment(new AlbumsListFragment(), bundle);
            }
        });
        // Same arguments as the photo link, but opens the video list.
        mVideoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", mGroupData.getId());
                bundle.putString("type", "group");
                ((SocialActivity)getActivity()).showFragment(new ProfileVideoFragment(), bundle);
            }
        });
        // The members screen gets only the group id.
        mMembersLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", mGroupData.getId());
                ((SocialActivity)getActivity()).showFragment(new GroupMembersFragment(), bundle);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Requests wall page mPage for the group; the add button is hidden until WallRequestListener
     * decides from canPost whether to show it.
     */
    public void performBottomRequest() {
        mProgress.setVisibility(View.VISIBLE);
        mAdd.setVisibility(View.GONE);
        WallRequest wallRequest = new WallRequest("group", mPage, mGroup);
        spiceManager.execute(wallRequest, new WallRequestListener());
    }

    /**
     * Needs a non-null mInfo for the token; the reply goes to GroupRequestListener, which triggers
     * the header bind.
     */
    public void performGroupRequest() {
        mProgress.setVisibility(View.VISIBLE);
        mAdd.setVisibility(View.GONE);
        GroupInfoRequest groupInfoRequest = new GroupInfoRequest(mGroup, mInfo.getToken());
        spiceManager.execute(groupInfoRequest, new GroupRequestListener());
    }

    /**
     * The reply goes to ImagesRequestListener, which shows no more than the first five photos.
     */
    public void performImagesRequest() {
        PhotosRequest photoRequest = new PhotosRequest("group", mGroup, -1, 1);
        spiceManager.execute(photoRequest, new ImagesRequestListener());
    }

    private void showDelDialog() {
        // Ask for confirmation before leaving the group
        AlertDialog.Builder builder = new AlertDialog.Builder(GroupProfileFragment.this.getActivity());
        builder.setMessage("Вы собираетесь покинуть группу \"" + mGroupData.getTitle() + "\"")
                .setTitle("Внимание");
        // Only the positive button sends the leave request; the negative one just closes the
        // dialog.
        builder.setPositiveButton("Продолжить", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                performDelRequest();
            }
        });
        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * On a "success" status, compared ignoring case, membership is cleared locally and the header
     * is rebound, which swaps the leave button for the join button and reloads photos and wall
     * page 1. Failures and any other status change nothing.
     */
    private void performDelRequest() {
        PostLeaveGroupRequest request = new PostLeaveGroupRequest(mGroup, mInfo.getToken());
        spiceManager.execute(request, new RequestListener<JsonStatus>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(JsonStatus jsonStatus) {
                if(jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("success")) {
                    Toast.makeText(GroupProfileFragment.this.getActivity(), "Вы болше не состоите в группе \"" + mGroupData.getTitle() + "\".", Toast.LENGTH_LONG).show();
                    mGroupData.setIsMember(false);
                    refreshUserData();
                }
            }
        });
    }

    /**
     * Unlike leaving, a successful join does not change isMember, so the rebind keeps the join
     * button visible while the toast reports the request as sent.
     */
    private void performAddRequest() {
        PostJoinGroupRequest request = new PostJoinGroupRequest(mGroup, mInfo.getToken());
        spiceManager.execute(request, new RequestListener<JsonStatus>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(JsonStatus jsonStatus) {
                if(jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("success")) {
                    Toast.makeText(GroupProfileFragment.this.getActivity(), "Зарпос на добавление в группу \"" + mGroupData.getTitle() + "\" был отправлен!", Toast.LENGTH_LONG).show();
                    refreshUserData();
                }
            }
        });
    }

    /**
     * Rebinds the whole header from mGroupData and then reloads the photo strip and the wall from
     * its first page. Does nothing until group info has arrived, so the header stays hidden.
     */
    private void refreshUserData() {
        if(mGroupData != null) {
            mProfile.setVisibility(View.VISIBLE);
            // The join and leave buttons sit in the header; their listeners are replaced on each
            // rebind.
            final ImageView add = (ImageView)mProfile.findViewById(R.id.addfriend);
            final ImageView del = (ImageView)mProfile.findViewById(R.id.delfriend);
            add.setOnClickListener(null);
            del.setOnClickListener(null);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performAddRequest();
                }
            });
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDelDialog();
                }
            });
            // Exactly one of the two buttons is visible, chosen by membership.
            if(mGroupData.isMember()) {
                add.setVisibility(View.GONE);
                del.setVisibility(View.VISIBLE);
            } else {
                add.setVisibility(View.VISIBLE);
                del.setVisibility(View.GONE);
            }
            // The avatar loads through the shared SpiceManager, with the link tail passed as the
            // last argument.
            BitmapUrlHelper.loadOneImage(mGroupData.getAvatar(), mAva, spiceManager, BitmapUrlHelper.getLinkTail(mGroupData.getAvatar()));
            mName.setText(mGroupData.getTitle());
            // The description line is hidden when it is null or empty.
            if(mGroupData.getDescription() != null && !mGroupData.getDescription().isEmpty()) {
                mInfoText.setVisibility(View.VISIBLE);
                mInfoText.setText(mGroupData.getDescription());
            } else {
                mInfoText.setVisibility(View.GONE);
            }
            mFriendsCount.setText("" + mGroupData.getMembers_count());
            mPhotoCount.setText("" + mGroupData.getPhotos_count());
            mVideoCount.setText("" + mGroupData.getVideos_count());
            // mPage is reset before the wall request, so WallRequestListener clears the adapter
            // before adding posts.
            performImagesRequest();
            mPage = 1;
            performBottomRequest();
        }
    }

    /**
     * Both outcomes hide the progress bar and footer, and show the add-news button only if the
     * stored group data allows posting. On success that check still sees the earlier mGroupData;
     * the wall request started by refreshUserData repeats it with the new data.
     */
    private class GroupRequestListener implements PendingRequestListener<JsonGroupInfo> {

        @Override
        public void onRequestFailure(SpiceException e) {
            Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
            mProgress.setVisibility(View.GONE);
            mAdd.setVisibility(View.INVISIBLE);
            if(mGroupData != null)
                if(mGroupData.canPost())
                mAdd.setVisibility(View.VISIBLE);
            mFooter.setVisibility(View.GONE);
            Log.e("AUTH", e.getMessage());
        }

        /**
         * Left empty; the progress bar is not hidden on this path.
         */
        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onRequestSuccess(JsonGroupInfo group) {
            mProgress.setVisibility(View.GONE);
            mAdd.setVisibility(View.INVISIBLE);
            if(mGroupData != null)
                if(mGroupData.canPost())
                    mAdd.setVisibility(View.VISIBLE);
            mFooter.setVisibility(View.GONE);
            if(group != null) {
                mGroupData = group;
                refreshUserData();
            }
        }
    }

    /**
     * Handles each wall page and reattaches the scroll listener, which the scroll handler detached
     * before the request.
     */
    private class WallRequestListener implements PendingRequestListener<JsonWallList> {

        @Override
        public void onRequestFailure(SpiceException e) {
            Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
            mProgress.setVisibility(View.GONE);
            mAdd.setVisibility(View.INVISIBLE);
            if(mGroupData != null)
                if(mGroupData.canPost())
                    mAdd.setVisibility(View.VISIBLE);
            mFooter.setVisibility(View.GONE);
            // A failed page rolls mPage back so the next scroll retries the same page; page 1
            // never drops below 1.
            if(mPage > 1)
                mPage -= 1;
            mNews.setOnScrollListener(mScrollLis);
            Log.e("AUTH", e.getMessage());
        }

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onRequestSuccess(JsonWallList wall) {
            mProgress.setVisibility(View.GONE);
            mAdd.setVisibility(View.INVISIBLE);
            if(mGroupData != null)
                if(mGroupData.canPost())
                    mAdd.setVisibility(View.VISIBLE);
            mFooter.setVisibility(View.GONE);
            // A null or empty page leaves the list untouched and the scroll listener detached, so
            // paging stops.
            if(wall != null && !wall.isEmpty()) {
                // Page 1 replaces the contents and later pages append. Posts that search already
                // finds are skipped: if page 2 returns A and B and A is already shown, only B is
                // added.
                if(mPage == 1)
                    mWallAdapter.clear();
                for(JsonWallItemShort jni : wall) {
                    if(mWallAdapter.search(jni) == -1) {
                        mWallAdapter.add(jni);
                    }
                }
                mWallAdapter.notifyDataSetChanged();
                mNews.setOnScrollListener(mScrollLis);
                Log.i("AUTH", "Ok");
            }
        }
    }

    /**
     * A failed or empty photo reply leaves the grid as it was.
     */
    private class ImagesRequestListener implements PendingRequestListener<JsonPhotos> {

        @Override
        public void onRequestFailure(SpiceException e) {
        }

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onRequestSuccess(JsonPhotos photos) {
            if(photos != null && photos.getImages() != null && !photos.getImages().isEmpty()) {
                List<JsonPhoto> images = photos.getImages();
                // With eight photos only the first five are shown; subList returns a view backed
                // by the reply's list.
                if(photos.getImages().size() > 5)
                    images = images.subList(0, 5);
                mPhotos.setAdapter(new ProfilePhotosAdapter(getActivity(), images, spiceManager));
                mPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        // Passes the photo's image value under the "id" key to ShowPhotoFragment.
                        bundle.putString("id", ((JsonPhoto)mPhotos.getAdapter().getItem(position)).getImage());
                        ((SocialActivity)getActivity()).showFragment(new ShowPhotoFragment(), bundle);
                    }
                });
            }
        }
    }

    /**
     * One-based wall page: the scroll handler advances it, a failed request rolls it back, and
     * onStart and refreshUserData reset it to 1.
     */
    private int mPage = 1;

    // Loads the next wall page once the list is scrolled to its end
    AbsListView.OnScrollListener mScrollLis = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Nothing happens while the adapter is empty, so scrolling never loads page 1. The
            // count includes the header and footer rows: with 10 posts, totalItemCount is 12 and
            // the request fires once the first visible index plus the visible count reaches 12.
            if(!mWallAdapter.isEmpty()) {
                // Scroll callbacks fire repeatedly while the end stays in view, so the listener is
                // detached below before the page is advanced; otherwise one scroll could request
                // several pages. WallRequestListener reattaches it after a non-empty page or a
                // failed request, so an empty page ends paging for good.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    mPage += 1;
                    mNews.setOnScrollListener(null);
                    mFooter.setVisibility(View.VISIBLE);
                    performBottomRequest();
                }
            }
        }
    };

    /**
     * Only calls super; the view fields keep their references until onViewCreated assigns them
     * again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
