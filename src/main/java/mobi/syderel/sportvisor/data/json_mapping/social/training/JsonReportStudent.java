/*
 * Builds one student's entry from an id, a score, a comment and photo ids, all fixed at
 * construction because no setters exist. Jackson writes them as the keys id, score, comment and
 * photos inside JsonReport's students list.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.training;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One student in a posted training report. Written out by Jackson through its getters.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonReportStudent {
    @JsonProperty("id")
    private int id;
    @JsonProperty("score")
    private int score;
    @JsonProperty("comment")
    private String comment;
    /**
     * Integer photo ids, passed through as given; a null list is kept null.
     */
    @JsonProperty("photos")
    private List<Integer> photos;

    public JsonReportStudent() {
    }

    public JsonReportStudent(int id, int score, String comment, List<Integer> photos) {
        this.id = id;
        this.score = score;
        this.comment = comment;
        this.photos = photos;
    }

    public int getId() {
        return id;
    }

    public int getScore() {
        return score;
    }

    public String getComment() {
        return comment;
    }

    public List<Integer> getPhotos() {
        return photos;
    }
}
