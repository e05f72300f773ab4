/*
 * Loads images into ImageViews, showing a copy from the app's files directory when one exists and
 * otherwise fetching it through a RoboSpice SpiceManager with a BitmapRequest that is given that
 * file. Each loader does nothing unless the manager is non-null and started. Before a request, the
 * URL is form-encoded and its structural characters are restored. loadImages works through a queue
 * one entry at a time, starting the next load only from the previous one's outcome. getLinkTail
 * extracts the last path segment of a string.
 */
package mobi.syderel.sportvisor.data.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.simple.BitmapRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Queue;

public class BitmapUrlHelper {
    /**
     * Fits the image to the full display width and keeps its aspect ratio, either from the cached
     * file or after download.
     */
    public static void loadOneImageFullWidth(final String url, final ImageView iv, final SpiceManager sm, String filename) {
        if(sm != null && sm.isStarted()) {
            File file = new File(iv.getContext().getFilesDir(),filename);
            if (file.exists() && iv != null) {
                Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                // BitmapFactory returns null for a file it cannot decode, so the view is left
                // untouched and no download is tried.
                if (b == null) return;
                Display display = ((WindowManager) iv.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                // Multiplying before dividing keeps integer precision: on a 1080-pixel-wide
                // display a 600x400 bitmap gets height 400*1080/600 = 720.
                int height = b.getHeight() * width / b.getWidth();
                iv.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                iv.setMinimumHeight(height);
                iv.setMinimumWidth(width);
                iv.requestLayout();
                iv.setImageBitmap(b);
                Log.i("HEIGHT", ""+iv.getHeight());
            } else {
                String encodedUrl = url;
                try {
                    encodedUrl = URLEncoder.encode(url, "UTF-8");
                    encodedUrl = encodedUrl.replace("%3A", ":");
                    encodedUrl = encodedUrl.replace("%2F", "/");
                    encodedUrl = encodedUrl.replace("%3F", "?");
                    encodedUrl = encodedUrl.replace("%3D", "=");
                    encodedUrl = encodedUrl.replace("%26", "&");
                    encodedUrl = encodedUrl.replace("+", "%20");
                    encodedUrl = encodedUrl.replace("%25", "%");
                } catch (UnsupportedEncodingException e) {
                    Log.e("LoadOneImage", "UnsupportedEncodingException");
                }

                // Failures are ignored, so the view keeps whatever it showed before.
                sm.execute(new BitmapRequest(encodedUrl, file), new RequestListener<Bitmap>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // Do nothing
                    }

                    @Override
                    public void onRequestSuccess(Bitmap result) {
                        if (iv != null && result != null) {
                            Display display = ((WindowManager) iv.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int width = size.x;
                            // Same width-fitting calculation as for the cached file.
                            int height = result.getHeight() * width / result.getWidth();
                            iv.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                            iv.setMinimumHeight(height);
                            iv.setMinimumWidth(width);
                            iv.setImageBitmap(result);
                        }
                    }
                });
            }
        }
    }

    /**
     * Like loadOneImageFullWidth but without resizing, and the view is made visible only when a
     * bitmap is set. After a failed download, the view keeps its current visibility.
     */
    public static void loadOneImage(final String url, final ImageView iv, final SpiceManager sm, String filename) {
        if(sm != null && sm.isStarted()) {
            File file = new File(iv.getContext().getFilesDir(),filename);
            if (file.exists() && iv != null) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            } else {
                String encodedUrl = url;
                try {
                    encodedUrl = URLEncoder.encode(url, "UTF-8");
                    encodedUrl = encodedUrl.replace("%3A", ":");
                    encodedUrl = encodedUrl.replace("%2F", "/");
                    encodedUrl = encodedUrl.replace("%3F", "?");
                    encodedUrl = encodedUrl.replace("%3D", "=");
                    encodedUrl = encodedUrl.replace("%26", "&");
                    encodedUrl = encodedUrl.replace("+", "%20");
                    encodedUrl = encodedUrl.replace("%25", "%");
                } catch (UnsupportedEncodingException e) {
                    Log.e("LoadOneImage", "UnsupportedEncodingException");
                }

                sm.execute(new BitmapRequest(encodedUrl, file), new RequestListener<Bitmap>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // Do nothing
                    }

                    @Override
                    public void onRequestSuccess(Bitmap result) {
                        if (iv != null && result != null) {
                            iv.setImageBitmap(result);
                            iv.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Polls one entry and recurses to the next entry when the URL is null, when the cached file is
     * shown, and from both download callbacks. This keeps at most one download in flight for the
     * queue and handles entries in order. The chain stops when the queue is empty or the manager
     * is null or stopped. An entry polled at that moment has already left the queue.
     */
    public static void loadImages(final Queue<LoadedBitmap> lBitmap, final SpiceManager sm) {
        final LoadedBitmap lb = lBitmap.poll();
        if(sm != null && lb != null && sm.isStarted()) {
            if(lb.getUrl() == null) loadImages(lBitmap,sm);
            else {
                File file = new File(lb.getIv().getContext().getFilesDir(),lb.getFilename());
                if (file.exists() && lb.getIv() != null) {
                    lb.getIv().setVisibility(View.VISIBLE);
                    lb.getIv().setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    loadImages(lBitmap,sm);
                } else {
                    String encodedUrl = lb.getUrl();
                    try {
                        encodedUrl = URLEncoder.encode(lb.getUrl(), "UTF-8");
                        encodedUrl = encodedUrl.replace("%3A", ":");
                        encodedUrl = encodedUrl.replace("%2F", "/");
                        encodedUrl = encodedUrl.replace("%3F", "?");
                        encodedUrl = encodedUrl.replace("%3D", "=");
                        encodedUrl = encodedUrl.replace("%26", "&");
                        encodedUrl = encodedUrl.replace("+", "%20");
                        encodedUrl = encodedUrl.replace("%25", "%");
                    } catch (UnsupportedEncodingException e) {
                        Log.e("LoadImages", "UnsupportedEncodingException");
                    }

                    sm.execute(new BitmapRequest(encodedUrl, file), new RequestListener<Bitmap>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            // Moving on after a failure keeps one bad URL from stalling the rest
                            // of the queue.
                            loadImages(lBitmap,sm);
                        }

                        @Override
                        public void onRequestSuccess(Bitmap result) {
                            if (lb.getIv() != null && result != null) {
                                lb.getIv().setImageBitmap(result);
                                lb.getIv().setVisibility(View.VISIBLE);
                            }
                            loadImages(lBitmap,sm);
                        }
                    });
                }
            }
        }
    }

    public static String getLinkTail(String s) {
        String[] arr = s.split("/");
        return  arr[arr.length - 1];
    }
}
