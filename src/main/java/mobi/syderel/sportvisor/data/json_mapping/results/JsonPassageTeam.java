/*
 * Jackson binding for one team's row in a stage table: id, name, goals_minus_ungoals and score.
 * Unknown keys are ignored, and missing ints stay 0.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonPassageTeam {
    @JsonProperty("id")
    private int id;
    @JsonProperty("name")
    private String name;
    /**
     * Read as given by the server, not computed here; as a signed int it keeps negative values.
     */
    @JsonProperty("goals_minus_ungoals")
    private int goals_minus_ungoals;
    /**
     * A missing score leaves 0, which looks the same as a team with no points.
     */
    @JsonProperty("score")
    private int score;

    public JsonPassageTeam() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGoals_minus_ungoals() {
        return goals_minus_ungoals;
    }

    public void setGoals_minus_ungoals(int goals_minus_ungoals) {
        this.goals_minus_ungoals = goals_minus_ungoals;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
