/*
 * Top-level JSON result for one passage: its id, season and championship id, plus champ_data, a
 * list of groups that each carry teams and games. The fields are private, and Jackson reaches them
 * through the @JsonProperty annotations or the setters.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonPassageGames {

    @JsonProperty("passage_id")
    private int passage_id;

    @JsonProperty("season")
    private int season;

    @JsonProperty("champ_id")
    private int champ_id;

    /**
     * Null, not empty, when champ_data is missing. It is declared as ArrayList, so the setter
     * needs that concrete type.
     */
    @JsonProperty("champ_data")
    private ArrayList<JsonPassageGroup> champ_data;

    public JsonPassageGames() {
        super();
    }

    public int getPassage_id() {
        return passage_id;
    }

    public void setPassage_id(int passage_id) {
        this.passage_id = passage_id;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public int getChamp_id() {
        return champ_id;
    }

    public void setChamp_id(int champ_id) {
        this.champ_id = champ_id;
    }

    public ArrayList<JsonPassageGroup> getChamp_data() {
        return champ_data;
    }

    public void setChamp_data(ArrayList<JsonPassageGroup> champ_data) {
        this.champ_data = champ_data;
    }

}
