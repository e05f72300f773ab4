/*
 * List of dialog partners, with a lookup by user id.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.dialogs;

import java.util.ArrayList;

public class JsonDialogs extends ArrayList<JsonDialogUser> {
	private static final long serialVersionUID = 5206918608061439976L;
	
	/**
	 * Scans the list in order and returns the first item whose user_id matches, or null if none
	 * does; the cost grows linearly with the list size.
	 */
	public JsonDialogUser getItemById(int user_id) {
		JsonDialogUser result = null;
		for (JsonDialogUser item: this){
			if (item.getUser_id() == user_id){
				result = item;
				break;
			}
		}
		return result;
	}
}
