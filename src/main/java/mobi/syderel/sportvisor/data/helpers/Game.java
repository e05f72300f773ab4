/*
 * A score table for one game, keyed by team id with that team's score, plus its own game id.
 */
package mobi.syderel.sportvisor.data.helpers;

import java.util.HashMap;

public class Game extends HashMap<Integer, Integer> {
	
	private static final long serialVersionUID = 8435984136110708737L;
	
	int id;
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;		
	}

	public boolean between(int team, int vsTeam){
		return this.keySet().contains(team) && this.keySet().contains(vsTeam);
	}
	
	/**
	 * A team missing from the map prints as "null", e.g. "3:null".
	 */
	public String toStringResult(int team, int vsTeam){
		return String.valueOf(this.get(team)) + ":" + String.valueOf(this.get(vsTeam));
	}
	
	
}
