/*
 * Jackson binding of an id, a title and a url for one norms document. Unknown keys are skipped,
 * and missing strings stay null.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One norms document of a sport: a title and the url of the document.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonNorm {

    /**
     * A missing id leaves 0, so 0 can't be told apart from an absent value.
     */
    @JsonProperty("id")
    int id;

    @JsonProperty("title")
    String title;

    @JsonProperty("url")
    String url;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
