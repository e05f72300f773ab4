/*
 * Jackson binding of the id and title of one skating category, with unknown keys ignored and a
 * missing title left null.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.skating;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Skating category of a type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSkatingRazr {

    /**
     * Stays 0 when the key is missing.
     */
    @JsonProperty("id")
    int id;

    @JsonProperty("title")
    String title;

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
}
