/*
 * Requests the parameter dictionary for the SWIMMING sport type and decodes the JSON reply into a
 * JsonSwimmingParams. The URL always uses the SporttypeHelper constant, while the cache key is
 * built from the field sporttypeId.
 */
package mobi.syderel.sportvisor.data.requests.dicts.swimming;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;

import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.dicts.swimming.JsonSwimmingParams;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SwimmingParamsRequest extends SpringAndroidSpiceRequest<JsonSwimmingParams> {

	/**
	 * Only createCacheKey reads this; nothing in the class assigns it after its initial 0.
	 */
	private int sporttypeId = 0;
	public SwimmingParamsRequest() {
		super(JsonSwimmingParams.class);
	}
	
	@Override
	public JsonSwimmingParams loadDataFromNetwork() throws Exception {
		
		// The sport type comes from SporttypeHelper.SWIMMING, not from sporttypeId.
		String url = String.format("http://api.statsapp.example/dict/get_params?sport_type_id=%d", SporttypeHelper.SWIMMING);
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
	    String s = restTemplate.getForObject(url, String.class);
		ObjectMapper jsonDecoder = new ObjectMapper();
		ByteArrayInputStream in = new ByteArrayInputStream(s.getBytes("UTF-8"));
		return jsonDecoder.readValue(in, new TypeReference<JsonSwimmingParams>() {});
	}
	

	public String createCacheKey() {
		// With sporttypeId at 0 this returns "swimming_params.0" for every instance.
		return "swimming_params." + sporttypeId;
	}

}
