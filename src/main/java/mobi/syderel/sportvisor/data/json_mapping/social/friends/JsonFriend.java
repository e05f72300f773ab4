/*
 * Holds a friend entry as Jackson reads it: id, first and last name, avatar and an online flag.
 * Unknown keys are skipped, and missing keys leave 0, null or false.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.friends;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonFriend {
    @JsonProperty("id")
    private int id;
    @JsonProperty("firstname")
    private String firstname;
    @JsonProperty("lastname")
    private String lastname;
    @JsonProperty("avatar")
    private String avatar;
    /**
     * The getter isIs_online follows the bean rule for booleans, which strips "is" and gives the
     * property name is_online. That is the same key the annotation names, so reading and writing
     * use one key.
     */
    @JsonProperty("is_online")
    private boolean is_online;

    public JsonFriend() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isIs_online() {
        return is_online;
    }

    public void setIs_online(boolean is_online) {
        this.is_online = is_online;
    }
}
