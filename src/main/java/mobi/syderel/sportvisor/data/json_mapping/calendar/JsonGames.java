/*
 * Typed list so a JSON array maps to JsonGame elements.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

import java.util.ArrayList;

public class JsonGames extends ArrayList<JsonGame> {

	private static final long serialVersionUID = 7279311890675957676L;

}
