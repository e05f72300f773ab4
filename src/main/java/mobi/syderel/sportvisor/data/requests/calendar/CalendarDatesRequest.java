/*
 * Loads the calendar dates for one sport type and returns them as a JsonCalendarDateList. The id
 * goes into a GET query and the full URL is logged. The body is fetched as a string and parsed by
 * Jackson. Each call to loadDataFromNetwork makes one network request, and the class keeps no
 * cache of its own.
 */
package mobi.syderel.sportvisor.data.requests.calendar;

import android.util.Log;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonCalendarDateList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class CalendarDatesRequest extends
		SpringAndroidSpiceRequest<JsonCalendarDateList> {
	/**
	 * This is the sport type id, and it is read only when the query is built.
	 */
	int sporttype;

	public CalendarDatesRequest(int sporttype) {
		super(JsonCalendarDateList.class);
		this.sporttype = sporttype;
	}

	@Override
	public JsonCalendarDateList loadDataFromNetwork() throws Exception {
		String url = String
				.format("http://api.fixturehub.example/calendar/get_dates?sport_type_id=%d", sporttype);
		// The full query is logged under the "Calendar.Main url" tag before the call goes out.
		Log.i("Calendar.Main url", url);
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		String s = restTemplate.getForObject(url, String.class);

		ObjectMapper mapper = new ObjectMapper();
		// The reply is parsed from its UTF-8 bytes; a null body would throw NullPointerException
		// here.
		InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
		TypeReference<JsonCalendarDateList> ref = new TypeReference<JsonCalendarDateList>() {
		};
		return mapper.readValue(stream, ref);
	}
}
