/*
 * Shows an event map in a WebView, built from a raw HTML template in which "{sid}" is replaced by
 * the "content" argument. onViewCreated prepares the HTML and configures the WebView, onStart
 * shows the host activity's progress bar and loads the HTML, and WebCallback hides the progress
 * bar when the page finishes or fails. The fragment is retained, so mContent survives
 * configuration changes.
 */
package mobi.syderel.sportvisor.presentation.fragments.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

import org.apache.commons.io.IOUtils;

public class MapFragment extends TrackingFragment {

    private WebView mMap;
    private ProgressBar mProgress;

    private String mContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mMap = (WebView)inflater.inflate(R.layout.fragment_pdf, container, false);

        return mMap;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);


        // An empty sid leaves mContent unchanged, so onStart loads whatever it already holds.
        String sid = getArguments().getString("content");
        if (!sid.isEmpty()) {

            InputStream is = getResources().openRawResource(R.raw.static_map);

            try {
                // String.replace replaces every "{sid}" in the template. For example, with sid
                // "42" each "{sid}" becomes "42".
                mContent = IOUtils.toString(is).replace("{sid}", sid);
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            // Runs whether or not the read succeeded, so the raw resource stream is always closed.
            IOUtils.closeQuietly(is);
        }

        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress); mProgress.setVisibility(View.INVISIBLE);

        mMap.getSettings().setJavaScriptEnabled(true);
        mMap.getSettings().setUseWideViewPort(true);
        mMap.getSettings().setDefaultTextEncodingName("utf-8");
        mMap.getSettings().setLoadWithOverviewMode(true);
        mMap.setWebChromeClient(new WebChromeClient());
        mMap.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mMap.setInitialScale(1);
        // отключение аппаратного ускорения
        mMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mMap.setWebViewClient(new WebCallback());

    }

    @Override
    public void onStart(){
        super.onStart();

        sendScreenview("Кадендарь: Карта события");

        mProgress.setVisibility(View.VISIBLE);

        // The HTML is given a base URL so that relative references in the template resolve against
        // it; loading happens on every start.
        mMap.loadDataWithBaseURL("http://sportsite.example", mContent, "text/html", "utf-8", null);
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
            // Returning true keeps the WebView from following links, so the page stays on the map.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Hides the progress bar on a load error as well, so it never stays visible after a
            // failed load.
            mProgress.setVisibility(View.INVISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
