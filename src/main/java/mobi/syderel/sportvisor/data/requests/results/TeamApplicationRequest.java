package mobi.syderel.sportvisor.data.requests.results;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.results.JsonTeamApplication;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Loads one team application by its id within a sport type.
 */
public class TeamApplicationRequest extends SpringAndroidSpiceRequest<JsonTeamApplication> {
    private int mSporttypeId;
    private int mAppId;

    public TeamApplicationRequest(int sporttypeId, int appId) {
        super(JsonTeamApplication.class);
        mSporttypeId = sporttypeId;
        mAppId = appId;
    }

    @Override
    public JsonTeamApplication loadDataFromNetwork() throws Exception {
        // Both ids go in as decimal ints. No other parameters are sent.
        String url = String.format("http://api.sportsdata.example/results/get_team_application?sport_type_id=%d&application_id=%d", mSporttypeId, mAppId);

        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String s = restTemplate.getForObject(url, String.class);

        // Parsing happens on the String body, so an empty or non-JSON body throws from readValue.
        ObjectMapper mapper = new ObjectMapper(); //new ObjectMapper method with no parameters
        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));   // conversion of string to UTF-8 bytes

        TypeReference<JsonTeamApplication> typeRef = new TypeReference<JsonTeamApplication>() {};
        return mapper.readValue(stream, typeRef);
    }

    // Метод обязательно должен возвращать одну и ту же строку для
    // каждого результата запроса, так как именно по этой строке
    // он достаёт уже прошедший запрос из кеша.
    public String createCacheKey() {
        return "team_application." + mSporttypeId + "."+mAppId;
    }
}
