/*
 * A HashMap from integer keys to JsonSkatingType values, with unspecified iteration order.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.skating;

import java.util.HashMap;

public class JsonSkatingParams extends HashMap<Integer, JsonSkatingType> {

    private static final long serialVersionUID = 4243809918537568858L;
}
