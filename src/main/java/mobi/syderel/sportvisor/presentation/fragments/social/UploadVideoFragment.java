/*
 * Lets the user title and describe a video chosen through the host SocialActivity, uploads it with
 * a RoboSpice request, then pops itself off the back stack. onStart takes one of three paths. It
 * asks the activity for a video when no path is known, shows the form with a thumbnail taken from
 * the video file, or, while an upload runs, reattaches a listener to the pending request or closes
 * if none is pending. The video is sent straight from its path along with the title and
 * description. On success the new video id is added to an integer list under "videos" in this
 * fragment's own arguments. The path, both text fields and the uploading flag survive recreation
 * through the instance state bundle.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.ArrayList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonUploadStatus;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.video.PostVideoRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class UploadVideoFragment extends TrackingFragment {
    public final static String ARG_SPORT_NUMBER = "sport_number";
    private DbLoginInfo mInfo;
    private EditText mTitle;
    private EditText mDesc;
    /**
     * Path of the chosen video; once it is non-null it is not fetched from the activity again, and
     * it is saved under "path".
     */
    private String mPath = null;
    private Button mOk;
    private ImageView mPreview;
    private View mSetting;
    private View mLoading;
    private ProgressBar mProgress;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps mPath, the flags and the SpiceManager across configuration changes, so
        // an upload started before a rotation can still be found pending.
        setRetainInstance(true);
    }

    /**
     * Started in onStart and stopped in onStop.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Социальная сеть: Загрузка видео");
        spiceManager.start(getActivity());
        mInfo = ((SocialActivity) getActivity()).getInfo();
        if (mPath==null)mPath = ((SocialActivity) getActivity()).getVideoPath();
        if (mPath != null) {
            if (uploading) {
                // uploading with no pending request means the upload ended while this fragment was
                // stopped, so the screen closes instead of waiting.
                if (spiceManager.getPendingRequestCount() > 0) {
                    // Reattaches a fresh listener to the running JsonUploadStatus request so its
                    // result still closes the screen.
                    spiceManager.addListenerIfPending(JsonUploadStatus.class, null, new VideoRequestListener());
                    mLoading.setVisibility(View.VISIBLE);
                    mSetting.setVisibility(View.GONE);
                } else {
                    ok = true;
                    // deleteThis is the exit path: it schedules the pop of this fragment off the
                    // back stack.
                    deleteThis();
                }
            } else {
                mLoading.setVisibility(View.GONE);
                mSetting.setVisibility(View.VISIBLE);
                // MINI_KIND asks for the small thumbnail; ThumbnailUtils returns null when it
                // cannot read the video, which leaves the preview empty.
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(mPath, MediaStore.Images.Thumbnails.MINI_KIND);
                // mPreview is looked up only here, on the preview branch.
                mPreview = (ImageView) mSetting.findViewById(R.id.preview);
                mPreview.setImageBitmap(thumbnail);
            }
        } else {
            ((SocialActivity)getActivity()).chooseVideo();
            // Both panels stay hidden while no video path is known.
            mLoading.setVisibility(View.GONE);
            mSetting.setVisibility(View.GONE);
        }
    }

    private void deleteThis() {
        ok = false;
        // Pops the entry named with this class's simple name together with all entries above it;
        // nothing is popped when no entry has that name.
        getActivity().getSupportFragmentManager().popBackStack(getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    boolean ok = false;
    boolean uploading = false;

    @Override
    public void onPause() {
        // deleteThis clears ok, so this repeats the pop only while a callback has left ok set.
        if (ok) deleteThis();
        super.onPause();
    }

    @Override
    public void onStop() {
        // No bitmap is released here, since the thumbnail is not kept in a field.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.video_upload, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header and the progress bar belong to the activity layout, not to this fragment's
        // view.
        TextView v = (TextView) getActivity().findViewById(R.id.sporttype_name);
        v.setText("Загрузка видео");
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);
        mSetting = view.findViewById(R.id.setting);
        mLoading = view.findViewById(R.id.loading);
        mSetting.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mTitle = (EditText) mSetting.findViewById(R.id.title);
        mDesc = (EditText) mSetting.findViewById(R.id.desc);
        mOk = (Button) mSetting.findViewById(R.id.add_video);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoading.setVisibility(View.VISIBLE);
                mSetting.setVisibility(View.GONE);
                // Set before the request starts, so a state save during the upload records it and
                // onStart reattaches afterwards.
                uploading = true;
                performUploadRequest(mPath);
            }
        });
        // Restored before onStart runs, so the restored path and uploading flag choose its branch.
        if (savedInstanceState!=null){
            if (savedInstanceState.containsKey("path")){
                mPath = savedInstanceState.getString("path");
            }
            if (savedInstanceState.containsKey("title")){
                mTitle.setText(savedInstanceState.getString("title"));
            }
            if (savedInstanceState.containsKey("desc")){
                mDesc.setText(savedInstanceState.getString("desc"));
            }
            if (savedInstanceState.containsKey("uploading")){
                uploading = savedInstanceState.getBoolean("uploading");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("path", mPath);
        outState.putString("title", mTitle.getText().toString());
        outState.putString("desc", mDesc.getText().toString());
        outState.putBoolean("uploading", uploading);
        super.onSaveInstanceState(outState);
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void performUploadRequest(String path) {
        // The title and description are read from the fields at click time; the file is sent from
        // path as it is.
        PostVideoRequest request = new PostVideoRequest(mInfo.getToken(), path, mTitle.getText().toString(), mDesc.getText().toString());
        spiceManager.execute(request, new VideoRequestListener());
    }

    private class VideoRequestListener implements PendingRequestListener<JsonUploadStatus> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // A failure shows a toast and closes the screen, just as success does.
            Log.e("AUTH", e.getMessage());
            Toast.makeText(getActivity(), "Видео не загружено!", Toast.LENGTH_LONG).show();
            ok = true;
            deleteThis();
        }

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onRequestSuccess(JsonUploadStatus petition) {
            // A null response keeps the loading panel on screen and the fragment open.
            if (petition != null) {
                Toast.makeText(getActivity(), "Видео загружено!", Toast.LENGTH_LONG).show();
                Bundle args = getArguments();
                // Example: with "videos" holding [3] and a new id 8, the list becomes [3, 8]; the
                // first upload stores a new list [8].
                if (args.containsKey("videos")) {
                    args.getIntegerArrayList("videos").add(petition.getId());
                } else {
                    ArrayList<Integer> phot = new ArrayList<Integer>();
                    phot.add(petition.getId());
                    args.putIntegerArrayList("videos", phot);
                }
                ok = true;
                deleteThis();
                Log.i("AUTH", "Ok");

            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
