/*
 * Fetches the details of one calendar event by its numeric id and maps the JSON reply onto
 * JsonCalendarEventInfo. The body is downloaded as a string through RestTemplate and then handed
 * to Jackson. HTTP failures come out of getForObject, and JSON that cannot be parsed comes out as
 * the declared JsonParseException or JsonMappingException.
 */
package mobi.syderel.sportvisor.data.requests.calendar;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonCalendarEventInfo;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class CalendarEventInfoRequest extends
		SpringAndroidSpiceRequest<JsonCalendarEventInfo> {
	/**
	 * The event id is sent as the id query parameter, so an id of 42 ends the query with "?id=42".
	 */
	int id;

	public CalendarEventInfoRequest(int id) {
		super(JsonCalendarEventInfo.class);
		this.id = id;
	}

	@Override
	public JsonCalendarEventInfo loadDataFromNetwork() throws JsonParseException,
			JsonMappingException, IOException {
		String url = String.format(
				"http://api.fixturehub.example/calendar/get_event?id=%d", id);

		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		String s = restTemplate.getForObject(url, String.class);
		ObjectMapper mapper = new ObjectMapper();
		InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
		TypeReference<JsonCalendarEventInfo> ref = new TypeReference<JsonCalendarEventInfo>() {
		};
		// Binding uses the class literal; for a non-generic target type this gives the same result
		// as binding through a TypeReference.
		JsonCalendarEventInfo list = mapper.readValue(stream,
				JsonCalendarEventInfo.class);
		return list;
	}

}
