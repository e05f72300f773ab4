/*
 * Maps one championship entry from JSON: its own id, season, birth year, titles, and the
 * application and championship ids it links to. Jackson fills it through the no-arg constructor
 * and setters, ignoring unknown keys, and every getter returns the stored value unchanged.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonChamp {

    /**
     * Each int field defaults to 0 when its key is missing, so an id of 0 may mean the key was
     * absent.
     */
    @JsonProperty("id")
    int id;

    @JsonProperty("season")
    int season;

    /**
     * Read as an int here, while the match classes keep birthyear as a String.
     */
    @JsonProperty("birthyear")
    int birthyear;

    @JsonProperty("passage_title")
    String passage_title;

    @JsonProperty("title")
    String title;

    @JsonProperty("application_id")
    int application_id;

    @JsonProperty("championship_id")
    int championship_id;

    public JsonChamp() {
        super();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public int getBirthyear() {
        return birthyear;
    }

    public void setBirthyear(int birthyear) {
        this.birthyear = birthyear;
    }

    public String getPassage_title() {
        return passage_title;
    }

    public void setPassage_title(String passage_title) {
        this.passage_title = passage_title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getApplication_id() {
        return application_id;
    }

    public void setApplication_id(int application_id) {
        this.application_id = application_id;
    }

    public int getChampionship_id() {
        return championship_id;
    }

    public void setChampionship_id(int championship_id) {
        this.championship_id = championship_id;
    }

}
