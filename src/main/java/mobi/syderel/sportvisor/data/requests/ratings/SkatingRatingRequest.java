/*
 * Fetches a JsonPersonalRatingList from the ratings endpoint, turning the caller's parameter map
 * into the query string, and decodes the JSON reply. It offers no cache key method.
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

public class SkatingRatingRequest extends SpringAndroidSpiceRequest<JsonPersonalRatingList> {
	/**
	 * Kept by reference; must be non-null, since loadDataFromNetwork iterates it without a check.
	 */
	HashMap<String, String> params;
	public SkatingRatingRequest(HashMap<String, String> params) 
	{
		super(JsonPersonalRatingList.class);
		this.params = params;
	}

	@Override
	public JsonPersonalRatingList loadDataFromNetwork() throws Exception {
		ArrayList<String> pars = new ArrayList<String>();
		// Adds one "key=value" per entry in HashMap iteration order; {"a"->"1","b"->"2"} yields
		// "a=1&b=2" or "b=2&a=1".
		for(String key : params.keySet()) 
			pars.add(key + "=" + params.get(key));
		String cpars = Strings.join("&", pars.toArray());
		String url = String.format("http://api.statsapp.example/ratings/get_ratings?%s", cpars);
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		// Reads the body as a String, then Jackson parses it from UTF-8 bytes two lines below;
		// HTTP or parse errors are not caught and leave the method.
		String s = restTemplate.getForObject(url, String.class);
		ObjectMapper jsonDecoder = new ObjectMapper();
		ByteArrayInputStream in = new ByteArrayInputStream(s.getBytes("UTF-8"));
		JsonPersonalRatingList resp = jsonDecoder.readValue(in, new TypeReference<JsonPersonalRatingList>() {});
		return resp;
	}

}
