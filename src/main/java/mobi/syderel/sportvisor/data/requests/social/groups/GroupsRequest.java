/*
 * Fetches a list of groups, which can be filtered by title and by user, and maps the reply to
 * JsonGroups. The query fields are collected in order and joined with "&". The token is always the
 * last field. The title travels as a {title} template variable that RestTemplate expands.
 */
package mobi.syderel.sportvisor.data.requests.social.groups;

import android.util.Log;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import mobi.syderel.sportvisor.data.json_mapping.social.groups.JsonGroups;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import roboguice.util.temp.Strings;

public class GroupsRequest extends SpringAndroidSpiceRequest<JsonGroups> {

	String token;
	String title;
	/**
	 * -1 means no user filter.
	 */
	int user_id;

	public GroupsRequest(int user_id, String token, String title) {
		super(JsonGroups.class);
		this.user_id = user_id;
		this.token = token;
		this.title = title;
	}

	@Override
	public JsonGroups loadDataFromNetwork() throws Exception {
		ArrayList<String> fields = new ArrayList<String>();
		// A null or empty title leaves the title filter out entirely.
		if (title != null && !title.isEmpty()) {
			fields.add("title={title}");
		}
		if (user_id != -1) {
			fields.add("user_id=" + user_id);
		}
		// The token is always added last, and the log line below depends on that order.
		fields.add("token=" + token);

		String url = String.format(
				"http://api.fitapp.example/social/get_groups_list?%s",
				Strings.join("&", fields));

		// Logs the URL cut off just before "token=", so the token is never written to the log. For
		// example, user_id 5 with a title logs "...get_groups_list?title={title}&user_id=5&".
		Log.i("URL", url.substring(0, url.indexOf("token=")));

		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(
				new StringHttpMessageConverter());
		// title fills the {title} placeholder. When the filter was dropped, the URL has no
		// placeholder to fill.
		String s = restTemplate.getForObject(url, String.class, title);

		ObjectMapper mapper = new ObjectMapper();
		InputStream input = new ByteArrayInputStream(s.getBytes("UTF-8"));

		TypeReference<JsonGroups> typeRef = new TypeReference<JsonGroups>() {
		};

		return mapper.readValue(input, typeRef);
	}

}
