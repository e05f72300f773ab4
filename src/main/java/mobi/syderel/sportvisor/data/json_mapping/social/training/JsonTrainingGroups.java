/*
 * A concrete list type holding JsonTrainingGroup elements, used to map a JSON array.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.training;

import java.util.ArrayList;

public class JsonTrainingGroups extends ArrayList<JsonTrainingGroup> {

    private static final long serialVersionUID = -8761633723636965273L;
}
