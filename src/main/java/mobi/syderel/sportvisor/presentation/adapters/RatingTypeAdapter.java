/*
 * Shows rating types read from DbRatingType records, one row per type with its title and image.
 * The adapter edits the same list the base ArrayAdapter holds, and none of its edit methods notify
 * the view. Each row is tagged with the type's value, so code handling a click on the row view can
 * read which type was picked without looking up the position.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbRatingType;

public class RatingTypeAdapter extends ArrayAdapter<DbRatingType> {
  private ArrayList<DbRatingType> list;
  private SpiceManager spiceManager;
  private Activity context;

  public RatingTypeAdapter(Activity context, ArrayList<DbRatingType> list, SpiceManager spiceManager) {
    super(context, R.layout.table_rating_types_item, list);
    this.list = list;
    this.context = context;
    this.spiceManager = spiceManager;
  }

  /**
   * Clears before copying, so passing the adapter's own list empties it.
   */
  public void setList(List<DbRatingType> list) {
    this.list.clear();
    this.list.addAll(list);
  }

  @Override
  public void clear() {
    list.clear();
  }

  @Override
  public void add(DbRatingType r) {
    list.add(r);
  }

  @Override
  public int getPosition(DbRatingType item) {
    return list.indexOf(item);
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public DbRatingType getItem(int pos) {
    // Positions at or past the end return null.
    return pos < list.size() ? list.get(pos) : null;
  }

  public void removeAtPos(int pos) {
    if (pos < list.size())
      list.remove(pos);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    DbRatingType jt = getItem(position);
    // A new row is inflated on every call and convertView is never reused, so no image reset is
    // needed before the load.
    View v = context.getLayoutInflater().inflate(R.layout.table_rating_types_item, null);
    TextView nm = (TextView) v.findViewById(R.id.name);
    ImageView ava = (ImageView) v.findViewById(R.id.avatar);
    ImageView arr = (ImageView) v.findViewById(R.id.arrow);

    BitmapUrlHelper.loadOneImage(jt.getImageUrl(), ava, spiceManager, BitmapUrlHelper.getLinkTail(jt.getImageUrl()));

    nm.setText(jt.getTitle());
    // The tag holds the type's value, not the row position.
    v.setTag(jt.getValue());
    return v;
  }
}
