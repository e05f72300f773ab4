/*
 * Turns a list of calendar dates into year and month choices for either a future or a past view.
 * Each method scans every entry and keeps those whose flag is 1 for the future view, 0 for the
 * past view, or 2 for both. It collects distinct nonzero values, sorts them ascending, reverses
 * them for the past view, and wraps each one in a DictStringRecord. getMonths takes a year,
 * usually one chosen from getYears, plus Resources for the month names.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DictStringRecord;

import org.codehaus.jackson.annotate.JsonIgnore;

public class JsonCalendarDateList extends ArrayList<JsonCalendarDate> {

	private static final long serialVersionUID = -2010393388542535964L;

	// distinct years matching the future/past flag, ascending for future, descending for past
	@JsonIgnore
	public ArrayList<DictStringRecord> getYears(boolean is_future) {
		ArrayList<DictStringRecord> res = new ArrayList<DictStringRecord>();
		ArrayList<Integer> years = new ArrayList<Integer>();
		for (JsonCalendarDate date : this) {
			// && binds tighter than ||, so flag-2 entries pass whatever is_future is.
			if (date.getFlag() == 1 && is_future || date.getFlag() == 0 && !is_future || date.getFlag() == 2) {
				int year = date.getYear();

				// A zero year is treated as absent and skipped, and contains() keeps the result
				// distinct.
				if (!years.contains(year) && year != 0) {
					years.add(year);
				}
			}
		}
		Collections.sort(years);
		// For example, collected years 2020, 2019, 2021 sort to 2019, 2020, 2021, and the past
		// view returns 2021, 2020, 2019.
		if (!is_future) {
			Collections.reverse(years);
		}
		for (int i : years) {
			res.add(new DictStringRecord(i, i + ""));
		}
		return res;
	}

	// distinct months of the given year matching the future/past flag, with localized names
	@JsonIgnore
	public ArrayList<DictStringRecord> getMonths(boolean is_future, int year, Resources r) {
		ArrayList<DictStringRecord> res = new ArrayList<DictStringRecord>();

		ArrayList<Integer> months = new ArrayList<Integer>();
		for (JsonCalendarDate date : this) {
			if (date.getFlag() == 1 && is_future || date.getFlag() == 0 && !is_future || date.getFlag() == 2) {
				int y = date.getYear();
				int m = date.getMonth();
				if (y == year && !months.contains(m) && m != 0) {
					months.add(m);
				}
			}
		}
		Collections.sort(months);
		if (!is_future) {
			Collections.reverse(months);
		}
		for (int i : months) {
			// Months are 1-based, so month 3 takes element 2 of R.array.month.
			res.add(new DictStringRecord(i, r.getStringArray(R.array.month)[i - 1]));
		}
		return res;
	}

}
