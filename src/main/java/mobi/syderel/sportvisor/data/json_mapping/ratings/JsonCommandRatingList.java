/*
 * Concrete ArrayList of JsonCommandRating that Jackson can bind a JSON array into.
 */
package mobi.syderel.sportvisor.data.json_mapping.ratings;

import java.util.ArrayList;

public class JsonCommandRatingList extends ArrayList<JsonCommandRating> {

    private static final long serialVersionUID = -4555104256852659174L;

}
