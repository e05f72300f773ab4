/*
 * Fetches a JsonPersonalRatingList from the ratings endpoint with the caller's parameter map as
 * the query string, and decodes the JSON reply. The cache key joins the same pairs, Base64-encodes
 * them and prefixes "soccer_raiting.". That prefix is the same one a key builder for another sport
 * would need to avoid in order to keep its cache entries apart.
 */
package mobi.syderel.sportvisor.data.requests.ratings;

import android.util.Base64;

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

public class SkiingRatingRequest extends SpringAndroidSpiceRequest<JsonPersonalRatingList> {

	/**
	 * Shared by loading and key building; a null map throws NullPointerException in either.
	 */
	HashMap<String, String> params;
	public SkiingRatingRequest(HashMap<String, String> params) 
	{
		super(JsonPersonalRatingList.class);
		this.params = params;
	}

	@Override
	public JsonPersonalRatingList loadDataFromNetwork() throws Exception {
		ArrayList<String> pars = new ArrayList<String>();
		// Pair order follows HashMap iteration, not insertion order, and the same order feeds the
		// cache key below.
		for(String key : params.keySet()) 
			pars.add(key + "=" + params.get(key));
		String cpars = Strings.join("&", pars.toArray());
		String url = String.format("http://api.statsapp.example/ratings/get_ratings?%s", cpars);
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		String s = restTemplate.getForObject(url, String.class);
		ObjectMapper jsonDecoder = new ObjectMapper();
		ByteArrayInputStream in = new ByteArrayInputStream(s.getBytes("UTF-8"));
		JsonPersonalRatingList resp = jsonDecoder.readValue(in, new TypeReference<JsonPersonalRatingList>() {});
		return resp;
	}

	/**
	 * Delegates to the static form with the stored map, so it gives the same key as a caller
	 * passing the same map.
	 */
	public String createCacheKey() {
		return createCacheKey(params);
	}
	
	/**
	 * Rebuilds the URL's "key=value&..." string, so equal maps that iterate in the same order get
	 * equal keys.
	 */
	public static String createCacheKey(HashMap<String, String> params) {
		ArrayList<String> pars = new ArrayList<String>();
		for(String key : params.keySet()) 
			pars.add(key + "=" + params.get(key));
		String cpars = Strings.join("&", pars.toArray());
		// Uses the prefix "soccer_raiting."; Base64.DEFAULT ends the encoding with a newline, so
		// "a=1" gives "soccer_raiting.YT0x" plus that newline.
		return "soccer_raiting." + Base64.encodeToString(cpars.getBytes(), Base64.DEFAULT);
	}


}
