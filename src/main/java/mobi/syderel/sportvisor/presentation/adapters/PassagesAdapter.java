/*
 * Lists passages, one row per passage with its title and logo, using the same row layout as the
 * organisations list. The list stored here is the list the base ArrayAdapter was built with, so
 * edits through setList, add, clear and removeAtPos change what the view shows. None of these
 * calls notify the view; the caller must call notifyDataSetChanged. Rows are reused when the list
 * view offers one, and logos load through BitmapUrlHelper with the shared SpiceManager.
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
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonPassage;

public class PassagesAdapter extends ArrayAdapter<JsonPassage> {
  private List<JsonPassage> list;
  private SpiceManager spiceManager;
  private Activity context;

  public PassagesAdapter(Activity context, ArrayList<JsonPassage> list, SpiceManager spiceManager) {
    super(context, R.layout.table_rating_types_item, list);
    this.list = list;
    this.context = context;
    this.spiceManager = spiceManager;
  }

  /**
   * Clears and then copies, so passing the adapter's own list empties it.
   */
  public void setList(List<JsonPassage> list) {
    this.list.clear();
    this.list.addAll(list);
  }

  @Override
  public void clear() {
    list.clear();
  }

  @Override
  public void add(JsonPassage r) {
    list.add(r);
  }

  @Override
  public int getPosition(JsonPassage item) {
    return list.indexOf(item);
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public JsonPassage getItem(int pos) {
    // Positions at or past the end return null.
    return pos < list.size() ? list.get(pos) : null;
  }

  public void removeAtPos(int pos) {
    // A position past the end is ignored instead of throwing.
    if (pos < list.size())
      list.remove(pos);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    JsonPassage org = list.get(position);

    View v;
    if (convertView == null) {
      v = context.getLayoutInflater().inflate(R.layout.table_rating_types_item, null);
    } else {
      v = convertView;
    }
    TextView nm = (TextView) v.findViewById(R.id.name);
    ImageView ava = (ImageView) v.findViewById(R.id.avatar);
    // Blanks the avatar so a reused row does not show the last passage's logo while the new one
    // loads.
    ava.setImageResource(R.color.white);
    ImageView arr = (ImageView) v.findViewById(R.id.arrow);

    nm.setText(org.getTitle());

    BitmapUrlHelper.loadOneImage(org.getLogo(), ava, spiceManager, BitmapUrlHelper.getLinkTail(org.getLogo()));

    return v;
  }
}
