/*
 * Jackson binding for one athletics result row: place, sport name, title, result text and the
 * event's title and date. Unknown keys are ignored. The raw event_date is what gets serialized,
 * while getNiceEvent_date formats it through DateHelper for display and is left out of JSON.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonAthleticsResult {
    /**
     * A missing place leaves 0, which can't be told apart from an absent value.
     */
    @JsonProperty("place")
    private int place;
    @JsonProperty("sport_name")
    private String sport_name;
    @JsonProperty("title")
    private String title;
    /**
     * Text, so times and distances keep the server's formatting and stay null when absent.
     */
    @JsonProperty("result")
    private String result;
    @JsonProperty("event_title")
    private String event_title;
    @JsonProperty("event_date")
    private String event_date;

    /**
     * Explicit no-argument constructor: Jackson creates the object empty and then fills the
     * annotated fields.
     */
    public JsonAthleticsResult() {
    }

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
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

    public void setEvent_date(String event_date) {
        this.event_date = event_date;
    }

    /**
     * Ignored by Jackson, so this derived value is never written and never expected when reading;
     * each call formats event_date again.
     */
    @JsonIgnore
    public String getNiceEvent_date() {
        return DateHelper.toNice(event_date);
    }
}
