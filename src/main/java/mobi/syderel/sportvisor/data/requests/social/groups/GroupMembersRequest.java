/*
 * Loads one page of a group's members and maps the JSON reply to JsonFriends. The query always
 * carries the page, an online-only flag and the group id. A search term is added only when it is
 * non-empty, as a URI template variable that RestTemplate fills in during the GET.
 */
package mobi.syderel.sportvisor.data.requests.social.groups;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.friends.JsonFriends;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class GroupMembersRequest extends SpringAndroidSpiceRequest<JsonFriends> {

	/**
	 * Turned into is_online=1 when true and is_online=0 when false.
	 */
	boolean online = false;
	int page;
	String search;
	int group_id;

	public GroupMembersRequest(boolean isOnline, int page, int gId,
			String search) {
		super(JsonFriends.class);
		this.online = isOnline;
		this.page = page;
		this.group_id = gId;
		this.search = search;
	}

	@Override
	public JsonFriends loadDataFromNetwork() throws Exception {
		String url = String
				.format("http://api.fitapp.example/social/get_group_members?page=%d&is_online=%d&group_id=%d",
						page, online ? 1 : 0, group_id);
		// search must not be null; pass an empty string for no filter.
		if (!search.isEmpty()) {
			// Left as a {search} placeholder so RestTemplate expands it from the extra argument
			// below and URI-encodes it. A space, for example, does not end up raw in the URL.
			url += "&search={search}";
		}
		
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(
				new StringHttpMessageConverter());
		// The same search value is always passed. When it is empty, the URL has no placeholder for
		// it to fill.
		String s = restTemplate.getForObject(url, String.class, search);

		ObjectMapper mapper = new ObjectMapper();
		InputStream input = new ByteArrayInputStream(s.getBytes("UTF-8"));

		TypeReference<JsonFriends> typeRef = new TypeReference<JsonFriends>() {
		};

		return mapper.readValue(input, typeRef);
	}
}
