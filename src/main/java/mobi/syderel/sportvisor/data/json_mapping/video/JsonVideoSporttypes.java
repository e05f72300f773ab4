/*
 * A concrete list type holding JsonVideoSporttype elements, used to map a JSON array.
 */
package mobi.syderel.sportvisor.data.json_mapping.video;

import java.util.ArrayList;

public class JsonVideoSporttypes extends ArrayList<JsonVideoSporttype>{

    private static final long serialVersionUID = 8965539162452930884L;
}
