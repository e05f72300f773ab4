/*
 * Fetches one page of training groups, optionally filtered by a search term, and parses the reply
 * into JsonTrainingGroups. The URL is first built with token and page. When the term is non-empty,
 * it is replaced by a version that carries a {search} template slot for RestTemplate to fill.
 */
package mobi.syderel.sportvisor.data.requests.social.training;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonTrainingGroups;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class GroupsRequest extends SpringAndroidSpiceRequest<JsonTrainingGroups> {

	private int page;
    private String token;
    private String search;

	public GroupsRequest(String token, int page,String search) {
		super(JsonTrainingGroups.class);
		this.token = token;
		this.page = page;
        this.search = search;
	}

	@SuppressWarnings("unchecked")

	@Override
	public JsonTrainingGroups loadDataFromNetwork() throws Exception {

        String url =String.format("http://api.trainingclub.example/social/get_training_groups?token=%s&page=%d", token , page);
        // search must not be null, because isEmpty is called on it. String.format leaves braces
        // alone, so the {search} slot survives formatting, and getForObject fills it later with
        // the encoded term.
        if(!search.isEmpty()) url = String.format("http://api.trainingclub.example/social/get_training_groups?token=%s&page=%d&search={search}", token , page);
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		// search is always passed as the URI variable. It only reaches the query when the URL
		// holds the {search} slot.
		String s = restTemplate.getForObject(url, String.class, search);

		ObjectMapper mapper = new ObjectMapper();
		InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
		TypeReference<JsonTrainingGroups> typeRef = new TypeReference<JsonTrainingGroups>()
				{
				};

		// The parse result is returned directly. A body that does not match JsonTrainingGroups
		// makes readValue throw.
		return mapper.readValue(stream, typeRef);

	}



}
