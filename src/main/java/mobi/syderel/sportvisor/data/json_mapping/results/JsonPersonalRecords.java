/*
 * Maps a person's record sheet from JSON: a single JsonPerson under the key people and a list of
 * JsonPersonalRecord under records.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonPersonalRecords {

    /**
     * Holds one object, not a list, despite the plural JSON key; it is null when the key is
     * absent.
     */
    @JsonProperty("people")
    JsonPerson people;

    @JsonProperty("records")
    List<JsonPersonalRecord> records;

    public JsonPersonalRecords() {
        super();
    }

    public JsonPerson getPeople() {
        return people;
    }

    public void setPeople(JsonPerson people) {
        this.people = people;
    }

    public List<JsonPersonalRecord> getRecords() {
        return records;
    }

    public void setRecords(List<JsonPersonalRecord> records) {
        this.records = records;
    }

}
