/*
 * Named list of JsonMessage values used for array mapping.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.dialogs;

import java.util.ArrayList;

public class JsonMessages extends ArrayList<JsonMessage> {
	private static final long serialVersionUID = -4175069035183527895L;
}
