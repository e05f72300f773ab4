/*
 * Loads the calendar events for a sport type in a given month and year and returns them as a
 * JsonCalendarEventList. The three constructor values are formatted into the query, and the body
 * is fetched as a string and mapped by Jackson.
 */
package mobi.syderel.sportvisor.data.requests.calendar;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonCalendarEventList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class CalendarMainRequest extends SpringAndroidSpiceRequest<JsonCalendarEventList>
{
	/**
	 * st is the sport type id. month and year are sent unchanged, so whether months count from 0
	 * or 1 is decided by the caller.
	 */
	int st,month,year;
    public CalendarMainRequest(int st,int month,int year) 
    {
	    super(JsonCalendarEventList.class);
	    this.st=st;
	    this.month=month;
	    this.year=year;
	}    
    @Override
    public  JsonCalendarEventList loadDataFromNetwork() throws Exception 
    {
        // With st 2 and month 5 the query begins "sport_type_id=2&month=5", followed by the year
        // as a plain integer.
        String url = String.format(
               "http://api.fixturehub.example/calendar/get_events_list?sport_type_id=%d&month=%d&year=%d",st,month,year);
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String s= restTemplate.getForObject(url, String.class);
        
        ObjectMapper mapper = new ObjectMapper();
        // The UTF-8 bytes of the body feed Jackson; a null body would throw NullPointerException
        // here.
        InputStream stream= new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonCalendarEventList> ref = new TypeReference<JsonCalendarEventList>(){};
        return mapper.readValue(stream, ref);
    }

}
