/*
 * Links the fixed sporttype ids to consecutive positions 0 to 7 in typeMap, which a static block
 * fills once when the class loads.
 */
package mobi.syderel.sportvisor.data.helpers;

import java.util.HashMap;

public class SporttypeHelper {
	
	public final static int SWIMMING = 1;
	public final static int SOCCER = 131;
	public final static int HOKKEY = 132;
	public final static int BASKETBALL = 23;
	public final static int SKIING = 69;
	public final static int SKATING = 127;
	public final static int ATHLETICS = 67;
	public final static int GYMNASICS = 135;
	
	// sporttype id -> position index
	public final static HashMap<Integer, Integer> typeMap = new HashMap<Integer, Integer>();
	
	static {
		// Positions follow put order, not id size: SOCCER id 131 maps to 1 while BASKETBALL id 23
		// maps to 3, and an id not listed gives null from get.
		typeMap.put(SWIMMING, 0);
		typeMap.put(SOCCER, 1);
		typeMap.put(HOKKEY, 2);
		typeMap.put(BASKETBALL, 3);
		typeMap.put(SKIING, 4);
		typeMap.put(SKATING, 5);
		typeMap.put(ATHLETICS, 6);
		typeMap.put(GYMNASICS, 7);
	}

}
