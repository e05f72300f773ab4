/*
 * Binds a full user profile: identity and location, birthday, email and user type, flags such as
 * is_friend and can_post, four counters, nested lists of photos, achievements and coaches, and the
 * school and info objects. Each nested value is mapped by its own class. Lists and objects stay
 * null when their key is absent, numbers read as 0 and flags as false. A few accessors
 * (isOn_training, canPost, getPhotos_cont) do not follow the bean naming pattern, so for those
 * keys Jackson pairs the annotated fields, not the getters, with the JSON.
 */
package mobi.syderel.sportvisor.data.json_mapping.social;

import java.util.List;

import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhoto;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonUser {
    @JsonProperty("id")
    private int id;
    @JsonProperty("firstname")
    private String firstname;
    @JsonProperty("lastname")
    private String lastname;
    @JsonProperty("avatar")
    private String avatar;
    /**
     * An int, unlike the Integer age in JsonPersonalRecord, so a missing "age" reads as 0 instead
     * of null.
     */
    @JsonProperty("age")
    private int age;
    @JsonProperty("country_name")
    private String country_name;
    @JsonProperty("city_name")
    private String city_name;
    /**
     * Kept as the raw string beside the numeric age; neither value is derived from the other here.
     */
    @JsonProperty("birthday")
    private String birthday;
    @JsonProperty("email")
    private String email;
    @JsonProperty("user_type")
    private String user_type;
    /**
     * Both flags are booleans, so a profile without "is_friend" or "diary_access" reads as false.
     */
    @JsonProperty("is_friend")
    private boolean is_friend;
    @JsonProperty("diary_access")
    private boolean diary_access;
    /**
     * Stored as an int, unlike the boolean flags beside it, so the number sent is kept as is and a
     * missing key reads as 0.
     */
    @JsonProperty("on_training")
    private int on_training;
    @JsonProperty("can_post")
    private boolean can_post;
    /**
     * These counts arrive as their own numbers; photos_count is not the size of photos_list, and
     * nothing here keeps the two in step.
     */
    @JsonProperty("friends_count")
    private int friends_count;
    @JsonProperty("groups_count")
    private int groups_count;
    @JsonProperty("photos_count")
    private int photos_count;
    @JsonProperty("videos_count")
    private int videos_count;
    /**
     * Each photo is bound by JsonPhoto's own mapping; like every list here, it stays null rather
     * than empty when its key is absent.
     */
    @JsonProperty("photos_list")
    private List<JsonPhoto> photos_list;
    @JsonProperty("achievements")
    private List<JsonAchievements> achievements;
    /**
     * A single nested object, not a list; null when "school" is not sent.
     */
    @JsonProperty("school")
    private JsonSchool school;
    @JsonProperty("coaches")
    private List<JsonShortCoach> coaches;
    /**
     * The "info" object, whose free-text fields are bound by JsonUserInfo.
     */
    @JsonProperty("info")
    private JsonUserInfo info;
    /**
     * A plain number that this class does not interpret; a missing key reads as 0.
     */
    @JsonProperty("sporttype")
    private int sporttype;

    public JsonUser() {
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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    /**
     * Jackson derives the property name "is_friend" from isIs_friend, so this getter lines up with
     * the annotated field.
     */
    public boolean isIs_friend() {
        return is_friend;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
    }

    public boolean isDiary_access() {
        return diary_access;
    }

    public void setDiary_access(boolean diary_access) {
        this.diary_access = diary_access;
    }

    /**
     * Returns the "on_training" flag as sent (0 or 1), under the name the profile screen calls.
     */
    @JsonIgnore
    public int isOn_training() {
        return on_training;
    }

    public void setOn_training(int on_training) {
        this.on_training = on_training;
    }

    /**
     * Ignored because the name does not follow the bean pattern for "can_post", as in JsonGroupInfo.
     * Binding stays on the annotated field.
     */
    @JsonIgnore
    public boolean canPost() {
        return can_post;
    }

    /**
     * Jackson derives the property name "canPost" from this setter, not "can_post"; the "can_post"
     * key is matched by the annotated field.
     */
    public void setCanPost(boolean can_post) {
        this.can_post = can_post;
    }

    public int getFriends_count() {
        return friends_count;
    }

    public void setFriends_count(int friends_count) {
        this.friends_count = friends_count;
    }

    public int getGroups_count() {
        return groups_count;
    }

    public void setGroups_count(int groups_count) {
        this.groups_count = groups_count;
    }

    /**
     * The "photos_count" key, under the name the profile screen calls. Ignored so it is not
     * written out as a separate "photos_cont" property.
     */
    @JsonIgnore
    public int getPhotos_cont() {
        return photos_count;
    }

    public void setPhotos_count(int photos_count) {
        this.photos_count = photos_count;
    }

    public int getVideos_count() {
        return videos_count;
    }

    public void setVideos_count(int videos_count) {
        this.videos_count = videos_count;
    }

    public List<JsonPhoto> getPhotos_list() {
        return photos_list;
    }

    public void setPhotos_list(List<JsonPhoto> photos_list) {
        this.photos_list = photos_list;
    }

    public List<JsonAchievements> getAchievements() {
        return achievements;
    }

    public void setAchievements(List<JsonAchievements> achievements) {
        this.achievements = achievements;
    }

    public JsonSchool getSchool() {
        return school;
    }

    public void setSchool(JsonSchool school) {
        this.school = school;
    }

    public List<JsonShortCoach> getCoaches() {
        return coaches;
    }

    public void setCoaches(List<JsonShortCoach> coaches) {
        this.coaches = coaches;
    }

    public JsonUserInfo getInfo() {
        return info;
    }

    public void setInfo(JsonUserInfo info) {
        this.info = info;
    }

    public int getSporttype() {
        return sporttype;
    }

    public void setSporttype(int sporttype) {
        this.sporttype = sporttype;
    }
}
