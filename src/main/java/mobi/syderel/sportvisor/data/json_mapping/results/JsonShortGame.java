/*
 * Maps one game summary from JSON: the two teams as JsonTeam objects, the final score for each
 * side, per-game totals and a raw date string. Jackson writes the fields directly by key, and the
 * accessors read them back. getNiceDate adds a display form of the date and is not serialized
 * itself.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonShortGame {
    @JsonProperty("champ_title")
    String champ_title;
    @JsonProperty("date")
    String date;
    @JsonProperty("guest")
    JsonTeam guest;
    @JsonProperty("home")
    JsonTeam home;
    /**
     * Primitive int fields default to 0, so a key absent from the JSON reads the same as a real
     * zero score or count.
     */
    @JsonProperty("id")
    int id;
    @JsonProperty("result_guest")
    int result_guest;
    @JsonProperty("result_home")
    int result_home;
    /**
     * Here goals is a single number, unlike JsonSoccerMatch, where the goals key holds a list of
     * scorers for each side.
     */
    @JsonProperty("goals")
    int goals;
    @JsonProperty("redcards")
    int redcards;
    @JsonProperty("yellowcards")
    int yellowcards;

    public JsonTeam getHome() {
        return home;
    }

    public void setHome(JsonTeam home) {
        this.home = home;
    }

    public JsonTeam getGuest() {
        return guest;
    }

    public void setGuest(JsonTeam guest) {
        this.guest = guest;
    }

    public int getResult_home() {
        return result_home;
    }

    public void setResult_home(int result_home) {
        this.result_home = result_home;
    }

    public int getResult_guest() {
        return result_guest;
    }

    public void setResult_guest(int result_guest) {
        this.result_guest = result_guest;
    }

    public int getGoals() {
        return goals;
    }

    public void setGoals(int goals) {
        this.goals = goals;
    }

    public int getYellowcards() {
        return yellowcards;
    }

    public void setYellowcards(int yellowcards) {
        this.yellowcards = yellowcards;
    }

    public int getRedcards() {
        return redcards;
    }

    public void setRedcards(int redcards) {
        this.redcards = redcards;
    }

    public String getChamp_title() {
        return champ_title;
    }

    public void setChamp_title(String champ_title) {
        this.champ_title = champ_title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    @JsonIgnore
    public String getNiceDate() {
        return DateHelper.toNice(date);
    }

    public void setDate(String date) {
        this.date = date;
    }
}
