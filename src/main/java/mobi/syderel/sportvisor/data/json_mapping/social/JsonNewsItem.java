/*
 * Declares no fields or logic of its own, so binding uses only what it inherits from JsonWallItem.
 */
package mobi.syderel.sportvisor.data.json_mapping.social;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One feed entry with its comments; the feed sends the same keys as a wall entry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonNewsItem extends JsonWallItem {
    public JsonNewsItem() {
    }
}
