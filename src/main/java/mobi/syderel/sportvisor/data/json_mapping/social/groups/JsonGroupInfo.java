/*
 * Describes one group: its id, title, avatar, description and member, photo and video counts, plus
 * two flags for the current user. Jackson binds the fields by their @JsonProperty names. The
 * membership accessors are marked @JsonIgnore, while setCanPost and the plain getters and setters
 * are not annotated.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.groups;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonGroupInfo {
    @JsonProperty("id")
    int id;
    @JsonProperty("title")
    String title;
    @JsonProperty("avatar")
    String avatar;
    @JsonProperty("description")
    String description;
    /**
     * The three counters come straight from the payload and stay 0 when their keys are missing;
     * none of them is computed from any list.
     */
    @JsonProperty("members_count")
    int members_count;
    @JsonProperty("photos_count")
    int photos_count;
    @JsonProperty("videos_count")
    int videos_count;
    /**
     * Whether the current user belongs to the group; false when the key is absent.
     */
    @JsonProperty("is_member")
    boolean is_member;
    /**
     * Whether posting is allowed; false when the key is absent.
     */
    @JsonProperty("can_post")
    boolean can_post;

    @JsonIgnore
    public boolean canPost() {
        return can_post;
    }

    @JsonIgnore
    public boolean isMember() {
        return is_member;
    }
    /**
     * Lets callers change the membership flag locally, for example after joining or leaving the
     * group.
     */
    @JsonIgnore
    public void setIsMember(boolean isMember) {
        this.is_member = isMember;
    }

    public void setCanPost(boolean canPost) {
        this.can_post = canPost;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMembers_count() {
        return members_count;
    }

    public void setMembers_count(int members_count) {
        this.members_count = members_count;
    }

    public int getVideos_count() {
        return videos_count;
    }

    public void setVideos_count(int videos_count) {
        this.videos_count = videos_count;
    }

    public int getPhotos_count() {
        return photos_count;
    }

    public void setPhotos_count(int photos_count) {
        this.photos_count = photos_count;
    }


}
