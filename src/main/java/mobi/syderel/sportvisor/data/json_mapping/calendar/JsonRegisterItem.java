/*
 * Request-side value object: it is built with the three-argument constructor from the user's
 * choices, and Jackson then writes it as style, distance and result. Unknown keys are ignored if
 * one is ever read back.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One entry of a competition registration, written (not read) inside JsonRegisterData. The
 * getters are what Jackson serializes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonRegisterItem {

    /**
     * Swimming style id.
     */
    @JsonProperty("style")
    int style;

    /**
     * Distance id.
     */
    @JsonProperty("distance")
    int distance;

    /**
     * Entry time as the user typed it.
     */
    @JsonProperty("result")
    String result;

    /**
     * Jackson needs a no-argument constructor here, because declaring the 3-argument one removes
     * the implicit default.
     */
    public JsonRegisterItem() {
    }

    /**
     * Stores the values unchecked. result keeps the user's text exactly, with no parsing of times,
     * so any format check must happen before construction.
     */
    public JsonRegisterItem(int style, int distance, String result) {
        this.style = style;
        this.distance = distance;
        this.result = result;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
