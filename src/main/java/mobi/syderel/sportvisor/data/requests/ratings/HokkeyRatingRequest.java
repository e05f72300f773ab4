/*
 * Fetches a JsonCommandRatingList from the ratings endpoint using the caller's parameter map as
 * the query string, and decodes the JSON reply. The cache key is built from the same joined pairs,
 * Base64-encoded behind the prefix "hokkey_raiting.". The instance and static createCacheKey
 * methods therefore agree for one map.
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

public class HokkeyRatingRequest  extends SpringAndroidSpiceRequest<JsonCommandRatingList>{
	/**
	 * Query parameters by reference; a null map throws NullPointerException in both loading and
	 * key building.
	 */
	HashMap<String, String> params;
	public HokkeyRatingRequest(HashMap<String, String> params) 
	{
		super (JsonCommandRatingList.class);
		this.params = params;
	}

	@Override
	public JsonCommandRatingList loadDataFromNetwork() throws Exception {
		ArrayList<String> pars = new ArrayList<String>();
		// Pair order comes from HashMap iteration, so two maps with equal entries normally give
		// the same order, but insertion order has no effect.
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
	 * Unlike the basketball request, this returns String, so callers get the key without a cast.
	 */
	public String createCacheKey() {
		return createCacheKey(params);
	}
	
	/**
	 * Joins pairs exactly as the URL does, so the key follows the query that is sent; the static
	 * form needs only a map, not a request instance.
	 */
	public static String createCacheKey(HashMap<String, String> params) {
		ArrayList<String> pars = new ArrayList<String>();
		for(String key : params.keySet()) 
			pars.add(key + "=" + params.get(key));
		String cpars = Strings.join("&", pars.toArray());
		// Base64.DEFAULT appends a newline, which stays in the key; "a=1" gives
		// "hokkey_raiting.YT0x" plus that newline.
		return "hokkey_raiting." + Base64.encodeToString(cpars.getBytes(), Base64.DEFAULT);
	}
}
