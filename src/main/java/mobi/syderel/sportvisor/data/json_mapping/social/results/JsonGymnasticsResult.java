/*
 * Maps one gymnastics result from JSON: placing, sport name, event title and date, an overall
 * result string, and a map of further results keyed by string. Jackson binds each annotated field
 * by its JSON key. getNiceEvent_date reformats the stored date through DateHelper.toNice and is
 * kept out of JSON.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.results;

import java.util.HashMap;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown keys in the payload are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonGymnasticsResult {

    @JsonProperty("place")
    int place;

    @JsonProperty("sport_name")
    String sport_name;

    @JsonProperty("event_title")
    String event_title;

    @JsonProperty("event_date")
    String event_date;

    @JsonProperty("result")
    String result;

    /**
     * Filled from a JSON object, with each key/value pair becoming one entry; a null or missing
     * key leaves the map null.
     */
    @JsonProperty("results_list")
    HashMap<String, String> results_list;

    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    public String getSport_name() {
        return sport_name;
    }

    public void setSport_name(String sport_name) {
        this.sport_name = sport_name;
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

    /**
     * Excluded from JSON, so the formatted date is never written out or expected as a property.
     */
    @JsonIgnore
    public String getNiceEvent_date() {
        return DateHelper.toNice(event_date);
    }

    public void setEvent_date(String event_date) {
        this.event_date = event_date;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public HashMap<String, String> getResults_list() {
        return results_list;
    }

    public void setResults_list(HashMap<String, String> results_list) {
        this.results_list = results_list;
    }

}
