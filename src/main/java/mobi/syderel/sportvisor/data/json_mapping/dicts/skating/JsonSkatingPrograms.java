/*
 * A concrete ArrayList subclass that fixes the element type to JsonSkatingProgram for typed
 * binding.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.skating;

import java.util.ArrayList;

public class JsonSkatingPrograms extends ArrayList<JsonSkatingProgram> {

    private static final long serialVersionUID = -2899246419242300660L;

}
