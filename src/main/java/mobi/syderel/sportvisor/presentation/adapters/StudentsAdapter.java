/*
 * Shows students as rows with a name, an avatar and a checkbox, and tracks which student ids are
 * selected. The checked and ignored id lists come from the caller and are used by reference.
 * Ticking a box adds or removes its id in checked and refreshes the list, while ids in ignored
 * appear ticked and disabled. Each row loads its avatar through BitmapUrlHelper using the
 * SpiceManager.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.helpers.LoadedBitmap;
import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonStudent;

public class StudentsAdapter extends ArrayAdapter<JsonStudent> {

    private List<JsonStudent> list;
    private Activity context;
    private SpiceManager spiceManager;
    private ArrayList<Integer> checked;
    /**
     * Ids shown as already selected and locked; the adapter only reads this list.
     */
    private ArrayList<Integer> ignored; 


    public StudentsAdapter(Activity context, final List<JsonStudent> objects, final SpiceManager spiceManager, ArrayList<Integer> checked, ArrayList<Integer> ignored) {
        super(context, android.R.layout.simple_list_item_single_choice, objects);
        this.list = objects;
        this.context = context;
        this.spiceManager = spiceManager;
        this.checked = checked;
        this.ignored = ignored;
    }

    

    /**
     * Refills the existing list object instead of replacing it, and does not notify the view.
     */
    public void setList(List<JsonStudent> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public void add(JsonStudent item) {
        list.add(item);

    }
    @Override
    public int getPosition(JsonStudent item) {
        return list.indexOf(item);
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public JsonStudent getItem(int pos) {
        if (pos<list.size()) {
            return list.get(pos);
        } else {
            return null;
        }
    }
    

    public void removeAtPos(int pos) {
        if (pos<list.size()) {
            list.remove(pos);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final JsonStudent friend = getItem(position);
        final LinkedList<LoadedBitmap> bitmaps = new LinkedList<>();
        LinearLayout row =(LinearLayout)context.getLayoutInflater().inflate(R.layout.students_row, null);
        ((TextView) row.findViewById(R.id.name)).setText(friend.getLastname()+" "+friend.getFirstname() );
        ImageView ava = (ImageView) row.findViewById(R.id.ava);
        // A one-element list lets the shared helper fetch this avatar from its URL into ava.
        bitmaps.add(new LoadedBitmap(friend.getAvatar(), BitmapUrlHelper.getLinkTail(friend.getAvatar()), ava));
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.check_stud);
        checkBox.setOnClickListener(null);
        // Ignored ids take priority over checked ones. Such a box is ticked, disabled and gets no
        // change listener, so it can never change checked.
        if (ignored.contains(friend.getId())) {
            checkBox.setChecked(true);
            checkBox.setEnabled(false);
        } else {
            checkBox.setChecked(checked.contains(friend.getId()));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The contains checks keep checked free of duplicates and skip a refresh when
                    // nothing changed.
                    if (isChecked) {
                        if (!checked.contains(friend.getId())) {
                            checked.add(friend.getId());
                            notifyDataSetChanged();
                        }
                    } else {
                        if (checked.contains(friend.getId())) {
                            // The cast selects remove(Object), so the id is removed by value
                            // rather than read as an index.
                            checked.remove((Integer) friend.getId());
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
        BitmapUrlHelper.loadImages(bitmaps
                , spiceManager);
        return row;
    }


    public ArrayList<Integer> getChecked() {
        return checked;
    }

    /**
     * Swaps the list reference without refreshing the rows. Rows already on screen keep their old
     * state until the next notifyDataSetChanged.
     */
    public void setChecked(ArrayList<Integer> checked) {
        this.checked = checked;
    }

}
