/*
 * Typed list so a JSON array maps to JsonGoalTop elements.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

import java.util.ArrayList;

public class JsonGoalTopList extends ArrayList<JsonGoalTop> {

	private static final long serialVersionUID = -6779863039610598353L;

}
