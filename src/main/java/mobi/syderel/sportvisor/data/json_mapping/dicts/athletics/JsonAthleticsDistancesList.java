/*
 * An ArrayList subclass that fixes the element type to JsonAthleticsDistance, so a JSON array of
 * distances binds to typed elements.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.athletics;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonAthleticsDistancesList extends ArrayList<JsonAthleticsDistance> {

    private static final long serialVersionUID = -668332346131503371L;
}
