/*
 * Lists groups as rows with a title rendered from HTML and an avatar image. The constructor's list
 * is held and shared with the superclass. setList refills it in place, and add, clear and
 * removeAtPos leave redrawing to the caller. Each avatar is loaded through BitmapUrlHelper with
 * the given SpiceManager and passed the URL's last path segment from getLinkTail.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;

import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.json_mapping.social.groups.JsonGroup;

public class GroupsAdapter extends ArrayAdapter<JsonGroup> {

    private List<JsonGroup> list;
    private Activity context;
    private SpiceManager spiceManager;
    private boolean invites = false;

    public GroupsAdapter(Activity context, List<JsonGroup> list, SpiceManager sm) {
        super(context, android.R.layout.simple_list_item_single_choice, list);
        this.list = list;
        this.context = context;
        spiceManager = sm;
        this.invites = invites;
    }

    public void setList(List<JsonGroup> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public void add(JsonGroup object) {
        list.add(object);
    }

    @Override
    public int getPosition(JsonGroup item) {
        return list.indexOf(item);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public JsonGroup getItem(int pos) {
        // Returns null for positions at or past the end.
        return pos < list.size() ? list.get(pos) : null;
    }

    public void removeAtPos(int pos) {
        if (pos < list.size())
            list.remove(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JsonGroup group = getItem(position);

        // Inflates a new row on each call instead of reusing convertView.
        LinearLayout row = (LinearLayout) context.getLayoutInflater().inflate(R.layout.groups_row, null);
        TextView name = (TextView) row.findViewById(R.id.name);

        // The title may carry HTML markup, so it is parsed instead of being set as plain text.
        name.setText(Html.fromHtml(group.getTitle()));

        ImageView ava = (ImageView) row.findViewById(R.id.ava);

        BitmapUrlHelper.loadOneImage(group.getAvatar(), ava, spiceManager, getLinkTail(group.getAvatar()));

        return row;
    }

    /**
     * Returns the last piece after splitting on '/'. For example, "a/b/c.png" gives "c.png", and a
     * string without '/' comes back whole. A trailing '/' is ignored because split drops trailing
     * empty pieces, so "a/b/" gives "b". A null link throws.
     */
    private String getLinkTail(String image_link) {
        String[] array_link = image_link.split("/");
        return array_link[array_link.length - 1];
    }
}
