/*
 * Maps one dialog partner from JSON: the user's identity, avatar, online flag and a nested summary
 * of the latest message. Fields are bound by their @JsonProperty names. Unlike the wall item
 * class, the accessors carry no @JsonIgnore. JsonDialogs looks entries up by user_id.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.dialogs;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonDialogUser {
	@JsonProperty("user_id")
	int user_id;
	@JsonProperty("lastname")
    String lastname;
	@JsonProperty("firstname")
    String firstname;
	@JsonProperty("avatar")
    String avatar;
	/**
	 * Set from a JSON boolean; stays false when the key is absent.
	 */
	@JsonProperty("is_online")
    boolean is_online;
    
    /**
     * Nested JsonLastMessage; stays null if the dialog has no "last_message" key, so callers must
     * check it.
     */
    @JsonProperty("last_message")
	JsonLastMessage last_message;
    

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
	/**
	 * Writes the firstname field even though the setter's own name spells it differently.
	 */
	public void setFistname(String fistname) {
		this.firstname = fistname;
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
	
	public JsonLastMessage getLast_message() {
		return last_message;
	}
	public void setLast_message(JsonLastMessage last_message) {
		this.last_message = last_message;
	}


    
}
