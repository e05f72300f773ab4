/*
 * Lists rating names. Each row replaces the year placeholder in its name and shows a fixed icon
 * chosen by position. A new row is inflated on every call.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import mobi.syderel.sportvisor.R;

public class RatingAdapter extends ArrayAdapter<String> {
  private List<String> list;
  private Activity context;

  public RatingAdapter(Activity context, List<String> list) {
    super(context, android.R.layout.simple_list_item_single_choice, list);
    this.list = list;
    // Notification follows only the base class's own mutators. setList edits the list directly, so
    // callers must notify the view themselves.
    setNotifyOnChange(true);
    this.context = context;
  }

  /**
   * Clears before copying, so passing the adapter's own list empties it.
   */
  public void setList(List<String> list) {
    this.list.clear();
    this.list.addAll(list);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = context.getLayoutInflater().inflate(R.layout.list_item_rating, null);

    TextView tv = (TextView) view.findViewById(R.id.rating_name);

    String name = list.get(position);

    // Every "%year%" in the name becomes the current calendar year from the device clock.
    name = name.replace("%year%", "" + Calendar.getInstance().get(Calendar.YEAR));

    tv.setText(name);

    ImageView iv = (ImageView) view.findViewById(R.id.rating_logo);

    // Positions 0 and 4 get ico1, position 1 gets ico2 and position 2 gets ico3. Any other
    // position keeps whatever image the freshly inflated layout sets.
    if (position == 0) {
      iv.setImageResource(R.drawable.ico1);
    }
    if (position == 1) {
      iv.setImageResource(R.drawable.ico2);
    }
    if (position == 2) {
      iv.setImageResource(R.drawable.ico3);
    }

    if (position == 4) {
      iv.setImageResource(R.drawable.ico1);
    }

    return view;
  }
}
