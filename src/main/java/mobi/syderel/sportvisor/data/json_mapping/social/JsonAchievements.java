/*
 * Holds one item of a user's achievements list: an image, the place, the result text, a style, a
 * distance and a date, bound by Jackson. JsonUser keeps a list of these under "achievements". The
 * date stays as the raw string, and DateHelper produces a display form when one is asked for.
 */
package mobi.syderel.sportvisor.data.json_mapping.social;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonAchievements {
    @JsonProperty("image")
    private String image;
    /**
     * A missing "place" key leaves 0.
     */
    @JsonProperty("place")
    private int place;
    @JsonProperty("result")
    private String result;
    @JsonProperty("style")
    private String style;
    @JsonProperty("distance")
    private String distance;
    @JsonProperty("date")
    private String date;

    public JsonAchievements() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @JsonIgnore
    public String getNiceDate() {
        return DateHelper.toNice(date);
    }
}
