/*
 * Holds one wall post as read from JSON: the author, the text, attached photos and videos,
 * counters and an origin. Jackson fills the package-private fields through their @JsonProperty
 * names. Every accessor is marked @JsonIgnore, so the JSON mapping is declared on the fields
 * alone. getNiceDate is the only method that computes anything; it turns the stored raw date into
 * display text through DateHelper.
 */
package mobi.syderel.sportvisor.data.json_mapping.social;

import java.util.List;

import mobi.syderel.sportvisor.data.helpers.DateHelper;
import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhoto;
import mobi.syderel.sportvisor.data.json_mapping.social.video.JsonVideo;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Keys in the payload that have no matching field are skipped instead of failing the whole read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonWallItemShort {
	@JsonProperty("id")
	int id;
	/**
	 * Kept as the raw string from the payload; no set of values is checked here.
	 */
	@JsonProperty("author_type")
	String author_type;
	/**
	 * Stored exactly as received; getNiceDate formats it on demand rather than this field being
	 * parsed at read time.
	 */
	@JsonProperty("date")
	String date;
	@JsonProperty("name")
	String name;
	@JsonProperty("text")
	String text;
	@JsonProperty("title")
	String title;
	@JsonProperty("author_id")
	int author_id;
	@JsonProperty("avatar")
	String avatar;
	/**
	 * Stays null when the key is missing, so callers must check it before iterating; the same
	 * holds for videos.
	 */
	@JsonProperty("images")	
    List<JsonPhoto> images;
	
	/**
	 * Plain counters that stay 0 when the key is absent, because a missing key leaves the int at
	 * its Java default.
	 */
	@JsonProperty("likes")
	int likes;
	@JsonProperty("comments")
	int comments;
	/**
	 * Nested object that stays null when the payload has no "origin" key.
	 */
	@JsonProperty("origin")
	JsonOrigin origin;
	
	@JsonProperty("videos")
	List<JsonVideo> videos;
	

	@JsonIgnore
    public int getId() {
        return id;
    }

	@JsonIgnore
    public List<JsonVideo> getVideos() {
        return videos;
    }

	@JsonIgnore
    public void setVideos(List<JsonVideo> videos) {
        this.videos = videos;
    }
	
	@JsonIgnore
	public String getTitle() {
		return title;
	}

	@JsonIgnore
	public void setTitle(String title) {
		this.title = title;
	}

	@JsonIgnore
	public void setId(int id) {
		this.id = id;
	}
	
	@JsonIgnore
	public String getAuthor_type() {
		return author_type;
	}
	@JsonIgnore
	public void setAuthor_type(String author_type) {
		this.author_type = author_type;
	}

	@JsonIgnore
    public String getDate() {
        return date;
    }

	/**
	 * Formats the raw date on every call with no caching, so repeated calls redo the work; what a
	 * null or malformed date gives depends on DateHelper.toNice.
	 */
	@JsonIgnore
    public String getNiceDate() {
        return DateHelper.toNice(date);
    }

	@JsonIgnore
    public void setDate(String date) {
        this.date = date;
    }

	@JsonIgnore
    public String getName() {
        return name;
    }

	@JsonIgnore
    public void setName(String name) {
        this.name = name;
    }

	@JsonIgnore
    public String getText() {
        return text;
    }

	@JsonIgnore
    public void setText(String text) {
        this.text = text;
    }

	@JsonIgnore
    public int getAuthor_id() {
        return author_id;
    }
	@JsonIgnore
    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }
	@JsonIgnore
	public String getAvatar() {
		return avatar;
	}

	@JsonIgnore
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	@JsonIgnore
	public List<JsonPhoto> getImages() {
		return images;
	}

	@JsonIgnore
	public void setImages(List<JsonPhoto> images) {
		this.images = images;
	}

	@JsonIgnore
	public int getLikes() {
		return likes;
	}

	@JsonIgnore
	public void setLikes(int likes) {
		this.likes = likes;
	}

	@JsonIgnore
	public int getComments() {
		return comments;
	}

	@JsonIgnore
	public void setComments(int comments) {
		this.comments = comments;
	}

	@JsonIgnore
	public JsonOrigin getOrigin() {
		return origin;
	}
	@JsonIgnore
	public void setOrigin(JsonOrigin origin) {
		this.origin = origin;
	}	
}
