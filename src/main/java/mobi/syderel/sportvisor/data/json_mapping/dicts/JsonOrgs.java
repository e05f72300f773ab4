/*
 * A concrete ArrayList subclass that fixes the element type to JsonOrg, so the type survives at
 * runtime.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts;

import java.util.ArrayList;

public class JsonOrgs extends ArrayList<JsonOrg> {

    private static final long serialVersionUID = -7776418366086191494L;
}
