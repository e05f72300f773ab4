/*
 * Despite the List in its name, this is a HashMap from string keys to strings, with no order.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.gymnastics;

import java.util.HashMap;

public class JsonGymnasticsObjectList extends HashMap<String, String> {

    private static final long serialVersionUID = 2019911830419765593L;
}
