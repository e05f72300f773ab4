/*
 * Holds one social search hit as Jackson reads it: an owner type, an owner id, a display name and
 * an avatar. Unknown keys are skipped, and missing ones leave null or 0.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.search;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSocialSearchResult {
    /**
     * A plain string, not an enum, so whatever the server sends is kept as-is. Callers compare it
     * against the values they handle.
     */
    @JsonProperty("owner_type")
    private String owner_type;
    @JsonProperty("owner_id")
    private int owner_id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("avatar")
    private String avatar;

    public JsonSocialSearchResult() {
    }

    public String getOwner_type() {
        return owner_type;
    }

    public void setOwner_type(String owner_type) {
        this.owner_type = owner_type;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
