/*
 * Holds the swimming parameter dictionary read from JSON: a map of numeric style ids to names and
 * a list of ages. Jackson fills it through the no-arg constructor and setters, or code builds it
 * with the two-argument constructor.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.swimming;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSwimmingParams {
    /**
     * JSON object keys arrive as strings, and Jackson converts them to Integer, so "3" becomes key
     * 3.
     */
    @JsonProperty("styles")
    Map<Integer, String> styles;
    @JsonProperty("ages")
    List<Integer> ages;

    public JsonSwimmingParams() {
    }

    public JsonSwimmingParams(Map<Integer, String> styles, List<Integer> ages) {
        super();
        this.styles = styles;
        this.ages = ages;
    }

    public Map<Integer, String> getStyles() {
        return styles;
    }

    public void setStyles(Map<Integer, String> styles) {
        this.styles = styles;
    }

    public List<Integer> getAges() {
        return ages;
    }

    public void setAges(List<Integer> ages) {
        this.ages = ages;
    }

}
