/*
 * A plain bean holding three strings read from the JSON keys ratingtype_title, ratingtype_name and
 * img, with a getter and setter for each field.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Keys in the input that match no field are skipped instead of failing the bind.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonRatingType {

    @JsonProperty("ratingtype_title")
    String ratingtype_title;

    @JsonProperty("ratingtype_name")
    String ratingtype_name;

    @JsonProperty("img")
    String img;

    public String getRatingtype_title() {
        return ratingtype_title;
    }

    public void setRatingtype_title(String ratingtype_title) {
        this.ratingtype_title = ratingtype_title;
    }

    public String getRatingtype_name() {
        return ratingtype_name;
    }

    public void setRatingtype_name(String ratingtype_name) {
        this.ratingtype_name = ratingtype_name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
