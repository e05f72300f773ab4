/*
 * Downloads the parameter dictionary for the sport id SporttypeHelper.HOKKEY and maps it to a
 * JsonHokkeyParams. The request carries no state: the URL and the cache key are both constants, so
 * all instances behave alike. loadDataFromNetwork fetches the body as text with RestTemplate,
 * turns it into a UTF-8 byte stream and lets a fresh Jackson ObjectMapper bind it.
 */
package mobi.syderel.sportvisor.data.requests.dicts.hokkey;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.dicts.hokkey.JsonHokkeyParams;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class HokkeyParamsRequest extends SpringAndroidSpiceRequest<JsonHokkeyParams> {


	public HokkeyParamsRequest() {
		super(JsonHokkeyParams.class);
	}

	@Override
	public JsonHokkeyParams loadDataFromNetwork() throws Exception {

		String url = String.format("http://api.dictservice.example/dict/get_params?sport_type_id=%d", SporttypeHelper.HOKKEY);
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		// A failed HTTP call makes RestTemplate throw, and the exception propagates through the
		// throws Exception clause.
		String result = restTemplate.getForObject(url, String.class);

		ObjectMapper mapper = new ObjectMapper();

		InputStream inputStream = new ByteArrayInputStream(result.getBytes("UTF-8"));
		TypeReference<JsonHokkeyParams> typeRef = new TypeReference<JsonHokkeyParams>() {
		};

		return mapper.readValue(inputStream, typeRef);
	}

	/**
	 * Returns the same literal on each call, matching the stateless request.
	 */
	public static String createCacheKey() {
		return "hokkey_params";
	}
}
