/*
 * A concrete ArrayList subclass that fixes the element type to JsonChamp, so the type survives at
 * runtime.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts;

import java.util.ArrayList;

public class JsonChamps extends ArrayList<JsonChamp> {

    private static final long serialVersionUID = -7555342590789383198L;
}
