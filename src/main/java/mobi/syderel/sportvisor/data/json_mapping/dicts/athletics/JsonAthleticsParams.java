/*
 * Holds two parameter sets read from JSON: styles, a map from integer keys to strings, and ages, a
 * list of integers.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.athletics;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public class JsonAthleticsParams {

    @JsonProperty("styles")
    Map<Integer, String> styles;

    @JsonProperty("ages")
    List<Integer> ages;


    /**
     * A no-argument constructor lets the mapper instantiate the class.
     */
    public JsonAthleticsParams() {
    }

    /**
     * Stores the given map and list references as they are, without copying them.
     */
    public JsonAthleticsParams(Map<Integer, String> styles, List<Integer> ages) {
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
