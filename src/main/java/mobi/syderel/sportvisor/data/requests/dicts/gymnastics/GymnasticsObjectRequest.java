/*
 * Loads the list of gymnastics objects for one style and maps the JSON reply into a
 * JsonGymnasticsObjectList. The style string given to the constructor drives both the query and
 * the cache key. Two requests with different styles therefore fetch and cache separately. The
 * reply is read as text first and then parsed by Jackson through a TypeReference.
 */
package mobi.syderel.sportvisor.data.requests.dicts.gymnastics;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.dicts.gymnastics.JsonGymnasticsObjectList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class GymnasticsObjectRequest extends SpringAndroidSpiceRequest<JsonGymnasticsObjectList> {

	/**
	 * Inserted as given into the URL and the cache key; a null style becomes the text "null" in
	 * both.
	 */
	private String style;

	public GymnasticsObjectRequest(String style) {
		super(JsonGymnasticsObjectList.class);
		this.style = style;
	}

	@Override
	public JsonGymnasticsObjectList loadDataFromNetwork() throws Exception {

		// %s places the style string into the query exactly as stored.
		String url = String.format("http://api.dictservice.example/dict/get_gymnastics_params?style_id=%s", style);
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		String result = restTemplate.getForObject(url, String.class);

		ObjectMapper mapper = new ObjectMapper();

		InputStream inputStream = new ByteArrayInputStream(result.getBytes("UTF-8"));
		TypeReference<JsonGymnasticsObjectList> typeRef = new TypeReference<JsonGymnasticsObjectList>() {
		};

		return mapper.readValue(inputStream, typeRef);
	}

	/**
	 * The key is a fixed prefix followed directly by the style, e.g. style "3" gives
	 * "athletics_distances3".
	 */
	public String createCacheKey() {
		return "athletics_distances" + style;
	}
}
