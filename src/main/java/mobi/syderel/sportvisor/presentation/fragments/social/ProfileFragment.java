/*
 * Shows a social profile screen inside SocialActivity: a ListView whose header is the profile card
 * and whose rows are wall or training-diary posts, loaded page by page as the user scrolls.
 * onViewCreated wires the views and tab listeners. onStart starts the RoboSpice manager, picks the
 * profile from the "user" argument, then calls selectUpTab, which either fetches the profile
 * through UserRequestListener or redraws the cached one via refreshUserData. refreshUserData fills
 * the card or, for the second top tab, hosts a SocialResultsFragment, and reloads the bottom tab,
 * whose requests feed WallRequestListener. The pieces share mPage, the two section indexes,
 * mUserData and the activity's add button and progress bar.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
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

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonAchievements;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonShortCoach;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonUser;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonWallItemShort;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonWallList;
import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhoto;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.DiaryRequest;
import mobi.syderel.sportvisor.data.requests.social.WallRequest;
import mobi.syderel.sportvisor.data.requests.social.friends.PostAddFriendRequest;
import mobi.syderel.sportvisor.data.requests.social.friends.PostDeleteFriendRequest;
import mobi.syderel.sportvisor.data.requests.social.profile.PostDiaryAccess;
import mobi.syderel.sportvisor.data.requests.social.profile.UserRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.ProfilePhotosAdapter;
import mobi.syderel.sportvisor.presentation.adapters.WallAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;
import mobi.syderel.sportvisor.presentation.views.WrappingGridView;

import roboguice.util.temp.Strings;

/**
 * Retained fragment (see onCreate), so mUserData, mPage and the section indexes survive activity
 * recreation, and a redraw can reuse the cached profile instead of fetching it again.
 */
public class ProfileFragment extends TrackingFragment {

  public static final String EMAIL_ARG = "email";
  public static final String CODE_ARG = "code";
  /**
   * Carries every request and image load of this screen; it is started in onStart before the first
   * request and asked to stop in onStop.
   */
  private final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
  private DbLoginInfo mInfo;
  private View mRootView, mFooter, mFooterFrame;
  private ProgressBar mProgress;
  private WallAdapter mWallAdapter;

  /**
   * One-based page of the wall or diary list; reset to 1 on each bottom tab selection, raised by
   * the scroll listener and lowered again when a later page fails.
   */
  private int mPage = 1;

  private LinearLayout mTabb, mProfile, mSportInfo, mTableInfo;
  private LinearLayout mLinks, mWallHeader, mWallHeader2;

  private TextView mPageTab, mUserInfoTab, mWallTab, mJournalTab, mRazr, mRazrval;
  private TextView mFriendsCount, mGroupsCount, mPhotoCount, mVideoCount;
  private ListView mNews;
  private ImageView mAva;
  private TextView mName, mInfoText;

  private JsonUser mUserData;
  private WrappingGridView mPhotos;
  private LinearLayout mFriendsLink, mGroupsLink, mPhotoLink, mVideoLink;

  private View mResultsCont;
  private SocialResultsFragment mResults;

  private ArrayList<View> mUpTabs, mBottomTabs;
  private ImageButton mAdd;
  /**
   * Indexes of the selected tab in mUpTabs (0 page, 1 info) and mBottomTabs (0 wall, 1 journal);
   * saved under "top" and "bottom" and read back in onViewCreated.
   */
  private int mUpSection, mBottomSection;
  private View mOnTrain, mProTabs;
  /**
   * mUser is the profile being shown and mSelf the logged-in user's id; whether the two are equal
   * decides the own-profile UI throughout.
   */
  private int mUser, mSelf;

  /**
   * Set when the avatar chooser is opened; the next onResume then drops the cached profile and
   * fetches it again so the new picture appears.
   */
  private boolean needRefresh = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this instance across activity recreation, which is why onStart can find mUserData
    // already filled.
    setRetainInstance(true);
  }

  @Override
  public void onStart() {
    super.onStart();
    sendScreenview("Социальная сеть: Профиль пользователя");
    // mAdd is the activity's button found in onViewCreated, which runs before onStart; it is
    // hidden here until the profile tells whether posting is allowed.
    mAdd.setVisibility(View.INVISIBLE);
    // Must run before selectUpTab below, which issues the first request through this manager.
    spiceManager.start(getActivity());
    mInfo = ((SocialActivity) getActivity()).getInfo();
    mSelf = mInfo.getUser_id();
    // A fresh adapter on each start, so wall rows from before a stop are dropped and reloaded by
    // the tab selection that follows.
    mWallAdapter = new WallAdapter(getActivity(), new ArrayList<JsonWallItemShort>(),
      spiceManager, mInfo);
    mNews.setAdapter(mWallAdapter);

    // No "user" argument means the screen shows the logged-in user's own profile; getArguments()
    // is expected to be set by the caller.
    if(getArguments().containsKey("user"))
      mUser = getArguments().getInt("user");
    else
      mUser = mSelf;

    TextView tv = (TextView) getActivity().findViewById(R.id.sporttype_name);
    ImageButton ib = (ImageButton) getActivity().findViewById(R.id.addnews);
    
    ib.setVisibility(View.INVISIBLE);
    if(mUser == mSelf) {
      tv.setText("ЭТО ВЫ");     
      mAdd.setVisibility(View.VISIBLE);
    } else {
      tv.setText("ПРОФИЛЬ");
      mAdd.setVisibility(View.INVISIBLE);
    } 
    
    mPage = 1;
    if (mInfo != null) {
      // Either fetches the profile or, for a retained instance that still holds it, redraws from
      // the cache; the redraw also reloads page 1 of the bottom tab.
      selectUpTab(mUpTabs.get(mUpSection));
    }
    // Own profile opens the friends list; another user's profile opens a dialog fragment addressed
    // to that user instead.
    if(mUser == mSelf) {
      mFriendsLink.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Bundle args = new Bundle();
          ((SocialActivity) getActivity()).showFragment(new FriendsFragment(), args);
        }
      });
    } else {
      mFriendsLink.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Bundle args = new Bundle();
          args.putInt("user", mUser);
          ((SocialActivity) getActivity()).showFragment(new AddDialogsFragment(), args);
        }
      });
    }

    mGroupsLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle args = new Bundle();
        // The user id is passed only for someone else's profile; for the own profile the bundle
        // stays empty.
        if(mUser != mSelf)
          args.putInt("user", mUser);
        ((SocialActivity) getActivity()).showFragment(new GroupsFragment(), args);
      }
    });


  }

  @Override
  public void onResume() {
    // Runs the refetch before super.onResume: selectUpTab sees needRefresh, clears mUserData and
    // issues a new user request.
    if (needRefresh)
      selectUpTab(mUpTabs.get(mUpSection));
    super.onResume();
  }

  @Override
  public void onStop() {
    mAdd.setVisibility(View.GONE);
    if (spiceManager.isStarted()) {
      // shouldStop lets the manager stop once this fragment no longer needs it; onStart starts it
      // again.
      spiceManager.shouldStop();
    }
    // Without the listener no paging request can be issued while the fragment is stopped.
    mNews.setOnScrollListener(null);
    super.onStop();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // A SocialResultsFragment left in the rescont container from an earlier results tab is removed
    // before the header, which holds that container, is inflated anew.
    SocialResultsFragment f = (SocialResultsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.rescont);
    if(f != null)
      getActivity().getSupportFragmentManager().beginTransaction()
        .remove(f).commitAllowingStateLoss();

    // The layout root is the ListView itself; onViewCreated casts mRootView to ListView.
    mRootView = inflater.inflate(R.layout.fragment_wall, container, false);
    // The loading row is inflated without a parent and added as the list footer; only its inner
    // progress view mFooter is toggled.
    mFooterFrame = inflater.inflate(R.layout.loading_news_row, null);
    mFooter = mFooterFrame.findViewById(R.id.loading);
    return mRootView;
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The progress bar and the add button belong to the activity, not to this fragment's layout,
    // so they are looked up through getActivity().
    mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
    mProgress.setVisibility(View.GONE);
    mAdd = (ImageButton) getActivity().findViewById(R.id.addnews);
    mAdd.setVisibility(View.INVISIBLE);
    mNews = (ListView) mRootView;

    LayoutInflater inflater = getActivity().getLayoutInflater();
    mBottomSection = 0;
    mUpSection = 0;
    // Restores the tab indexes saved by onSaveInstanceState; a fresh start opens the first top and
    // the first bottom tab.
    if (savedInstanceState != null) {
      mUpSection = savedInstanceState.getInt("top");
      mBottomSection = savedInstanceState.getInt("bottom");
    }
    // Header and footer are added here, before onStart sets the adapter.
    mNews.addFooterView(mFooterFrame);
    mFooter.setVisibility(View.GONE);
    mProfile = (LinearLayout) inflater.inflate(R.layout.fragment_personal_info, null);
    // The whole profile card is the list's header, so it scrolls with the posts; it stays hidden
    // until refreshUserData has data.
    mNews.addHeaderView(mProfile);

    mProTabs = mProfile.findViewById(R.id.pro_tabs);
    mOnTrain = mProfile.findViewById(R.id.on_train);
    mAva = (ImageView) mProfile.findViewById(R.id.ava);
    mName = (TextView) mProfile.findViewById(R.id.name);
    mInfoText = (TextView) mProfile.findViewById(R.id.info);

    mRazr = (TextView) mProfile.findViewById(R.id.razr);
    mRazrval = (TextView) mProfile.findViewById(R.id.razrval);

    mPageTab = (TextView) mProfile.findViewById(R.id.page_tab);
    mUserInfoTab = (TextView) mProfile.findViewById(R.id.userinfo_tab);
    mFriendsCount = (TextView) mProfile.findViewById(R.id.friendscount);
    mGroupsCount = (TextView) mProfile.findViewById(R.id.groupcount);
    mPhotoCount = (TextView) mProfile.findViewById(R.id.photocount);
    mVideoCount = (TextView) mProfile.findViewById(R.id.videocount);
    
    mWallTab = (TextView) mProfile.findViewById(R.id.wall_tab);
    mJournalTab = (TextView) mProfile.findViewById(R.id.journal_tab);
    mSportInfo = (LinearLayout) mProfile.findViewById(R.id.sportsinfo);
    mPhotos = (WrappingGridView) mProfile.findViewById(R.id.photos);
    mLinks = (LinearLayout) mProfile.findViewById(R.id.links);
    mWallHeader = (LinearLayout) mProfile.findViewById(R.id.wallheader);
    mWallHeader2 = (LinearLayout) mProfile.findViewById(R.id.wallheader2);
    mTableInfo = (LinearLayout) mProfile.findViewById(R.id.personal_table);
    mTabb = (LinearLayout) mProfile.findViewById(R.id.tabb);
    mPhotoLink = (LinearLayout) mProfile.findViewById(R.id.photo_link);
    mVideoLink = (LinearLayout) mProfile.findViewById(R.id.video_link);

    mGroupsLink = (LinearLayout) mProfile.findViewById(R.id.group_link);
    mFriendsLink = (LinearLayout) mProfile.findViewById(R.id.friends_link);

    mResultsCont = mProfile.findViewById(R.id.rescont);

    // mUserData is read when the link is clicked, so these links need the profile to have loaded.
    mPhotoLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle args = new Bundle();
        args.putInt("id", mUserData.getId());
        args.putString("type", "user");
        ((SocialActivity) getActivity()).showFragment(new AlbumsListFragment(), args);
      }
    });

    mVideoLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle args = new Bundle();
        args.putInt("id", mUserData.getId());
        args.putString("type", "user");
        ((SocialActivity) getActivity()).showFragment(new ProfileVideoFragment(), args);
      }
    });

    mProfile.setVisibility(View.GONE);
    mSportInfo.setVisibility(View.GONE);

    // Tags identify each tab; selectBottomTab dispatches on the bottom tab tags, while the top
    // tabs are told apart by their index in mUpTabs.
    mPageTab.setTag("page");
    mUserInfoTab.setTag("info");
    View.OnClickListener onUpTabClick = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicks are ignored while a request shows the progress bar, so a second tab switch cannot
        // overlap a running load.
        if (mProgress.getVisibility() != View.VISIBLE) {
          selectUpTab(v);
        }
      }
    };

    mPageTab.setOnClickListener(onUpTabClick);
    mUserInfoTab.setOnClickListener(onUpTabClick);

    // List order defines the section index: 0 page, 1 info.
    mUpTabs = new ArrayList<View>();
    mUpTabs.add(mPageTab);
    mUpTabs.add(mUserInfoTab);

    mWallTab.setTag("wall");
    mJournalTab.setTag("journal");
    View.OnClickListener onBottomTabClick = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mProgress.getVisibility() != View.VISIBLE) {
          selectBottomTab(v);
        }
      }
    };

    mWallTab.setOnClickListener(onBottomTabClick);
    mJournalTab.setOnClickListener(onBottomTabClick);
    // Order matters: index 0 is the wall and 1 the journal; WallAdapter.setSection and the scroll
    // listener use this index.
    mBottomTabs = new ArrayList<View>();
    mBottomTabs.add(mWallTab);
    mBottomTabs.add(mJournalTab);

    // Opens the post editor for a top-level wall post on the shown user's wall; parent -1 and the
    // empty type are passed as given.
    View.OnClickListener addwallListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle args = new Bundle();
        args.putInt("parent", -1);
        args.putString("section", "wall");
        args.putString("type", "");
        args.putString("owner_type", "user");
        args.putInt("id", mUser);
        ((SocialActivity) getActivity()).showFragment(new AddNewsFragment(), args);
      }
    };
    mAdd.setOnClickListener(addwallListener);
  }

  /**
   * Records the tab index, marks the tab, then loads or redraws. A pending needRefresh discards
   * the cache, so performUserRequest runs even when a profile is held.
   */
  private void selectUpTab(View v) {
    mUpSection = mUpTabs.indexOf(v);
    for (View tv : mUpTabs) {
      tv.setSelected(v == tv);
    }
    if (needRefresh) {
      mUserData = null;
      needRefresh = false;
    }
    if (mUserData == null) {
      performUserRequest();
    } else {
      refreshUserData();
    }
  }

  /**
   * Each bottom tab selection restarts from page 1 with an empty adapter and the new section, then
   * loads according to the tab tag.
   */
  private void selectBottomTab(View v) {
    mBottomSection = mBottomTabs.indexOf(v);
    for (View tv : mBottomTabs) {
      tv.setSelected(v == tv);
    }
    mPage = 1;
    mWallAdapter.clear();
    mWallAdapter.notifyDataSetChanged();
    mWallAdapter.setSection(mBottomSection);
    if (v.getTag().equals("wall")) {
      performBottomRequest();
    } else if (v.getTag().equals("journal")) {
      // The journal needs diary access unless it is the viewer's own profile; without access a
      // dialog offers to request it instead of loading. mUserData must already be loaded here.
      if (!mUserData.isDiary_access() && mUser != mInfo.getUser_id()) {
        showAccessDialog();
      } else
        performDiaryRequest();
    }
  }

  /**
   * Yes sends a diary access request; No falls back to the wall tab, so the journal tab is not
   * left selected with an empty list.
   */
  private void showAccessDialog() {
// 1. Instantiate an AlertDialog.Builder with its constructor
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

// 2. Chain together various setter methods to set the dialog characteristics
    builder.setMessage("Нет доступа!")
      .setTitle("Запросить доступ к дневнику тренировок?");

// Add the buttons
    builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        performAccessRequest();
      }
    });
    builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        selectBottomTab(mBottomTabs.get(0));
      }
    });

// 3. Get the AlertDialog from create()
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Success shows a notice and switches back to the wall tab; the journal stays closed until the
   * profile later reports access. A failure and a non-success status both show the same error
   * toast.
   */
  private void performAccessRequest() {
    PostDiaryAccess request = new PostDiaryAccess(mInfo.getToken(), mUserData.getId());
    spiceManager.execute(request, new RequestListener<JsonStatus>() {

      @Override
      public void onRequestFailure(SpiceException spiceException) {
        Toast.makeText(getActivity(), "Не удалось отправить запрос!",
          Toast.LENGTH_LONG).show();
      }

      @Override
      public void onRequestSuccess(JsonStatus result) {
        if (result != null && result.getStatus().equalsIgnoreCase("success")) {
          Toast.makeText(getActivity(), "Запрос отправлен пользователю!",
            Toast.LENGTH_LONG).show();
          selectBottomTab(mBottomTabs.get(0));
        } else {
          Toast.makeText(getActivity(), "Не удалось отправить запрос!",
            Toast.LENGTH_LONG).show();
        }
      }
    });
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Only the two tab indexes are saved; profile and wall data live in the retained instance.
    outState.putInt("top", mUpSection);
    outState.putInt("bottom", mBottomSection);
    super.onSaveInstanceState(outState);
  }

  /**
   * Attached only by WallRequestListener, never in onStart or on tab selection, so paging begins
   * after a first page has loaded.
   */
  AbsListView.OnScrollListener mScrollLis = new AbsListView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
    }

    // Infinite scroll. When the last row (the loading footer counts as a row) comes into view and
    // the wall already holds items, the next page is requested. The listener is detached first so
    // that further scroll events cannot fire a second request for the same page.
    // WallRequestListener reattaches it after a non-empty page or a failed later page, so an empty
    // page ends paging. The empty-adapter check keeps a short first page from triggering page 2 at
    // once.
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
      // Means you have reached the end.
      if (!mWallAdapter.isEmpty() && (firstVisibleItem + visibleItemCount) == totalItemCount) {
        // Example: with page 2 shown, reaching the end requests page 3 for the current section; if
        // that fails, the failure listener puts mPage back to 2.
        mPage++;
        mNews.setOnScrollListener(null);
        mFooter.setVisibility(View.VISIBLE);
        if (mBottomSection == 0) {
          performBottomRequest();
        } else {
          performDiaryRequest();
        }
      }
    }
  };

  /**
   * Wall request for the shown user at page mPage; the add button stays hidden until the listener
   * decides.
   */
  public void performBottomRequest() {
    mProgress.setVisibility(View.VISIBLE);
    mAdd.setVisibility(View.GONE);
    WallRequest request = new WallRequest("user", mPage, mUser);
    spiceManager.execute(request, new WallRequestListener());
  }

  /**
   * Same as the wall request but for the diary, which also carries the session token.
   */
  public void performDiaryRequest() {
    mProgress.setVisibility(View.VISIBLE);
    mAdd.setVisibility(View.GONE);
    DiaryRequest request = new DiaryRequest("user", mPage, mUser, mInfo.getToken());
    spiceManager.execute(request, new WallRequestListener());
  }

  /**
   * Fetches the shown profile; UserRequestListener stores it in mUserData and calls
   * refreshUserData.
   */
  public void performUserRequest() {
    mProgress.setVisibility(View.VISIBLE);
    mAdd.setVisibility(View.GONE);
    UserRequest request = new UserRequest(mInfo.getToken(), mUser);
    spiceManager.execute(request, new UserRequestListener());
  }

  /**
   * Confirmation before removing a friend; cancelling does nothing.
   */
  private void showDelDialog() {
    // 1. Instantiate an AlertDialog.Builder with its constructor
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    // 2. Chain together various setter methods to set the dialog characteristics
    builder.setMessage("Вы собираетесь удалить пользователя " + mUserData.getLastname() + " " + 
    mUserData.getFirstname() + " из друзей!").setTitle("Внимание");

    // Add the buttons
    builder.setPositiveButton("Продолжить", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        performDelRequest();// User clicked OK button

      }
    });
    builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // User cancelled the dialog
      }
    });

    // 3. Get the AlertDialog from create()
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * A failure is ignored without a message. On success only the local is_friend flag is changed
   * and the card redrawn, which swaps the delete icon for the add icon without fetching the
   * profile again.
   */
  private void performDelRequest() {
    PostDeleteFriendRequest request = new PostDeleteFriendRequest(mUser, mInfo.getToken());
    spiceManager.execute(request, new RequestListener<JsonStatus>() {

      @Override
      public void onRequestFailure(SpiceException spiceException) {

      }

      @Override
      public void onRequestSuccess(JsonStatus result) {
        if (result != null && result.getStatus().equalsIgnoreCase("success")) {
          mUserData.setIs_friend(false);
          Toast.makeText(getActivity(),
            "Пользователь " + mUserData.getLastname() + " " + mUserData.getFirstname()
              + " больше не ваш друг!", Toast.LENGTH_LONG).show();
          refreshUserData();
        }
      }
    });
  }

  /**
   * On success only a notice is shown; is_friend is not changed, so the add icon stays.
   */
  private void performAddRequest() {
    PostAddFriendRequest request = new PostAddFriendRequest(mUser, mInfo.getToken());
    spiceManager.execute(request, new RequestListener<JsonStatus>() {

      @Override
      public void onRequestFailure(SpiceException spiceException) {

      }

      @Override
      public void onRequestSuccess(JsonStatus result) {
        if (result != null && result.getStatus().equalsIgnoreCase("success")) {
          Toast.makeText(getActivity(),
            "Запрос на добавление в друзья был выслан пользователю " + mUserData.getLastname()
              + " " + mUserData.getFirstname() + ".", Toast.LENGTH_LONG).show();
        }
      }
    });
  }

  /**
   * Redraws the header from mUserData and does nothing when no profile is cached. Section 0 shows
   * the profile card and reloads the bottom tab; any other section hides the card parts and hosts
   * a SocialResultsFragment in rescont.
   */
  private void refreshUserData() {
    if (mUserData != null) {
      // Only sportsmen get the second top tab, so for other users the page tab is forced.
      if (!mUserData.getUser_type().equalsIgnoreCase("sportsman")) {
        mUpSection = 0;
      }
      if (mUpSection == 0) {
        // Posting is allowed on one's own wall or when the profile reports canPost.
        if (mInfo.getUser_id() != mUser && !mUserData.canPost()) {
          mAdd.setVisibility(View.INVISIBLE);
        } else {
          mAdd.setVisibility(View.VISIBLE);
        }
        ImageView add = (ImageView) mProfile.findViewById(R.id.addfriend);
        ImageView del = (ImageView) mProfile.findViewById(R.id.delfriend);
        ImageView edt = (ImageView) mProfile.findViewById(R.id.edit_profile);
        ImageView avaedit = (ImageView) mProfile.findViewById(R.id.cam);
        View editAvaLink = mProfile.findViewById(R.id.change_ava);

        // Cleared first because this method runs on every redraw over the same header views; only
        // the own profile gets a new listener.
        editAvaLink.setOnClickListener(null);

        if (mUser != mSelf) {
          avaedit.setVisibility(View.GONE);
        } else {
          avaedit.setVisibility(View.VISIBLE);
          editAvaLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              ((SocialActivity) getActivity()).chooseAva();
              // After the chooser returns, onResume sees this flag and fetches the profile again.
              needRefresh = true;
            }
          });
        }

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

        edt.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ((SocialActivity) getActivity()).showFragment(new EditProfileFragment(), new Bundle());
          }
        });
        // Exactly one of the three icons ends up visible: delete for a friend, add for another
        // user who is not a friend, edit for oneself.
        add.setVisibility(View.GONE);
        del.setVisibility(View.GONE);
        edt.setVisibility(View.GONE);
        if (mUserData.isIs_friend()) {
          del.setVisibility(View.VISIBLE);
        } else if (mUser != mSelf) {
          add.setVisibility(View.VISIBLE);
        } else {
          edt.setVisibility(View.VISIBLE);
        }
        mLinks.setVisibility(View.VISIBLE);
        mWallHeader.setVisibility(View.GONE);
        mTableInfo.setVisibility(View.GONE);
        mRazr.setVisibility(View.GONE);
        mRazrval.setVisibility(View.GONE);
        mProfile.setVisibility(View.VISIBLE);
        mResultsCont.setVisibility(View.GONE);
        
        // Returning to the page tab drops any results fragment left over from the info tab.
        SocialResultsFragment f = (SocialResultsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.rescont);
        if(f != null)
            getActivity().getSupportFragmentManager().beginTransaction()
              .remove(f).commitAllowingStateLoss();
        
        // Non-sportsmen get the second wall header and no tab strip; the sport info block may
        // still be shown again below if school, coaches or achievements exist.
        if (!mUserData.getUser_type().equalsIgnoreCase("sportsman")) {
          mSportInfo.setVisibility(View.GONE);
          mWallHeader.setVisibility(View.GONE);
          mWallHeader2.setVisibility(View.VISIBLE);
          mProTabs.setVisibility(View.GONE);
        } else {
          mSportInfo.setVisibility(View.VISIBLE);
          mWallHeader.setVisibility(View.VISIBLE);
          mWallHeader2.setVisibility(View.GONE);
          mProTabs.setVisibility(View.VISIBLE);
        }

        BitmapUrlHelper.loadOneImage(mUserData.getAvatar(), mAva, spiceManager,
          BitmapUrlHelper.getLinkTail(mUserData.getAvatar()));
        mName.setText(mUserData.getLastname() + " " + mUserData.getFirstname());
        mInfoText.setText(mUserData.getAge() + " лет, " + mUserData.getCountry_name() + ", "
          + mUserData.getCity_name());
        
        // Any nonzero value shows the on-training marker.
        if(mUserData.isOn_training() == 0)
          mOnTrain.setVisibility(View.GONE);
        else
          mOnTrain.setVisibility(View.VISIBLE);

        // Concatenating with "" turns each count into a String for setText.
        mFriendsCount.setText(mUserData.getFriends_count() + "");
        mGroupsCount.setText(mUserData.getGroups_count() + "");
        mPhotoCount.setText(mUserData.getPhotos_cont() + "");
        mVideoCount.setText(mUserData.getVideos_count() + "");

        // The grid gets a new adapter only when the profile has photos; a tap opens the photo,
        // passing its image field under "id".
        if (mUserData.getPhotos_list() != null && !mUserData.getPhotos_list().isEmpty()) {
          mPhotos.setAdapter(new ProfilePhotosAdapter(getActivity(), mUserData.getPhotos_list(),
            spiceManager));
          mPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              Bundle args = new Bundle();
              args.putString("id", ((JsonPhoto) mPhotos.getAdapter().getItem(position)).getImage());
              ((SocialActivity) getActivity()).showFragment(new ShowPhotoFragment(), args);
            }
          });
        }

        // Reloads the selected bottom tab from page 1 on each redraw; paging resumes once that
        // page arrives.
        selectBottomTab(mBottomTabs.get(mBottomSection));

        TextView school = (TextView) mSportInfo.findViewById(R.id.school);
        TextView schoolname = (TextView) mSportInfo.findViewById(R.id.schoolname);
        TextView tran = (TextView) mSportInfo.findViewById(R.id.tran);
        TextView tran_name = (TextView) mSportInfo.findViewById(R.id.tran_name);

        // b records whether any sport info exists (achievements, school or coaches), v whether a
        // school or coaches exist; together they decide the visibility of the sport block and of
        // the sptren block at the end.
        boolean b = false;

        LinearLayout achs = (LinearLayout) mSportInfo.findViewById(R.id.achs);

        // Old rows are removed first because the same container is refilled on each redraw.
        achs.removeAllViews();
        if (mUserData.getAchievements() != null && !mUserData.getAchievements().isEmpty()) {
          mProfile.findViewById(R.id.achs).setVisibility(View.VISIBLE);
          LayoutInflater li = getActivity().getLayoutInflater();

          // At most three achievements are shown
          int i = 0;
          for (JsonAchievements ja : mUserData.getAchievements()) {
            View v = li.inflate(R.layout.ach_item, null);
            ImageView ach = (ImageView) v.findViewById(R.id.ava);
            // An achievement without an image hides its icon; the load is still called with that
            // value.
            if (ja.getImage() == null || ja.getImage().isEmpty()) {
              ach.setVisibility(View.GONE);
            }
            BitmapUrlHelper.loadOneImage(ja.getImage(), ach, spiceManager,
              BitmapUrlHelper.getLinkTail(ja.getImage()));
            String n = ja.getPlace() + " место, " + ja.getResult();
            ((TextView) v.findViewById(R.id.header)).setText(n);

            String style = ja.getStyle();
            String distance = ja.getDistance();
            // Style and distance are appended only when non-null; for example a style with no
            // distance gives the date, a comma and the style.
            n = ja.getNiceDate() + (style == null ? "" : ", " + style)
              + (distance == null ? "" : ", " + distance);
            ((TextView) v.findViewById(R.id.text)).setText(n);
  
            achs.addView(v);
            i++;
            // i is raised after each added row, so the loop stops right after the third; with five
            // achievements only the first three appear.
            if (i > 2) {
              break;
            }
          }

          b = true;
        } else {
          mProfile.findViewById(R.id.achs).setVisibility(View.GONE);
        }
        boolean v = false;
        if (mUserData.getSchool() != null && !mUserData.getSchool().getTitle().isEmpty()) {
          school.setVisibility(View.VISIBLE);
          schoolname.setVisibility(View.VISIBLE);
          schoolname.setText(Html.fromHtml(mUserData.getSchool().getTitle()));
          b = true;
          v = true;
        } else {
          school.setVisibility(View.GONE);
          schoolname.setVisibility(View.GONE);
        }

        if (mUserData.getCoaches() != null && !mUserData.getCoaches().isEmpty()) {
          tran.setVisibility(View.VISIBLE);
          tran_name.setVisibility(View.VISIBLE);
          // The label text changes only for more than one coach; otherwise the layout's text
          // stays.
          if (mUserData.getCoaches().size() > 1) {
            tran.setText("Тренеры");
          }
          ArrayList<String> coaches = new ArrayList<String>();
          for (JsonShortCoach coach : mUserData.getCoaches()) {
            coaches.add(coach.getName());
          }
          // Coach names are shown one per line.
          tran_name.setText(Strings.join("\n", coaches));
          b = true;
          v = true;
        } else {
          tran.setVisibility(View.GONE);
          tran_name.setVisibility(View.GONE);
        }
        // This final check overrides the sportsman/non-sportsman setting above: a non-sportsman
        // with a school, for example, still gets the sport block shown.
        if(!b) {
            mSportInfo.setVisibility(View.GONE);
        } else {
            mSportInfo.setVisibility(View.VISIBLE);
        }
        if(!v) {
            mProfile.findViewById(R.id.sptren).setVisibility(View.GONE);
        } else {
            mProfile.findViewById(R.id.sptren).setVisibility(View.VISIBLE);
        }
      } else {
        // Second top tab: the card keeps only its header, the wall is emptied, and results for
        // this user and sport type are shown in rescont.
        mAdd.setVisibility(View.INVISIBLE);
        mLinks.setVisibility(View.GONE);
        mWallHeader.setVisibility(View.GONE);
        mWallHeader2.setVisibility(View.GONE);
        mSportInfo.setVisibility(View.GONE);
        mTableInfo.setVisibility(View.GONE);
        mProfile.setVisibility(View.VISIBLE);
        mWallAdapter.clear();
        mWallAdapter.notifyDataSetChanged();
         
        mResultsCont.setVisibility(View.VISIBLE);
        mUserData.getInfo();
        Bundle b = new Bundle();
        b.putInt("user", mUserData.getId());
        b.putInt("type", mUserData.getSporttype());

        mResults = new SocialResultsFragment();
        mResults.setArguments(b);

        // replace swaps out any results fragment already in the container; commitAllowingStateLoss
        // lets the commit go through even after the activity state has been saved.
        getActivity().getSupportFragmentManager().beginTransaction()
          .replace(R.id.rescont, mResults).commitAllowingStateLoss();
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  /**
   * Receives the profile request; both outcomes hide the progress bar and the footer.
   */
  private class UserRequestListener implements PendingRequestListener<JsonUser> {

    @Override
    public void onRequestFailure(SpiceException e) {
      Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
      mProgress.setVisibility(View.GONE);
      // The add button follows the cached profile, if there is one.
      if (mUserData != null && mUserData.canPost()) {
        mAdd.setVisibility(View.VISIBLE);
      } else {
        mAdd.setVisibility(View.INVISIBLE);
      }
      mFooter.setVisibility(View.GONE);
      Log.e("AUTH", e.getMessage());
    }

    @Override
    public void onRequestSuccess(JsonUser params) {
      mProgress.setVisibility(View.GONE);
      mFooter.setVisibility(View.GONE);
      // The button is decided from the profile held before this response; refreshUserData then
      // sets it again from the new data.
      if (mUserData != null && mUserData.canPost()) {
        mAdd.setVisibility(View.VISIBLE);
      } else {
        mAdd.setVisibility(View.INVISIBLE);
      }
      // A null body leaves the old profile and the screen as they were.
      if (params != null) {
        mUserData = params;
        refreshUserData();
      }
    }

    @Override
    public void onRequestNotFound() {
        
    }
  }

  /**
   * Shared by wall and diary requests; it appends pages to mWallAdapter and controls paging.
   */
  private class WallRequestListener implements PendingRequestListener<JsonWallList> {

    @Override
    public void onRequestFailure(SpiceException e) {
      Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
      mProgress.setVisibility(View.GONE);
      // The add button is only touched on the page tab with a profile that allows posting; there
      // it is shown just for the wall section.
      if (mUpSection == 0 && mUserData != null && mUserData.canPost()) {
        if (mUserData != null && mUserData.canPost() && mBottomSection == 0) {
          mAdd.setVisibility(View.VISIBLE);
        } else {
          mAdd.setVisibility(View.INVISIBLE);
        }
      }
      mFooter.setVisibility(View.GONE);
      // Example: page 3 fails, mPage returns to 2 and the next scroll to the end asks for page 3
      // again. A failed first page leaves paging off.
      if (mPage > 1) {
        mPage--;
        mNews.setOnScrollListener(mScrollLis);
      }
      Log.e("AUTH", e.getMessage());
    }

    @Override
    public void onRequestSuccess(JsonWallList params) {
      mProgress.setVisibility(View.GONE);
      mFooter.setVisibility(View.GONE);
      if (mUpSection == 0) {
        if (mUserData != null && mUserData.canPost() && mBottomSection == 0) {
          mAdd.setVisibility(View.VISIBLE);
        } else {
          mAdd.setVisibility(View.INVISIBLE);
        }
      }
      // Page 1 replaces whatever the adapter held.
      if (mPage == 1) {
        mWallAdapter.clear();
        mWallAdapter.notifyDataSetChanged();
      }
      // A null result is handled like an empty page: nothing is added and the scroll listener is
      // not attached.
      if (params != null && !params.isEmpty()) {
        for (JsonWallItemShort jni : params) {
          // Items already in the adapter are skipped, so overlapping pages or a repeated request
          // add no duplicates.
          if (mWallAdapter.search(jni) == -1) {
            mWallAdapter.add(jni);
          }
        }
        mWallAdapter.notifyDataSetChanged();
        mNews.setOnScrollListener(mScrollLis);
        Log.i("AUTH", "Ok");
      }
    }

    @Override
    public void onRequestNotFound() {
        
    }
  }
}
