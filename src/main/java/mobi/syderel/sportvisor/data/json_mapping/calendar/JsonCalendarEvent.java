/*
 * Jackson-mapped summary of one calendar event: its id, title, date range and today value.
 * getNiceDate_from and getNiceDate_to return the dates formatted through DateHelper.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown keys in the server JSON are skipped instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonCalendarEvent {

	@JsonProperty("id")
	int id;

	@JsonProperty("title")
	String title;

	@JsonProperty("date_from")
	String date_from;

	@JsonProperty("date_to")
	String date_to;

	@JsonProperty("today")
	String today;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate_from() {
		return date_from;
	}

	@JsonIgnore
	public String getNiceDate_from() {
		return DateHelper.toNice(date_from);
	}

	public void setDate_from(String date_from) {
		this.date_from = date_from;
	}

	public String getDate_to() {
		return date_to;
	}

	@JsonIgnore
	public String getNiceDate_to() {
		return DateHelper.toNice(date_to);
	}

	public void setDate_to(String date_to) {
		this.date_to = date_to;
	}

	public String getToday() {
		return today;
	}

	public void setToday(String today) {
		this.today = today;
	}

}
