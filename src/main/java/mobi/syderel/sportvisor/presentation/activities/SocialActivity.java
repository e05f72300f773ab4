/*
 * Hosts the social section of the app: a side drawer whose menu items swap fragments in one
 * container, a search box and profile header inside that drawer, and media picking for avatar,
 * photo and video uploads. A drawer click stores a runnable that runs only after the drawer has
 * finished closing; that runnable then calls showPart or showFragment, which replaces the
 * container and pushes a back-stack entry. The back-stack listener then calls makeHeader to update
 * the title, the drawer lock and the checked menu row. While no login is stored, showFragment
 * swaps every fragment outside the login flow for the auth screen. Picked media paths are stored
 * by onActivityResult, turned into upload fragments by onStart, and taken once through getAva,
 * getImage and getVideoPath.
 */
package mobi.syderel.sportvisor.presentation.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.helpers.BottomBarHelper;
import mobi.syderel.sportvisor.data.helpers.DbHelperFactory;
import mobi.syderel.sportvisor.data.helpers.SocialMenuItem;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonUser;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.profile.UserRequest;
import mobi.syderel.sportvisor.presentation.adapters.SocialMenuAdapter;
import mobi.syderel.sportvisor.presentation.fragments.social.AddDialogsFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.AddNewsFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.AddTrainingCommentFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.AuthFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.DialogsFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.FriendsFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.GroupsFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.InviteFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.MessagesFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.NewsFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.PassRestoreFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.PeopleProposalFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.PhotoListFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.ProfileFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.RegisterFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.SocialResultsFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.SocialSearchFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.TrainingReportFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.TrenGroupFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.TrenStudentsFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.UploadAvaFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.UploadPhotoFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.UploadVideoFragment;
import mobi.syderel.sportvisor.presentation.fragments.social.VideoListFragment;

public class SocialActivity extends BaseActivity implements DrawerLayout.DrawerListener {
    /**
     * Started in onStart and asked to stop in onStop; updateUserInfo and the avatar image loader
     * run their requests through this manager.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private Fragment mFragment;
    /**
     * Name of the drawer section on screen, such as "news" or "friends". It is saved as "pos"
     * across recreation. While it is empty and the intent has no extras, onStart opens news.
     */
    private String mCurrent = "";
    /**
     * Request codes that tell onActivityResult which picker returned: the avatar, a photo or a
     * video. CROP_FROM_CAMERA marks the crop step that follows an avatar pick.
     */
    private static final int AVA_SELECT_PICTURE_REQUEST_CODE = 12345;
    private static final int SELECT_PICTURE_REQUEST_CODE = 54321;
    private static final int SELECT_VIDEO_REQUEST_CODE = 7431;
    /**
     * The stored login. Null means logged out: fillLeftMenu then builds nothing, and showFragment
     * redirects non-login fragments to AuthFragment.
     */
    private DbLoginInfo mInfo = null;
    private ImageView mAva;
    private Handler mHandler = new Handler();
    /**
     * One-shot paths that onActivityResult sets and onStart turns into upload fragments. The
     * getters hand each path out once and then clear it.
     */
    private String mAvatar = null;
    private String mImage = null;
    private String mVideo = null;
    /**
     * File Uri of the avatar temp file, set when the crop is started. It is used as the picked Uri
     * when a crop result comes back without a data Uri.
     */
    private Uri outputFileUri;
    private final static int CROP_FROM_CAMERA = 1652;
    private SocialMenuAdapter mMenuAdapter;
    private ImageButton mSideMenuButton;
    /**
     * Album id that onStart passes to UploadPhotoFragment. setAlbum sets it, it is saved as
     * "album", and it stays -1 until set.
     */
    int album = -1;
    private EditText mSearchEditor;
    private ImageView mCleanSearchButton;
    private ImageView mSearchButton;
    /**
     * Latest search box text, kept current by mTextWatcher and passed as "text" to
     * SocialSearchFragment.
     */
    private String mText = "";

    /**
     * Reads the fragment now filling the container and rebuilds the header for it. onStart also
     * calls it directly, so the header matches even when no back-stack change has happened.
     */
    FragmentManager.OnBackStackChangedListener mList = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            mFragment = getSupportFragmentManager().findFragmentById(R.id.container);

            if (mFragment != null) {
                makeHeader(mFragment);
            }
        }
    };

    /**
     * Action queued by a drawer click. onDrawerClosed posts it and clears it, so the work runs
     * after the close animation and runs once.
     */
    private Runnable mPendingRunnable;

    @Override
    public void onDrawerClosed(View view) {
        if (mPendingRunnable != null) {
            // Posted rather than run here, so it runs on a later pass of the main loop, after the
            // close callback has returned.
            mHandler.post(mPendingRunnable);
            mPendingRunnable = null;
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Refreshes the avatar from the server each time the drawer is opened.
        updateUserInfo();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social);
        // On a first start nothing is restored, so mCurrent stays "" and album stays -1.
        if (savedInstanceState != null) {
            mCurrent = savedInstanceState.getString("pos");
            album = savedInstanceState.getInt("album");
        }
        mInfo = DbLoginInfo.getInfo();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerList.setOnItemClickListener(new SocialActivity.DrawerItemClickListener());

        mDrawerLayout.setDrawerListener(this);

        mSideMenuButton = (ImageButton) findViewById(R.id.drawer_button);
        mSideMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the drawer only if it is closed; a second tap while it is open does
                // nothing.
                if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    mDrawerLayout.openDrawer(mDrawerList);
                }
            }
        });
    }

    /**
     * Maps a section name to its fragment. Each fragment gets an empty Bundle, except search,
     * which gets mText; "exit" logs out instead of showing a fragment. For a name no branch
     * matches, mCurrent is still recorded but the screen does not change.
     */
    private void showPart(String current) {
        mCurrent = current;
        if (current.equals("exit")) {
            resetToken();
        } else if (current.equals("results")) {
            showFragment(new SocialResultsFragment(), new Bundle());
        } else if (current.equals("news")) {

            showFragment(new NewsFragment(), new Bundle());
        } else if (current.equals("invite")) {
            showFragment(new InviteFragment(), new Bundle());
        } else if (current.equals("friends")) {
            showFragment(new FriendsFragment(), new Bundle());
        } else if (current.equals("groups")) {
            showFragment(new GroupsFragment(), new Bundle());
        } else if (current.equals("messages")) {
            showFragment(new DialogsFragment(), new Bundle());
        } else if (current.equals("search")) {
            Bundle args = new Bundle();
            args.putString("text", mText);
            showFragment(new SocialSearchFragment(), args);
        } else if (current.equals("training")) {
        // Coach training section: with no stored training report rows it shows the students list,
        // otherwise the training report.
        if (DbHelperFactory.getHelper().getDbTrainingReportRuntimeDAO().queryForAll().isEmpty()) {
            showFragment(new TrenStudentsFragment(), new Bundle());
        } else {
            showFragment(new TrainingReportFragment(), new Bundle());
        }

    }
}
    /**
     * Defers showPart until the drawer has closed, so the fragment swap does not overlap the close
     * animation.
     */
    private void showPartOnClick(final String current) {
        // Runs once the drawer has finished closing
        mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                showPart(current);
            }
        };

        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Rebuilds the drawer on every onStart. It reuses the adapter by clearing it, reuses the two
     * header views, re-attaches the search and profile listeners, then adds the menu items for the
     * current role.
     */
    private void fillLeftMenu() {
        if (mInfo == null) {
            return;
        }
        if (mMenuAdapter == null) {
            ArrayList<SocialMenuItem> list = new ArrayList<SocialMenuItem> ();
            mMenuAdapter = new SocialMenuAdapter(this, list);
        } else {
            mMenuAdapter.clear();
        }
        LayoutInflater li = getLayoutInflater();
        final View search, user;
        // The search and profile headers are added only while fewer than two exist. Later calls
        // find the same views by id, so a repeated onStart does not stack new headers.
        if (mDrawerList.getHeaderViewsCount()<2) {
            search = li.inflate(R.layout.social_search_header, null);
            user = li.inflate(R.layout.social_profile_header, null);
            mDrawerList.addHeaderView(search, null, false);
            mDrawerList.addHeaderView(user, null, false);
        } else {
            user = mDrawerList.findViewById(R.id.profile);
            search = mDrawerList.findViewById(R.id.search);
        }

        mCleanSearchButton = (ImageView) search.findViewById(R.id.clean_search);
        mSearchButton = (ImageView) search.findViewById(R.id.search_button);
        mSearchEditor = (EditText) search.findViewById(R.id.search_text);
        // The clean button starts disabled, the search button enabled only with text.
        mCleanSearchButton.setEnabled(false);
        mCleanSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEditor.setText("");
            }
        });
        // The search button starts enabled only if the editor already holds text, for example text
        // kept across a restart.
        mSearchButton.setEnabled(mSearchEditor.length() > 0);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPartOnClick("search");
            }
        });
        mSearchEditor.setOnEditorActionListener(mEditorActionListener);
        mSearchEditor.addTextChangedListener(mTextWatcher);


        ((TextView)user.findViewById(R.id.title)).setText(mInfo.getFirstname() + " " + mInfo.getLastname());
        mAva = (ImageView)user.findViewById(R.id.image);
        // Starts an avatar refresh as soon as the header image view is known, because the
        // request's success handler loads the picture into mAva.
        updateUserInfo();
        // Tapping the avatar closes the drawer and then opens the picker chooser. Tapping the rest
        // of the profile header opens ProfileFragment after the close.
        mAva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        chooseAva();
                    }
                };
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });
        user.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               mPendingRunnable = new Runnable() {
                   @Override
                   public void run() {
                       showFragment(new ProfileFragment(), new Bundle());
                   }
               };

               mDrawerLayout.closeDrawer(mDrawerList);

           }
       });
        // The training entry is added only for the role "coach", compared without regard to case.
        // The order of the adds fixes each item's position, which the click listener and
        // makeHeader rely on.
        if (mInfo.getRole().equalsIgnoreCase("coach")) {
            mMenuAdapter.add(new SocialMenuItem("training", getString(R.string.training), R.drawable.ico_socmenu_training, true));
        }
        mMenuAdapter.add(new SocialMenuItem("friends", getString(R.string.friends), R.drawable.ico_socmenu_friends));
        mMenuAdapter.add(new SocialMenuItem("messages", getString(R.string.messages), R.drawable.ico_socmenu_messages));
        mMenuAdapter.add(new SocialMenuItem("news", getString(R.string.news), R.drawable.ico_socmenu_news));
        mMenuAdapter.add(new SocialMenuItem("groups", getString(R.string.groups), R.drawable.ico_socmenu_groups));
        mMenuAdapter.add(new SocialMenuItem("invite", getString(R.string.invite), R.drawable.ico_socmenu_addfriend));
        mMenuAdapter.add(new SocialMenuItem("exit", getString(R.string.exit), R.drawable.ico_socmenu_logout, true));
        mDrawerList.setAdapter(mMenuAdapter);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current section and album so onCreate can restore them after the activity is
        // recreated.
        outState.putString("pos", mCurrent);
        outState.putInt("album", album);
        super.onSaveInstanceState(outState);
    }

    /**
     * Lets a fragment choose the album that a later photo upload goes to.
     */
    public void setAlbum(int albumId) {
        album = albumId;
    }

    /**
     * Order matters here. The spice manager and the menu come first, then the fragment chosen from
     * the intent extras, then the back-stack listener and a header sync. Last come the upload
     * fragments for any media path onActivityResult has stored.
     */
    @Override
    protected void onStart() {
        super.onStart();
        showBottomPanel(BottomBarHelper.TAB_SOCIAL);
        spiceManager.start(this);
        fillLeftMenu();
        final Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);

       Bundle b = getIntent().getExtras();
        if (b != null) {
            // A "register" extra passes all extras to RegisterFragment. If that fragment is
            // already shown, its arguments are replaced in place instead of pushing a second copy.
            if (b.containsKey("register")) {
                Bundle args = new Bundle(b);
                if (!(f instanceof RegisterFragment)) {
                    showFragment(new RegisterFragment(), args);
                } else {
                    f.getArguments().clear();
                    f.getArguments().putAll(args);
                }
            }
            // A "user" extra opens that user's profile. An existing ProfileFragment gets the new
            // id in its arguments instead of being pushed again.
            if (b.containsKey("user")) {
                Bundle po = new Bundle();
                po.putInt("user", b.getInt("user"));
                if (!(f instanceof ProfileFragment)) {
                    showFragment(new ProfileFragment(), po);
                } else {
                    f.getArguments().clear();
                    f.getArguments().putAll(po);
                }
            }
        } else {
            // With no extras and no saved section, news is the landing screen.
            if (mCurrent.isEmpty())
                showPart("news");
        }

        getSupportFragmentManager().addOnBackStackChangedListener(mList);
        mList.onBackStackChanged();
        // A pending avatar path opens the avatar upload screen; the path itself stays stored for
        // getAva.
        if (mAvatar != null) {
            showFragment(new UploadAvaFragment(), new Bundle());
        }
        final Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
        // For a pending image, the album id is written into the current fragment's own argument
        // Bundle, and that same Bundle is handed to UploadPhotoFragment. When AddNewsFragment or
        // AddTrainingCommentFragment is on screen, no upload screen is pushed and the path stays
        // stored for getImage.
        if (mImage != null) {
            final Bundle args = frag.getArguments();
            args.putInt("album", album);
            if (frag != null && !(frag instanceof AddNewsFragment) && !(frag instanceof AddTrainingCommentFragment))
                showFragment(new UploadPhotoFragment(), args);
        }
        if (mVideo != null) {
            final Bundle args = frag.getArguments();
            if (frag != null && !(frag instanceof AddNewsFragment) && !(frag instanceof AddTrainingCommentFragment))
                showFragment(new UploadVideoFragment(), args);
        }
    }

    /**
     * Read-once accessor: it returns the stored avatar path and clears it, so a second call
     * returns null until a new crop finishes.
     */
    public String getAva() {
        String res  = null;
        if (mAvatar != null) {
            res = mAvatar;
            mAvatar = null;
        }
        return res;
    }
    /**
     * Read-once, like getAva: it returns the picked image path and clears it.
     */
    public String getImage() {
        String res  = null;
        if (mImage != null) {
            res = mImage;
            mImage = null;
        }
        return res;
    }
    /**
     * Read-once, like getAva: it returns the picked video path and clears it.
     */
    public String getVideoPath() {
        String res  = null;
        if (mVideo != null) {
            res = mVideo;
            mVideo = null;
        }
        return res;
    }

    @Override
    protected void onStop() {
        // The listener is removed here because onStart adds it again, which keeps exactly one
        // registration while the activity is started.
        getSupportFragmentManager().removeOnBackStackChangedListener(mList);
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // With one entry left, popping it would leave the container empty, so the activity
        // finishes. super.onBackPressed still runs after finish.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Logs out by clearing the stored login. It then relaunches this activity with
     * FLAG_ACTIVITY_CLEAR_TOP, so a fresh instance reads the login state again in onCreate.
     */
    public void resetToken() {
        DbLoginInfo.clear();
        mCurrent = "";
        Intent i = new Intent(this, SocialActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private void showAuth(Bundle args) {
        showFragment(new AuthFragment(), args);
    }

    /**
     * True for any fragment outside the four login-flow screens. The exact class comparison means
     * a subclass of one of them counts as non-login.
     */
    private boolean nonAuth(Fragment f) {
        return f.getClass() != AuthFragment.class &&
                f.getClass() != PassRestoreFragment.class &&
                f.getClass() != RegisterFragment.class &&
                f.getClass() != PeopleProposalFragment.class;
    }

    /**
     * Replaces the container and pushes a back-stack entry named after the fragment's simple class
     * name. Without a login, a non-login request becomes AuthFragment with the same arguments:
     * showPart("news") while mInfo is null shows AuthFragment with an empty Bundle.
     */
    @Override
    public void showFragment(Fragment frag, Bundle args) {
         if (mInfo == null && nonAuth(frag)) {
            showAuth(args);
        }
        else {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            // Arguments are set before the commit, so the fragment has them when it is created.
            frag.setArguments(args);
            transaction
                    .replace(R.id.container, frag)
                    .addToBackStack(frag.getClass().getSimpleName());
            transaction.commit();
        }
    }

    /**
     * Adjusts the shared header to the fragment now shown. Login screens hide the menu button and
     * lock the drawer closed, while every other fragment unlocks it. Section fragments also reset
     * mCurrent, so going back keeps the drawer highlight in step with the screen.
     */
    private void makeHeader(Fragment f) {
        TextView headerText = (TextView)this.findViewById(R.id.sporttype_name);
        TextView helperText = (TextView)this.findViewById(R.id.helper_text);
        ImageButton addnews = (ImageButton)this.findViewById(R.id.addnews);
        ProgressBar bar = (ProgressBar)findViewById(R.id.in_progress);
        View container = findViewById(R.id.container);
        if ( !(f instanceof AuthFragment) && !(f instanceof RegisterFragment) && !(f instanceof PeopleProposalFragment) && !(f instanceof PassRestoreFragment) ) {
            mSideMenuButton.setVisibility(View.VISIBLE);

            setOnLeftPanel();
        } else {
            mSideMenuButton.setVisibility(View.INVISIBLE);
            setOffLeftPanel();
        }

        if (f instanceof RegisterFragment) {
            headerText.setText("РЕГИСТРАЦИЯ");
        }
        if (f instanceof AuthFragment || f instanceof PassRestoreFragment) {
            headerText.setText("АВТОРИЗАЦИЯ");
        }
        if (f instanceof PeopleProposalFragment) {
            headerText.setText("Возможно это Вы?");
        }
        if (f instanceof InviteFragment) {
            headerText.setText("ПРИГЛАШЕНИЕ");
            mCurrent = "invite";
        }
        if (f instanceof GroupsFragment) {
            headerText.setText("ГРУППЫ");
            mCurrent = "groups";
        }
        if (f instanceof FriendsFragment) {
            headerText.setText("ДРУЗЬЯ");
            mCurrent = "friends";
        }
        if (f instanceof DialogsFragment || f instanceof AddDialogsFragment || f instanceof MessagesFragment) {
            if (f instanceof DialogsFragment) {
                headerText.setText("СООБЩЕНИЯ");
            }
            if (f instanceof AddDialogsFragment) {
                // The new-dialog screen's title depends on whether its arguments name a "user":
                // without one the user is asked to pick a friend.
                if (!f.getArguments().containsKey("user"))
                    headerText.setText("Выберите друга");
                else
                    headerText.setText("ДРУЗЬЯ");
            }
            mCurrent = "messages";
        }
        if (f instanceof NewsFragment ){
            if (f instanceof NewsFragment) {
                headerText.setText("НОВОСТИ");
            }
            mCurrent = "news";
        }
        // The add button is hidden for every fragment except news, dialogs and TrenGroupFragment;
        // this method never makes it visible.
        if (!(f instanceof NewsFragment) && !(f instanceof DialogsFragment) && !(f instanceof TrenGroupFragment)) {
            addnews.setVisibility(View.GONE);
        }
        // The helper text stays visible only on the photo and video choosers and is hidden
        // everywhere else.
        if (f instanceof PhotoListFragment || f instanceof VideoListFragment) {
            if (f instanceof PhotoListFragment) {
                headerText.setText("Выбор фото");
            }
            if (f instanceof VideoListFragment) {
                headerText.setText("Выбор видео");
            }
        } else {
            helperText.setVisibility(View.GONE);
        }
        if (f instanceof BaseActivity.UnderConstructionFragment) {
            headerText.setText("");
        }
        // getPosByName's result is shifted by the two header rows: if it returns 0 for the first
        // menu item, list row 2 is checked.
        if (mMenuAdapter != null) {
            int pos = mMenuAdapter.getPosByName(mCurrent);
            // The list has two header views (search and profile) before the menu items
            mDrawerList.setItemChecked(pos + 2, true);
        }
    }
    /**
     * Lets the drawer open again after a login screen has locked it.
     */
    public void setOnLeftPanel() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

    }

    /**
     * Keeps the drawer closed and stops it from being swiped open, which is used on the login
     * screens.
     */
    public void setOffLeftPanel() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }



    /**
     * Saves the new login, then restarts the activity without transitions, so onCreate reads the
     * stored login and builds the drawer for it.
     */
    public void setInfo(DbLoginInfo info) {
        mInfo = info;
        mInfo.save();

        Intent intent = getIntent();
        // A registration deep link is done once the login is saved: the restart shows news.
        if (intent.hasExtra("register")) intent.replaceExtras((Bundle) null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Finishing before the restart and calling overridePendingTransition(0, 0) on both sides
        // hides the swap between the two instances.
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public DbLoginInfo getInfo() {
        return mInfo;
    }





    /**
     * Builds a chooser with a GET_CONTENT gallery intent for the given MIME type as its main
     * target. One explicit ACTION_IMAGE_CAPTURE intent is added for each camera activity the
     * package manager reports. Camera entries are added as EXTRA_INITIAL_INTENTS, so they are
     * listed beside the gallery options.
     */
    private Intent openIntent(String type, boolean crop){
        List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType(type);
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Выполнить действие с помощью");

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        return chooserIntent;
    }
    private void cropImage() {

    }
    public void chooseAva() {
        // The result comes back with AVA_SELECT_PICTURE_REQUEST_CODE and leads to the square crop
        // step.
        startActivityForResult(openIntent("image/*", true), AVA_SELECT_PICTURE_REQUEST_CODE);
    }

    public void choosePicture() {
        // The result path ends up in mImage, which onStart turns into a photo upload.
        startActivityForResult(openIntent("image/*", false), SELECT_PICTURE_REQUEST_CODE);
    }

    /**
     * The video picker offers only content sources, with no camera entries. Its result path ends
     * up in mVideo.
     */
    public void chooseVideo() {
        Intent i = new Intent();
        i.setType("video/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(i, SELECT_VIDEO_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results for this activity's four request codes are handled; cancelled or
        // unknown results are ignored.
        if (resultCode == RESULT_OK && (requestCode == AVA_SELECT_PICTURE_REQUEST_CODE
                || requestCode == SELECT_PICTURE_REQUEST_CODE
                || requestCode == SELECT_VIDEO_REQUEST_CODE || requestCode == CROP_FROM_CAMERA)) {
            if (data != null) {
                String action = data.getAction();
                if (action != null) {
                    action.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                }
            }
            // Falls back to outputFileUri when the crop's result carries no data Uri. A camera, asked
            // for no output Uri, returns its picture as a bitmap in the "data" extra: it is written
            // to a file that stands for a picked one.
            Uri selectedImageUri = outputFileUri;
            if (data != null && data.getData() != null) {
                selectedImageUri = data.getData();
            } else if (requestCode != CROP_FROM_CAMERA) {
                Bitmap shot = data != null && data.getExtras() != null ? (Bitmap) data.getExtras().getParcelable("data") : null;
                if (shot == null) {
                    return;
                }
                // The camera thumbnail is saved to camera.png in the cache directory, which each
                // new capture overwrites.
                File photo = new File(getCacheDir(), "camera.png");
                try {
                    shot.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
                } catch (FileNotFoundException fne) {
                }
                selectedImageUri = Uri.fromFile(photo);
            }

            // An avatar pick starts the system crop activity for a 1:1 square at 1024 by 1024
            // pixels. Because "return-data" is true, the cropped bitmap comes back in the "data"
            // extra under CROP_FROM_CAMERA.
            if (requestCode == AVA_SELECT_PICTURE_REQUEST_CODE) {
                File root = new File(getFilesDir() + File.separator + "sportvisor_photos" + File.separator);
                root.mkdirs();
                String fname = "temp.jpg";
                File sdImageMainDirectory = new File(root, fname);
                // Set before the crop starts, so the crop result can fall back to this file Uri
                // when it carries no data Uri.
                outputFileUri = Uri.fromFile(sdImageMainDirectory);
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                // indicate image type and Uri
                cropIntent.setDataAndType(selectedImageUri, "image/*");
                cropIntent.putExtra("setWallpaper", false);

                // set crop properties
                cropIntent.putExtra("crop", "true");
                // indicate aspect of desired crop
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                //indicate output X and Y
                cropIntent.putExtra("outputX", 1024);
                cropIntent.putExtra("outputY", 1024);
                // retrieve data on return
                cropIntent.putExtra("return-data", true);
                startActivityForResult(cropIntent, CROP_FROM_CAMERA);
            }
            Log.i("IMAGE", selectedImageUri.getPath());
            // Crop result: the returned bitmap is written as PNG to the temp.jpg file, its path is
            // stored in mAvatar, and then the bitmap is recycled. PNG is lossless, so the quality
            // value 90 has no effect.
            if (requestCode == CROP_FROM_CAMERA) {
                Bitmap thePic = null;
                try {
                    File root = new File(getFilesDir() + File.separator + "sportvisor_photos" + File.separator);
                    root.mkdirs();
                    String fname = "temp.jpg";
                    File sdImageMainDirectory = new File(root, fname);
                    thePic = data != null && data.getExtras() != null ? (Bitmap) data.getExtras().getParcelable("data") : null;
                    // Without a bitmap in the result, nothing is written and mAvatar is left
                    // unchanged.
                    if (thePic == null) {
                        return;
                    }
                    FileOutputStream out = new FileOutputStream(sdImageMainDirectory);
                    thePic.compress(Bitmap.CompressFormat.PNG, 90, out);
                    mAvatar = sdImageMainDirectory.getAbsolutePath();
                    if (thePic != null)
                        thePic.recycle();
                } catch (FileNotFoundException fne) {
                    if (thePic != null)
                        thePic.recycle();
                }
            }
            // Gallery and camera picks are turned into filesystem paths for the upload fragments.
            if (requestCode == SELECT_PICTURE_REQUEST_CODE) {
                mImage = getRealPathFromURI(selectedImageUri);
            }
            if (requestCode == SELECT_VIDEO_REQUEST_CODE) {
                mVideo = getRealPathFromURI(selectedImageUri);
            }
        }
    }

    /**
     * A "file" Uri gives its own path. Any other Uri is looked up through the content resolver's
     * DATA column, and the result stays null when the query returns no rows.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String path = null;
        if( contentUri.getScheme().equalsIgnoreCase("file") ){
            path = contentUri.getPath();
        } else {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Requests the current user with the saved token and id -1. On success it stores the avatar
     * URL in the login row and loads the picture into the drawer header. A failure is ignored, so
     * the old avatar stays.
     */
    public void updateUserInfo() {
        UserRequest ur = new UserRequest(mInfo.getToken(), -1);
        spiceManager.execute(ur, new RequestListener<JsonUser>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(JsonUser result) {
                // The login may have been cleared while the request was running, and then the
                // result is dropped.
                if (mInfo == null)
                    return;
                mInfo.setAvatar(result.getAvatar());
                DbHelperFactory.getHelper().getLoginInfoRuntimeDAO().update(mInfo);
                BitmapUrlHelper.loadOneImage(mInfo.getAvatar(), mAva, spiceManager, BitmapUrlHelper.getLinkTail(mInfo.getAvatar()));
            }
        });
    }

    /**
     * Maps a tapped drawer row to its menu item's name and opens that section once the drawer has
     * closed.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        /**
         * Header rows take positions 0 and 1, so position 2 maps to menu item 0: training for a
         * coach, friends otherwise.
         */
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Skip the two header views
            showPartOnClick(mMenuAdapter.getItem(position - 2).getName());
        }
    }

    /**
     * Keeps the search and clean buttons enabled only while there is text, and copies each change
     * into mText for the search fragment.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().isEmpty()) {
                mCleanSearchButton.setEnabled(false);
                mSearchButton.setEnabled(false);
            } else {
                mSearchButton.setEnabled(true);
                mCleanSearchButton.setEnabled(true);
            }
            mText = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The keyboard's search action does the same as the search button. It returns true only for
     * that action, so other editor actions keep their default handling.
     */
    TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                showPartOnClick("search");
                handled = true;
            }
            return handled;
        }
    };

}
