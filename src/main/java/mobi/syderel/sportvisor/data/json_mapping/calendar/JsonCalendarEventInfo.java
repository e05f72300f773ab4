/*
 * Jackson-mapped detail record of one calendar event. It holds arrival, departure and event dates,
 * registration permission, descriptive text, city, position, result and map strings, and a list of
 * attached files. Each date field has a raw getter and a getNice variant that passes the stored
 * string through DateHelper.toNice. Fields are filled straight from the matching JSON keys.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

import java.util.ArrayList;

import mobi.syderel.sportvisor.data.helpers.DateHelper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Extra JSON keys are ignored, so added server fields do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonCalendarEventInfo {
    @JsonProperty("title")
    String title;

    @JsonProperty("date_arrive")
    String date_arrive;

    @JsonProperty("date_leave")
    String date_leave;

    @JsonProperty("date_from")
    String date_from;

    @JsonProperty("date_to")
    String date_to;
    
    @JsonProperty("start_protocol")
    String start_protocol;
    
    /**
     * Read as a JSON number; if the key is absent, the field keeps the int default 0.
     */
    @JsonProperty("allow_register")
    int allow_register;
    
    @JsonProperty("about")
    String about;
    
    @JsonProperty("city")
    String city;
    
    @JsonProperty("position")
    String position;
    
    @JsonProperty("online_results")
    String online_results;
   
    @JsonProperty("results")
    String results;
    
    /**
     * Kept as the raw string from the JSON, with no parsing or formatting here.
     */
    @JsonProperty("today")
    String today;
    
    @JsonProperty("yandex_map")
    String yandex_map;
    
    /**
     * Each array element is mapped into a JsonCalendarFile; if the key is missing, the field stays
     * null.
     */
    @JsonProperty("files")
    ArrayList<JsonCalendarFile> files;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate_arrive() {
        return date_arrive;
    }

    @JsonIgnore
    public String getNiceDate_arrive() {
        return DateHelper.toNice(date_arrive);
    }

    public void setDate_arrive(String date_arrive) {
        this.date_arrive = date_arrive;
    }

    public String getDate_leave() {
        return date_leave;
    }

    @JsonIgnore
    public String getNiceDate_leave() {
        return DateHelper.toNice(date_leave);
    }

    public void setDate_leave(String date_leave) {
        this.date_leave = date_leave;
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

	public String getStart_protocol() {
		return start_protocol;
	}

	public void setStart_protocol(String start_protocol) {
		this.start_protocol = start_protocol;
	}


	public int getAllow_register() {
		return allow_register;
	}

	public void setAllow_register(int allow_register) {
		this.allow_register = allow_register;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getOnline_results() {
		return online_results;
	}

	public void setOnline_results(String online_results) {
		this.online_results = online_results;
	}

	public String getResults() {
		return results;
	}

	public void setResults(String results) {
		this.results = results;
	}

	public String getToday() {
		return today;
	}

	public void setToday(String today) {
		this.today = today;
	}

	public String getYandex_map() {
		return yandex_map;
	}

	public void setYandex_map(String yandex_map) {
		this.yandex_map = yandex_map;
	}

	/**
	 * Returns the stored list itself, so callers that modify it change this object.
	 */
	public ArrayList<JsonCalendarFile> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<JsonCalendarFile> files) {
		this.files = files;
	}

  
}
