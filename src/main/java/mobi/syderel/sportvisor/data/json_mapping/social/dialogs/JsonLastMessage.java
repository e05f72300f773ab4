/*
 * Summarises the latest message of a dialog: its text, raw date, author and unread marker. The
 * unread value arrives as an int but is exposed only as a boolean, and the date is formatted for
 * display on request.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.dialogs;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonLastMessage {
	@JsonProperty("text")
    String text;  
	@JsonProperty("date")
    String date;
	/**
	 * An integer in the payload; any nonzero value is treated as unread.
	 */
	@JsonProperty("unread")
    int unread;
	@JsonProperty("author_id")
	int author_id;
    
	public int getAuthor_id() {
		return author_id;
	}
	public void setAuthor_id(int author_id) {
		this.author_id = author_id;
	}
	
	/**
	 * A stored value of 3 gives true and 0 gives false; the count itself is not exposed.
	 */
	@JsonIgnore
	public boolean isUnread() {
		return unread!=0;
	}
	/**
	 * Stores true as 1 and false as 0, so any earlier count such as 5 is replaced by 1.
	 */
	@JsonIgnore
	public void setUnread(boolean unread) {
		this.unread = unread?1:0;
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
	/**
	 * Converts the raw date through DateHelper.toNice on each call; the stored date is not
	 * changed.
	 */
	@JsonIgnore
    public String getNiceDate() {
        return DateHelper.toNice(date);
    }
	public void setDate(String date) {
		this.date = date;
	}    
}
