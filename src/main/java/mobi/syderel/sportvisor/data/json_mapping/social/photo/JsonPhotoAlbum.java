/*
 * Holds one photo album as Jackson reads it: its id, title and a cover string. Unknown keys are
 * skipped, so extra album data from the server does not break the read, and missing keys leave 0
 * or null.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.photo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonPhotoAlbum {
    @JsonProperty("id")
    private int id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("cover")
    private String cover;

    public JsonPhotoAlbum() {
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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
