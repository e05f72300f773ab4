/*
 * Shows the document named by the "link" argument in a WebView, loading it through Google's online
 * document viewer. The activity's shared progress bar is shown when onStart begins the load.
 * WebCallback hides it again when the page finishes or fails. Taps on links inside the viewer
 * never navigate the WebView away. The instance is retained, and the document reloads on every
 * onStart.
 */
package mobi.syderel.sportvisor.presentation.fragments.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class PdfFragment extends TrackingFragment {

    private ProgressBar mProgress;
    private WebView mPdf;
    private String mLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The link and view references survive configuration changes with the retained instance.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPdf = (WebView) inflater.inflate(R.layout.fragment_pdf, container, false);
        return mPdf;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The "link" argument is read after the view exists and is used by onStart on every load.
        mLink = getArguments().getString("link");

        // The progress bar is found in the activity's layout, so this fragment shares it with
        // other screens.
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);
        // JavaScript is turned on so that the viewer page can run its scripts.
        mPdf.getSettings().setJavaScriptEnabled(true);

        mPdf.setWebViewClient(new WebCallback());
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Кадендарь: Просмотр документа");
        mProgress.setVisibility(View.VISIBLE);
        // The link is appended as-is to the viewer's url parameter.
        mPdf.loadUrl("https://docs.google.com/viewer?url=" + mLink);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * ********************************************************************************************
     * Service subclasses
     * **********************************************************************************************
     */
    class WebCallback extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The bar is hidden whatever page finished loading, before the base handling runs.
            mProgress.setVisibility(View.INVISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels every navigation the page starts, so the WebView stays on the
            // viewer.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // The bar is hidden on failure too, so it is not left visible when the load fails.
            mProgress.setVisibility(View.INVISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
