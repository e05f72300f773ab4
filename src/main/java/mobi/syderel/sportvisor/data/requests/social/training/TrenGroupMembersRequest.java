/*
 * Fetches one page of a given group's members, with is_training fixed to 1, an online filter and
 * an optional search term, and returns them as JsonStudents. The fixed parameters are formatted
 * into the URL. The search term, when present, goes through a {search} template slot.
 */
package mobi.syderel.sportvisor.data.requests.social.training;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonStudents;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class TrenGroupMembersRequest extends SpringAndroidSpiceRequest<JsonStudents> {

	int page;
	boolean online;
	int group_id;
	String search;
    String token;
	public TrenGroupMembersRequest( String token,boolean online,int  page, int gid ,String search) {
		super(JsonStudents.class);
		this.online= online;
		this.page= page;
		this.group_id = gid;
		this.search = search;
        this.token = token;
	}

	@SuppressWarnings("unchecked")

	@Override
	public JsonStudents loadDataFromNetwork() throws Exception {

		// online maps to is_online=1 or 0. For example, page 0, online false and gid 9 give
		// page=0&is_online=0&group_id=9.
		String url =String.format("http://api.trainingclub.example/social/get_group_members?page=%d&is_online=%d&group_id=%d&token=%s&is_training=1" ,  page, online ? 1:0,group_id,token);
		// search must not be null. Appending the placeholder, instead of rebuilding the string,
		// keeps every other parameter identical in both cases.
		if(!search.isEmpty()) {
			url += "&search={search}";
		}
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		// The term is passed as a URI variable, so RestTemplate encodes it into the {search} slot.
		String s = restTemplate.getForObject(url, String.class, search);

		ObjectMapper mapper = new ObjectMapper();
		InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
		TypeReference<JsonStudents> typeRef = new TypeReference<JsonStudents>()
		{
		};

		// A body that does not map onto JsonStudents makes readValue throw, and the request fails.
		return mapper.readValue(stream, typeRef);

	}



}
