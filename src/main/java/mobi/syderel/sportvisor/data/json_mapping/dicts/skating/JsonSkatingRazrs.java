/*
 * A concrete ArrayList subclass that fixes the element type to JsonSkatingRazr for typed binding.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.skating;

import java.util.ArrayList;

public class JsonSkatingRazrs extends ArrayList<JsonSkatingRazr> {

    private static final long serialVersionUID = 8990762317881216195L;
}
