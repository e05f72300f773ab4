/*
 * Holds a people-proposal response: a status string and a list of items, bound by Jackson to the
 * JSON keys "status" and "list". fromBundle and toBundle carry the same data through an Android
 * Bundle, with each item stored as a nested bundle under "list" plus its position.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.people_proposal;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonPeopleProposal {
    @JsonProperty("status")
    private String status;

    @JsonProperty("list")
    List<JsonPeopleProposalListItem> list;

    public JsonPeopleProposal() {
    }

    public JsonPeopleProposal(String status, List<JsonPeopleProposalListItem> list) {
        this.status = status;
        this.list = list;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<JsonPeopleProposalListItem> getList() {
        return list;
    }

    public void setList(List<JsonPeopleProposalListItem> list) {
        this.list = list;
    }

    /**
     * Every key except "status" is taken as an item bundle, matching what toBundle writes. Item
     * order follows the key-set iteration, not the numeric suffix.
     */
    public static JsonPeopleProposal fromBundle(Bundle b) {
        List<JsonPeopleProposalListItem> item_list = new ArrayList<JsonPeopleProposalListItem>();
        for (String s : b.keySet()) {
            if (!s.equals("status")) {
                item_list.add(JsonPeopleProposalListItem.fromBundle(b.getBundle(s)));
            }
        }
        return new JsonPeopleProposal(b.getString("status"), item_list);
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString("status", this.status);
        // A three-item list yields the keys "list0", "list1" and "list2" beside "status".
        for (JsonPeopleProposalListItem li : list) {
            b.putBundle("list" + list.indexOf(li), li.toBundle());
        }
        return b;
    }

}
