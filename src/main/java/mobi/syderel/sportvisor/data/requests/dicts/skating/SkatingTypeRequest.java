/*
 * Loads the top-level skating dictionary by calling the skating endpoint with no query parameters
 * and maps the reply to JsonSkatingParams. It takes no input, so one fixed cache key covers it. As
 * in the other dictionary requests, RestTemplate returns the body as a String that Jackson then
 * binds.
 */
package mobi.syderel.sportvisor.data.requests.dicts.skating;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.dicts.skating.JsonSkatingParams;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SkatingTypeRequest extends SpringAndroidSpiceRequest<JsonSkatingParams> {

	/**
	 * Not read or written by any method in this class.
	 */
	private int sporttypeId;

	public SkatingTypeRequest() {
		super(JsonSkatingParams.class);
	}

	@Override
	public JsonSkatingParams loadDataFromNetwork() throws Exception {

		// No query string is sent, unlike SkatingProgramRequest and SkatingRazrRequest, which add
		// type_id and style_id. String.format with no arguments returns the literal unchanged.
		String url = String.format("http://api.dictservice.example/dict/get_skating_params");
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		String result = restTemplate.getForObject(url, String.class);

		ObjectMapper mapper = new ObjectMapper();

		InputStream inputStream = new ByteArrayInputStream(result.getBytes("UTF-8"));
		TypeReference<JsonSkatingParams> typeRef = new TypeReference<JsonSkatingParams>() {
		};

		return mapper.readValue(inputStream, typeRef);
	}

	/**
	 * An instance method with a constant result, so every instance maps to one cache entry.
	 */
	public String createCacheKey() {
		return "skating_types";
	}


}
