/*
 * Lists the ids of photos picked for a news post. For each row, the adapter fetches the photo
 * record by id through the SpiceManager and then loads its image into the row. Tapping a row's
 * indicator removes that id, redraws the list and tells the owning AddNewsFragment to refresh its
 * own lists. getList exposes the live id list so the fragment can read the current choice.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhoto;
import mobi.syderel.sportvisor.data.requests.social.photos.PhotoRequest;
import mobi.syderel.sportvisor.presentation.fragments.social.AddNewsFragment;

public class SocialPhotosAddAdapter extends ArrayAdapter<Integer> 
{
	View.OnClickListener mList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the row's Integer id, so remove takes out that value rather than a
			// position; the fragment is told afterwards so it can refresh its lists.
			remove((Integer)v.getTag());
			notifyDataSetChanged();
			frag.refeshLists();
		}
	};
	
	private ArrayList<Integer> list;
	private final LayoutInflater inflater;
	private Activity mContext;
	private SpiceManager spiceManager;
	
	private final AddNewsFragment frag;
	
	
	public SocialPhotosAddAdapter(Activity activity, ArrayList<Integer> listobject, SpiceManager sm, AddNewsFragment f) 
	{
		super(activity, android.R.layout.simple_list_item_single_choice, listobject);
		this.list = listobject;
		mContext = activity;
		this.spiceManager = sm;
		inflater = mContext.getLayoutInflater();
	
		frag = f;
	}

	
	public void setList(List<Integer> list){
		this.list.clear();
		this.list.addAll(list);
	}
	
	
	@Override
	public void clear() {
	    list.clear();
	}
	
	@Override
	public void add(Integer object) {
	    list.add(object);
	}
	
	@Override
	public int getPosition(Integer object) {
	    return list.indexOf(object);
	}
	
	@Override
	public int getCount() 
	{
		return list.size();
	}
	
	@Override
	public Integer getItem(int pos) 
	{
		return pos < list.size() ? list.get(pos) : null;
	}
	
	public void removeAtPos(int pos) 
	{
		if(pos < list.size()){
			list.remove(pos);
		}
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{	
		// Unboxes the id; this assumes position is within the list, since getItem returns null
		// past the end.
		int photo = (int)getItem(position);
		
		final RelativeLayout row;  
        final ImageView iv;
        final ImageView ind;
        
		
	        // Each call inflates a new row, so the ImageView captured by the request callback
	        // belongs only to this row and is not shared with another position.
	        row = (RelativeLayout)inflater.inflate(R.layout.photo_element_add, null);
	        iv = (ImageView)row.findViewById(R.id.image);
	        ind = (ImageView)row.findViewById(R.id.ind);
		
		PhotoRequest request = new PhotoRequest(photo);
		// On failure nothing happens, and the row keeps the image set in its layout.
		spiceManager.execute(request, new RequestListener<JsonPhoto>() {
	
			@Override
			public void onRequestFailure(SpiceException spiceException) {
			}

			@Override
			public void onRequestSuccess(JsonPhoto result) {
				
				// The image is loaded only when the fetched record has a non-empty image string.
				if(result != null && result.getImage() != null && !result.getImage().isEmpty()){
					BitmapUrlHelper.loadOneImage(result.getImage(), iv, spiceManager, BitmapUrlHelper.getLinkTail(result.getImage()));
				}
			}
		});
        
		// The tag is placed on the indicator, not on the row, so only a tap on the indicator
		// removes the photo.
		ind.setTag(photo);
		ind.setOnClickListener(mList);
		
		return row;  
	}
	
	/**
	 * Returns the index of the first id equal to jvi, or -1 when it is absent.
	 */
	public int search(int jvi) 
	{
		int listpos = -1;
		for(int li : list){
			if(li == jvi){
				listpos = list.indexOf(li); 
				break;
			}
		}
		return listpos;
	}
	
	public ArrayList<Integer> getList() {
		return list;
	}

}
