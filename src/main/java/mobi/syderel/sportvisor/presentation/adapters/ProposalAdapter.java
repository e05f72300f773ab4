/*
 * Lists people proposals. Each row shows the person's name, a line with country, city and birth
 * year, and a checkbox. The ids of ticked people collect in checked. getChecked hands out that
 * live list and setChecked replaces it. getView inflates a new row on every call, so a checkbox's
 * state comes only from checked and never from a reused view. As with the other adapters, the edit
 * methods change the list the base class holds without notifying the view.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.people_proposal.JsonPeopleProposalListItem;

public class ProposalAdapter extends ArrayAdapter<JsonPeopleProposalListItem> {
    private int selected = -1;

    private List<JsonPeopleProposalListItem> list;

    private Activity context;
    /**
     * Holds item ids as Integer objects, and each row's checkbox is tagged with the same id.
     */
    ArrayList<Integer> checked = new ArrayList<>();

    public ProposalAdapter(Activity context, List<JsonPeopleProposalListItem> list) {
        super(context, android.R.layout.simple_list_item_single_choice, list);
        this.list = list;
        this.context = context;
    }

    public void setList(List<JsonPeopleProposalListItem> list) {
        this.list.clear();
        this.list.addAll(list);
    }


    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public void add(JsonPeopleProposalListItem r) {
        list.add(r);
    }

    @Override
    public int getPosition(JsonPeopleProposalListItem item) {
        return list.indexOf(item);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public JsonPeopleProposalListItem getItem(int pos) {
        // A position outside the list throws from List.get.
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The row id is the item's own id rather than its position.
        return list.get(pos).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) context.getLayoutInflater().inflate(R.layout.people_proposal_list_item, null);
        TextView name = (TextView) row.findViewById(R.id.name);
        TextView add = (TextView) row.findViewById(R.id.addinfo);

        final JsonPeopleProposalListItem item = list.get(position);

        String nm = item.getFirstname() + " " + item.getLastname();
        name.setText(nm);

        // Country, city and birth year are joined with commas, and a fixed suffix follows the
        // year.
        String ad = item.getCountry_name() + ", " + item.getCity_name() + ", " + item.getBirthyear() + " г.р.";
        add.setText(ad);

        CheckBox checkPeople = (CheckBox) row.findViewById(R.id.checkPeople);
        checkPeople.setTag(item.getId());

        // The tick is restored before the listener is attached, so restoring it does not add the
        // id to checked a second time.
        if (checked.contains(item.getId()))
            checkPeople.setChecked(true);
        checkPeople.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag is read as an Integer, so checked.remove(id) removes that value rather
                // than the element at index id. The listener reads the checked field when it
                // fires, so after setChecked it writes into the new list.
                Integer id = (Integer) buttonView.getTag();
                if (isChecked)
                    checked.add(id);
                else checked.remove(id);
            }
        });

        return row;
    }

    public ArrayList<Integer> getChecked() {
        return checked;
    }

    public void setChecked(ArrayList<Integer> checked) {
        this.checked = checked;
    }
}
