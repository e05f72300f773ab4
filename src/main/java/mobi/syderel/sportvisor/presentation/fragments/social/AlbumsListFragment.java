/*
 * Shows a grid of photo albums for the owner named by the "type" and "id" arguments, loading them
 * through a RoboSpice request each time the fragment starts. onStart starts the spice manager,
 * takes the login info from the hosting SocialActivity and calls performListRequest. That method
 * empties the adapter, shows the progress bar, hides the upload button and executes the request.
 * PhotosRequestListener then hides the progress bar, shows the upload button only to the album
 * owner, and appends the returned albums. Tapping an album opens AlbumPhotoListFragment; all
 * widgets are looked up in the activity's layout, not the fragment's own view.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.ArrayList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhotoAlbum;
import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhotoAlbums;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.photos.PhotoAlbumsRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.SocialAlbumsAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class AlbumsListFragment extends TrackingFragment {
    public static final String ARG_SPORT_NUMBER = "sport_number";
    /**
     * One manager per fragment instance: started in onStart, stopped in onStop, and also handed to
     * the grid adapter.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private SocialAlbumsAdapter mGridAdapter;
    private GridView mGrid;
    private DbLoginInfo mInfo;
    /**
     * Starts at -1 and is written to the saved state under "mSectionId".
     */
    private int mSectionId = -1;
    private ProgressBar mProgress;
    private ImageButton mUpload;
    private String mType;
    private int mOwnerId;

    public AlbumsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the adapter, arguments-derived fields and
        // spice manager stay with the same instance.
        setRetainInstance(true);

        sendScreenview("Социальная сеть: Просмотр фотоальбомов");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager must be started and mInfo read before performListRequest, which executes on
        // the manager and uses the token from mInfo; the views it touches were already set in
        // onViewCreated, which runs before onStart.
        spiceManager.start(getActivity());
        mInfo = ((SocialActivity)getActivity()).getInfo();
        performListRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Pairs with start in onStart; checking isStarted avoids stopping a manager that never
        // started.
        if(spiceManager.isStarted()) { spiceManager.shouldStop(); }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_albums_list, container, false);

        // Arguments must be present; "type" and "id" select whose albums are requested, and a
        // missing "id" reads as 0.
        mType = getArguments().getString("type");
        mOwnerId = getArguments().getInt("id");

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Found through the activity, so these widgets are shared with the activity's other
        // screens and their state is set here each time the view is created.
        mProgress = (ProgressBar)getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.GONE);

        mUpload = (ImageButton)getActivity().findViewById(R.id.addnews);
        // Album 0 is set on the activity before choosePicture, so the picked image is not tied to
        // an existing album.
        mUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SocialActivity)getActivity()).setAlbum(0);
                ((SocialActivity)getActivity()).choosePicture();
            }
        });
        mGrid = (GridView)getActivity().findViewById(R.id.grid);

        // Starts empty; only the request listener fills it.
        mGridAdapter = new SocialAlbumsAdapter(getActivity(),
                new ArrayList<JsonPhotoAlbum>(), spiceManager);

        mGrid.setAdapter(mGridAdapter);
        ((TextView)getActivity().findViewById(R.id.sporttype_name)).setText("АЛЬБОМЫ");

        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped album's id plus this fragment's owner id and type are passed on to
                // the photo list.
                JsonPhotoAlbum jpa = mGridAdapter.getItem(position);

                Bundle args = new Bundle();
                args.putInt("album", jpa.getId());
                args.putInt("owner", mOwnerId);
                args.putString("owner_type", mType);
                ((SocialActivity)getActivity()).showFragment(new AlbumPhotoListFragment(), args);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the section id is saved; type and owner come back from the arguments.
        outState.putInt("mSectionId", mSectionId);

        super.onSaveInstanceState(outState);
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void performListRequest() {
        // Clearing first keeps each restart from appending a second copy of the albums.
        mGridAdapter.clear();
        mGridAdapter.notifyDataSetChanged();

        mProgress.setVisibility(View.VISIBLE);
        // Hidden while loading; the listener decides its final visibility.
        mUpload.setVisibility(View.GONE);
        PhotoAlbumsRequest request = new PhotoAlbumsRequest(mInfo.getToken(), mType, mOwnerId);
        spiceManager.execute(request, new PhotosRequestListener());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private class PhotosRequestListener implements PendingRequestListener<JsonPhotoAlbums> {

        @Override
        public void onRequestFailure(SpiceException e) {
            mProgress.setVisibility(View.GONE);
            // The upload button appears only when the logged-in user id equals the owner id and
            // the type is "user", otherwise it stays INVISIBLE.
            if (mInfo.getUser_id()==mOwnerId && mType.equalsIgnoreCase("user"))
                mUpload.setVisibility(View.VISIBLE);
            else
                mUpload.setVisibility(View.INVISIBLE);
            Log.e("AUTH", e.getMessage());
        }

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onRequestSuccess(JsonPhotoAlbums params) {
            mProgress.setVisibility(View.GONE);
            if (mInfo.getUser_id()==mOwnerId && mType.equalsIgnoreCase("user"))
                mUpload.setVisibility(View.VISIBLE);
            else
                mUpload.setVisibility(View.INVISIBLE);


            // A null or empty result leaves the grid empty, since it was cleared before the
            // request.
            if (params == null || params.isEmpty()) {
            } else {
                for (JsonPhotoAlbum jvi : params)
                    mGridAdapter.add(jvi);
                // One refresh after all albums are added rather than per album.
                mGridAdapter.notifyDataSetChanged();

                Log.i("AUTH", "Ok");
            }
        }
    }
}
