/*
 * Maps one game of a passage group from JSON, with both team ids, their scores and the game id.
 * getScoreMap repackages these values as a Game.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import mobi.syderel.sportvisor.data.helpers.Game;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonPassageGame {

    @JsonProperty("guest_id")
    int guest_id;

    @JsonProperty("home_id")
    int home_id;

    @JsonProperty("result_home")
    int result_home;

    @JsonProperty("result_guest")
    int result_guest;

    @JsonProperty("id")
    int id;

    public JsonPassageGame() {
        super();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getHome_id() {
        return home_id;
    }

    public void setHome_id(int home_id) {
        this.home_id = home_id;
    }

    public int getGuest_id() {
        return guest_id;
    }

    public void setGuest_id(int guest_id) {
        this.guest_id = guest_id;
    }

    /**
     * Builds a new Game on each call. It passes the guest id with the guest score, then the home
     * id with the home score, then sets the game id. For home 5, guest 9 and a 3:1 result, it
     * calls put(9, 1), then put(5, 3), then setId.
     */
    public Game getScoreMap() {
        Game map = new Game();
        map.put(guest_id, result_guest);
        map.put(home_id, result_home);
        map.setId(id);
        return map;
    }

}
