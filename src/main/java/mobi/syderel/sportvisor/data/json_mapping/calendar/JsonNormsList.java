/*
 * Typed list so a JSON array maps to JsonNorm elements.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

import java.util.ArrayList;

public class JsonNormsList extends ArrayList<JsonNorm> {

	private static final long serialVersionUID = 227025721696209528L;

}
