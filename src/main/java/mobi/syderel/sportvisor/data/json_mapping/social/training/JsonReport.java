/*
 * Builds the report body from a comment, a list of photo ids and a list of JsonReportStudent. It
 * exposes them only through getters, so Jackson writes the three keys comment, photos and
 * students. With no setters, code can set the fields only through the constructor.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.training;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A training report, sent to post_report as a JSON string. Written out by Jackson through its
 * getters; photos and students are filled in after construction.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonReport {
    @JsonProperty("comment")
    private String comment;
    @JsonProperty("photos")
    private List<Integer> photos;
    @JsonProperty("students")
    private List<JsonReportStudent> students;

    public JsonReport() {
    }

    public JsonReport(String comment, List<Integer> photos, List<JsonReportStudent> students) {
        this.comment = comment;
        this.photos = photos;
        this.students = students;
    }

    public String getComment() {
        return comment;
    }

    public List<Integer> getPhotos() {
        return photos;
    }

    public List<JsonReportStudent> getStudents() {
        return students;
    }
}
