/*
 * Maps one hockey match from JSON: the two teams, date, age group, season, final score, per-period
 * breakdown and both squad lists. Jackson creates it through the no-arg constructor and fills
 * fields by JSON name, skipping unknown keys. getNiceDate alone derives a value, and it passes the
 * raw date to DateHelper.toNice.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import java.util.List;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonHokkeyMatch {

    @JsonProperty("home")
    JsonTeam home;

    @JsonProperty("guest")
    JsonTeam guest;

    @JsonProperty("date")
    String date;

    /**
     * Kept as the raw string from JSON, unlike the int birthyear of JsonChamp.
     */
    @JsonProperty("birthyear")
    String birthyear;

    /**
     * Primitive ints stay 0 when the key is missing, so a missing season or result looks the same
     * as a real 0.
     */
    @JsonProperty("season")
    int season;

    @JsonProperty("result_home")
    int result_home;

    @JsonProperty("result_guest")
    int result_guest;

    /**
     * Per-period goals for both sides as a JsonHokkeyScore, with three periods per side.
     */
    @JsonProperty("goals")
    JsonHokkeyScore goals;

    @JsonProperty("champ_title")
    String champ_title;

    /**
     * Home squad list; it is null if the JSON has no home_team_list key.
     */
    @JsonProperty("home_team_list")
    List<JsonHokkeyPersonTeam> home_team_list;

    /**
     * Guest squad list, read independently of the home one.
     */
    @JsonProperty("guest_team_list")
    List<JsonHokkeyPersonTeam> guest_team_list;

    public JsonHokkeyMatch() {
        super();
    }

    public String getChamp_title() {
        return champ_title;
    }

    public void setChamp_title(String champ_title) {
        this.champ_title = champ_title;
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

    public String getBirthyear() {
        return birthyear;
    }

    public void setBirthyear(String birthyear) {
        this.birthyear = birthyear;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public JsonHokkeyScore getGoals() {
        return goals;
    }

    public void setGoals(JsonHokkeyScore goals) {
        this.goals = goals;
    }

    public List<JsonHokkeyPersonTeam> getHome_team_list() {
        return home_team_list;
    }

    public void setHome_team_list(List<JsonHokkeyPersonTeam> home_team_list) {
        this.home_team_list = home_team_list;
    }

    public List<JsonHokkeyPersonTeam> getGuest_team_list() {
        return guest_team_list;
    }

    public void setGuest_team_list(List<JsonHokkeyPersonTeam> guest_team_list) {
        this.guest_team_list = guest_team_list;
    }

}
