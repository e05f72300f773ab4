/*
 * Maps one team-game record from JSON: game id, home and guest teams, both final scores, goal,
 * goal-pass and foul counts, championship title and date. Jackson fills the annotated fields
 * directly, including id, which has a getter but no setter. getNiceDate formats the date through
 * DateHelper.toNice and is hidden from JSON.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.results;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON properties are ignored instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonHokkeyResult {

    /**
     * Populated by Jackson through the field annotation, since no setter exists.
     */
    @JsonProperty("id")
    int id;

    /**
     * Nested JsonTeam objects; they stay null when absent or null in the JSON.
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
     * These counters stay 0 when their keys are missing, since an int cannot hold null.
     */
    @JsonProperty("goals")
    int goals;

    @JsonProperty("goalpasses")
    int goalpasses;

    @JsonProperty("fouls")
    int fouls;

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

    public int getGoalpasses() {
        return goalpasses;
    }

    public void setGoalpasses(int goalpasses) {
        this.goalpasses = goalpasses;
    }

    public int getFouls() {
        return fouls;
    }

    public void setFouls(int fouls) {
        this.fouls = fouls;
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
