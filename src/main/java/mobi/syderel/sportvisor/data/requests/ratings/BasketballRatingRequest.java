/*
 * Fetches a JsonCommandRatingList from the ratings endpoint, with the caller's parameter map
 * joined into the query string. The same joining, followed by Base64 encoding, produces a cache
 * key, so requests with equal parameters that iterate in the same order share a cache entry. The
 * instance createCacheKey simply hands the stored map to the static one.
 */
package mobi.syderel.sportvisor.data.requests.ratings;

import android.util.Base64;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonCommandRatingList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import roboguice.util.temp.Strings;

public class BasketballRatingRequest extends SpringAndroidSpiceRequest<JsonCommandRatingList> {
	
	/**
	 * Query parameters kept by reference; a null map fails with NullPointerException both here in
	 * loading and in createCacheKey.
	 */
	HashMap<String, String> params;
	public BasketballRatingRequest(HashMap<String, String> params) 
	{
		super (JsonCommandRatingList.class);
		this.params = params;
	}
	
	@Override
	public JsonCommandRatingList loadDataFromNetwork() throws Exception {
		ArrayList<String> pars = new ArrayList<String>();
		// Pairs follow the HashMap iteration order, so the URL order may differ from the order in
		// which the entries were put.
		for(String key : params.keySet()) 
			pars.add(key + "=" + params.get(key));
		String cpars = Strings.join("&", pars.toArray());
		String url = String.format("http://api.statsapp.example/ratings/get_ratings?%s", cpars);
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		String s = restTemplate.getForObject(url, String.class);
		ObjectMapper jsonDecoder = new ObjectMapper();
		ByteArrayInputStream in = new ByteArrayInputStream(s.getBytes("UTF-8"));
		JsonCommandRatingList resp = jsonDecoder.readValue(in, new TypeReference<JsonCommandRatingList>() {});
		return resp;
	}

	/**
	 * Returns the String from the static form, typed as Object.
	 */
	public Object createCacheKey() {
		return createCacheKey(params);
	}
	
	/**
	 * Rebuilds the same "key=value&..." string as loadDataFromNetwork, so the key tracks the exact
	 * query sent, including its pair order.
	 */
	public static Object createCacheKey(HashMap<String, String> params) {
		ArrayList<String> pars = new ArrayList<String>();
		for(String key : params.keySet()) 
			pars.add(key + "=" + params.get(key));
		String cpars = Strings.join("&", pars.toArray());
		// Encodes the joined pairs with the platform charset; Base64.DEFAULT ends the output with
		// a newline, which becomes part of the key. For "a=1" the key is "basketball_raiting.YT0x"
		// followed by that newline.
		return "basketball_raiting." + Base64.encodeToString(cpars.getBytes(), Base64.DEFAULT);
	}

}
