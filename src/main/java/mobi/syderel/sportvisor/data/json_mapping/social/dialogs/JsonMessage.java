/*
 * Holds one dialog message read by Jackson: its id, author, text, raw date and avatar, plus an
 * unread flag kept as the integer the server sends. Callers see the flag only as a boolean,
 * through isUnread and setUnread, and see a formatted date through getNiceDate. These views are
 * left out of binding, so only the raw keys are read and written.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.dialogs;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonMessage {
    @JsonProperty("id")
    private int id;
    @JsonProperty("author_id")
    private int author_id;
    @JsonProperty("text")
    private String text;
    @JsonProperty("date")
    private String date;
    @JsonProperty("avatar")
    private String avatar;
    /**
     * Stored as an int because that is what the "unread" key carries. A missing key leaves 0,
     * which isUnread reports as false.
     */
    @JsonProperty("unread")
    private int unread;

    public JsonMessage() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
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

    @JsonIgnore
    public String getNiceDate() {
        return DateHelper.toNice(date);
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Ignored so this boolean view does not compete with the int "unread" field for the same key,
     * as in JsonLastMessage.
     */
    @JsonIgnore
    public boolean isUnread() {
        // Any nonzero value counts as unread, so 1 and 2 both give true and only 0 gives false.
        return unread != 0;
    }

    @JsonIgnore
    public void setUnread(boolean unread) {
        // Writes 1 for true and 0 for false, so isUnread right after setUnread(x) always returns
        // x.
        this.unread = unread ? 1 : 0;
    }
}
