/*
 * Jackson binding of an id, a title and a logo url for one organiser, with unknown keys ignored.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Organiser of team tournaments, with its logo url.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonOrg {

    @JsonProperty("id")
    int id;

    @JsonProperty("title")
    String title;

    /**
     * A missing logo key leaves null here, so any image loader fed from this getter must expect
     * it.
     */
    @JsonProperty("logo")
    String logo;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
