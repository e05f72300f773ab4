/*
 * Maps one JSON wall entry onto fields through Jackson's field annotations. The nested "images",
 * "videos" and "comments" arrays bind to lists of JsonPhoto, JsonVideo and JsonComment, and
 * "origin" binds to a JsonOrigin, each through its own class mapping. Keys missing from the JSON
 * leave ints at 0 and references null. The only derived value is the formatted date. JsonNewsItem
 * extends this class without adding members, so any key added here also binds feed entries.
 */
package mobi.syderel.sportvisor.data.json_mapping.social;

import java.util.List;

import mobi.syderel.sportvisor.data.helpers.DateHelper;
import mobi.syderel.sportvisor.data.json_mapping.social.comments.JsonComment;
import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhoto;
import mobi.syderel.sportvisor.data.json_mapping.social.video.JsonVideo;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One wall or diary entry with its comments: the keys of JsonWallItemShort, except that
 * "comments" holds the comment list instead of their count. type, owner_type and owner_id name
 * the wall the entry is on, for posting a comment to it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonWallItem {
    @JsonProperty("id")
    private int id;
    /**
     * author_type and author_id record who wrote the entry, kept separate from the wall named by
     * owner_type and owner_id.
     */
    @JsonProperty("author_type")
    private String author_type;
    @JsonProperty("author_id")
    private int author_id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("avatar")
    private String avatar;
    @JsonProperty("date")
    private String date;
    @JsonProperty("title")
    private String title;
    @JsonProperty("text")
    private String text;
    /**
     * Photos and videos bind through JsonPhoto and JsonVideo; when a key is missing, its list
     * stays null, not empty.
     */
    @JsonProperty("images")
    private List<JsonPhoto> images;
    @JsonProperty("videos")
    private List<JsonVideo> videos;
    /**
     * The like count as sent; a missing key reads as 0.
     */
    @JsonProperty("likes")
    private int likes;
    /**
     * Null when the entry has no "origin" key, so callers must check it before reading the
     * origin's name or logo.
     */
    @JsonProperty("origin")
    private JsonOrigin origin;
    /**
     * Full comment objects bound by JsonComment; null if the key is absent.
     */
    @JsonProperty("comments")
    private List<JsonComment> comments;
    @JsonProperty("type")
    private String type;
    @JsonProperty("owner_type")
    private String owner_type;
    @JsonProperty("owner_id")
    private int owner_id;

    public JsonWallItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAuthor_type() {
        return author_type;
    }

    public void setAuthor_type(String author_type) {
        this.author_type = author_type;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<JsonPhoto> getImages() {
        return images;
    }

    public void setImages(List<JsonPhoto> images) {
        this.images = images;
    }

    public List<JsonVideo> getVideos() {
        return videos;
    }

    public void setVideos(List<JsonVideo> videos) {
        this.videos = videos;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public JsonOrigin getOrigin() {
        return origin;
    }

    public void setOrigin(JsonOrigin origin) {
        this.origin = origin;
    }

    public List<JsonComment> getComments() {
        return comments;
    }

    public void setComments(List<JsonComment> comments) {
        this.comments = comments;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
}
