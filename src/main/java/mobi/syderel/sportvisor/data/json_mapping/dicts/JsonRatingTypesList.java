/*
 * A HashMap from integer keys to lists of JsonRatingType; unlike the LinkedHashMap dictionaries,
 * its iteration order is unspecified.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts;

import java.util.ArrayList;
import java.util.HashMap;

public class JsonRatingTypesList extends HashMap<Integer, ArrayList<JsonRatingType>> {
    private static final long serialVersionUID = -2489999781229413937L;
}
