/*
 * Maps a JSON object's four string fields, hobby, sportsman, sport and movie, to and from a plain
 * bean that Jackson fills through the annotated fields.
 */
package mobi.syderel.sportvisor.data.json_mapping.social;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Keys other than these four are skipped rather than failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonUserInfo {
    @JsonProperty("hobby")
    private String hobby;
    @JsonProperty("sportsman")
    private String sportsman;
    @JsonProperty("sport")
    private String sport;
    @JsonProperty("movie")
    private String movie;

    /**
     * Jackson builds the object through this empty constructor before setting the fields.
     */
    public JsonUserInfo() {
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getSportsman() {
        return sportsman;
    }

    public void setSportsman(String sportsman) {
        this.sportsman = sportsman;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public String getMovie() {
        return movie;
    }

    public void setMovie(String movie) {
        this.movie = movie;
    }
}
