/*
 * Binds a list of JsonChamp records to rows of the table_rating_types_item layout, each row
 * showing the champ's title and its logo, which is fetched through BitmapUrlHelper using the
 * supplied SpiceManager. Every override reads or edits the held list field directly. So setList,
 * add, clear and removeAtPos change what getCount and getView see, but none of them notifies the
 * view, and callers call notifyDataSetChanged afterwards.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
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
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonChamp;

public class ChampAdapter extends ArrayAdapter<JsonChamp> {
	private List<JsonChamp> list;
	private Activity context;
	
	  private SpiceManager spiceManager;
	
	public ChampAdapter(Activity context, ArrayList<JsonChamp> list, SpiceManager sm) {
		super(context, R.layout.table_rating_types_item, list);
		this.list = list;
		this.context = context;
		spiceManager = sm;
	}

	/**
	 * Empties the held list and then copies the given items in. Passing the adapter's own list
	 * would leave it empty, because the clear runs first.
	 */
	public void setList(List<JsonChamp> list) {
		this.list.clear();
		this.list.addAll(list);
	}

	@Override
	public void clear() {
		this.list.clear();
	}

	@Override
	public void add(JsonChamp object) {
		list.add(object);
	}
	
	@Override
	public int getPosition(JsonChamp object) {
		return this.list.indexOf(object);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public JsonChamp getItem(int pos) {
		// A position at or past the end yields null instead of throwing; for example, pos 3 on a
		// three-item list returns null.
		if(pos<this.list.size())return this.list.get(pos);
		return null;
	}
	public void removeAtPos(int pos) {
		if (pos < this.list.size())
			this.list.remove(pos);
	}


	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		JsonChamp org = this.list.get(position);
		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			v = inflater.inflate(R.layout.table_rating_types_item, null);
		} else {
			v = convertView;
		}
		
		TextView nm = (TextView)v.findViewById(R.id.name);
		ImageView ava = (ImageView)v.findViewById(R.id.avatar);
		// Setting the avatar to plain white first keeps a recycled row from showing the previous
		// champ's logo until the new one arrives.
		ava.setImageResource(R.color.white);
		
		ImageView view = (ImageView)v.findViewById(R.id.arrow);
		
		nm.setText(org.getTitle());
		// The tail of the logo link is passed alongside the full link and the target view.
		BitmapUrlHelper.loadOneImage(org.getLogo(), ava, spiceManager, BitmapUrlHelper.getLinkTail(org.getLogo()));
		
		return v;
	}
}
