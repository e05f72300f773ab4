package mobi.syderel.sportvisor.data.requests.results;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.results.JsonPersonalTeamResult;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Uses the same URL as PersonalResultsRequest with section=results, but parses the body as a
 * single team result.
 */
public class PersonalTeamResultsRequest extends SpringAndroidSpiceRequest<JsonPersonalTeamResult> {
    private int mSporttypeId;
    private int mPeolpleId;

	public PersonalTeamResultsRequest(int sporttypeId, int peopleId) {
		super(JsonPersonalTeamResult.class);
		mSporttypeId = sporttypeId;
		mPeolpleId = peopleId;
  }

  @Override
  public JsonPersonalTeamResult loadDataFromNetwork() throws Exception {
    // The section is fixed here, so it is not part of the cache key.
    String url = String.format("http://api.sportsdata.example/results/get_people_data?sport_type_id=%d&people_id=%d&section=results", mSporttypeId, mPeolpleId);

    RestTemplate restTemplate = new RestTemplate();
    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
    String s = restTemplate.getForObject(url, String.class);
    
    ObjectMapper mapper = new ObjectMapper(); //new ObjectMapper method with no parameters
    InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));   // conversion of string to UTF-8 bytes
      
    TypeReference<JsonPersonalTeamResult> typeRef = new TypeReference<JsonPersonalTeamResult>() {};
    return mapper.readValue(stream, typeRef);
  }

    // Метод обязательно должен возвращать одну и ту же строку для
    // каждого результата запроса, так как именно по этой строке
    // он достаёт уже прошедший запрос из кеша.
    public String createCacheKey() {
        return "result_personal_team." + mSporttypeId + "." + mPeolpleId;
    }

    /**
     * Must match the instance method so callers can read the cache directly. Example: 3 and 42
     * give "result_personal_team.3.42".
     */
    public static String createCacheKey(int sporttypeId, int peolpleId) {
        return "result_personal_team." + sporttypeId + "." + peolpleId;
    }
}
