/*
 * Jackson binding for one basketball player's game statistics: score, twopoint, threepoint,
 * penalty, turnover, rebound and foul as ints, plus timeamount as text. Unknown keys are ignored,
 * and any missing count stays 0.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonBasketballEvents {
    /**
     * score is read as sent; nothing here computes it from the shot counts.
     */
    @JsonProperty("score")
    private int score;
    @JsonProperty("twopoint")
    private int twopoint;
    @JsonProperty("threepoint")
    private int threepoint;
    @JsonProperty("penalty")
    private int penalty;
    @JsonProperty("turnover")
    private int turnover;
    @JsonProperty("rebound")
    private int rebound;
    @JsonProperty("foul")
    private int foul;
    /**
     * Text, so the playing time is shown as sent; it stays null when the key is absent.
     */
    @JsonProperty("timeamount")
    private String timeamount;

    /**
     * No-argument constructor for Jackson, which creates the object empty and then fills the
     * annotated fields.
     */
    public JsonBasketballEvents() {
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTwopoint() {
        return twopoint;
    }

    public void setTwopoint(int twopoint) {
        this.twopoint = twopoint;
    }

    public int getThreepoint() {
        return threepoint;
    }

    public void setThreepoint(int threepoint) {
        this.threepoint = threepoint;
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

    public String getTimeamount() {
        return timeamount;
    }

    public void setTimeamount(String timeamount) {
        this.timeamount = timeamount;
    }
}
