/*
 * Shows a ranked table of JsonCommandRating entries, inflating a fresh
 * command_rating_table_list_item for every row with place, full name, team and one statistic. The
 * column field picks which statistic fills the result cell. setCulumn changes it and redraws the
 * whole list.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonCommandRating;

public class CommandRatingAdapter extends ArrayAdapter<JsonCommandRating> {
	private List<JsonCommandRating> list;
	private Activity context;
	/**
	 * Index of the statistic shown in the result cell, from 0 to 6; it starts at 0, the score.
	 */
	private int column = 0;

	public CommandRatingAdapter(Activity context, List<JsonCommandRating> list) {
		super(context, android.R.layout.simple_list_item_single_choice, list);
		this.list = list;
		setNotifyOnChange(true);
		this.context = context;
	}

	public void setList(List<JsonCommandRating> list) {
		this.list.clear();
		this.list.addAll(list);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final JsonCommandRating rating = this.list.get(position);

		View result = null;
		// A new row is inflated on each call and convertView is not reused, so no state carries
		// over between rows.
		result = context.getLayoutInflater().inflate(
				R.layout.command_rating_table_list_item, null);

		TextView place = (TextView) result.findViewById(R.id.place_item);
		TextView fio = (TextView) result.findViewById(R.id.fio_item);
		TextView result1 = (TextView) result.findViewById(R.id.result_item);
		TextView team = (TextView) result.findViewById(R.id.team_item);

		// Place comes from the row position, not from the data, so position 0 shows 1.
		place.setText("" + (position + 1));
		fio.setText(rating.getFirstname() + " " + rating.getLastname());
		// String concatenation turns the value into text, so a null team shows as the word null.
		team.setText("" + rating.getSteam());


		// A column outside 0 to 6 sets nothing, so the cell keeps whatever text the freshly
		// inflated layout holds.
		switch (column) {
		case 0:
			result1.setText(""+ rating.getScore());
			break;
		case 1:
			result1.setText(""+ rating.getLastname());
			break;
		case 2:
			result1.setText(""+ rating.getGames());
			break;
		case 3:
			result1.setText(""+ rating.getMinutes_per_game());
			break;
		case 4:
			result1.setText(""+ rating.getScore_per_game());
			break;
		case 5:
			result1.setText(""+ rating.getYellow_cards());
			break;
		case 6:
			result1.setText(""+ rating.getRed_cards());
			break;
		default:
			break;
		}
		return result;
	}
	
	public void setCulumn(int value)
	{
		column = value;
		// Notifying makes the list rebind every visible row, so each row picks up the new column.
		this.notifyDataSetChanged();
		
	}
	
	
}
