/*
 * Named list of JsonFriend values used for array mapping.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.friends;

import java.util.ArrayList;

public class JsonFriends  extends ArrayList<JsonFriend> {
	private static final long serialVersionUID = -6958257820193451698L;
}
