/*
 * Asks the server to remove the current user, identified by the token, from a group, and parses
 * the reply into a JsonStatus. It matches the join request step for step and differs only in the
 * path. The body is read as text and then mapped with Jackson.
 */
package mobi.syderel.sportvisor.data.requests.social.groups;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PostLeaveGroupRequest extends SpringAndroidSpiceRequest<JsonStatus> {

	String token;
	int group_id;
	
	/**
	 * Takes the group id first and the token second. The query lists the token first.
	 */
	public PostLeaveGroupRequest(int group_id, String token) {
		super(JsonStatus.class);
		this.group_id = group_id;
		this.token = token;
	}

	@Override
	public JsonStatus loadDataFromNetwork() throws Exception {
		// A GET with both values in the query. For example, group 12 ends the URL with
		// &group_id=12.
		String url = String
				.format("http://api.fitapp.example/social/post_leave_group?token=%s&group_id=%d",
						token, group_id);
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(
				new StringHttpMessageConverter());
		// Reads the raw text so Jackson does the mapping, not RestTemplate.
		String s = restTemplate.getForObject(url, String.class);

		ObjectMapper mapper = new ObjectMapper();
		InputStream input = new ByteArrayInputStream(s.getBytes("UTF-8"));

		TypeReference<JsonStatus> typeRef = new TypeReference<JsonStatus>() {
		};

		return mapper.readValue(input, typeRef);
	}
}
