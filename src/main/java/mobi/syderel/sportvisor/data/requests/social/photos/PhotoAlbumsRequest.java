/*
 * Lists the photo albums of an owner and maps the JSON reply to JsonPhotoAlbums. The owner is
 * given as an id plus an owner type string, and both go into a GET query with the token. The text
 * reply is parsed with a Jackson ObjectMapper.
 */
package mobi.syderel.sportvisor.data.requests.social.photos;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhotoAlbums;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PhotoAlbumsRequest extends
		SpringAndroidSpiceRequest<JsonPhotoAlbums> {
	/**
	 * Used together with owner_type to name whose albums are listed.
	 */
	int owner_id;
	/**
	 * Written into the query as text, exactly as given.
	 */
	String owner_type;
	String token;

	/**
	 * The arguments come in the order token, owner_type, owner_id, which differs from their order
	 * in the URL.
	 */
	public PhotoAlbumsRequest(String token, String owner_type, int owner_id) {
		super(JsonPhotoAlbums.class);
		this.token = token;
		this.owner_type = owner_type;
		this.owner_id = owner_id;
	}

	@Override
	public JsonPhotoAlbums loadDataFromNetwork() throws Exception {
		// For example, owner_id 4 with owner_type "user" gives owner_id=4&owner_type=user after
		// the token.
		String url = String
				.format("http://api.fitapp.example/social/get_photo_albums?token=%s&owner_id=%d&owner_type=%s",token, owner_id, owner_type);

		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(
				new StringHttpMessageConverter());
		// Taken as a String so the ObjectMapper below does the mapping.
		String s = restTemplate.getForObject(url, String.class);

		ObjectMapper mapper = new ObjectMapper();
		InputStream input = new ByteArrayInputStream(s.getBytes("UTF-8"));

		TypeReference<JsonPhotoAlbums> typeRef = new TypeReference<JsonPhotoAlbums>() {
		};

		return mapper.readValue(input, typeRef);
	}
}
