/*
 * Maps a full soccer match: both teams, the final score for each side, championship title, date,
 * season and birth year. It also holds the scorers for each side in a JsonSoccerScore and a player
 * list for each side. Jackson fills the fields by key and ignores unknown keys. The class only
 * stores and returns decoded values and computes nothing except the display date.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import java.util.List;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSoccerMatch {
    @JsonProperty("guest")
    JsonTeam guest;
    @JsonProperty("home")
    JsonTeam home;
    /**
     * The integer score and the scorer lists under goals are decoded independently. Nothing here
     * checks that, for example, a result_home of 2 matches two entries in goals.home.
     */
    @JsonProperty("result_guest")
    int result_guest;
    @JsonProperty("result_home")
    int result_home;
    @JsonProperty("date")
    String date;
    @JsonProperty("champ_title")
    String champ_title;
    /**
     * birthyear is kept as text as sent, while season is decoded as an int and reads 0 when
     * absent.
     */
    @JsonProperty("birthyear")
    String birthyear;
    @JsonProperty("season")
    int season;
    @JsonProperty("goals")
    JsonSoccerScore goals;
    /**
     * Line-ups for each side. These lists, like every reference field here, stay null when their
     * key is absent rather than becoming empty.
     */
    @JsonProperty("home_team_list")
    List<JsonSoccerPersonTeam> home_team_list;
    @JsonProperty("guest_team_list")
    List<JsonSoccerPersonTeam> guest_team_list;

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

    public JsonSoccerScore getGoals() {
        return goals;
    }

    public void setGoals(JsonSoccerScore goals) {
        this.goals = goals;
    }

    public List<JsonSoccerPersonTeam> getHome_team_list() {
        return home_team_list;
    }

    public void setHome_team_list(List<JsonSoccerPersonTeam> home_team_list) {
        this.home_team_list = home_team_list;
    }

    public List<JsonSoccerPersonTeam> getGuest_team_list() {
        return guest_team_list;
    }

    public void setGuest_team_list(List<JsonSoccerPersonTeam> guest_team_list) {
        this.guest_team_list = guest_team_list;
    }
}
