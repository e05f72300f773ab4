/*
 * Adds no members; every key, getter and setter comes from JsonWallItemShort, so changes there
 * apply here too.
 */
package mobi.syderel.sportvisor.data.json_mapping.social;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A feed entry. The feed sends the same keys as a wall entry, so all of them come from
 * JsonWallItemShort.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonNewsItemShort extends JsonWallItemShort {
    public JsonNewsItemShort() {
    }
}
