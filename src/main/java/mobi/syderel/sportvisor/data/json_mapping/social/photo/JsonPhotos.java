/*
 * Wraps the server's "images" array so Jackson can read it as a list of JsonPhoto. The list is
 * null when the key is absent.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.photo;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonPhotos {
    @JsonProperty("images")
    private List<JsonPhoto> images;

    public JsonPhotos() {
    }

    public List<JsonPhoto> getImages() {
        return images;
    }

    public void setImages(List<JsonPhoto> images) {
        this.images = images;
    }
}
