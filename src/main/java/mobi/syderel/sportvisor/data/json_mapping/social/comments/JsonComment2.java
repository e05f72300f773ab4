/*
 * Holds one comment in the shape where the author is an author_id and a single name, not separate
 * first and last names as in JsonComment. Otherwise the keys and the derived date are the same.
 * Jackson binds the annotated fields and skips unknown keys, so a missing key leaves 0 or null.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.comments;

import java.util.List;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonComment2 {
    @JsonProperty("author_id")
    private int author_id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("avatar")
    private String avatar;
    @JsonProperty("text")
    private String text;
    @JsonProperty("date")
    private String date;
    /**
     * Taken as-is from the "likes" array. It is null when the key is absent, so check it before
     * counting.
     */
    @JsonProperty("likes")
    private List<Integer> likes;

    public JsonComment2() {
    }

    public int getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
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
     * Calls DateHelper.toNice on the raw date each time. It is ignored so Jackson writes only the
     * date key.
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
