/*
 * Shows personal rating rows, each with a place, a name and a result, from the list the base
 * adapter also holds. setNotifyOnChange covers only the base class's own add, remove and clear
 * calls. Because setList edits the list directly, the caller must still call notifyDataSetChanged.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonPersonalRating;

public class PersonalRatingAdapter extends ArrayAdapter<JsonPersonalRating> {
  private List<JsonPersonalRating> list;
  private Activity context;

  public PersonalRatingAdapter(Activity context, List<JsonPersonalRating> list) {
    super(context, android.R.layout.simple_list_item_single_choice, list);
    this.list = list;
    setNotifyOnChange(true);
    this.context = context;
  }

  public void setList(List<JsonPersonalRating> list) {
    this.list.clear();
    this.list.addAll(list);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A new row is inflated on every call, and convertView is not reused.
    View view = context.getLayoutInflater().inflate(R.layout.personal_rating_table_list_item, null);

    JsonPersonalRating rating = list.get(position);

    TextView place = (TextView) view.findViewById(R.id.place_item);
    TextView fio = (TextView) view.findViewById(R.id.fio_item);
    TextView result = (TextView) view.findViewById(R.id.result_item);

    // Appending an empty string turns each value into text. A number therefore shows as digits
    // instead of being read by setText as a resource id, and null shows as "null".
    place.setText(rating.getPlace() + "");
    fio.setText(rating.getName() + "");
    result.setText(rating.getResult() + "");

    return view;
  }
}
