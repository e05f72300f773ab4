/*
 * Maps one basketball match from JSON: the two teams, date, age group, season, final score,
 * per-period score breakdown and both squad lists. Jackson creates it through the no-arg
 * constructor and fills fields by their JSON names, skipping keys it does not know. getNiceDate is
 * the only method that derives anything, and it passes the raw date to DateHelper.toNice.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import java.util.List;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonBasketballMatch {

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
     * Primitive ints stay 0 when the key is missing, so a missing season or result cannot be told
     * apart from a real 0.
     */
    @JsonProperty("season")
    int season;

    @JsonProperty("result_home")
    int result_home;

    @JsonProperty("result_guest")
    int result_guest;

    /**
     * Per-period points for both sides, home and guest each as a JsonBasketballPeriodScore.
     */
    @JsonProperty("goals")
    JsonBasketballScore goals;

    @JsonProperty("champ_title")
    String champ_title;

    /**
     * Squad list of the home side; it is null if the key is absent.
     */
    @JsonProperty("home_team_list")
    List<JsonBasketballPersonTeam> home_team_list;

    @JsonProperty("guest_team_list")
    List<JsonBasketballPersonTeam> guest_team_list;

    public JsonBasketballMatch() {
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

    public JsonBasketballScore getGoals() {
        return goals;
    }

    public void setGoals(JsonBasketballScore goals) {
        this.goals = goals;
    }

    public List<JsonBasketballPersonTeam> getHome_team_list() {
        return home_team_list;
    }

    public void setHome_team_list(List<JsonBasketballPersonTeam> home_team_list) {
        this.home_team_list = home_team_list;
    }

    public List<JsonBasketballPersonTeam> getGuest_team_list() {
        return guest_team_list;
    }

    public void setGuest_team_list(List<JsonBasketballPersonTeam> guest_team_list) {
        this.guest_team_list = guest_team_list;
    }

}
