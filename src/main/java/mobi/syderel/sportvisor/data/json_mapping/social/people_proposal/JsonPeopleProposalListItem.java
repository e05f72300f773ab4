/*
 * Describes one proposed person: names, id, birth year, school, sport, city, country and team,
 * plus a nested last event. Jackson fills the annotated fields from matching JSON keys. fromBundle
 * and toBundle copy the same ten values to and from a flat Android Bundle under the same key
 * names, and the event goes through JsonProposalEvent's own converters as a nested bundle. Both
 * Bundle methods must use identical keys, or a round trip will not restore every field.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.people_proposal;

import android.os.Bundle;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON properties are skipped rather than failing deserialization, so extra keys in the
 * payload do not break the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonPeopleProposalListItem {
    @JsonProperty("school_name")
    String school_name;

    @JsonProperty("sport_name")
    String sport_name;

    @JsonProperty("lastname")
    String lastname;

    @JsonProperty("firstname")
    String firstname;

    /**
     * Primitive int, so a missing "id" in JSON leaves 0, and Bundle.getInt likewise returns 0 for
     * an absent key.
     */
    @JsonProperty("id")
    int id;

    @JsonProperty("birthyear")
    int birthyear;

    @JsonProperty("city_name")
    String city_name;

    @JsonProperty("country_name")
    String country_name;

    @JsonProperty("team_name")
    String team_name;

    /**
     * Nested object, kept in a bundle as its own sub-bundle under "last_event".
     */
    @JsonProperty("last_event")
    JsonProposalEvent last_event;

    public JsonPeopleProposalListItem() {
    }

    /**
     * fromBundle passes values by position, so swapping two adjacent String parameters here would
     * silently mix up fields.
     */
    public JsonPeopleProposalListItem(String school_name, String sport_name, String lastname, String firstname, int id, int birthyear, String city_name, String country_name, String team_name, JsonProposalEvent last_event) {
        this.school_name = school_name;
        this.sport_name = sport_name;
        this.lastname = lastname;
        this.firstname = firstname;
        this.id = id;
        this.birthyear = birthyear;
        this.city_name = city_name;
        this.country_name = country_name;
        this.team_name = team_name;
        this.last_event = last_event;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getSport_name() {
        return sport_name;
    }

    public void setSport_name(String sport_name) {
        this.sport_name = sport_name;
    }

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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBirthyear() {
        return birthyear;
    }

    public void setBirthyear(int birthyear) {
        this.birthyear = birthyear;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getTeam_name() {
        return team_name;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public JsonProposalEvent getLast_event() {
        return last_event;
    }

    public void setLast_event(JsonProposalEvent last_event) {
        this.last_event = last_event;
    }

    /**
     * Reads back each key that toBundle writes: a missing string key comes back null and a missing
     * int comes back 0. The event is rebuilt from whatever getBundle returns for "last_event",
     * which is null when that key is absent.
     */
    public static JsonPeopleProposalListItem fromBundle(Bundle b) {
        return new JsonPeopleProposalListItem(b.getString("school_name"),
                b.getString("sport_name"),
                b.getString("lastname"),
                b.getString("firstname"),
                b.getInt("id"),
                b.getInt("birthyear"),
                b.getString("city_name"),
                b.getString("country_name"),
                b.getString("team_name"),
                JsonProposalEvent.fromBundle(b.getBundle("last_event")));
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString("school_name", school_name);
        b.putString("sport_name", sport_name);
        b.putString("lastname", lastname);
        b.putString("firstname", firstname);
        b.putInt("id", id);
        b.putInt("birthyear", birthyear);
        b.putString("city_name", city_name);
        b.putString("country_name", country_name);
        b.putString("team_name", team_name);
        // last_event is dereferenced directly, so it must be set before toBundle is called.
        b.putBundle("last_event", last_event.toBundle());
        return b;

    }

}
