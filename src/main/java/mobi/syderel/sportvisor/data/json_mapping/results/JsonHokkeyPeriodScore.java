/*
 * Holds one side's hockey goals for three periods as nullable Integers, so a period the JSON omits
 * stays null.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonHokkeyPeriodScore {

    @JsonProperty("period1")
    Integer period1;

    @JsonProperty("period2")
    Integer period2;

    @JsonProperty("period3")
    Integer period3;

    public JsonHokkeyPeriodScore() {
        super();
    }

    /**
     * May return null, so callers must check before unboxing to int.
     */
    public Integer getPeriod1() {
        return period1;
    }

    /**
     * Takes a primitive and autoboxes it, so a period set through this setter is never null.
     */
    public void setPeriod1(int period1) {
        this.period1 = period1;
    }

    public Integer getPeriod2() {
        return period2;
    }

    public void setPeriod2(int period2) {
        this.period2 = period2;
    }

    public Integer getPeriod3() {
        return period3;
    }

    public void setPeriod3(int period3) {
        this.period3 = period3;
    }

}
