/*
 * Lists sport types as upper-cased titles in CheckableTextView rows, and each item id is the
 * entity's own id. The adapter reads and edits the list passed to its constructor directly, so
 * setList, add and clear change that same list without notifying the view.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbSporttype;
import mobi.syderel.sportvisor.presentation.views.CheckableTextView;

public class SporttypeAdapter extends ArrayAdapter<DbSporttype> {

    private List<DbSporttype> list;
    private Activity context;
    private int selected = -1;



    public SporttypeAdapter(Activity context, List<DbSporttype> objects) {
        super(context, android.R.layout.simple_list_item_single_choice, objects);
        this.list = objects;
        this.context = context;
    }

    public void setList(List<DbSporttype> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public void add(DbSporttype item) {
        list.add(item);

    }
    @Override
    public int getPosition(DbSporttype item) {
        return list.indexOf(item);
    }
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * There is no range check here, so a position outside the list throws.
     */
    @Override
    public DbSporttype getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int pos) {
        return list.get(pos).getId();
    }

    /**
     * Returns the index of the first type with this id, or -1 when nothing matches or the list is
     * empty.
     */
    public int getPosById(int id) {
        int pos = -1;
        for (DbSporttype st : list) {
            if (st.getId() == id) {
                pos = list.indexOf(st);
                break;
            }
        }
        return pos;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call; convertView is never reused.
        CheckableTextView tv =(CheckableTextView)context.getLayoutInflater().inflate(R.layout.list_item_spottype_left_panel, null);
        DbSporttype type = list.get(position);
        tv.setText(type.getTitle().toUpperCase());



        return tv;
    }


}
