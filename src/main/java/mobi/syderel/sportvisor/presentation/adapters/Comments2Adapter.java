/*
 * Renders JsonComment2 items as comment_row rows: the author name, HTML-formatted text, a readable
 * date, a like count and an avatar loaded through BitmapUrlHelper. Tapping the avatar or the name
 * opens ProfileFragment for the comment's author inside the hosting SocialActivity. The list edits
 * setList, add, clear and removeAtPos work on the held list without notifying, so callers refresh
 * the view themselves.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;

import java.util.LinkedList;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.helpers.LoadedBitmap;
import mobi.syderel.sportvisor.data.json_mapping.social.comments.JsonComment2;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.fragments.social.ProfileFragment;

public class Comments2Adapter extends ArrayAdapter<JsonComment2> {
	private List<JsonComment2> list;
	private Activity context;
	private int ownid;

	private SpiceManager spiceManager;

	public Comments2Adapter(Activity context, List<JsonComment2> list,
			SpiceManager sm) {
		super(context, android.R.layout.simple_list_item_single_choice, list);
		this.list = list;
		this.context = context;
		spiceManager = sm;
	}

	public void setUserId(int id) {
		ownid = id;
	}

	/**
	 * Clears before copying, so the argument must be a different list from the one held, or the
	 * result is empty.
	 */
	public void setList(List<JsonComment2> list) {
		this.list.clear();
		this.list.addAll(list);
	}

	@Override
	public void clear() {
		this.list.clear();
	}

	@Override
	public void add(JsonComment2 object) {
		list.add(object);
	}

	@Override
	public int getPosition(JsonComment2 object) {
		return this.list.indexOf(object);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public JsonComment2 getItem(int pos) {
		// Returns null for any position at or beyond the list size instead of throwing.
		if (pos < this.list.size())
			return this.list.get(pos);
		return null;
	}

	public void removeAtPos(int pos) {
		if (pos < this.list.size())
			this.list.remove(pos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final JsonComment2 message = getItem(position);
		LinkedList<LoadedBitmap> bitmaps = new LinkedList<LoadedBitmap>();
		LayoutInflater li = context.getLayoutInflater();
		LinearLayout row;
		// A recycled row is reused as is; every text, image and listener is set again below, so
		// nothing from its previous comment survives.
		if (convertView != null) {
			row = (LinearLayout) convertView;
		} else {
			row = (LinearLayout) li.inflate(R.layout.comment_row, null);
		}

		TextView nameView = (TextView) row.findViewById(R.id.name);
		nameView.setText(message.getName());
		TextView textView = (TextView) row.findViewById(R.id.textnews);
		// The comment text is parsed as HTML, so its markup is rendered instead of shown
		// literally.
		textView.setText(Html.fromHtml(message.getText()));
		TextView dateView = (TextView) row.findViewById(R.id.date);
		dateView.setText(message.getNiceDate());

		int likes = 0;
		// A null likes list counts as zero; otherwise the count is its size, so three likes show
		// the fixed label followed by 3.
		if (message.getLikes() != null)
			likes = message.getLikes().size();

		TextView likesView = (TextView) row.findViewById(R.id.add_to);
		likesView.setText("Понравилось: " + likes);

		ImageView ava = (ImageView) row.findViewById(R.id.ava);

		// The avatar goes into a one-element list because loadImages takes a batch of URL, link
		// tail and target view triples.
		bitmaps.add(new LoadedBitmap(message.getAvatar(), BitmapUrlHelper
				.getLinkTail(message.getAvatar()), ava));
		BitmapUrlHelper.loadImages(bitmaps, spiceManager);

		View.OnClickListener pro = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The author id comes from the final message captured at this bind. Each bind
				// installs a new listener that replaces the old one, so taps always refer to the
				// comment currently shown. The context must be a SocialActivity, or the cast
				// throws ClassCastException.
				Bundle b = new Bundle();
				b.putInt("user", message.getAuthor_id());
				((SocialActivity) getContext()).showFragment(
						new ProfileFragment(), b);

			}
		};

		ava.setOnClickListener(pro);
		nameView.setOnClickListener(pro);
		return row;

	}
}
