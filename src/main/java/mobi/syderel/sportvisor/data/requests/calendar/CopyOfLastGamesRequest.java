/*
 * Loads a team's games for one passage from the results endpoint and maps them onto
 * JsonPassageGames. The sport type and passage ids are stored at construction. loadDataFromNetwork
 * formats them into the GET query, and createCacheKey reuses them. The body is fetched as a string
 * and parsed by Jackson.
 */
package mobi.syderel.sportvisor.data.requests.calendar;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.results.JsonPassageGames;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class CopyOfLastGamesRequest extends SpringAndroidSpiceRequest<JsonPassageGames> 
{
	/**
	 * Both ids are private and set only in the constructor, so the query and the cache key always
	 * use the same values.
	 */
	private int mSporttypeId;
	private int mPassageId;
	
	public CopyOfLastGamesRequest(int sporttypeId, int passageId) {
	    super(JsonPassageGames.class);
	    mSporttypeId = sporttypeId;
	    mPassageId = passageId;
	}
	
	@Override
	public JsonPassageGames loadDataFromNetwork() throws Exception {
		 String url = String.format(
	               "http://api.fixturehub.example/results/get_team_passage_games?sport_type_id=%d&passage_id=%d"
	               , mSporttypeId, mPassageId);
	       RestTemplate restTemplate = new RestTemplate();
	       restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
	       // With the default error handling, getForObject throws on an error status, so parsing
	       // runs only on a successful reply.
	       String s= restTemplate.getForObject(url, String.class);
	       
	       ObjectMapper mapper = new ObjectMapper();
	       InputStream stream= new ByteArrayInputStream(s.getBytes("UTF-8"));
	       TypeReference<JsonPassageGames> ref = new TypeReference<JsonPassageGames>(){};
	       return mapper.readValue(stream, ref);
	}
	
	 public String createCacheKey() {
	      // Ids 4 and 9 give the key "passage_games.4.9".
	      return "passage_games." + mSporttypeId + "." + mPassageId;
	}

}
