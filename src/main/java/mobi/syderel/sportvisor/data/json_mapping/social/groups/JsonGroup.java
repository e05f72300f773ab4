/*
 * Holds a group as Jackson reads it from the server: its id, title and avatar. Unknown keys are
 * skipped, and a missing id reads as 0, which cannot be told apart from a real id of 0.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.groups;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonGroup {
    @JsonProperty("id")
    private int id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("avatar")
    private String avatar;

    public JsonGroup() {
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
