/*
 * Holds a list of event items together with the count the JSON reports for them, and forms the
 * events object inside JsonEventsWrapper.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonEvents {

    @JsonProperty("items")
    List<JsonEventItem> items;

    /**
     * Taken from the JSON as sent, not computed from items, so it need not equal items.size().
     */
    @JsonProperty("items_cnt")
    int items_cnt;

    public JsonEvents() {
        super();
    }

    public List<JsonEventItem> getItems() {
        return items;
    }

    public void setItems(List<JsonEventItem> items) {
        this.items = items;
    }

    public int getItems_cnt() {
        return items_cnt;
    }

    public void setItems_cnt(int items_cnt) {
        this.items_cnt = items_cnt;
    }

}
