/*
 * Displays one full-width photo whose URL comes from the "id" argument. onViewCreated hides the
 * activity's progress bar and finds the image view. onStart then starts the SpiceManager, sets the
 * activity title and hands the URL to BitmapUrlHelper with the running manager. This order is
 * needed because onStart uses mImage, which is only set once onViewCreated has run.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

/**
 * Shows one photo at the full display width. The "id" argument is the photo's image URL, as set
 * by the album, profile and group screens.
 */
public class ShowPhotoFragment extends TrackingFragment {

    /**
     * The manager is started in onStart before the image load uses it, and stopped in onStop.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    private ProgressBar mProgress;
    private ImageView mImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, but mImage is found again each time the view is recreated.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Социальная сеть: Просмотр фото");
        spiceManager.start(getActivity());
        ((TextView) getActivity().findViewById(R.id.sporttype_name)).setText("Просмотр фото");

        // The image comes from the files directory when it was loaded before, otherwise it is
        // downloaded and saved there under the last segment of its URL.
        String url = getArguments().getString("id");
        // A missing or empty URL leaves the image view blank, and no request is made.
        if (url != null && !url.isEmpty()) {
            BitmapUrlHelper.loadOneImageFullWidth(url, mImage, spiceManager, BitmapUrlHelper.getLinkTail(url));
        }
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            // The stop is guarded because the manager may not have started.
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_show_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadOneImageFullWidth reports nothing back, so the progress bar is not shown for the image.
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.GONE);
        // The image view sits in a FrameLayout, since loadOneImageFullWidth gives it FrameLayout
        // parameters sized to the display width.
        mImage = (ImageView) view.findViewById(R.id.image);
    }
}
