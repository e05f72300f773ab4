/*
 * A list of Integer image ids.
 */
package mobi.syderel.sportvisor.data.requests.social.photos;

import java.util.ArrayList;

public class ImageIds extends ArrayList<Integer> {
	/**
	 * Fixed because ArrayList is Serializable.
	 */
	private static final long serialVersionUID = 7076920659016955318L;
}
