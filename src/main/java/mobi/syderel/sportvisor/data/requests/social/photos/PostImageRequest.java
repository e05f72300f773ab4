/*
 * Uploads an image file as a multipart form POST and maps the JSON reply to JsonUploadStatus.
 * Optional fields go into the form only when they differ from their defaults. The token and the
 * file are always sent. A FormHttpMessageConverter writes the map as parts, with the file streamed
 * from disk by a FileSystemResource.
 */
package mobi.syderel.sportvisor.data.requests.social.photos;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonUploadStatus;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class PostImageRequest extends SpringAndroidSpiceRequest<JsonUploadStatus> {
	private String token;
	/**
	 * A file system path, read only when the request body is written.
	 */
	private String image;
	/**
	 * 0 means no album, so album_id is not sent.
	 */
	private int album;
	private String desc;
	
	/**
	 * Sent only when false, as notify=0. When true, the field is absent.
	 */
	boolean notify = true;

	public PostImageRequest(String token, String path, int album, String desc, boolean notify) {
		super(JsonUploadStatus.class);
		this.token = token;
		this.image = path;
		this.album = album;
		this.desc = desc;
		this.notify = notify;
	}

	@Override
	public JsonUploadStatus loadDataFromNetwork() throws Exception {
		String url = String.format("http://api.fitapp.example/social/post_image_file");

		MultiValueMap<String, Object> req = new LinkedMultiValueMap<String, Object>();
		// desc must not be null; pass an empty string for none. The text is URL-encoded with UTF-8
		// before it is put in the form, so "a b" is sent as "a+b".
		if (!desc.isEmpty())
			req.set("description", URLEncoder.encode(desc, "UTF-8"));
		// For example, album 9 is sent as the string "9".
		if (album != 0)
			req.set("album_id", album+"");
		req.set("token", token);

		if (!notify)
			req.set("notify", "0");
		// A FileSystemResource value makes the converter send this entry as a file part.
		req.set("image", new FileSystemResource(image));

		HttpHeaders headers = new HttpHeaders();
		// Asks the server to close the connection once the reply is sent.
		headers.set("Connection", "Close");

		HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<MultiValueMap<String, Object>>(
				req, headers);

		RestTemplate rest = new RestTemplate();
		// This converter is needed to write the MultiValueMap as a multipart body.
		rest.getMessageConverters().add(new FormHttpMessageConverter());
		rest.getMessageConverters().add(
				new StringHttpMessageConverter());
		// Reads the reply as text so Jackson can parse it below.
		String s = rest.postForObject(url, request, String.class);

		ObjectMapper mapper = new ObjectMapper();
		InputStream input = new ByteArrayInputStream(s.getBytes("UTF-8"));

		TypeReference<JsonUploadStatus> typeRef = new TypeReference<JsonUploadStatus>() {
		};

		return mapper.readValue(input, typeRef);
	}
}
