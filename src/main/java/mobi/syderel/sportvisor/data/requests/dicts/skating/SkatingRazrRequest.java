/*
 * Fetches the skating entries for one type id from the skating endpoint and maps them to
 * JsonSkatingRazrs. It shares that endpoint with SkatingProgramRequest but pins style_id to 0, so
 * only the type varies. The type also forms the cache key, so each type is cached on its own.
 */
package mobi.syderel.sportvisor.data.requests.dicts.skating;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.dicts.skating.JsonSkatingRazrs;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SkatingRazrRequest extends SpringAndroidSpiceRequest<JsonSkatingRazrs> {

	private int type;

	public SkatingRazrRequest(int type) {
		super(JsonSkatingRazrs.class);
		this.type = type;
	}

	@Override
	public JsonSkatingRazrs loadDataFromNetwork() throws Exception {

		// style_id is hard-wired to 0; e.g. type 3 yields type_id=3&style_id=0.
		String url = String.format("http://api.dictservice.example/dict/get_skating_params?type_id=%d&style_id=0",type);
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		String result = restTemplate.getForObject(url, String.class);

		ObjectMapper mapper = new ObjectMapper();

		InputStream inputStream = new ByteArrayInputStream(result.getBytes("UTF-8"));
		TypeReference<JsonSkatingRazrs> typeRef = new TypeReference<JsonSkatingRazrs>() {
		};

		return mapper.readValue(inputStream, typeRef);
	}

	public String createCacheKey() {
		// Type 3 gives "skating_razrs.3"; the style is left out because it is always 0 here.
		return "skating_razrs." + type;
	}
}
