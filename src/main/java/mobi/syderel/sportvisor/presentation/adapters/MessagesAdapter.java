/*
 * Shows a conversation as message rows, choosing an outgoing or incoming layout by comparing each
 * message's author with the id set through setUserId. Unread messages are drawn in bold on a
 * darker background, and each row's avatar is passed to BitmapUrlHelper with the given
 * SpiceManager. The constructor's list is held and shared with the superclass. setList refills it
 * in place, and the mutators leave redrawing to the caller. setUserId has to run before rows are
 * drawn, because the own id is 0 until then.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.graphics.Typeface;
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
import mobi.syderel.sportvisor.data.json_mapping.social.dialogs.JsonMessage;

public class MessagesAdapter extends ArrayAdapter<JsonMessage> {

    private List<JsonMessage> list;
    private Activity context;
    private SpiceManager spiceManager;
    /**
     * Id of the signed-in user. It is 0 until setUserId is called, so before that only messages
     * whose author id is 0 render as outgoing.
     */
    private int ownid;

    public MessagesAdapter(Activity context, List<JsonMessage> list, SpiceManager sm) {
        super(context, android.R.layout.simple_list_item_single_choice, list);
        this.list = list;
        this.context = context;
        spiceManager = sm;
    }

    public void setUserId(int id) {
        ownid = id;
    }

    public void setList(List<JsonMessage> list) {
        // Clears before copying, so passing the held list itself empties it.
        this.list.clear();
        this.list.addAll(list);
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public void add(JsonMessage object) {
        list.add(object);
    }

    @Override
    public int getPosition(JsonMessage item) {
        return list.indexOf(item);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public JsonMessage getItem(int pos) {
        // Returns null for positions at or past the end instead of throwing.
        return pos < list.size() ? list.get(pos) : null;
    }

    public void removeAtPos(int pos) {
        if (pos < list.size())
            list.remove(pos);
    }

    /**
     * Compares ids only and ignores every other field; returns true when any held message has the
     * id of the one given.
     */
    public boolean search(JsonMessage mes) {
        boolean res = false;
        for (JsonMessage m : list) {
            if (m.getId() == mes.getId()) {
                res = true;
                break;
            }
        }
        return res;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JsonMessage message = getItem(position);

        LinkedList<LoadedBitmap> bitmaps = new LinkedList<LoadedBitmap>();

        LinearLayout row;

        LayoutInflater li = context.getLayoutInflater();

        // The user's own messages get the outgoing layout and everyone else's the incoming one. A
        // new row is inflated on each call; convertView is not reused.
        if (ownid == message.getAuthor_id()) {
            row = (LinearLayout) li.inflate(R.layout.message_row_out, null);
        } else {
            row = (LinearLayout) li.inflate(R.layout.message_row_in, null);
        }

        TextView mesText = (TextView) row.findViewById(R.id.message);
        LinearLayout mesFrame = (LinearLayout) row.findViewById(R.id.back);
        mesText.setText(Html.fromHtml(message.getText()));

        TextView time = (TextView) row.findViewById(R.id.time);
        // Each space in the formatted date becomes a line break, so a date-and-time pair prints on
        // two lines.
        time.setText(message.getNiceDate().replace(" ", "\n"));

        // Read messages keep the layout's own background; only unread ones are made bold and
        // recoloured.
        if (message.isUnread()) {
            mesText.setTypeface(null, Typeface.BOLD);

            if (ownid == message.getAuthor_id()) {
                mesFrame.setBackgroundColor(context.getResources().getColor(R.color.message_in_dark));
            } else {
                mesFrame.setBackgroundColor(context.getResources().getColor(R.color.message_out_dark));
            }
        }

        ImageView ava = (ImageView) row.findViewById(R.id.ava);

        // Queues the avatar URL, its last path segment and the target view, then loads this
        // one-item batch on the next line.
        bitmaps.add(new LoadedBitmap(message.getAvatar(), BitmapUrlHelper.getLinkTail(message.getAvatar()), ava));

        BitmapUrlHelper.loadImages(bitmaps, spiceManager);

        return row;
    }

    /**
     * Scans the list in order and returns the first message with the given id, or null when none
     * matches.
     */
    public JsonMessage getItemById(int id) {
        JsonMessage mes = null;
        for (JsonMessage temp_mes : list) {
            if (temp_mes.getId() == id) {
                mes = temp_mes;
                break;
            }
        }
        return mes;
    }
}
