/*
 * Holds one video of the sport video section as Jackson reads it: the id, title, youtube_id and
 * raw date string, with unknown keys skipped. It has the same keys as the social JsonVideo but
 * lives in its own package, so the import decides which one a caller gets.
 */
package mobi.syderel.sportvisor.data.json_mapping.video;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A video of the video section. Dates stay as the raw server strings; getNiceDate formats them
 * and must not be serialized (DateHelper throws on null).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonVideo {

    @JsonProperty("id")
    int id;

    @JsonProperty("title")
    String title;

    @JsonProperty("youtube_id")
    String youtube_id;

    @JsonProperty("date")
    String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getYoutube_id() {
        return youtube_id;
    }

    public void setYoutube_id(String youtube_id) {
        this.youtube_id = youtube_id;
    }

    public String getDate() {
        return date;
    }

    /**
     * Formats the date again on every call, with nothing cached.
     */
    @JsonIgnore
    public String getNiceDate() {
        return DateHelper.toNice(date);
    }

    public void setDate(String date) {
        this.date = date;
    }
}
