/*
 * Retrieves the gymnastics parameter dictionary from the get_params endpoint shared with the other
 * sports and maps it into JsonGymnasticsParams. The sport is fixed by SporttypeHelper.GYMNASICS in
 * the URL, not by instance state. Like the sibling requests, it reads the body as a String through
 * an added converter and then deserialises it with Jackson.
 */
package mobi.syderel.sportvisor.data.requests.dicts.gymnastics;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.dicts.gymnastics.JsonGymnasticsParams;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class GymnasticsParamsRequest extends SpringAndroidSpiceRequest<JsonGymnasticsParams> {

	/**
	 * Never assigned here, so it keeps the int default of 0.
	 */
	private int sporttypeId;

	public GymnasticsParamsRequest() {
		super(JsonGymnasticsParams.class);
	}

	@Override
	public JsonGymnasticsParams loadDataFromNetwork() throws Exception {

		// Only this constant picks the sport; the query differs from the other params requests by
		// this value alone.
		String url = String.format("http://api.dictservice.example/dict/get_params?sport_type_id=%d", SporttypeHelper.GYMNASICS);
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		String result = restTemplate.getForObject(url, String.class);

		ObjectMapper mapper = new ObjectMapper();

		InputStream inputStream = new ByteArrayInputStream(result.getBytes("UTF-8"));
		TypeReference<JsonGymnasticsParams> typeRef = new TypeReference<JsonGymnasticsParams>() {
		};

		return mapper.readValue(inputStream, typeRef);
	}

	public String createCacheKey() {
		// Because sporttypeId stays 0, this yields "gymnastics_params.0" for every instance.
		return "gymnastics_params." + sporttypeId;
	}

}
