/*
 * Jackson binding for one player's row in a team-sport rating: names, steam, score, games, two
 * per-game averages and yellow and red card counts. Unknown keys are ignored; a missing int stays
 * 0 and a missing string stays null.
 */
package mobi.syderel.sportvisor.data.json_mapping.ratings;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One row of a team-sport player rating. steam (the team) may hold HTML. The two averages are
 * kept as text, so both a JSON number and a string are accepted and shown as sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonCommandRating {

    @JsonProperty("firstname")
    String firstname;

    @JsonProperty("lastname")
    String lastname;

    /**
     * Because this may contain markup, a view has to render it as HTML, otherwise the tags show up
     * as literal text.
     */
    @JsonProperty("steam")
    String steam;

    @JsonProperty("score")
    int score;

    @JsonProperty("games")
    int games;

    /**
     * A String, so a JSON number such as 12.5 is kept as the text "12.5"; arithmetic on it needs
     * parsing first.
     */
    @JsonProperty("minutes_per_game")
    String minutes_per_game;

    @JsonProperty("score_per_game")
    String score_per_game;

    /**
     * Both card counts default to 0 when absent, which reads the same as no cards.
     */
    @JsonProperty("yellow_cards")
    int yellow_cards;

    @JsonProperty("red_cards")
    int red_cards;

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getSteam() {
        return steam;
    }

    public void setSteam(String steam) {
        this.steam = steam;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getGames() {
        return games;
    }

    public void setGames(int games) {
        this.games = games;
    }

    /**
     * The accessor names keep the underscores so that the property names Jackson derives from them
     * match the JSON keys.
     */
    public String getMinutes_per_game() {
        return minutes_per_game;
    }

    public void setMinutes_per_game(String minutes_per_game) {
        this.minutes_per_game = minutes_per_game;
    }

    public String getScore_per_game() {
        return score_per_game;
    }

    public void setScore_per_game(String score_per_game) {
        this.score_per_game = score_per_game;
    }

    public int getYellow_cards() {
        return yellow_cards;
    }

    public void setYellow_cards(int yellow_cards) {
        this.yellow_cards = yellow_cards;
    }

    public int getRed_cards() {
        return red_cards;
    }

    public void setRed_cards(int red_cards) {
        this.red_cards = red_cards;
    }
}
