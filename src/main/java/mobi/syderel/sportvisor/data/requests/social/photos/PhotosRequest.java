/*
 * Loads one page of an owner's photos and maps the JSON reply to JsonPhotos. The photos can come
 * from one album or from all of them. The album choice decides which of two query formats is used.
 * The chosen URL is logged, fetched as text, and parsed with Jackson.
 */
package mobi.syderel.sportvisor.data.requests.social.photos;

import android.util.Log;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.photo.JsonPhotos;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PhotosRequest extends SpringAndroidSpiceRequest<JsonPhotos> {

	int owner_id;
	String owner_type;
	String token;
	int page;
	int album_id;

	/**
	 * Receives no token, unlike the album request.
	 */
	public PhotosRequest(String owner_type, int owner_id, int album_id,
			int page) {
		super(JsonPhotos.class);
		this.owner_type = owner_type;
		this.owner_id = owner_id;
		this.album_id = album_id;
		this.page = page;
	}

	@Override
	public JsonPhotos loadDataFromNetwork() throws Exception {
		// For example, album 3 on page 2 gives ...&album_id=3&page=2. With -1, the album_id field
		// is left out and the query reads ...&owner_type=user&page=2.
		String url;
		// album_id of -1 means photos from all albums
		if (this.album_id != -1)
			url = String
					.format("http://api.fitapp.example/social/get_photos?owner_id=%d&owner_type=%s&album_id=%d&page=%d",
							owner_id, owner_type, album_id, page);
		else
			url = String
					.format("http://api.fitapp.example/social/get_photos?owner_id=%d&owner_type=%s&page=%d",
							owner_id, owner_type, page);

		// The URL holds no token, so it is logged in full.
		Log.i("PHOTOS URL", url);
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(
				new StringHttpMessageConverter());
		// Reads the raw text so the ObjectMapper below does the mapping.
		String s = restTemplate.getForObject(url, String.class);

		ObjectMapper mapper = new ObjectMapper();
		InputStream input = new ByteArrayInputStream(s.getBytes("UTF-8"));

		TypeReference<JsonPhotos> typeRef = new TypeReference<JsonPhotos>() {
		};

		return mapper.readValue(input, typeRef);
	}

}
