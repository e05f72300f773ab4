/*
 * Named list of short news items; subclassing ArrayList keeps the element type readable at runtime
 * when a JSON array is mapped into it.
 */
package mobi.syderel.sportvisor.data.json_mapping.social;

import java.util.ArrayList;

public class JsonNews extends ArrayList<JsonNewsItemShort> {
	private static final long serialVersionUID = 8669992641724238133L;

}
