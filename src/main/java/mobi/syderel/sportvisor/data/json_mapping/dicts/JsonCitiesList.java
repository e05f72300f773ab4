/*
 * A map from integer keys to strings; because it extends LinkedHashMap, it iterates in insertion
 * order.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts;

import java.util.LinkedHashMap;

public class JsonCitiesList extends LinkedHashMap<Integer, String> {

    private static final long serialVersionUID = 8942450801604083187L;
}
