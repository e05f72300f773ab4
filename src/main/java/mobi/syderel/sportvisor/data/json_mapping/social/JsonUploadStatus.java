/*
 * Binds a response of which only the numeric "id" is read; when that key is missing, getId returns
 * 0.
 */
package mobi.syderel.sportvisor.data.json_mapping.social;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonUploadStatus {
    @JsonProperty("id")
    private int id;

    public JsonUploadStatus() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
