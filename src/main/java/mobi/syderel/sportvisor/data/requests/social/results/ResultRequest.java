/*
 * Retrieves all results of one user from get_user_results through RoboSpice and deserializes them
 * into a JsonPersonalResults whose element type depends on the sport. The constructor fixes the
 * user id and the sport type id. loadDataFromNetwork, run by the spice service, downloads the body
 * as a string and wraps it as a UTF-8 byte stream. It hands that stream to Jackson once, in the
 * branch for that sport.
 */
package mobi.syderel.sportvisor.data.requests.social.results;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonAthleticsResult;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonBasketballResult;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonGymnasticsResult;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonHokkeyResult;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonPersonalResults;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonSkatingResult;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonSkiingResult;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonSoccerResult;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonSwimmingResult;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class ResultRequest extends SpringAndroidSpiceRequest<JsonPersonalResults> {

    private int id;
    /**
     * Sport type id compared against the SporttypeHelper constants in the switch. It never reaches
     * the URL.
     */
    private int st;

    public ResultRequest(int id, int st) {
        super(JsonPersonalResults.class);
        this.id = id;
        this.st = st;
    }

    @Override
    public JsonPersonalResults loadDataFromNetwork() throws Exception {
        // Only the user id goes into the request, so st affects parsing alone.
        String URL = String.format("http://api.service.example/social/get_user_results?user_id=%d",
                id);
        // A new RestTemplate and ObjectMapper are built on every call. A
        // StringHttpMessageConverter is appended to the converter list before getForObject asks
        // for the body as a String.
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String s = restTemplate.getForObject(URL, String.class);
        ObjectMapper om = new ObjectMapper();
        InputStream is = new ByteArrayInputStream(s.getBytes("UTF-8"));
        JsonPersonalResults jr = null;
        // the sport type id selects the result type to deserialize
        switch (st) {
            case SporttypeHelper.SWIMMING:
                jr = om.readValue(is, new TypeReference<JsonPersonalResults<JsonSwimmingResult>>() {
                });
                break;
            case SporttypeHelper.SKIING:
                jr = om.readValue(is, new TypeReference<JsonPersonalResults<JsonSkiingResult>>() {
                });
                break;
            case SporttypeHelper.SOCCER:
                jr = om.readValue(is, new TypeReference<JsonPersonalResults<JsonSoccerResult>>() {
                });
                break;
            case SporttypeHelper.BASKETBALL:
                jr = om.readValue(is, new TypeReference<JsonPersonalResults<JsonBasketballResult>>() {
                });
                break;
            case SporttypeHelper.HOKKEY:
                jr = om.readValue(is, new TypeReference<JsonPersonalResults<JsonHokkeyResult>>() {
                });
                break;
            case SporttypeHelper.SKATING:
                jr = om.readValue(is, new TypeReference<JsonPersonalResults<JsonSkatingResult>>() {
                });
                break;
            case SporttypeHelper.GYMNASICS:
                jr = om.readValue(is, new TypeReference<JsonPersonalResults<JsonGymnasticsResult>>() {
                });
                break;
            case SporttypeHelper.ATHLETICS:
                jr = om.readValue(is, new TypeReference<JsonPersonalResults<JsonAthleticsResult>>() {
                });
                break;
        }
        return jr;
    }
}
