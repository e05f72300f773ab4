/*
 * Holds a page of friend invitations: a count field and the list of inviting users, both read
 * straight from JSON.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.friends;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonInvites {
    /**
     * Read separately from the payload rather than computed from invites.size(), so the two values
     * need not match.
     */
    @JsonProperty("count")
    int count;
    /**
     * Stays null when the key is absent, so check it before use.
     */
    @JsonProperty("invites")
    ArrayList<JsonFriend> invites;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public ArrayList<JsonFriend> getInvites() {
        return invites;
    }

    public void setInvites(ArrayList<JsonFriend> invites) {
        this.invites = invites;
    }
}
