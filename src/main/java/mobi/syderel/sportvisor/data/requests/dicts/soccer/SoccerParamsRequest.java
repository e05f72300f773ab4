/*
 * Loads the soccer parameter dictionary by GET, logs the URL it requests and decodes the JSON
 * reply into a JsonSoccerParams. A fixed cache key goes with it, so all instances share one cache
 * entry.
 */
package mobi.syderel.sportvisor.data.requests.dicts.soccer;

import android.util.Log;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;

import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.dicts.soccer.JsonSoccerParams;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SoccerParamsRequest extends SpringAndroidSpiceRequest<JsonSoccerParams> {

	public SoccerParamsRequest() {
		super(JsonSoccerParams.class);
	}
	
	@Override
	public JsonSoccerParams loadDataFromNetwork() throws Exception {

		String url = String.format("http://api.statsapp.example/dict/get_params?sport_type_id=%d", SporttypeHelper.SOCCER);
		// Logs the full URL at info level under the tag "SoccerRating" before any network call, so
		// the line appears even if the request then fails.
		Log.i("SoccerRating", "request " + url);
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
	    String s = restTemplate.getForObject(url, String.class);
		ObjectMapper jsonDecoder = new ObjectMapper();
		ByteArrayInputStream in = new ByteArrayInputStream(s.getBytes("UTF-8"));
		// The anonymous TypeReference names a plain class here, so the decoding matches passing
		// JsonSoccerParams.class.
		return jsonDecoder.readValue(in, new TypeReference<JsonSoccerParams>() {});
	}
	
	public static String createCacheKey() {
		return "soccer_params";
	}

}
