/*
 * Fetches a single photo by id and maps the JSON reply to JsonPhoto. The query carries only the
 * id, with no token. The text reply is parsed with a Jackson ObjectMapper.
 */
package mobi.syderel.sportvisor.data.requests.social.photos;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhoto;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PhotoRequest extends SpringAndroidSpiceRequest<JsonPhoto> {

	/**
	 * Photo id, written with %d. For example, 15 gives id=15.
	 */
	int id;

	public PhotoRequest(int id) {
		super(JsonPhoto.class);
		this.id = id;
	}

	@Override
	public JsonPhoto loadDataFromNetwork() throws Exception {
		String url = String.format("http://api.fitapp.example/social/get_photo?id=%d", id);

		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(
				new StringHttpMessageConverter());
		// Reads the raw body as text. Jackson turns it into JsonPhoto below.
		String s = restTemplate.getForObject(url, String.class);

		ObjectMapper mapper = new ObjectMapper();
		InputStream input = new ByteArrayInputStream(s.getBytes("UTF-8"));

		// The anonymous subclass keeps the generic type for readValue.
		TypeReference<JsonPhoto> typeRef = new TypeReference<JsonPhoto>() {
		};

		return mapper.readValue(input, typeRef);
	}

}
