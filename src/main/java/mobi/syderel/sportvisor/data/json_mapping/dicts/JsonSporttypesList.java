/*
 * An ArrayList subclass that fixes the element type to JsonSporttype and carries
 * @JsonIgnoreProperties(ignoreUnknown = true).
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSporttypesList extends ArrayList<JsonSporttype> {

    private static final long serialVersionUID = 8192333539004718470L;
}
