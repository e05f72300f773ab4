/*
 * Backs the photo picker of AddNewsFragment with a list of local file paths that this adapter and
 * its base ArrayAdapter share. add, getCount and getItem work on the list directly. The remove
 * icon goes through ArrayAdapter.remove on the same object, then notifies the view and asks the
 * fragment to refresh. getView builds a fresh row on each call and decodes the file at that
 * moment.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.presentation.fragments.social.AddNewsFragment;
import mobi.syderel.sportvisor.presentation.views.ImageHelper;

/**
 * Items are local paths of the photos picked for a new post. Each row shows a downscaled copy of
 * the file and a remove icon.
 */
public class NewsSocialPhotosAddAdapter extends ArrayAdapter<String> {

	/**
	 * The indicator's tag is the path. ArrayAdapter.remove deletes the first equal path from the
	 * shared list. The fragment is then told to refresh its lists.
	 */
	View.OnClickListener mList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			remove((String) v.getTag());
			notifyDataSetChanged();
			frag.refeshLists();
		}
	};

	/**
	 * This is the same object handed to super. setList refills it rather than replacing it, so the
	 * two views of the data never drift apart.
	 */
	private ArrayList<String> list;
	private final LayoutInflater inflater;
	private Activity mContext;

	private final AddNewsFragment frag;

	/**
	 * listobject must stay the same ArrayList that ArrayAdapter holds, so that remove in the click
	 * listener also changes getCount.
	 */
	public NewsSocialPhotosAddAdapter(Activity activity, ArrayList<String> listobject, SpiceManager sm, AddNewsFragment f) {
		super(activity, android.R.layout.simple_list_item_single_choice, listobject);
		this.list = listobject;
		mContext = activity;
		inflater = mContext.getLayoutInflater();

		frag = f;
	}

	/**
	 * Copies into the existing list, so the object shared with the base class and returned by
	 * getList stays the same. Callers must notify the view themselves.
	 */
	public void setList(List<String> list) {
		this.list.clear();
		this.list.addAll(list);
	}

	@Override
	public void add(String object) {
		// This bypasses ArrayAdapter.add, so nothing is notified. The caller refreshes the view
		// after adding.
		list.add(object);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int pos) {
		// A position at or past the end gives null instead of throwing. A negative position still
		// throws from list.get.
		return pos < list.size() ? list.get(pos) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String photo = getItem(position);

		// A new row is inflated on every call, so the decoded bitmap belongs to that row alone.
		RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.photo_element_add, null);
		ImageView iv = (ImageView) row.findViewById(R.id.image);
		ImageView ind = (ImageView) row.findViewById(R.id.ind);

		// The file is decoded again on every getView call, on the calling thread.
		Bitmap image = ImageHelper.decodeSampledBitmapFromResource(photo, 300);
		iv.setImageBitmap(image);

		// The click listener reads this path back to remove the item.
		ind.setTag(photo);
		// Every row shares this one listener, and the tag set above tells the rows apart.
		ind.setOnClickListener(mList);

		return row;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<String> getList() {
		return list;
	}

}
