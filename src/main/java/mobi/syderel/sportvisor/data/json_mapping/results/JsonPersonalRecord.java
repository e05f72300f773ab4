/*
 * Describes one best result from a results response: the result text, the event title and date,
 * the age at that time, the country and city, a style, a distance and a numeric length. Jackson
 * fills the fields from the annotated keys. The only derived member turns the raw event date into
 * display text through DateHelper, computed fresh on each call.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonPersonalRecord {
    @JsonProperty("title")
    private String title;
    @JsonProperty("result")
    private String result;
    @JsonProperty("event_title")
    private String event_title;
    @JsonProperty("event_date")
    private String event_date;
    /**
     * Integer rather than int, so an absent "age" stays null and callers must check for that
     * before unboxing.
     */
    @JsonProperty("age")
    private Integer age;
    @JsonProperty("country_name")
    private String country_name;
    @JsonProperty("city_name")
    private String city_name;
    @JsonProperty("style_name")
    private String style_name;
    @JsonProperty("distance")
    private String distance;
    /**
     * An int, so a missing "length" reads as 0; it is stored beside the text "distance" and is not
     * derived from it.
     */
    @JsonProperty("length")
    private int length;

    public JsonPersonalRecord() {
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

    @JsonIgnore
    public String getNiceEvent_date() {
        return DateHelper.toNice(event_date);
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getStyle_name() {
        return style_name;
    }

    public void setStyle_name(String style_name) {
        this.style_name = style_name;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
