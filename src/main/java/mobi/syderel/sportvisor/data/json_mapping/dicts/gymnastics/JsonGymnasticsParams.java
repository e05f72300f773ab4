/*
 * Jackson binding that holds one map from style key to its text, with unknown keys ignored.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.gymnastics;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Gymnastics styles keyed by the style key the rating request sends.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonGymnasticsParams {

    /**
     * Jackson fills a LinkedHashMap, so the keys keep the server's order.
     */
    @JsonProperty("styles")
    Map<String, String> styles;

    /**
     * Null when the server sends no "styles" key.
     */
    public Map<String, String> getStyles() {
        return styles;
    }

    /**
     * A map passed in here keeps its own ordering, which may differ from the server's.
     */
    public void setStyles(Map<String, String> styles) {
        this.styles = styles;
    }
}
