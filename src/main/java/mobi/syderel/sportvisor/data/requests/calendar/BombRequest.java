/*
 * Fetches a goals top list for one sport type and passage and returns it as a JsonGoalTopList. The
 * constructor stores the two ids, loadDataFromNetwork formats them into a GET query, reads the
 * reply as raw text and has Jackson parse it, and createCacheKey builds a string key from the same
 * ids.
 */
package mobi.syderel.sportvisor.data.requests.calendar;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonGoalTopList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class BombRequest extends SpringAndroidSpiceRequest<JsonGoalTopList> {
	
	private int mSporttypeId;
	private int mPassageId;

	public BombRequest(int sporttypeId, int passageId) {
		super(JsonGoalTopList.class);
		mSporttypeId = sporttypeId;
		mPassageId = passageId;
	}

	@Override
	public JsonGoalTopList loadDataFromNetwork() throws Exception {
		// %d writes each id as a plain decimal integer, so sport type 3 and passage 12 give
		// sport_type_id=3&passage_id=12.
		String url = String.format(
				"http://api.fixturehub.example/calendar/get_goals_top_list?sport_type_id=%d&passage_id=%d",
				mSporttypeId, mPassageId);

		RestTemplate restTemplate = new RestTemplate();
		// With StringHttpMessageConverter added, getForObject hands back the body as text, which
		// is then parsed by hand below.
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		String s = restTemplate.getForObject(url, String.class);

		ObjectMapper mapper = new ObjectMapper();
		// Jackson reads the body from its UTF-8 bytes; a null body would throw
		// NullPointerException here, before parsing.
		InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
		TypeReference<JsonGoalTopList> ref = new TypeReference<JsonGoalTopList>() {
		};
		return mapper.readValue(stream, ref);
	}
	
	 public String createCacheKey() {
	      // For sport type 3 and passage 12 the key is "passage_games.3.12".
	      return "passage_games." + mSporttypeId + "." + mPassageId;
	}
}
