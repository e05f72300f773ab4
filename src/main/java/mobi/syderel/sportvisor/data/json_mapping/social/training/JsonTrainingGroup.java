/*
 * Holds a training group as Jackson reads it: id, title and a member count. The count is taken
 * from the server as given, not computed from any member list, and it reads as 0 when the key is
 * absent.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.training;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonTrainingGroup {
    @JsonProperty("id")
    private int id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("members_count")
    private int members_count;

    public JsonTrainingGroup() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMembers_count() {
        return members_count;
    }

    public void setMembers_count(int members_count) {
        this.members_count = members_count;
    }
}
