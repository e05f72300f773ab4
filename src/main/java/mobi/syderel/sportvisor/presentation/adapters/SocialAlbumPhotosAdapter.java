/*
 * Shows the photos of an album, each with its picture and description text. The adapter shares its
 * list with the base ArrayAdapter, and its edits do not notify the view. Rows are reused when the
 * list view offers one. search finds a photo's index by id and getIdForImage finds a photo's id by
 * image string; both scan in list order, skip null entries and return -1 when nothing matches.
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

import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhoto;

public class SocialAlbumPhotosAdapter extends ArrayAdapter<JsonPhoto> {
  private List<JsonPhoto> list;
  private SpiceManager spiceManager;
  private Activity mContext;

  private final LayoutInflater inflater;

  public SocialAlbumPhotosAdapter(Activity context, List<JsonPhoto> list, SpiceManager manager) {
    super(context, android.R.layout.simple_list_item_single_choice, list);

    // This list is the one the base adapter holds, so changes to it are what the view shows.
    this.list = list;
    this.mContext = context;
    this.spiceManager = manager;
    inflater = mContext.getLayoutInflater();
  }

  public void setList(List<JsonPhoto> list) {
    this.list.clear();
    this.list.addAll(list);
  }

  @Override
  public void clear() {
    list.clear();
  }

  @Override
  public void add(JsonPhoto r) {
    list.add(r);
  }

  @Override
  public int getPosition(JsonPhoto item) {
    return list.indexOf(item);
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public JsonPhoto getItem(int pos) {
    // Positions at or past the end return null.
    return pos < list.size() ? list.get(pos) : null;
  }

  public void removeAtPos(int pos) {
    if (pos < list.size())
      list.remove(pos);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    JsonPhoto photo = getItem(position);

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
      // A reused row still holds the previous picture, so the image_dummy placeholder is shown
      // until the new download finishes.
      iv.setImageResource(R.drawable.image_dummy);
      ind = (ImageView) row.findViewById(R.id.ind);
    }

    // The indicator is cleared on every row, since this adapter keeps no selection.
    ind.setImageBitmap(null);

    BitmapUrlHelper.loadOneImage(photo.getImage(), iv, spiceManager, BitmapUrlHelper.getLinkTail(photo.getImage()));

    TextView title = (TextView) row.findViewById(R.id.title);
    title.setText(photo.getDescription());

    return row;
  }

  public int search(JsonPhoto jvi) {
    for (JsonPhoto li : list) {
      if (li != null && li.getId() == jvi.getId()) {
        // indexOf returns the first element equal to li, which is li itself unless an equal
        // element comes before it.
        return list.indexOf(li);
      }
    }
    return -1;
  }

  public int getIdForImage(String image) {
    for (JsonPhoto li : list) {
      // The first photo whose image string matches exactly gives the id.
      if (li != null && li.getImage().equals(image)) {
        return li.getId();
      }
    }
    return -1;
  }

}
