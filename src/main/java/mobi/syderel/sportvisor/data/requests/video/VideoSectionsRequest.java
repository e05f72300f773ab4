/*
 * Fetches the sport types list through a parameterless GET to the video get_sport_types endpoint
 * and maps it into JsonVideoSporttypes.
 */
package mobi.syderel.sportvisor.data.requests.video;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.video.JsonVideoSporttypes;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class VideoSectionsRequest extends SpringAndroidSpiceRequest<JsonVideoSporttypes> {

	/**
	 * There are no inputs, so every instance sends the identical request.
	 */
	public VideoSectionsRequest() {
		super(JsonVideoSporttypes.class);
	}

	@Override
	public JsonVideoSporttypes loadDataFromNetwork() throws Exception {

		// String.format with no arguments returns the literal unchanged.
		String url = String.format("http://api.backend.example/video/get_sport_types");

		RestTemplate restTemplate =new  RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		// The added String converter returns the body as raw text.
		String data = restTemplate.getForObject(url, String.class);

		ObjectMapper mapper = new ObjectMapper();
		InputStream inputData = new ByteArrayInputStream(data.getBytes("UTF-8"));
		// The anonymous subclass keeps the generic type available at runtime for ObjectMapper.
		TypeReference<JsonVideoSporttypes> typeRef = new TypeReference<JsonVideoSporttypes>(){};

		// A reply that is not valid JSON makes readValue throw, and the request fails.
		return mapper.readValue(inputData, typeRef);
	}
}
