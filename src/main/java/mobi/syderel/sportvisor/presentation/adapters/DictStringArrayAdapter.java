/*
 * Adapter for DictStringRecord entries that shows each record's value and offers a
 * case-insensitive prefix filter for autocomplete-style input. The constructor keeps a shallow
 * copy of the starting records in itemsAll. The filter and both getBy lookups search that copy, so
 * narrowing the visible items never hides a record from them.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.syderel.sportvisor.data.helpers.DictStringRecord;

public class DictStringArrayAdapter extends ArrayAdapter<DictStringRecord> {
ArrayList<DictStringRecord> list;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new dropdown item on every call, ignoring convertView, and shows the value at
		// that position in list.
		TextView view = (TextView)View.inflate(getContext(), android.R.layout.simple_spinner_dropdown_item, null);
			view.setText(list.get(position).getValue());
		return view;
	}
	
	public DictStringArrayAdapter(Context context, int textViewResourceId, ArrayList<DictStringRecord> list) {
		super(context, textViewResourceId,list);
		this.list = list;
		// ArrayList.clone is shallow: the copy shares the record objects, but its membership stays
		// fixed when the adapter's contents change.
		itemsAll = (ArrayList<DictStringRecord>) list.clone();
	}
	private ArrayList<DictStringRecord> itemsAll;
	boolean required;

	Filter nameFilter = new Filter() {
		@Override
		public String convertResultToString(Object resultValue) {
		    String str = ((DictStringRecord) resultValue).getValue();
		    return str;
		}
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
		    FilterResults results;
		    // Keeps records whose lower-cased value starts with the lower-cased constraint, so ab
		    // matches Abc but not cab. A null constraint yields an empty result with count 0.
		    if(constraint != null) {
		        ArrayList<DictStringRecord> suggestions = new ArrayList<DictStringRecord>(); 
		        for (DictStringRecord customer : itemsAll) {       
		            if(customer.getValue().toLowerCase().startsWith(constraint.toString().toLowerCase()))             
		                suggestions.add(customer);          
		        }
		                results = new FilterResults();
		                results.values = suggestions;
		                results.count = suggestions.size();

		                    }
		    else {  
		        results = new FilterResults();
		    }
		    return results;
		}            
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)    {          
		    ArrayList<DictStringRecord> filteredList = (ArrayList<DictStringRecord>) results.values;
		    // A zero count, from no matches or from a null constraint, leaves the current items as
		    // they are. Otherwise the items are replaced by the matches and the view is notified.
		    if(results != null && results.count > 0) {
		        clear();
		        for (DictStringRecord c: filteredList) {   
		            Log.i("sugg", c.getValue());
		            add(c);
		        }
		        notifyDataSetChanged();
		    }
		}
	};
	@Override
	public Filter getFilter() {
		return nameFilter;
	}	
		
	public DictStringRecord getByValue(String c) {
		for (DictStringRecord cr : itemsAll) {
			// Exact match ignoring case, checked over itemsAll; returns the first hit, or null.
			if (cr.getValue().equalsIgnoreCase(c))
				return cr;
		}
		return null;
	}
	
	public DictStringRecord getByRecordId(final int CountryId) {
		// Searches the full record set by id, returning the first match or null.
		for (DictStringRecord cu : itemsAll) {
			if (cu.getId() == CountryId)
				return cu;
		}
		return null;

	}
	}
