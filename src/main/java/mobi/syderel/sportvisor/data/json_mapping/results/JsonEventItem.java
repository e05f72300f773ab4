/*
 * Jackson binding of an event's title and raw date, with unknown keys ignored; the formatted date
 * is worked out on demand.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonEventItem {
    @JsonProperty("title")
    private String title;
    @JsonProperty("date")
    private String date;

    public JsonEventItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Ignored by Jackson, so no "niceDate" key is written; each call passes the raw date through
     * DateHelper.toNice again.
     */
    @JsonIgnore
    public String getNiceDate() {
        return DateHelper.toNice(date);
    }
}
