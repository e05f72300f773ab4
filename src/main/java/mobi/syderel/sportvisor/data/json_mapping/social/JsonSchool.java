/*
 * Binds the nested "school" object of a profile, keeping only "title"; JsonUser's field stays null
 * when that key is absent.
 */
package mobi.syderel.sportvisor.data.json_mapping.social;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSchool {
    @JsonProperty("title")
    private String title;

    public JsonSchool() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
