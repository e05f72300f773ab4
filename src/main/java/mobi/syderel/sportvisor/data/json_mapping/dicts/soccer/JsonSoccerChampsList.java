/*
 * A concrete ArrayList subclass that fixes the element type to JsonSoccerChamp for typed binding.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.soccer;

import java.util.ArrayList;

public class JsonSoccerChampsList extends ArrayList<JsonSoccerChamp> {

    private static final long serialVersionUID = -4296336139850877598L;
}
