package mobi.syderel.sportvisor.data.requests.results;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.results.JsonSoccerMatch;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Same get_team_game endpoint as the basketball and hockey protocols, parsed into a soccer match.
 */
public class SoccerProtocolRequest extends SpringAndroidSpiceRequest<JsonSoccerMatch> {
    private int mSporttypeId;
    private int mGameId;

	/**
	 * The second argument is stored and sent as game_id.
	 */
	public SoccerProtocolRequest(int sporttypeId, int peopleId) {
		super(JsonSoccerMatch.class);
		mSporttypeId = sporttypeId;
		mGameId = peopleId;
  }

  @Override
  public JsonSoccerMatch loadDataFromNetwork() throws Exception {
    String url = String.format("http://api.sportsdata.example/results/get_team_game?sport_type_id=%d&game_id=%d", mSporttypeId, mGameId);

    RestTemplate restTemplate = new RestTemplate();
    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
    String s = restTemplate.getForObject(url, String.class);
    
    ObjectMapper mapper = new ObjectMapper(); //new ObjectMapper method with no parameters
    InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));   // conversion of string to UTF-8 bytes
      
    TypeReference<JsonSoccerMatch> typeRef = new TypeReference<JsonSoccerMatch>() {};
    return mapper.readValue(stream, typeRef);
  }

    // Метод обязательно должен возвращать одну и ту же строку для
    // каждого результата запроса, так как именно по этой строке
    // он достаёт уже прошедший запрос из кеша.
    public String createCacheKey() {
        return "protocol_soccer." + mSporttypeId + "." + mGameId;
    }

    public static String createCacheKey(int sporttypeId, int gameId) {
        return "protocol_soccer." + sporttypeId + "." + gameId;
    }
}
