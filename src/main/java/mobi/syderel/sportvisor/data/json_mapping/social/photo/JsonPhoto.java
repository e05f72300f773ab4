/*
 * Holds one photo as Jackson reads it: the numeric id, the image string and a description. Unknown
 * keys are skipped, a missing id reads as 0 and missing strings as null. JsonPhotos carries these
 * objects in its images list.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.photo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonPhoto {
    @JsonProperty("id")
    private int id;
    @JsonProperty("image")
    private String image;
    @JsonProperty("description")
    private String description;

    public JsonPhoto() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
