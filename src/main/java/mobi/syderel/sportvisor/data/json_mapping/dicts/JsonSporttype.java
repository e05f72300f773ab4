/*
 * Jackson binding of a sport type's id and title, with unknown keys ignored, plus a conversion
 * into the local database row.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts;

import mobi.syderel.sportvisor.data.ormlite_mapping.DbSporttype;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Sport type as listed by the server; stored locally as DbSporttype.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSporttype {

    @JsonProperty("id")
    int id;

    @JsonProperty("title")
    String title;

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

    /**
     * Copies id and title into a new DbSporttype on each call, so later setter calls here don't
     * change a row that was already returned.
     */
    public DbSporttype toDbSporttype() {
        return new DbSporttype(id, title);
    }
}
