/*
 * Requests skating programs filtered by a type id and a style id and maps the JSON reply into
 * JsonSkatingPrograms. Both ids are fixed at construction and feed the URL query and the cache key
 * in the same order. Each type/style pair therefore gets its own cached result. The body is read
 * as a String and then parsed with Jackson.
 */
package mobi.syderel.sportvisor.data.requests.dicts.skating;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.dicts.skating.JsonSkatingPrograms;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SkatingProgramRequest extends SpringAndroidSpiceRequest<JsonSkatingPrograms> {

	private int type;
	private int style;

	public SkatingProgramRequest(int type, int style) {
		super(JsonSkatingPrograms.class);
		this.type = type;
		this.style = style;
	}

	@Override
	public JsonSkatingPrograms loadDataFromNetwork() throws Exception {

		// Both ids go in as %d, e.g. type 2 and style 5 give type_id=2&style_id=5.
		String url = String.format("http://api.dictservice.example/dict/get_skating_params?type_id=%d&style_id=%d", type, style);
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		String result = restTemplate.getForObject(url, String.class);

		ObjectMapper mapper = new ObjectMapper();

		InputStream inputStream = new ByteArrayInputStream(result.getBytes("UTF-8"));
		// The anonymous subclass keeps the generic target type available to Jackson at runtime.
		TypeReference<JsonSkatingPrograms> typeRef = new TypeReference<JsonSkatingPrograms>() {
		};

		return mapper.readValue(inputStream, typeRef);
	}

	public String createCacheKey() {
		// Dots keep pairs apart: type 1 with style 12 gives "skating_programs.1.12", distinct from
		// type 11 with style 2, which gives "skating_programs.11.2".
		return "skating_programs." + type + "." + style;
	}
}
