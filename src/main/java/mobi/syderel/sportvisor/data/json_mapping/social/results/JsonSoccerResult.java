/*
 * Maps one soccer game record from JSON: game id, home and guest teams, both final scores, goal,
 * yellow-card and red-card counts, a count under the key "minutest", championship title and date.
 * Jackson writes directly to the annotated fields. getNiceDate exposes the date through
 * DateHelper.toNice while staying out of JSON.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.results;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Extra JSON keys are skipped instead of causing an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSoccerResult {

    /**
     * No setter, so only Jackson, through the field annotation, or code in the same package can
     * set the id.
     */
    @JsonProperty("id")
    int id;

    /**
     * Nested JsonTeam values, null when the JSON omits them.
     */
    @JsonProperty("home")
    JsonTeam home;

    @JsonProperty("guest")
    JsonTeam guest;

    @JsonProperty("result_home")
    int result_home;

    @JsonProperty("result_guest")
    int result_guest;

    /**
     * These ints default to 0 when their keys are absent.
     */
    @JsonProperty("goals")
    int goals;

    @JsonProperty("yellowcards")
    int yellowcards;

    @JsonProperty("redcards")
    int redcards;

    /**
     * The JSON key must be spelled exactly "minutest" for this field to bind.
     */
    @JsonProperty("minutest")
    int minutest;

    @JsonProperty("championship_title")
    String championship_title;

    @JsonProperty("date")
    String date;

    public int getId() {
        return id;
    }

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

    public int getMinutest() {
        return minutest;
    }

    public void setMinutest(int minutest) {
        this.minutest = minutest;
    }

    public String getChampionship_title() {
        return championship_title;
    }

    public void setChampionship_title(String championship_title) {
        this.championship_title = championship_title;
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
