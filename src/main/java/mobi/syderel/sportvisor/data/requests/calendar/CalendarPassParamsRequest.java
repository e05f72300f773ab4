/*
 * Retrieves the passage parameters of one championship from the dictionary endpoint and parses
 * them into JsonPassageParams. The championship id is the only input. The reply is taken as plain
 * text and passed through Jackson, and the class keeps no other state.
 */
package mobi.syderel.sportvisor.data.requests.calendar;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonPassageParams;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class CalendarPassParamsRequest extends
		SpringAndroidSpiceRequest<JsonPassageParams> {
	/**
	 * The championship id is placed in the champ_id query parameter, so 8 gives "champ_id=8".
	 */
	int champid;
	public CalendarPassParamsRequest(int champid) {
		super(JsonPassageParams.class);
		this.champid = champid;
	}
	@Override
	public JsonPassageParams loadDataFromNetwork() throws Exception {
		String url = String.format(
		         "http://api.fixturehub.example/dict/get_passage_params?champ_id=%d", champid);
			       RestTemplate restTemplate = new RestTemplate();
			       // StringHttpMessageConverter makes getForObject return the raw body text, which
			       // is parsed by hand below.
			       restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
			       String s= restTemplate.getForObject(url, String.class);
			       
			       ObjectMapper mapper = new ObjectMapper();
			       InputStream stream= new ByteArrayInputStream(s.getBytes("UTF-8"));
			       TypeReference<JsonPassageParams> ref = new TypeReference<JsonPassageParams>(){};
			       return mapper.readValue(stream, ref);
	}
}
