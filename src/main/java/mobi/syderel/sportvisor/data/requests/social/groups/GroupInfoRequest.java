/*
 * Fetches the details of one group. loadDataFromNetwork builds a GET URL from the group id and
 * token and downloads the reply as plain text with a Spring RestTemplate. A Jackson ObjectMapper
 * then turns that text into a JsonGroupInfo, which RoboSpice hands back to whoever ran the
 * request.
 */
package mobi.syderel.sportvisor.data.requests.social.groups;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.groups.JsonGroupInfo;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class GroupInfoRequest extends SpringAndroidSpiceRequest<JsonGroupInfo> {

	/**
	 * Group id, written into the query with %d.
	 */
	int id;
	String token;

	public GroupInfoRequest(int id, String token) {
		super(JsonGroupInfo.class);
		this.id = id;
		this.token = token;
	}

	@Override
	public JsonGroupInfo loadDataFromNetwork() throws Exception {
		// For example, id 7 gives group_id=7, followed by &token= and the token text.
		String url = String.format(
				"http://api.fitapp.example/social/get_group?group_id=%d&token=%s", id,
				token);

		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(
				new StringHttpMessageConverter());
		// The body is taken as a String, so the JSON mapping is done by the ObjectMapper below and
		// not by a RestTemplate converter.
		String s = restTemplate.getForObject(url, String.class);

		ObjectMapper mapper = new ObjectMapper();
		InputStream input = new ByteArrayInputStream(s.getBytes("UTF-8"));

		// The empty anonymous subclass records the generic target type for readValue.
		TypeReference<JsonGroupInfo> typeRef = new TypeReference<JsonGroupInfo>() {
		};

		return mapper.readValue(input, typeRef);
	}

}
