/*
 * A concrete list of JsonUserRecord elements, so a JSON array of user records has a named
 * collection type to map onto.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.results;

import java.util.ArrayList;

public class JsonUserRecords extends ArrayList<JsonUserRecord> {
    private static final long serialVersionUID = 4587113326785212395L;
}
