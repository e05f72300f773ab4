/*
 * Named list of JsonGroup values used for array mapping.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.groups;

import java.util.ArrayList;

public class JsonGroups  extends ArrayList<JsonGroup> {
	private static final long serialVersionUID = 5352989228702798043L;
}
