/*
 * Lists friends as rows showing name, avatar and an online or offline icon. The constructor's list
 * is held and shared with the superclass. setList refills it in place, and add, clear and
 * removeAtPos leave redrawing to the caller through notifyDataSetChanged. For each row, the avatar
 * is queued and passed to BitmapUrlHelper together with the SpiceManager given at construction.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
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
import mobi.syderel.sportvisor.data.json_mapping.social.friends.JsonFriend;

public class FriendsAdapter extends ArrayAdapter<JsonFriend> {

    private List<JsonFriend> list;
    private Activity context;
    private SpiceManager spiceManager;

    public FriendsAdapter(Activity context, List<JsonFriend> list, SpiceManager sm) {
        super(context, android.R.layout.simple_list_item_single_choice, list);
        this.list = list;
        this.context = context;
        spiceManager = sm;
    }

    public void setList(List<JsonFriend> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public void add(JsonFriend object) {
        list.add(object);
    }

    @Override
    public int getPosition(JsonFriend item) {
        return list.indexOf(item);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public JsonFriend getItem(int pos) {
        // Returns null for positions at or past the end instead of throwing.
        return pos < list.size() ? list.get(pos) : null;
    }

    public void removeAtPos(int pos) {
        if (pos < list.size())
            list.remove(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JsonFriend friend = getItem(position);

        LinkedList<LoadedBitmap> bitmaps = new LinkedList<LoadedBitmap>();

        // Inflates a new row on every call; convertView is never reused.
        LinearLayout row = (LinearLayout) context.getLayoutInflater().inflate(R.layout.friends_row, null);
        TextView name = (TextView) row.findViewById(R.id.name);

        // Shows the surname first, joined to the first name by a single space.
        name.setText(friend.getLastname() + " " + friend.getFirstname());

        ImageView ava = (ImageView) row.findViewById(R.id.ava);

        // Pairs the avatar URL with its final path segment and the target image view; the one-item
        // batch is loaded below after the row is filled.
        bitmaps.add(new LoadedBitmap(friend.getAvatar(), BitmapUrlHelper.getLinkTail(friend.getAvatar()), ava));

        ImageView status = (ImageView) row.findViewById(R.id.status);

        // Chooses the online or offline icon from the friend's online flag.
        if (friend.isIs_online()) {
            status.setImageResource(R.drawable.ico_online);
        } else {
            status.setImageResource(R.drawable.ico_offline);
        }

        BitmapUrlHelper.loadImages(bitmaps, spiceManager);

        return row;
    }
}
