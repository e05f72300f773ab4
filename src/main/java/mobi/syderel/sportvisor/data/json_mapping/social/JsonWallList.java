/*
 * Named list of wall items; the subclass fixes the element type so a JSON array can be bound to
 * it.
 */
package mobi.syderel.sportvisor.data.json_mapping.social;

import java.util.ArrayList;

public class JsonWallList extends ArrayList<JsonWallItemShort> {
	private static final long serialVersionUID = 54765850917915896L;
}
