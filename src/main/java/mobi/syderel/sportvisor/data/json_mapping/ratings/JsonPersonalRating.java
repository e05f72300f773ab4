/*
 * Jackson binding for one personal rating row: place, name, result, event title and the raw event
 * date. Unknown keys are ignored. The raw date is the serialized value, while the formatted one is
 * worked out on demand for display.
 */
package mobi.syderel.sportvisor.data.json_mapping.ratings;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One row of a personal rating. name and result may hold HTML. event_date stays the raw
 * server string; getNiceEvent_date formats it and is not serialized.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonPersonalRating {

    /**
     * A missing place leaves 0.
     */
    @JsonProperty("place")
    int place;

    @JsonProperty("name")
    String name;

    /**
     * Like name, this may carry markup and needs HTML rendering to display correctly.
     */
    @JsonProperty("result")
    String result;

    @JsonProperty("event_title")
    String event_title;

    @JsonProperty("event_date")
    String event_date;

    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    @JsonIgnore
    public String getNiceEvent_date() {
        // Reformats event_date on every call with nothing cached; what happens on a null or
        // unexpected date is up to DateHelper.toNice.
        return DateHelper.toNice(event_date);
    }

    public void setEvent_date(String event_date) {
        this.event_date = event_date;
    }
}
