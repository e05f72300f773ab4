package mobi.syderel.sportvisor.data.requests.results;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.results.JsonPassageGames;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Loads the games of one passage for a sport type.
 */
public class PassageGamesRequest extends SpringAndroidSpiceRequest<JsonPassageGames> {
    private int mSporttypeId;
    private int mPassageId;

	public PassageGamesRequest(int sporttypeId, int passageId) {
		super(JsonPassageGames.class);
		mSporttypeId = sporttypeId;
        mPassageId = passageId;
    }

  @Override
  public JsonPassageGames loadDataFromNetwork() throws Exception {
    // %d writes the ints in decimal, so negative ids are sent as "-5".
    String url = String.format("http://api.sportsdata.example/results/get_team_passage_games?sport_type_id=%d&passage_id=%d", mSporttypeId, mPassageId);

    RestTemplate restTemplate = new RestTemplate();
    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
    String s = restTemplate.getForObject(url, String.class);
    
    ObjectMapper mapper = new ObjectMapper(); //new ObjectMapper method with no parameters
    InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));   // conversion of string to UTF-8 bytes

    
    TypeReference<JsonPassageGames> typeRef = new TypeReference<JsonPassageGames>() {};
    return mapper.readValue(stream, typeRef);
    }

    // Метод обязательно должен возвращать одну и ту же строку для
    // каждого результата запроса, так как именно по этой строке
    // он достаёт уже прошедший запрос из кеша.
    public String createCacheKey() {
        return "passage_games." + mSporttypeId +"."+mPassageId;
    }
}
