/*
 * Typed list so a JSON array maps to JsonRegisterItem elements.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

import java.util.ArrayList;

public class JsonRegisterItems extends ArrayList<JsonRegisterItem> {
	
	private static final long serialVersionUID = -7965493778156794373L;

}
