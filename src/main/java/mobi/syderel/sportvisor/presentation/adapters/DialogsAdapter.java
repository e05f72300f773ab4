/*
 * Shows the user's conversations as swipeable dialog_row rows: the partner's name, avatar and
 * online icon, plus the last message's text and time, colored and weighted by direction and read
 * state. Each row scrolls sideways to reveal a delete button. A scroll listener, attached when the
 * row is touched, snaps the row fully open or shut. mPos remembers the one open row, so hidePrev
 * can close it when another opens and rebinding can restore it. Tapping the front opens
 * MessagesFragment for that user; tapping delete sends PostDelDialogRequest and drops the row
 * locally.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;

import java.util.LinkedList;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.helpers.LoadedBitmap;
import mobi.syderel.sportvisor.data.json_mapping.social.dialogs.JsonDialogUser;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.dialogs.PostDelDialogRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.fragments.social.MessagesFragment;
import mobi.syderel.sportvisor.presentation.views.ScrollListItem;

public class DialogsAdapter extends ArrayAdapter<JsonDialogUser> {
	private List<JsonDialogUser> list;
	private Activity context;

	private SpiceManager spiceManager;

	public DialogsAdapter(Activity context, List<JsonDialogUser> list,
			SpiceManager sm) {
		super(context, android.R.layout.simple_list_item_single_choice, list);
		this.list = list;
		this.context = context;
		spiceManager = sm;
	}

	public void setList(List<JsonDialogUser> list) {
		this.list.clear();
		this.list.addAll(list);
	}

	@Override
	public void clear() {
		this.list.clear();
	}

	@Override
	public void add(JsonDialogUser object) {
		list.add(object);
	}

	@Override
	public int getPosition(JsonDialogUser object) {
		return this.list.indexOf(object);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public JsonDialogUser getItem(int pos) {
		if (pos < this.list.size())
			return this.list.get(pos);
		return null;
	}

	public void removeAtPos(int pos) {
		if (pos < this.list.size())
			this.list.remove(pos);
	}

	/**
	 * Position of the row currently swiped open, or -1 when none is; hidePrev writes it, and
	 * binding and the draw visitor read it.
	 */
	int mPos = -1;
	/**
	 * Width of the delete button, recorded each time a row snaps open.
	 */
	int delwidth = 0;

	@Override
	public View getView(final int position,
			final View convertView, final ViewGroup parent) {
		final JsonDialogUser dialog = getItem(position);

		LinkedList<LoadedBitmap> bitmaps = new LinkedList<LoadedBitmap>();
		LayoutInflater li = context.getLayoutInflater();
		final ScrollListItem row;
		if (convertView == null) {
			row = (ScrollListItem) li.inflate(R.layout.dialog_row, null);
		} else {
			row = (ScrollListItem) convertView;

			// A recycled view may still be scrolled open from another position. Only the row at
			// mPos keeps its offset; any other is reset to closed.
			if (position != mPos && row.getScrollX() > 0)
				row.setScrollX(0);
		}

		TextView nameView = (TextView) row.findViewById(R.id.name);
		nameView.setText(dialog.getLastname() + " " + dialog.getFirstname());
		TextView mes = ((TextView) row.findViewById(R.id.message));
		mes.setText(Html.fromHtml(dialog.getLast_message().getText()));

		TextView timeView = (TextView) row.findViewById(R.id.time);
		// Each space in the date text becomes a line break, so a two-part date and time stack on
		// two lines.
		timeView.setText((dialog.getLast_message().getNiceDate()).replace(" ",
				"\n"));

		// Two tests pick the background. Whether the last message's author id equals the dialog's
		// user id chooses the out or the in color pair, and unread chooses the dark shade of that
		// pair; unread text is also bold.
		if (dialog.getLast_message().getAuthor_id() == dialog.getUser_id()) {
			if (dialog.getLast_message().isUnread())
				mes.setBackgroundColor(context.getResources().getColor(
						R.color.message_out_dark));
			else
				mes.setBackgroundColor(context.getResources().getColor(
						R.color.message_out));
		} else {
			if (dialog.getLast_message().isUnread())
				mes.setBackgroundColor(context.getResources().getColor(
						R.color.message_in_dark));
			else
				mes.setBackgroundColor(context.getResources().getColor(
						R.color.message_in));

		}

		mes.setTypeface(null, dialog.getLast_message().isUnread() ? Typeface.BOLD : Typeface.NORMAL);

		ImageView ava = (ImageView) row.findViewById(R.id.ava);

		bitmaps.add(new LoadedBitmap(dialog.getAvatar(), BitmapUrlHelper
				.getLinkTail(dialog.getAvatar()), ava));
		ImageView status = (ImageView) row.findViewById(R.id.status);
		if (dialog.isIs_online())
			status.setImageResource(R.drawable.ico_online);
		else
			status.setImageResource(R.drawable.ico_offline);

		BitmapUrlHelper.loadImages(bitmaps, spiceManager);

		final Button delete = (Button) row.findViewById(R.id.back);

		LinearLayout front = (LinearLayout) row.findViewById(R.id.front);

		Display display = context.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// The front panel is sized to the full screen width, so the delete button lies past the
		// right edge and shows only when the row scrolls.
		front.getLayoutParams().width = size.x;

		final ScrollListItem item = row;

		// Reopening waits for drawing because the delete button's width is 0 until it has been
		// laid out. first is fixed at bind time to whether this position is the open one, and it
		// is cleared after the first draw so later draws do not force the offset again.
		row.setOnDrawVisitor(new ScrollListItem.OnDrawVisitor() {
			boolean first = mPos == position;

			@Override
			public void visit() {
				if (first)
					item.setScrollX(delete.getWidth());
				first = false;
			}
		});

		// Snaps the row fully open (showing the delete button) or closed depending on swipe direction
		final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
			// Offsets at the last snap. pos minus oldpos gives the direction: 0 to 15 is positive
			// and opens the row, 40 back to 30 is negative and closes it.
			int oldpos = 0;
			int pos = 0;

			@Override
			public void onScrollChanged() {

				pos = item.getScrollX();

				if (pos - oldpos > 0) {
					Log.i("POS", pos + "");
					// Closes whichever other row was open and marks this position as the open one
					// before snapping.
					hidePrev(parent, position);
					setDelWidth(delete.getWidth());
					item.smoothScrollTo(delete.getWidth(), 0);

					oldpos = pos;
				}

				if (pos - oldpos < 0) {
					item.smoothScrollTo(0, 0);
					oldpos = pos;
				}
			}
		};

		row.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Listeners go onto the shared view tree observer. The one added at this row
				// view's previous touch, kept in its tag under R.id.back, is removed first, so
				// each row view keeps at most one.
				final ViewTreeObserver observer = item.getViewTreeObserver();
				ViewTreeObserver.OnScrollChangedListener prev = (ViewTreeObserver.OnScrollChangedListener) item
						.getTag(R.id.back);
				if (prev != null)
					observer.removeOnScrollChangedListener(prev);
				observer.addOnScrollChangedListener(onScrollChangedListener);
				item.setTag(R.id.back, onScrollChangedListener);
				// Returning false leaves the touch to the row's own scrolling and to click
				// handling.
				return false;
			}
		});

		front.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				item.smoothScrollTo(0, 0);
				// Passes the displayed name and the user id as fragment arguments; the context
				// must be a SocialActivity for the cast.
				Bundle args = new Bundle();
				args.putString("name",
						dialog.getLastname() + " " + dialog.getFirstname());
				args.putInt("userid", dialog.getUser_id());

				((SocialActivity) context).showFragment(new MessagesFragment(),
						args);
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing -1 closes any open row and leaves none marked open, since the positions
				// after the removed row shift down by one.
				hidePrev(parent, -1);
				int id = dialog.getUser_id();
				// The request is queued with no listener, and the row is removed from the list
				// right away, before any response.
				performDeleteRequest(id);
				removeAtPos(position);
				notifyDataSetChanged();
			}
		});

		return row;

	}

	void setDelWidth(int i) {
		delwidth = i;
	}

	private void hidePrev(ViewGroup parent, int i) {
		// Only an open row inside the visible range has a child view to close. Its child index is
		// mPos minus the first visible position, so mPos 7 with first visible 5 is child 2. mPos
		// -1 is never in range.
		if (mPos >= ((ListView) parent).getFirstVisiblePosition()
				&& mPos <= ((ListView) parent).getLastVisiblePosition()) {
			int pos = mPos - ((ListView) parent).getFirstVisiblePosition();
			((HorizontalScrollView) parent.getChildAt(pos)).scrollTo(0, 0);
		}
		mPos = i;
	}

	public void performDeleteRequest(int id) {
		// Sends the stored login token together with the partner's user id.
		PostDelDialogRequest request = new PostDelDialogRequest(id, DbLoginInfo
				.getInfo().getToken());
		spiceManager.execute(request, null);
	}

	/**
	 * Linear scan that returns the first dialog with a matching user id, or null if there is none.
	 */
	public JsonDialogUser getItemById(int user_id) {
		for (JsonDialogUser user : list) {
			if (user.getUser_id() == user_id)
				return user;
		}
		return null;
	}

	/**
	 * Returns the held list itself, so changes made through it alter what the adapter shows.
	 */
	public List<JsonDialogUser> getList() {
		return list;
	}

}
