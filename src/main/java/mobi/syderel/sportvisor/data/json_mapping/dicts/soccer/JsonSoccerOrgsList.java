/*
 * A concrete ArrayList subclass that fixes the element type to JsonSoccerOrg for typed binding.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.soccer;

import java.util.ArrayList;

public class JsonSoccerOrgsList extends ArrayList<JsonSoccerOrg> {

    private static final long serialVersionUID = 6589024273418805553L;
}
