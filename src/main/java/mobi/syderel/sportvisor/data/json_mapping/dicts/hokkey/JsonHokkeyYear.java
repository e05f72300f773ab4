/*
 * Holds one int from the JSON key season behind getYear and setYear; it is 0 when the key is
 * missing.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.hokkey;

import org.codehaus.jackson.annotate.JsonProperty;

public class JsonHokkeyYear {

    @JsonProperty("season")
    int season;

    public int getYear() {
        return season;
    }

    public void setYear(int year) {
        this.season = year;
    }
}
