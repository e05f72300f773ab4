/*
 * Holds one comment as Jackson reads it from the server's JSON, with the author given by user id,
 * first and last name and avatar. Jackson fills the annotated fields from the matching keys and
 * skips keys it does not know instead of failing the read. Absent keys leave ints at 0 and
 * references null.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.comments;

import java.util.List;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonComment {
    @JsonProperty("user_id")
    private int user_id;
    @JsonProperty("lastname")
    private String lastname;
    @JsonProperty("firstname")
    private String firstname;
    @JsonProperty("avatar")
    private String avatar;
    @JsonProperty("text")
    private String text;
    @JsonProperty("date")
    private String date;
    /**
     * The integers are taken as-is from the "likes" array. The field has no initializer, so it is
     * null when the key is absent, and callers that count likes must check for null first.
     */
    @JsonProperty("likes")
    private List<Integer> likes;

    public JsonComment() {
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Formatted from the raw date on every call through DateHelper.toNice. The ignore keeps
     * Jackson from treating this getter as an extra niceDate property when writing.
     */
    @JsonIgnore
    public String getNiceDate() {
        return DateHelper.toNice(date);
    }

    public List<Integer> getLikes() {
        return likes;
    }

    public void setLikes(List<Integer> likes) {
        this.likes = likes;
    }
}
