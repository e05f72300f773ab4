/*
 * Shows photo albums, each with its cover picture and title, from the list the base ArrayAdapter
 * also holds. selected holds cover strings, and getView draws an indicator on each album whose
 * cover is in selected. getSelected returns the live list, and setSelected replaces it. Changes to
 * either list need a notifyDataSetChanged from the caller before rows redraw. Rows are reused when
 * offered, and search and getIdForImage scan the albums in order, skip null entries and return -1
 * when nothing matches.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhotoAlbum;

public class SocialAlbumsAdapter extends ArrayAdapter<JsonPhotoAlbum> {
    private List<JsonPhotoAlbum> list;
    private SpiceManager spiceManager;
    private Activity mContext;

    private final LayoutInflater inflater;
    private List<String> selected;

    public List<String> getSelected() {
        return selected;
    }

    public void setSelected(List<String> selected) {
        this.selected = selected;
    }

    public SocialAlbumsAdapter(Activity context, List<JsonPhotoAlbum> list, SpiceManager manager) {
        super(context, android.R.layout.simple_list_item_single_choice, list);

        this.list = list;
        this.mContext = context;
        this.spiceManager = manager;
        inflater = mContext.getLayoutInflater();
        // Selection starts as an empty list, never null.
        selected = new ArrayList<String>();
    }

    public void setList(List<JsonPhotoAlbum> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public void add(JsonPhotoAlbum r) {
        list.add(r);
    }

    @Override
    public int getPosition(JsonPhotoAlbum item) {
        return list.indexOf(item);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public JsonPhotoAlbum getItem(int pos) {
        // Positions at or past the end return null.
        return pos < list.size() ? list.get(pos) : null;
    }

    public void removeAtPos(int pos) {
        if (pos < list.size())
            list.remove(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JsonPhotoAlbum photo = getItem(position);

        LinearLayout row;
        ImageView iv;
        ImageView ind;

        if (convertView == null) {
            row = (LinearLayout) inflater.inflate(R.layout.photo_element, null);
            iv = (ImageView) row.findViewById(R.id.image);
            ind = (ImageView) row.findViewById(R.id.ind);
        } else {
            row = (LinearLayout) convertView;
            iv = (ImageView) row.findViewById(R.id.image);
            // A reused row still shows the last cover, so the image_dummy placeholder stands in
            // until the new one loads.
            iv.setImageResource(R.drawable.image_dummy);
            ind = (ImageView) row.findViewById(R.id.ind);
        }

        // Selection is matched by cover string, so two albums with the same cover are both marked.
        // The else branch clears an indicator left on a reused row.
        if (selected.contains(photo.getCover())) {
            ind.setImageResource(R.drawable.ico_addimage);
        } else {
            ind.setImageBitmap(null);
        }

        BitmapUrlHelper.loadOneImage(photo.getCover(), iv, spiceManager, BitmapUrlHelper.getLinkTail(photo.getCover()));

        TextView title = (TextView) row.findViewById(R.id.title);
        // A fixed text prefix is placed before each album title.
        title.setText("Альбом: " + photo.getTitle());

        return row;
    }

    public int search(JsonPhotoAlbum jvi) {
        for (JsonPhotoAlbum li : list) {
            // Albums are compared by id with ==, and the first match's index is returned.
            if (li != null && li.getId() == jvi.getId()) {
                return list.indexOf(li);
            }
        }
        return -1;
    }

    public int getIdForImage(String image) {
        for (JsonPhotoAlbum li : list) {
            // The image is compared with the album's cover string, and the first album with an
            // exact match gives its id.
            if (li != null && li.getCover().equals(image)) {
                return li.getId();
            }
        }
        return -1;
    }

}
