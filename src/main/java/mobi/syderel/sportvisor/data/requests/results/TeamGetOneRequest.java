/*
 * Loads the details of a single team by its id and maps the JSON reply onto JsonTeam. The body is
 * fetched as text through RestTemplate and then parsed with Jackson. createCacheKey depends only
 * on that same id.
 */
package mobi.syderel.sportvisor.data.requests.results;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.results.JsonTeam;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class TeamGetOneRequest extends SpringAndroidSpiceRequest<JsonTeam> {
    private int mTeamId;
    public TeamGetOneRequest(int teamId){
        super(JsonTeam.class);
        mTeamId = teamId;
    }
    @Override
    public JsonTeam loadDataFromNetwork() throws Exception {
        // The team id is the only query parameter, so team 15 gives
        // ...get_team_get_one?team_id=15.
        String url = String.format("http://api.statsapp.example/results/get_team_get_one?team_id=%d", mTeamId);

        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String json = restTemplate.getForObject(url, String.class);
        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(json.getBytes("UTF-8"));
        TypeReference<JsonTeam> typeRef = new TypeReference<JsonTeam>() {};
        return mapper.readValue(stream, typeRef);
    }
    public String createCacheKey() {
        // Requests for the same team share this key, for example teaminfo.15, whatever screen
        // issues them.
        return "teaminfo." + mTeamId;
    }
}
