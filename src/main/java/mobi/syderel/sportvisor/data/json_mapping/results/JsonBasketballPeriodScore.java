/*
 * Holds one side's basketball points for four periods, each as a nullable Integer, so a period the
 * JSON omits stays null.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonBasketballPeriodScore {

    /**
     * Callers must null-check before unboxing, since an absent period1 leaves null here and
     * unboxing it would throw.
     */
    @JsonProperty("period1")
    Integer period1;

    @JsonProperty("period2")
    Integer period2;

    @JsonProperty("period3")
    Integer period3;

    @JsonProperty("period4")
    Integer period4;

    public JsonBasketballPeriodScore() {
        super();
    }

    public Integer getPeriod1() {
        return period1;
    }

    /**
     * Takes a primitive int and autoboxes it, so this setter can never store null.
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

    public Integer getPeriod4() {
        return period4;
    }

    public void setPeriod4(int period4) {
        this.period4 = period4;
    }

}
