/*
 * Jackson binding for one year/month entry of the events calendar. Unknown keys are ignored, and
 * any of the three keys missing from the JSON leaves that int at 0.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Month that has events, with flag 0 (past events only), 1 (future only) or 2 (both).
 * Month runs 1-12; year or month 0 is skipped by JsonCalendarDateList.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonCalendarDate {

    @JsonProperty("year")
    int year;

    @JsonProperty("month")
    int month;

    /**
     * Values outside 0, 1 and 2 are stored as given; nothing here checks the range.
     */
    @JsonProperty("flag")
    int flag;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
