/*
 * Jackson binding for one row of the cards list, filled from the keys lastname, firstname and
 * cards, with unknown keys skipped.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One row of the cards list: player and number of cards.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonCardTop {

    /**
     * A missing name key leaves the field null rather than empty.
     */
    @JsonProperty("lastname")
    String lastname;

    @JsonProperty("firstname")
    String firstname;

    /**
     * A missing cards key leaves 0, which looks the same as a player with no cards.
     */
    @JsonProperty("cards")
    int cards;

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public int getCards() {
        return cards;
    }

    public void setCards(int cards) {
        this.cards = cards;
    }
}
