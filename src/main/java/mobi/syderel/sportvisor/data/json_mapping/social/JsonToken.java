/*
 * Binds a response carrying a status string, a token, and the user's id, names, avatar and role.
 * toDbInfo copies every one of these except the status into a new DbLoginInfo, so the status is
 * not carried into that record and has to be read from this object.
 */
package mobi.syderel.sportvisor.data.json_mapping.social;

import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonToken {
    @JsonProperty("status")
    private String status;
    @JsonProperty("token")
    private String token;
    /**
     * A missing "user_id" reads as 0, and that 0 is passed to DbLoginInfo unchanged.
     */
    @JsonProperty("user_id")
    private int user_id;
    @JsonProperty("avatar")
    private String avatar;
    @JsonProperty("lastname")
    private String lastname;
    @JsonProperty("firstname")
    private String firstname;
    @JsonProperty("role")
    private String role;

    public JsonToken() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * The logged-in session for DbLoginInfo. Named without "get", so Jackson neither writes nor
     * reads it when the token is cached.
     */
    public DbLoginInfo toDbInfo() {
        // Arguments are positional and lastname comes before firstname, so any change must follow
        // the parameter order of the DbLoginInfo constructor.
        return new DbLoginInfo(token, user_id, avatar, lastname, firstname, role);
    }
}
