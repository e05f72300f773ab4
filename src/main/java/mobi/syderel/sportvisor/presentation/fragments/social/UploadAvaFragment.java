/*
 * Shows a preview of an avatar image chosen through the host SocialActivity, uploads it with a
 * RoboSpice request, then pops itself off the back stack. onStart picks one of three states. With
 * no path yet, it asks the activity to choose one. With a path and no upload, it shows the preview
 * panel with a decoded bitmap. During an upload, it reattaches a listener to the pending request,
 * or closes the screen if none is pending. The path and the uploading flag are saved in the
 * instance state bundle and restored in onViewCreated, which runs before onStart.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.io.File;
import java.io.FileOutputStream;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.profile.PostAvatarRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;
import mobi.syderel.sportvisor.presentation.views.ImageHelper;

public class UploadAvaFragment extends TrackingFragment {
    public static final String EMAIL_ARG = "email";
    public static final String CODE_ARG = "code";
    private TextView mHeader;
    private DbLoginInfo mInfo;
    /**
     * Path of the chosen image; once it is non-null it is not fetched from the activity again.
     */
    private String mPath;
    private Button mOk;
    private ImageView mPreview;
    private View mSetting;
    private View mLoading;
    private ProgressBar mProgress;
    /**
     * Bitmap decoded for the preview; it is recycled in onStop and in performRequest.
     */
    private Bitmap mImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the flags, the path and the SpiceManager across
        // configuration changes, so onStart can still find an upload started before a rotation.
        setRetainInstance(true);
    }

    /**
     * Started in onStart and stopped in onStop, so it is bound to the service while the fragment
     * is started.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Социальная сеть: Загрузка аватарки");
        // The host must be a SocialActivity; any other host makes these casts throw
        // ClassCastException.
        mInfo = ((SocialActivity) getActivity()).getInfo();
        spiceManager.start(getActivity());
        if (mPath==null)mPath = ((SocialActivity)getActivity()).getAva();
        if (mPath != null) {
            if (uploading) {
                // If uploading is set but nothing is pending, the request ended while this
                // fragment was stopped, so there is no result to wait for and the screen closes.
                if (spiceManager.getPendingRequestCount() > 0) {
                    // Hooks a fresh listener to the still-running JsonStatus request so its result
                    // closes this screen as usual.
                    spiceManager.addListenerIfPending(JsonStatus.class, null, new AvaRequestListener());
                    mLoading.setVisibility(View.VISIBLE);
                    mSetting.setVisibility(View.GONE);
                } else {
                    ok=true;
                    // deleteThis is the exit path here: it schedules the pop of this fragment off
                    // the back stack.
                    deleteThis();
                }
            } else {
                mLoading.setVisibility(View.GONE);
                mSetting.setVisibility(View.VISIBLE);
                // The 1024 argument is passed to ImageHelper's sampled decode; the photo screen
                // passes 600 at the same step.
                mImage = ImageHelper.decodeSampledBitmapFromResource(mPath, 1024);
                mPreview.setImageBitmap(mImage);
            }
        } else {
            ((SocialActivity)getActivity()).chooseAva();
            // Both panels stay hidden while no image path is known.
            mLoading.setVisibility(View.GONE);
            mSetting.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        // The ImageView is cleared before the bitmap is recycled, so it never draws a recycled
        // bitmap, which Android rejects with an exception.
        mPreview.setImageResource(0);
        if (mImage!=null)mImage.recycle();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.ava_upload, container, false);
        // The header TextView belongs to the activity layout, not to this fragment's view.
        mHeader = (TextView) getActivity().findViewById(R.id.sporttype_name);
        mHeader.setText("Загрузка аватара");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);
        mSetting = view.findViewById(R.id.setting);
        mLoading = view.findViewById(R.id.loading);
        mPreview = (ImageView) mSetting.findViewById(R.id.preview);
        mSetting.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mOk = (Button) mSetting.findViewById(R.id.add_video);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading panel and the uploading flag are set before the request starts, so a
                // state save during the upload records it and onStart can reattach afterwards.
                mLoading.setVisibility(View.VISIBLE);
                mSetting.setVisibility(View.GONE);
                uploading = true;
                performRequest();
            }
        });
        // Restored here, before onStart, so the restored path and flag decide which branch onStart
        // takes.
        if (savedInstanceState!=null){
            if (savedInstanceState.containsKey("path")){
                mPath = savedInstanceState.getString("path");
            }
            if (savedInstanceState.containsKey("uploading")){
                uploading = savedInstanceState.getBoolean("uploading");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("path", mPath);
        outState.putBoolean("uploading", uploading);
        super.onSaveInstanceState(outState);
    }

    private boolean uploading=false;
    private boolean ok = false;

    public void performRequest() {
        // The bitmap is written to sportvisor_photos/temp2.jpg under external storage; mkdirs
        // creates the folder when it is missing.
        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "sportvisor_photos" + File.separator);
        root.mkdirs();
        String fname = root + File.separator + "temp2.jpg";
        try {
            FileOutputStream out = new FileOutputStream(fname);
            mImage.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (Exception e) {
            // A write error is only printed, and the request below is still sent, since it uploads
            // the file at mPath.
            e.printStackTrace();
        }
        if (mImage!=null)mImage.recycle();
        mProgress.setVisibility(View.VISIBLE);
        PostAvatarRequest request = new PostAvatarRequest(mInfo.getToken(), mPath);
        spiceManager.execute(request, new AvaRequestListener());
    }

    /**
     * Success and failure both set ok and close the screen; onRequestNotFound does nothing.
     */
    private class AvaRequestListener implements PendingRequestListener<JsonStatus> {

        @Override
        public void onRequestFailure(SpiceException e) {
            ok = true;
            deleteThis();
        }

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onRequestSuccess(JsonStatus petition) {
            ok = true;
            deleteThis();
        }
    }

    @Override
    public void onPause() {
        // deleteThis clears ok itself, so this repeats the pop only while a callback has left ok
        // set.
        if (ok)deleteThis();
        super.onPause();
    }

    private void deleteThis(){
        ok = false;
        // Pops the back-stack entry named with this class's simple name and every entry above it;
        // nothing is popped if no entry has that name.
        getActivity().getSupportFragmentManager().popBackStack(getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
