package mobi.syderel.sportvisor.data.requests.results;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.results.JsonBasketballMatch;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Shares the get_team_game endpoint with the hockey and soccer protocols. Only the type the body
 * is parsed into differs.
 */
public class BasketballProtocolRequest extends SpringAndroidSpiceRequest<JsonBasketballMatch> {
    private int mSporttypeId;
    private int mGameId;

	/**
	 * The second argument is stored and sent as game_id, despite its name.
	 */
	public BasketballProtocolRequest(int sporttypeId, int peopleId) {
		super(JsonBasketballMatch.class);
		mSporttypeId = sporttypeId;
		mGameId = peopleId;
  }

  @Override
  public JsonBasketballMatch loadDataFromNetwork() throws Exception {
    String url = String.format("http://api.sportsdata.example/results/get_team_game?sport_type_id=%d&game_id=%d", mSporttypeId, mGameId);

    RestTemplate restTemplate = new RestTemplate();
    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
    String s = restTemplate.getForObject(url, String.class);
    
    ObjectMapper mapper = new ObjectMapper(); //new ObjectMapper method with no parameters
    InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));   // conversion of string to UTF-8 bytes
      
    TypeReference<JsonBasketballMatch> typeRef = new TypeReference<JsonBasketballMatch>() {};
    return mapper.readValue(stream, typeRef);
  }

    // Метод обязательно должен возвращать одну и ту же строку для
    // каждого результата запроса, так как именно по этой строке
    // он достаёт уже прошедший запрос из кеша.
    public String createCacheKey() {
        return "protocol_basketball." + mSporttypeId + "." + mGameId;
    }

    public static String createCacheKey(int sporttypeId, int gameId) {
        return "protocol_basketball." + sporttypeId + "." + gameId;
    }
}
