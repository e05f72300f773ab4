/*
 * Fetches the parameter dictionary for SporttypeHelper.SKIING from the shared get_params endpoint
 * and maps it to JsonSkiingParams. It follows the same shape as BasketballParamsRequest and
 * HokkeyParamsRequest: a static, constant cache key and a URL fixed by a SporttypeHelper constant.
 * loadDataFromNetwork reads the body as a String, re-encodes it as UTF-8 and parses it with a new
 * ObjectMapper.
 */
package mobi.syderel.sportvisor.data.requests.dicts.skiing;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.dicts.skiing.JsonSkiingParams;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SkiingParamsRequest extends SpringAndroidSpiceRequest<JsonSkiingParams> {

	/**
	 * Not used by this class's methods; the sport comes from the constant in the URL instead.
	 */
	private int sporttypeId;

	public SkiingParamsRequest(){
		super(JsonSkiingParams.class);
	}

	@Override
	public JsonSkiingParams loadDataFromNetwork() throws Exception {

		String url = String.format("http://api.dictservice.example/dict/get_params?sport_type_id=%d",SporttypeHelper.SKIING);
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		String result = restTemplate.getForObject(url,String.class);

		ObjectMapper mapper = new ObjectMapper();

		InputStream inputStream = new ByteArrayInputStream(result.getBytes("UTF-8"));
		TypeReference<JsonSkiingParams> typeRef = new TypeReference<JsonSkiingParams>() {
		};

		// Malformed JSON makes readValue throw, and the exception leaves loadDataFromNetwork
		// unhandled.
		return mapper.readValue(inputStream,typeRef);
	}

	/**
	 * Static, so callers can build the key without creating a request.
	 */
	public static String createCacheKey(){
		return "skiing_params";
	}

}
