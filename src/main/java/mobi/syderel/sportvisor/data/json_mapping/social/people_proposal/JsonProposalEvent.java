/*
 * Lets an event read by Jackson from its title and date keys be stored into an Android Bundle and
 * rebuilt from one. toBundle and fromBundle use the same two keys, so an event comes through the
 * trip unchanged, null values included.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.people_proposal;

import android.os.Bundle;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The last event of a proposed person (JSON object "last_event"). Nothing reads its values; it
 * is only carried through a Bundle by JsonPeopleProposalListItem.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonProposalEvent {
    @JsonProperty("title")
    private String title;
    @JsonProperty("date")
    private String date;

    public JsonProposalEvent() {
    }

    public JsonProposalEvent(String title, String date) {
        this.title = title;
        this.date = date;
    }

    /**
     * Inverse of toBundle. A missing bundle gives an empty event.
     */
    public static JsonProposalEvent fromBundle(Bundle b) {
        if (b == null)
            return new JsonProposalEvent();
        return new JsonProposalEvent(b.getString("title"), b.getString("date"));
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        // These keys must stay in step with the ones fromBundle reads, or the rebuilt event comes
        // back with null fields.
        b.putString("title", title);
        b.putString("date", date);
        return b;
    }
}
