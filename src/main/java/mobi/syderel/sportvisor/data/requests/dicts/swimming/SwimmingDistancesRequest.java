/*
 * Fetches the swimming distances for one style id with a GET and decodes the JSON reply into a
 * JsonSwimmingDistancesList. The style passed to the constructor feeds both the style_id query
 * value and the cache key, so each style gets its own cache entry.
 */
package mobi.syderel.sportvisor.data.requests.dicts.swimming;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;

import mobi.syderel.sportvisor.data.json_mapping.dicts.swimming.JsonSwimmingDistancesList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SwimmingDistancesRequest extends SpringAndroidSpiceRequest<JsonSwimmingDistancesList> {

	/**
	 * Style id, used both in the URL and in createCacheKey.
	 */
	private int style = 0;
	public SwimmingDistancesRequest(int style) {
		super(JsonSwimmingDistancesList.class);
		this.style = style;
	}
	
	@Override
	public JsonSwimmingDistancesList loadDataFromNetwork() throws Exception {
		
		String url = String.format("http://api.statsapp.example/dict/get_swimming_params?style_id=%d", style);
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
	    String s = restTemplate.getForObject(url, String.class);
		ObjectMapper jsonDecoder = new ObjectMapper();
		ByteArrayInputStream in = new ByteArrayInputStream(s.getBytes("UTF-8"));
		return jsonDecoder.readValue(in, new TypeReference<JsonSwimmingDistancesList>() {});
	}

	public String createCacheKey() {
		// No separator comes before the style: style 3 gives "swimming_distances3" and style 12
		// gives "swimming_distances12".
		return "swimming_distances" + style;
	}

}
