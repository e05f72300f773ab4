/*
 * Typed list so a JSON array maps to JsonCalendarEvent elements.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

import java.util.ArrayList;

public class JsonCalendarEventList extends ArrayList<JsonCalendarEvent> {

	private static final long serialVersionUID = 4915387335923063686L;

}
