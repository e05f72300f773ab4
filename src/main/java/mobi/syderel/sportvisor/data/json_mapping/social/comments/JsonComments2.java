/*
 * Named list of JsonComment2 values, giving array mapping a concrete element type.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.comments;

import java.util.ArrayList;

public class JsonComments2 extends ArrayList<JsonComment2> {
	private static final long serialVersionUID = 3621323091116799180L;
}
