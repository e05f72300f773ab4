/*
 * Fetches a JsonPersonalRatingList from the ratings endpoint, with the caller's parameter map
 * joined into the query string of the GET. No cache key method is defined here.
 */
package mobi.syderel.sportvisor.data.requests.ratings;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonPersonalRatingList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import roboguice.util.temp.Strings;

public class GymnasicsRatingRequest extends SpringAndroidSpiceRequest<JsonPersonalRatingList> {

	/**
	 * Stored by reference; the map must be non-null when loadDataFromNetwork runs, or the loop
	 * throws NullPointerException.
	 */
	HashMap<String, String> params;

	public GymnasicsRatingRequest(HashMap<String, String> params) {
		super(JsonPersonalRatingList.class);
		this.params = params;
	}

	@Override
	public JsonPersonalRatingList loadDataFromNetwork() throws Exception {
		ArrayList<String> pars = new ArrayList<String>();
		// Builds "key=value" for each entry in HashMap iteration order; values are inserted as the
		// caller supplied them. Example: {"year"->"2"} gives the query "year=2".
		for (String key : params.keySet())
			pars.add(key + "=" + params.get(key));
		String cpars = Strings.join("&", pars.toArray());
		String url = String.format("http://api.statsapp.example/ratings/get_ratings?%s", cpars);
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		// The body is read as a String through the added converter, then parsed from its UTF-8
		// bytes; any HTTP or parse failure propagates.
		String s = restTemplate.getForObject(url, String.class);
		ObjectMapper jsonDecoder = new ObjectMapper();
		ByteArrayInputStream in = new ByteArrayInputStream(s.getBytes("UTF-8"));
		JsonPersonalRatingList resp = jsonDecoder.readValue(in, new TypeReference<JsonPersonalRatingList>() {});
		return resp;
	}
}
