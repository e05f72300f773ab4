/*
 * Named list of JsonGroupInfo values used for array mapping.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.groups;

import java.util.ArrayList;

public class JsonGroupInfoList extends ArrayList<JsonGroupInfo> {
	private static final long serialVersionUID = 2557383268493438896L;
}
