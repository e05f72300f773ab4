/*
 * Fetches the championships of one team within one sport type. loadDataFromNetwork builds a GET
 * URL from the two ids, reads the reply as raw text and maps it with Jackson onto JsonTeamChamps.
 * createCacheKey builds a key from the same two ids, so a cached result matches exactly one sport
 * type and team pair.
 */
package mobi.syderel.sportvisor.data.requests.results;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.results.JsonTeamChamps;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class TeamChampsRequest extends SpringAndroidSpiceRequest<JsonTeamChamps> {
    private int mSporttypeId;
    private int mTeamId;
    public TeamChampsRequest(int sporttypeId, int teamId){
        super(JsonTeamChamps.class);
        mSporttypeId = sporttypeId;
        mTeamId = teamId;
    }
    @Override
    public JsonTeamChamps loadDataFromNetwork() throws Exception {
        String url = String.format("http://api.statsapp.example/results/get_team_champs?sport_type_id=%d&team_id=%d", mSporttypeId, mTeamId);

        RestTemplate restTemplate = new RestTemplate();
        // The body is fetched as a String and parsed separately below, so a string converter has
        // to be among the template's converters.
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String json = restTemplate.getForObject(url, String.class);
        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(json.getBytes("UTF-8"));
        TypeReference<JsonTeamChamps> typeRef = new TypeReference<JsonTeamChamps>() {};
        // Network and parse errors are not caught here; they leave loadDataFromNetwork as
        // exceptions.
        return mapper.readValue(stream, typeRef);
    }
    public String createCacheKey() {
        // For sport type 2 and team 15 this gives team_champs.2.15; the dot separator keeps pairs
        // such as 1 and 23 apart from 12 and 3.
        return "team_champs." + mSporttypeId+"."+mTeamId;
    }
}
