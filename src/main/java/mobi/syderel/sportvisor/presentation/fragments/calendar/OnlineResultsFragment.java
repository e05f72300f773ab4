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

/**
 * Shows the web page named by the "url" argument in a WebView. onStart shows the host activity's
 * shared progress bar and loads the page, and WebCallback hides the bar when loading finishes or
 * fails. The fragment is retained across configuration changes.
 */
public class OnlineResultsFragment extends TrackingFragment {

    private WebView            mPage;
    private ProgressBar        mProgress;

    private String mUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mPage = (WebView)inflater.inflate(R.layout.fragment_pdf, container, false);

        return mPage;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        mUrl = getArguments().getString("url");

        // The progress bar belongs to the host activity, not to this fragment's layout.
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);

        mProgress.setVisibility(View.INVISIBLE);

        mPage.getSettings().setJavaScriptEnabled(true);
        mPage.setWebViewClient(new WebCallback());
    }

    @Override
    public void onStart(){

        sendScreenview("Кадендарь: События он-лайн");
        super.onStart();

        mProgress.setVisibility(View.VISIBLE);
        // Reloads the page on every start, so results are refreshed each time the screen returns.
        mPage.loadUrl(mUrl);
    }

    @Override
    public void onStop(){
        super.onStop();

    }

    class WebCallback extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            mProgress.setVisibility(View.INVISIBLE);
            super.onPageFinished(view, url);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true blocks navigation from links, so the WebView keeps showing the page
            // at mUrl.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Clears the shared progress bar on failure too, so it does not stay visible after a
            // failed load.
            mProgress.setVisibility(View.INVISIBLE);

            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
