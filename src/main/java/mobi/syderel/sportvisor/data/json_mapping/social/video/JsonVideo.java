/*
 * Holds one video of the social section as Jackson reads it: the id, the youtube_id string, the
 * title and the raw date. Unknown keys are skipped. The date is formatted only on demand by
 * getNiceDate.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.video;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonVideo {
    @JsonProperty("id")
    private int id;
    @JsonProperty("youtube_id")
    private String youtube_id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("date")
    private String date;

    public JsonVideo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getYoutube_id() {
        return youtube_id;
    }

    public void setYoutube_id(String youtube_id) {
        this.youtube_id = youtube_id;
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
     * Calls DateHelper.toNice on the raw date each time, with nothing cached. It is ignored so
     * Jackson writes only date and not a second niceDate property.
     */
    @JsonIgnore
    public String getNiceDate() {
        return DateHelper.toNice(date);
    }
}
