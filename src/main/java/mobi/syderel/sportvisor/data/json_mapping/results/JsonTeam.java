/*
 * Binds one entry of the "teams" list in a search response: id, name, logo, and the country and
 * city names, all taken verbatim from the JSON. The accessors do no checks or conversion, so a
 * missing string stays null and a missing id reads as 0.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonTeam {
    @JsonProperty("id")
    private int id;
    /**
     * Uses the key "name", while JsonShortTeam uses "title" for its label.
     */
    @JsonProperty("name")
    private String name;
    @JsonProperty("logo")
    private String logo;
    @JsonProperty("country_name")
    private String country_name;
    @JsonProperty("city_name")
    private String city_name;

    public JsonTeam() {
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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }
}
