/*
 * Jackson binding of two strings with unknown keys ignored. A missing name or url stays null, so
 * the code that shows or opens the file must check for it.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Document attached to an event: the name shown and the url opened.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonCalendarFile {

    @JsonProperty("name")
    String name;

    @JsonProperty("url")
    String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
