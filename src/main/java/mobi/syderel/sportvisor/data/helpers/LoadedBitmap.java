/*
 * Bundles an image url, the cache file name and the target ImageView. All three are set once in
 * the constructor and only read back through getters while the loader works through its queue.
 */
package mobi.syderel.sportvisor.data.helpers;

import android.widget.ImageView;

/**
 * One entry of the queue BitmapUrlHelper.loadImages works through: the image url, the file name it
 * is cached under in the app's files directory, and the view that shows it.
 */
public class LoadedBitmap {

    private String url;
    private String filename;
    private ImageView iv;

    /**
     * None of the arguments is checked, so a null passes straight through to whoever reads it.
     */
    public LoadedBitmap(String url, String filename, ImageView iv) {
        this.url = url;
        this.filename = filename;
        this.iv = iv;
    }

    public String getUrl() {
        return url;
    }

    public String getFilename() {
        return filename;
    }

    public ImageView getIv() {
        return iv;
    }
}
