/*
 * Bundles four lookup sets read from one JSON object: seasons, types (a string-to-string map),
 * ages and regions. Each is bound to its field by key, and its getter returns it. Keys that match
 * no field are ignored.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.skiing;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSkiingParams {

    /**
     * Each field stays null when its key is absent, and the getters return the stored collection
     * itself, so a caller's changes show here.
     */
    @JsonProperty("seasons")
    List<JsonSkiingYear> seasons;

    @JsonProperty("types")
    Map<String, String> types;

    @JsonProperty("ages")
    List<JsonSkiingAge> ages;

    @JsonProperty("regions")
    List<JsonSkiingRegion> regions;

    public List<JsonSkiingRegion> getRegions() {
        return regions;
    }

    public void setRegions(List<JsonSkiingRegion> regions) {
        this.regions = regions;
    }

    public List<JsonSkiingYear> getSeasons() {
        return seasons;
    }

    public void setSeasons(List<JsonSkiingYear> seasons) {
        this.seasons = seasons;
    }

    public Map<String, String> getTypes() {
        return types;
    }

    public void setTypes(Map<String, String> types) {
        this.types = types;
    }

    public List<JsonSkiingAge> getAges() {
        return ages;
    }

    public void setAges(List<JsonSkiingAge> ages) {
        this.ages = ages;
    }


}
