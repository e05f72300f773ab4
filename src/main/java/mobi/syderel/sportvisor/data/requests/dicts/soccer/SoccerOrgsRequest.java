/*
 * Downloads the soccer organisations list with a GET that takes no arguments and decodes the JSON
 * body into a JsonSoccerOrgsList. Its cache key is a constant.
 */
package mobi.syderel.sportvisor.data.requests.dicts.soccer;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;

import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.dicts.soccer.JsonSoccerOrgsList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SoccerOrgsRequest extends SpringAndroidSpiceRequest<JsonSoccerOrgsList> {

	public SoccerOrgsRequest() {
		super(JsonSoccerOrgsList.class);
	}
	
	@Override
	public JsonSoccerOrgsList loadDataFromNetwork() throws Exception {
		
		String url = String.format("http://api.statsapp.example/dict/get_orgs_list?sport_type_id=%d", SporttypeHelper.SOCCER);
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
	    // The body comes back as a String and is parsed again from its UTF-8 bytes; HTTP or JSON
	    // failures leave the method as exceptions.
	    String s = restTemplate.getForObject(url, String.class);
		ObjectMapper jsonDecoder = new ObjectMapper();
		ByteArrayInputStream in = new ByteArrayInputStream(s.getBytes("UTF-8"));
		return jsonDecoder.readValue(in, new TypeReference<JsonSoccerOrgsList>() {});
	}

	/**
	 * The request holds no state, so every instance maps to the one key "soccer_orgs".
	 */
	public static String createCacheKey() {
		return "soccer_orgs";
	}

}
