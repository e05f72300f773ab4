/*
 * Concrete ArrayList of JsonSwimmingDistance, so Jackson can bind a top-level JSON array by class
 * alone.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.swimming;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSwimmingDistancesList extends ArrayList<JsonSwimmingDistance> {

    private static final long serialVersionUID = 7054541713507245511L;

}
