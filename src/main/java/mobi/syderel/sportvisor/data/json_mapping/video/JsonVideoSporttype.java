/*
 * Pairs a sport id with the JsonSection entries Jackson reads from its "sections" array, so one
 * object gives the sections for that sport.
 */
package mobi.syderel.sportvisor.data.json_mapping.video;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A sport of the video section with its sections. sections stays null when the key is absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonVideoSporttype {

    /**
     * Sport id, as in SporttypeHelper.
     */
    @JsonProperty("id")
    int id;

    @JsonProperty("sections")
    List<JsonSection> sections;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<JsonSection> getSections() {
        return sections;
    }

    public void setSections(List<JsonSection> sections) {
        this.sections = sections;
    }
}
