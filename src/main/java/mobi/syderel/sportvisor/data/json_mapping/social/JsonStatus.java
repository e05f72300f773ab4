/*
 * Binds a response whose only key of interest is "status", kept as the raw string; this class does
 * not interpret its value.
 */
package mobi.syderel.sportvisor.data.json_mapping.social;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonStatus {
    @JsonProperty("status")
    private String status;

    public JsonStatus() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
