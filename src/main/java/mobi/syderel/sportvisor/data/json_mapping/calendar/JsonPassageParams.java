/*
 * List of passage parameters, each pairing a season with a birth-year string and an id. Callers
 * list the seasons, then the birth years for a chosen season, then resolve the chosen pair to its
 * id.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

import java.util.ArrayList;

import mobi.syderel.sportvisor.data.helpers.DictStringRecord;

import org.codehaus.jackson.annotate.JsonIgnore;

public class JsonPassageParams extends ArrayList<JsonPassageParam> {
	private static final long serialVersionUID = 2723604636881330703L;

	@JsonIgnore
	public ArrayList<DictStringRecord> getUniqSeasons() {
		// Seasons stay in order of first appearance, with no sorting.
		ArrayList<Integer> seasons = new ArrayList<>();

		for (JsonPassageParam jpp : this) {
			int i = jpp.getSeason();
			if (!seasons.contains(i))
				seasons.add(i);
		}
		ArrayList<DictStringRecord> dsrs = new ArrayList<DictStringRecord>();
		for (int i : seasons) {
			dsrs.add(new DictStringRecord(i, i + ""));
		}
		return dsrs;
	}

	@JsonIgnore
	public ArrayList<DictStringRecord> getBithdaysForSeason(int season) {
		// Birth years are not deduplicated, and each record gets the id 0, so only the string
		// identifies it.
		ArrayList<String> birthyears = new ArrayList<>();

		for (JsonPassageParam jpp : this) {
			int i = jpp.getSeason();
			if (i == season)
				birthyears.add(jpp.getBirthyear());
		}
		ArrayList<DictStringRecord> dsrs = new ArrayList<DictStringRecord>();
		for (String s : birthyears) {
			dsrs.add(new DictStringRecord(0, s));
		}
		return dsrs;
	}

	@JsonIgnore
	public int getIdForPair(int season, String birthear) {
		for (JsonPassageParam jpp : this) {
			int i = jpp.getSeason();
			String s = jpp.getBirthyear();
			// The comparison matches when both strings are null or when they are equal.
			if (i == season && (s == birthear || (s != null && s.equals(birthear))))
				return jpp.getId();
		}

		// Returns -1 when no entry matches both the season and the birth year.
		return -1;

	}

}
