/*
 * Fetches the basketball parameter dictionary over HTTP and maps the JSON reply to a
 * JsonBasketballParams object. The request framework invokes loadDataFromNetwork. Callers pair the
 * request with the constant key from createCacheKey, so every basketball result shares one cache
 * entry. The body is first read as plain text, then handed to Jackson for binding.
 */
package mobi.syderel.sportvisor.data.requests.dicts.basketball;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.dicts.basketball.JsonBasketballParams;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class BasketballParamsRequest extends SpringAndroidSpiceRequest<JsonBasketballParams> {

	public BasketballParamsRequest() {
		super(JsonBasketballParams.class);
	}

	@Override
	public JsonBasketballParams loadDataFromNetwork() throws Exception {

		// The sport id comes from SporttypeHelper.BASKETBALL and is formatted with %d, so the
		// query always names this one sport.
		String url = String.format("http://api.dictservice.example/dict/get_params?sport_type_id=%d", SporttypeHelper.BASKETBALL);
		RestTemplate restTemplate = new RestTemplate();
		// Adding StringHttpMessageConverter lets getForObject hand back the raw response body as a
		// String.
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		String result = restTemplate.getForObject(url, String.class);

		ObjectMapper mapper = new ObjectMapper();

		// The text is re-encoded as UTF-8 bytes so Jackson can read it from a stream.
		InputStream inputStream = new ByteArrayInputStream(result.getBytes("UTF-8"));
		TypeReference<JsonBasketballParams> typeRef = new TypeReference<JsonBasketballParams>() {
		};

		return mapper.readValue(inputStream, typeRef);
	}

	/**
	 * Static and argument-free, so callers can build the key without an instance.
	 */
	public static String createCacheKey() {
		return "basketball_params";
	}
}
