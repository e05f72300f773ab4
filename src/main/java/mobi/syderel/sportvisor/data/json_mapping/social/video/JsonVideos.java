/*
 * Wraps the server's "videos" array so Jackson reads it as a list of the social JsonVideo. The
 * list stays null when the key is absent.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.video;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonVideos {
    @JsonProperty("videos")
    private List<JsonVideo> videos;

    public JsonVideos() {
    }

    public List<JsonVideo> getVideos() {
        return videos;
    }

    public void setVideos(List<JsonVideo> videos) {
        this.videos = videos;
    }
}
