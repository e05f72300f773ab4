/*
 * Backs a spinner with a caller-supplied list of id/value records, showing each record's value as
 * its text in both the closed spinner and its drop-down. Every lookup, count and mutation goes to
 * that held list and not to the superclass's own storage, so the caller's list is the only source
 * of items. Records can be found by position, by id or by case-insensitive value. The light flag
 * only changes the text colour of the closed view.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DictStringRecord;

public class DictStringSpinnerAdapter extends ArrayAdapter<DictStringRecord> {

    /**
     * Held by reference, not copied, so changes made through the caller's reference appear here on
     * the next redraw.
     */
    List<DictStringRecord> list;
    boolean required;
    boolean light = false;

    public DictStringSpinnerAdapter(Context context, int textViewResourceId, List<DictStringRecord> objects) {
        super(context, textViewResourceId);
        list = objects;
    }

    public boolean isLight() {
        return light;
    }

    public void setLight(boolean light) {
        this.light = light;
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public void add(DictStringRecord object) {
        list.add(object);
    }

    @Override
    public int getPosition(DictStringRecord item) {
        return list.indexOf(item);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DictStringRecord getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    public DictStringRecord getItemById(int id) {
        // Scans the list in order and returns the first record whose id matches, or null when none
        // does.
        DictStringRecord dsr = null;
        for (DictStringRecord temp_dsr : list) {
            if (temp_dsr.getId() == id) {
                dsr = temp_dsr;
                break;
            }
        }
        return dsr;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is given; the cast below relies on the root of the
        // framework drop-down layout being a TextView.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    android.R.layout.simple_spinner_dropdown_item, null);
        }

        TextView text = (TextView) convertView;
        text.setText(list.get(position).getValue());

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh view on every call and ignores convertView.
        TextView v = (TextView) View.inflate(getContext(), android.R.layout.simple_spinner_item, null);
        if (light) {
            v.setTextColor(getContext().getResources().getColor(R.color.orange_spinner_text_selector));
        }

        v.setText(list.get(position).getValue());
        return v;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * The match ignores case and the first match wins; a null text matches nothing, so null is
     * returned.
     */
    public DictStringRecord getItemByName(String text) {
        DictStringRecord dsr = null;
        for (DictStringRecord frm : list) {
            if (frm.getValue().equalsIgnoreCase(text)) {
                dsr = frm;
                break;
            }
        }
        return dsr;
    }

    public boolean containsId(int id) {
        boolean res = false;
        for (DictStringRecord dsr : list) {
            if (dsr.getId() == id) {
                res = true;
                break;
            }
        }
        return res;
    }
}
