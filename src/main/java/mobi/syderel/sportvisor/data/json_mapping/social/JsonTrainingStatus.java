/*
 * Binds a response carrying a "status" string and a numeric "group_id". The status is not
 * interpreted here, a missing group id reads as 0, and both pass through the accessors unchanged.
 */
package mobi.syderel.sportvisor.data.json_mapping.social;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonTrainingStatus {
    @JsonProperty("status")
    private String status;
    @JsonProperty("group_id")
    private int group_id;

    public JsonTrainingStatus() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }
}
