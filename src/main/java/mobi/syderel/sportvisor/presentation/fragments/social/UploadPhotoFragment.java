/*
 * Previews a photo chosen through the host SocialActivity, lets the user add a description, and
 * uploads it to an album with a RoboSpice request before popping itself off the back stack.
 * onStart takes one of three paths. It asks the activity for a picture when no path is known,
 * shows the description panel with a decoded preview, or, during an upload, reattaches to the
 * pending request or closes. Before sending, the preview bitmap is written to a temporary file,
 * and that file is what gets uploaded. On success the new photo id is added to an integer list
 * under "photos" in this fragment's own arguments. The path, the description and the uploading
 * flag survive recreation through the instance state bundle.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonUploadStatus;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.photos.PostImageRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;
import mobi.syderel.sportvisor.presentation.views.ImageHelper;

public class UploadPhotoFragment extends TrackingFragment {
    public final static String ARG_SPORT_NUMBER = "sport_number";
    private DbLoginInfo mInfo;
    private EditText mTitle;
    private EditText mDesc;
    private String mPath = null;
    /**
     * Album id read from the "album" argument in onCreateView; Bundle.getInt gives 0 when the key
     * is absent.
     */
    private int mAlbum;
    private Button mOk;
    private ImageView mPreview;
    private View mSetting;
    private View mLoading;
    private ProgressBar mProgress;
    /**
     * Preview bitmap, recycled in onStop and again once it has been written to the temp file.
     */
    private Bitmap mImage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps mPath, the flags and the SpiceManager across configuration changes, so
        // onStart can reattach to an upload that is still pending.
        setRetainInstance(true);
    }

    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Социальная сеть: Загрузка фото");
        spiceManager.start(getActivity());
        mInfo = ((SocialActivity)getActivity()).getInfo();
        // The activity is consulted only when no path is held, so a restored path is kept.
        if (mPath==null)mPath = ((SocialActivity)getActivity()).getImage();
        if (mPath != null) {
            if (uploading) {
                // With uploading set but no pending request, the upload finished while this
                // fragment was stopped, so the screen simply closes.
                if (spiceManager.getPendingRequestCount() > 0) {
                    spiceManager.addListenerIfPending(JsonUploadStatus.class, null, new PhotoRequestListener());
                    mLoading.setVisibility(View.VISIBLE);
                    mSetting.setVisibility(View.GONE);
                } else {
                    ok = true;
                    // deleteThis is the exit path: it schedules the pop of this fragment.
                    deleteThis();
                }
            } else {
                mLoading.setVisibility(View.GONE);
                mSetting.setVisibility(View.VISIBLE);
                // The 600 argument is passed to ImageHelper's sampled decode; the avatar screen
                // passes 1024.
                mImage = ImageHelper.decodeSampledBitmapFromResource(mPath, 600);
                mPreview.setImageBitmap(mImage);
            }
        } else {
            ((SocialActivity)getActivity()).choosePicture();
            mLoading.setVisibility(View.GONE);
            mSetting.setVisibility(View.GONE);
        }
    }
    private void deleteThis(){
        ok = false;
        // Pops the entry named with this class's simple name and all entries above it; nothing
        // happens if no entry carries that name.
        getActivity().getSupportFragmentManager().popBackStack(getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
    boolean ok=false;
    boolean uploading=false;
    @Override
    public void onPause() {
        // deleteThis clears ok, so this repeats the pop only while a callback has left ok set.
        if (ok)deleteThis();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        // Clearing the ImageView first keeps it from drawing the bitmap after it is recycled.
        mPreview.setImageResource(0);
        if (mImage!=null)mImage.recycle();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.photo_upload, container, false);
        // getArguments must not be null here, or this line throws NullPointerException.
        mAlbum = getArguments().getInt("album");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView v = (TextView) getActivity().findViewById(R.id.sporttype_name);
        v.setText("Загрузка фото");
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);
        mSetting = view.findViewById(R.id.setting);
        mLoading = view.findViewById(R.id.loading);
        mPreview = (ImageView) mSetting.findViewById(R.id.preview);
        mSetting.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mDesc = (EditText) mSetting.findViewById(R.id.desc);
        mOk = (Button) mSetting.findViewById(R.id.add_video);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoading.setVisibility(View.VISIBLE);
                mSetting.setVisibility(View.GONE);
                // uploading is set before the request starts, so a state save during the upload
                // records it.
                uploading=true;
                performUploadRequest(mPath);
            }
        });
        // Restored before onStart runs, so the restored path and flag choose its branch.
        if (savedInstanceState!=null){
            if (savedInstanceState.containsKey("path")){
                mPath = savedInstanceState.getString("path");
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
        outState.putString("desc", mDesc.getText().toString());
        outState.putBoolean("uploading", uploading);
        super.onSaveInstanceState(outState);
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void performUploadRequest(String path) {
        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "sportvisor_photos" + File.separator);
        root.mkdirs();
        // Every upload reuses the same file name, so each write replaces the previous temp file.
        String fname = root + File.separator + "temp2.jpg";
        try {
            FileOutputStream out = new FileOutputStream(fname);
            boolean written = mImage.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // compress reports failure by returning false rather than throwing, so that case
            // becomes an IOException and reaches the same recovery path.
            if (!written) throw new IOException("Bitmap not written");
            } catch (Exception e) {
            // A failed write is logged, no upload is started, and the description panel comes
            // back.
            e.printStackTrace();
            uploading=false;
            mLoading.setVisibility(View.GONE);
            mSetting.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), "Изображение не загружено!", Toast.LENGTH_LONG).show();
            return;
        }
        // The bitmap is not needed once written, because the request sends the file at fname.
        mImage.recycle();
        // Sends the session token, the temp file, the album id from the arguments and the current
        // description text.
        PostImageRequest request = new PostImageRequest(mInfo.getToken(), fname, mAlbum, mDesc.getText().toString(), true);
        spiceManager.execute(request, new PhotoRequestListener());
    }

    private class PhotoRequestListener implements PendingRequestListener<JsonUploadStatus> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // A failure still closes the screen, after showing a toast.
            Log.e("AUTH", e.getMessage());
            ok=true;
            Toast.makeText(getActivity(), "Изображение не загружено!", Toast.LENGTH_LONG).show();
            deleteThis();
        }

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onRequestSuccess(JsonUploadStatus petition) {
            // A null response leaves the loading panel up and the screen open.
            if (petition!=null){
                Toast.makeText(getActivity(), "Изображение загружено!", Toast.LENGTH_LONG).show();
                Bundle args = getArguments();
                // Example: with "photos" already holding [12] and a new id 40, the list becomes
                // [12, 40]; on the first upload a new list [40] is stored.
                if (args.containsKey("photos")){
                    args.getIntegerArrayList("photos").add(petition.getId());
                } else {
                    ArrayList<Integer> phot = new ArrayList<Integer>();
                    phot.add(petition.getId());
                    args.putIntegerArrayList("photos", phot);
                }
                ok=true;
                deleteThis();
                Log.i("AUTH", "Ok");
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the preview bitmap before the view goes away.
        mPreview.setImageResource(0);
        super.onDestroyView();
    }
}
