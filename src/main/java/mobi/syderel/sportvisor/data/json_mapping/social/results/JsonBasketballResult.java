/*
 * Maps one basketball game record from JSON: game id, home and guest teams, both final scores,
 * per-game counters (score, two- and three-pointers, penalty, turnover, rebound, foul),
 * championship title and date. Jackson writes each value straight into its annotated field, so the
 * getters and setters serve only other code. getNiceDate derives a display date through
 * DateHelper.toNice and is hidden from JSON.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.results;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Extra JSON keys are skipped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonBasketballResult {

    @JsonProperty("id")
    int id;

    /**
     * Nested team objects; an absent or null key in the JSON leaves these null, so callers that
     * read team data must check for that.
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
     * The int counters default to 0 when their keys are absent, so a 0 cannot be told apart from a
     * missing value.
     */
    @JsonProperty("score")
    int score;

    @JsonProperty("twopoints")
    int twopoints;

    @JsonProperty("threepoints")
    int threepoints;

    @JsonProperty("penalty")
    int penalty;

    @JsonProperty("turnover")
    int turnover;

    @JsonProperty("rebound")
    int rebound;

    @JsonProperty("foul")
    int foul;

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

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTwopoints() {
        return twopoints;
    }

    public void setTwopoints(int twopoints) {
        this.twopoints = twopoints;
    }

    public int getThreepoints() {
        return threepoints;
    }

    public void setThreepoints(int threepoints) {
        this.threepoints = threepoints;
    }

    public int getPenalty() {
        return penalty;
    }

    public void setPenalty(int penalty) {
        this.penalty = penalty;
    }

    public int getTurnover() {
        return turnover;
    }

    public void setTurnover(int turnover) {
        this.turnover = turnover;
    }

    public int getRebound() {
        return rebound;
    }

    public void setRebound(int rebound) {
        this.rebound = rebound;
    }

    public int getFoul() {
        return foul;
    }

    public void setFoul(int foul) {
        this.foul = foul;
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
