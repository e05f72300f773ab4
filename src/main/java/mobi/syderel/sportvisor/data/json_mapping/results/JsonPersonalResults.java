/*
 * ArrayList subtype whose element type T is chosen at the use site.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import java.util.ArrayList;

public class JsonPersonalResults<T> extends ArrayList<T> {

    private static final long serialVersionUID = -1287082011693440282L;

}
