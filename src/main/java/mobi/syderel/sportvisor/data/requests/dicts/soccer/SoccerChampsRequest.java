/*
 * Fetches the soccer championship list for one organisation with an HTTP GET and decodes the JSON
 * body into a JsonSoccerChampsList. The constructor stores the organisation id, and both
 * loadDataFromNetwork and the instance createCacheKey read it. The static createCacheKey builds
 * the same key from a bare id, so a caller can work out the key without building a request.
 */
package mobi.syderel.sportvisor.data.requests.dicts.soccer;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;

import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.dicts.soccer.JsonSoccerChampsList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SoccerChampsRequest extends SpringAndroidSpiceRequest<JsonSoccerChampsList> {

	/**
	 * Sent unchanged as org_id, including -1; only the cache key remaps -1.
	 */
	private int mOrgId = 0;
	
	public SoccerChampsRequest(int orgId) {
		super(JsonSoccerChampsList.class);
		mOrgId = orgId;
	}
	
	@Override
	public JsonSoccerChampsList loadDataFromNetwork() throws Exception {
		String url = String.format("http://api.statsapp.example/dict/get_champs_list?sport_type_id=%d&org_id=%d", SporttypeHelper.SOCCER, mOrgId);
		RestTemplate restTemplate = new RestTemplate();
		// The added converter lets getForObject return the raw response body as a String.
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
	    String s = restTemplate.getForObject(url, String.class);
		ObjectMapper jsonDecoder = new ObjectMapper();
		ByteArrayInputStream in = new ByteArrayInputStream(s.getBytes("UTF-8"));
		return jsonDecoder.readValue(in, new TypeReference<JsonSoccerChampsList>() {});
	}

	public static String createCacheKey(int org) {
		// -1 is folded into 0, so orgs -1 and 0 share the key "soccer_champs.0" while the URL
		// still sends -1; org 12 gives "soccer_champs.12".
		return "soccer_champs." + (org == -1 ? 0 : org);
	}
	
	public String createCacheKey()
	{
		return createCacheKey(mOrgId);
	}
}
