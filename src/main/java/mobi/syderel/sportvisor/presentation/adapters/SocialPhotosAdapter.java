/*
 * Shows a grid or list of photos that can be multi-selected, with the selection kept as a list of
 * image strings. getView reuses rows when it can, resets the thumbnail to a placeholder, redraws
 * the selection indicator from the selected list, and starts an asynchronous image load through
 * BitmapUrlHelper and the given SpiceManager. Each row is tagged with its image string. The shared
 * click listener reads that tag to add or remove the photo from the selection. Lookups find a
 * photo's index by id, or its id by image string.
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
import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhoto;

public class SocialPhotosAdapter extends ArrayAdapter<JsonPhoto> 
{
	/**
	 * Toggles the tapped row: the row's tag is its image string, so it is removed from the
	 * selection and the indicator is cleared, or it is added and the indicator is shown.
	 */
	View.OnClickListener mList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if(selected.contains(v.getTag())){
				((ImageView)v.findViewById(R.id.ind)).setImageBitmap(null);
				// The cast to String selects List.remove(Object), so the string itself is removed
				// rather than an index.
				selected.remove((String)v.getTag());
			}
			else{
				((ImageView)v.findViewById(R.id.ind)).setImageResource(R.drawable.ico_addimage);
				selected.add((String)v.getTag());
			}
		}
	};
	
	private List<JsonPhoto> list;
	private final LayoutInflater inflater;
	private Activity mContext;
	private SpiceManager spiceManager;
	
	/**
	 * Image strings of the selected photos. setSelected replaces the reference, so the caller's
	 * list and the adapter then share one object.
	 */
	private List<String> selected;
	
	public List<String> getSelected() {
		return selected;
	}

	public void setSelected(List<String> selected) {
		this.selected = selected;
	}

	public SocialPhotosAdapter(Activity activity, List<JsonPhoto> listobject, SpiceManager sm) 
	{
		super(activity, android.R.layout.simple_list_item_single_choice, listobject);
		this.list = listobject;
		mContext = activity;
		this.spiceManager = sm;
		inflater = mContext.getLayoutInflater();
		
		selected = new ArrayList<String>();
	}

	
	public void setList(List<JsonPhoto> list){
		this.list.clear();
		this.list.addAll(list);
	}
	
	
	@Override
	public void clear() {
	    list.clear();
	}
	
	@Override
	public void add(JsonPhoto object) {
	    list.add(object);
	}
	
	@Override
	public int getPosition(JsonPhoto object) {
	    return list.indexOf(object);
	}
	
	@Override
	public int getCount() 
	{
		return list.size();
	}
	
	@Override
	public JsonPhoto getItem(int pos) 
	{
		// A position past the end gives null instead of throwing.
		return pos < list.size() ? list.get(pos) : null;
	}
	
	public void removeAtPos(int pos) 
	{
		// Positions at or past the end are ignored.
		if(pos < list.size()){
			list.remove(pos);
		}
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{	
		JsonPhoto photo = getItem(position);
		
		final LinearLayout row;  
        final ImageView iv;
        final ImageView ind;
        
		if(convertView == null)
		{
			row = (LinearLayout)inflater.inflate(R.layout.photo_element, null);
	        iv = (ImageView)row.findViewById(R.id.image);
	        ind = (ImageView)row.findViewById(R.id.ind);
		}
		else
		{
	        row = (LinearLayout)convertView;
	        iv = (ImageView)row.findViewById(R.id.image);
	        // A reused row still shows the previous photo, so it is reset to the placeholder until
	        // the new image arrives.
	        iv.setImageResource(R.drawable.image_dummy);
	        ind = (ImageView)row.findViewById(R.id.ind);
		}
        
        // The indicator is always set in one direction or the other, because a reused row may
        // still show the state of another photo.
        if(selected.contains(photo.getImage()))
		{
        	ind.setImageResource(R.drawable.ico_addimage);
		}
        else
        {
        	ind.setImageBitmap(null);
        }
        
        BitmapUrlHelper.loadOneImage(photo.getImage(), iv, spiceManager, BitmapUrlHelper.getLinkTail(photo.getImage()));
		
		TextView title = (TextView)row.findViewById(R.id.title);  		
		title.setText(photo.getDescription());
		
		// The click listener identifies the photo by this tag, so it must match the strings kept
		// in selected.
		row.setTag(photo.getImage());
		row.setOnClickListener(mList);
		
		return row;  
	}
	
	/**
	 * Returns the index of the first non-null photo with the same id as jvi, or -1.
	 */
	public int search(JsonPhoto jvi) 
	{
		int listpos = -1;
		for(JsonPhoto li : list){
			if(li != null && li.getId() == jvi.getId()){
				listpos = list.indexOf(li); 
				break;
			}
		}
		return listpos;
	}
	
	/**
	 * Returns the id of the first photo whose image equals the given string, not its index; -1
	 * means no match.
	 */
	public int getIdForImage(String image) 
	{
		int listpos = -1;
		for(JsonPhoto li : list){
			if(li != null && li.getImage().equals(image)){
				listpos = li.getId(); 
				break;
			}
		}
		return listpos;
	}
}
