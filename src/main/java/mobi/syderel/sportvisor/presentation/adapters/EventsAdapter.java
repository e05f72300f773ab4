/*
 * Shows calendar events as rows of start date and title, with row backgrounds alternating between
 * two colours. The list handed to the constructor is shared with the superclass and held here.
 * setList refills it in place, and add, clear and removeAtPos change it without notifying, so
 * callers must call notifyDataSetChanged to redraw.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonCalendarEvent;

public class EventsAdapter extends ArrayAdapter<JsonCalendarEvent> {

    private List<JsonCalendarEvent> list;
    private Activity context;
    private boolean invites = false;

    public EventsAdapter(Activity context, List<JsonCalendarEvent> list) {
        super(context, R.layout.item_listview_calendar_main, list);
        this.list = list;
        this.context = context;
    }

    /**
     * Clears before copying, so passing the held list itself leaves it empty.
     */
    public void setList(List<JsonCalendarEvent> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public void add(JsonCalendarEvent object) {
        list.add(object);
    }

    @Override
    public int getPosition(JsonCalendarEvent item) {
        return list.indexOf(item);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public JsonCalendarEvent getItem(int pos) {
        return pos < list.size() ? list.get(pos) : null;
    }

    public void removeAtPos(int pos) {
        if (pos < list.size())
            list.remove(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JsonCalendarEvent group = getItem(position);
        LayoutInflater li = context.getLayoutInflater();
        LinearLayout row;
        // Reuses a recycled row when one is offered, so every field set below has to be set again
        // on each call.
        if (convertView == null) {
            row = (LinearLayout) li.inflate(R.layout.item_listview_calendar_main, null);
        } else {
            row = (LinearLayout) convertView;
        }

        TextView date = (TextView) row.findViewById(R.id.date);
        TextView event = (TextView) row.findViewById(R.id.event);

        // Tests parity: even positions (0, 2, ...) get the sky-blue background and odd ones (1, 3,
        // ...) the orange one.
        if ((position & 1) == 0) {
            date.setBackgroundColor(getContext().getResources().getColor(R.color.sky_blue_ultra));
            event.setBackgroundColor(getContext().getResources().getColor(R.color.sky_blue_ultra));
        } else {
            date.setBackgroundColor(getContext().getResources().getColor(R.color.orange_ultra));
            event.setBackgroundColor(getContext().getResources().getColor(R.color.orange_ultra));
        }

        date.setText(group.getNiceDate_from());
        event.setText(group.getTitle());

        return row;
    }
}
