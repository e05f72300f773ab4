package mobi.syderel.sportvisor.data.helpers;

/**
 * These are key strings for saved values. Changing one leaves values already stored under the old
 * key unread.
 */
public class SavedValuesNames {
	
	// "default sporttype": the id of the sporttype that was once selected
	public final static String DEFAULT_SPORTTYPE = "defaultSporttype";

}
