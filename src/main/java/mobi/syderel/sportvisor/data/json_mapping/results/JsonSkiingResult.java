/*
 * Maps one skiing result entry: event title, date and sport, distance, finishing place, the result
 * and lag as text, and a coefficient. Jackson fills the fields by key and skips unknown keys.
 * getNiceEvent_date gives a display form of the date that is never serialized.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSkiingResult {
    /**
     * A missing coef or place decodes as 0 (0.0f for the float), so a zero place cannot be told
     * apart from an absent one.
     */
    @JsonProperty("coef")
    float coef;
    /**
     * Lag, result and distance stay as the strings that were sent, and nothing here parses them
     * into numbers.
     */
    @JsonProperty("lag")
    String lag;
    @JsonProperty("distance")
    String distance;
    @JsonProperty("place")
    int place;
    @JsonProperty("result")
    String result;
    @JsonProperty("event_title")
    String event_title;
    @JsonProperty("event_date")
    String event_date;
    @JsonProperty("sport_name")
    String sport_name;

    public float getCoef() {
        return coef;
    }

    public void setCoef(float coef) {
        this.coef = coef;
    }

    public String getLag() {
        return lag;
    }

    public void setLag(String lag) {
        this.lag = lag;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getEvent_date() {
        return event_date;
    }

    @JsonIgnore
    public String getNiceEvent_date() {
        return DateHelper.toNice(event_date);
    }

    public void setEvent_date(String event_date) {
        this.event_date = event_date;
    }

    public String getEvent_title() {
        return event_title;
    }

    public void setEvent_title(String event_title) {
        this.event_title = event_title;
    }

    public String getSport_name() {
        return sport_name;
    }

    public void setSport_name(String sport_name) {
        this.sport_name = sport_name;
    }
}
