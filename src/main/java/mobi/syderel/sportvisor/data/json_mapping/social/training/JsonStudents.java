/*
 * A concrete list type of JsonStudent elements for mapping a JSON array.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.training;

import java.util.ArrayList;

public class JsonStudents extends ArrayList<JsonStudent>{

    private static final long serialVersionUID = 5746102272062807658L;
}
