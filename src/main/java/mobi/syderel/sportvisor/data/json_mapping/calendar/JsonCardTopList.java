/*
 * Typed list so a JSON array maps to JsonCardTop elements.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

import java.util.ArrayList;

public class JsonCardTopList extends ArrayList<JsonCardTop> {

	private static final long serialVersionUID = -6779863039610598353L;

}
