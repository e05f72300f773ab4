/*
 * Maps one athletics result from JSON: placing, result text, sport name and parameters, and event
 * title and date, each bound to its snake_case key through a field annotation. getNiceEvent_date
 * passes the raw date through DateHelper.toNice for display. It is excluded from JSON, so it is
 * neither written as a property nor expected on input.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.results;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON keys are ignored rather than raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonAthleticsResult {

    /**
     * Primitive int, so a result without "place" reads as 0.
     */
    @JsonProperty("place")
    int place;

    @JsonProperty("result")
    String result;

    @JsonProperty("sport_name")
    String sport_name;

    @JsonProperty("sport_params")
    String sport_params;

    @JsonProperty("event_title")
    String event_title;

    /**
     * Kept as the raw string from JSON; only getNiceEvent_date formats it.
     */
    @JsonProperty("event_date")
    String event_date;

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

    public String getSport_name() {
        return sport_name;
    }

    public void setSport_name(String sport_name) {
        this.sport_name = sport_name;
    }

    public String getSport_params() {
        return sport_params;
    }

    public void setSport_params(String sport_params) {
        this.sport_params = sport_params;
    }

    public String getEvent_title() {
        return event_title;
    }

    public void setEvent_title(String event_title) {
        this.event_title = event_title;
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

}
