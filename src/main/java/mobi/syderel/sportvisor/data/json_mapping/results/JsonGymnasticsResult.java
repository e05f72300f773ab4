/*
 * Maps one gymnastics result from JSON: the place, a result string, the event date, title and
 * sport name, and up to four numeric scores. Jackson fills it through the no-arg constructor and
 * setters, skipping unknown keys, and getNiceEvent_date derives a display date from the raw one.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonGymnasticsResult {

    /**
     * Stays 0 when place is missing from the JSON.
     */
    @JsonProperty("place")
    int place;

    @JsonProperty("result")
    String result;

    @JsonProperty("event_date")
    String event_date;

    @JsonProperty("event_title")
    String event_title;

    @JsonProperty("sport_name")
    String sport_name;

    /**
     * Nullable Float, so a score the JSON omits stays null, and unboxing it without a check would
     * throw.
     */
    @JsonProperty("type_1")
    Float type_1;

    @JsonProperty("type_2")
    Float type_2;

    @JsonProperty("type_3")
    Float type_3;

    @JsonProperty("type_4")
    Float type_4;

    public JsonGymnasticsResult() {
        super();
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
        // Recomputed on every call from event_date through DateHelper.toNice, so it always follows
        // the current raw date.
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

    public Float getType_1() {
        return type_1;
    }

    public void setType_1(Float type_1) {
        this.type_1 = type_1;
    }

    public Float getType_2() {
        return type_2;
    }

    public void setType_2(Float type_2) {
        this.type_2 = type_2;
    }

    public Float getType_3() {
        return type_3;
    }

    public void setType_3(Float type_3) {
        this.type_3 = type_3;
    }

    public Float getType_4() {
        return type_4;
    }

    public void setType_4(Float type_4) {
        this.type_4 = type_4;
    }

}
