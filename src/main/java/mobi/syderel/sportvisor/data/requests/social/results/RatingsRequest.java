/*
 * Loads a user's sport ratings through RoboSpice. The constructor keeps the user id, the sport
 * type id and a map of extra query parameters. loadDataFromNetwork joins these into the
 * get_user_ratings URL, fetches the body as text and deserializes it with a Jackson type chosen by
 * the sport type. Only the swimming and skiing cases are mapped.
 */
package mobi.syderel.sportvisor.data.requests.social.results;

import android.util.Log;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonPersonalResults;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonSkiingRating;
import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonSwimmingRating;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import roboguice.util.temp.Strings;

public class RatingsRequest extends SpringAndroidSpiceRequest<JsonPersonalResults> {
    private int id;
    private int st;
    private HashMap<String, String> pars;

    public RatingsRequest(int userid, int sport, HashMap<String, String> pars) {
        super(JsonPersonalResults.class);
        this.pars = pars;
        this.id = userid;
        st = sport;
    }

    @Override
    public JsonPersonalResults loadDataFromNetwork() throws Exception {
        ArrayList<String> ss = new ArrayList<String>();
        // Each map entry becomes key=value in HashMap iteration order, so the order of the
        // parameters in the URL is not fixed.
        for(String s: pars.keySet()){
            ss.add(s + "=" + pars.get(s));
        }
        String params = "";
        // The leading & is added only when the map has entries. Id 12 with {season=5} gives
        // user_id=12&season=5, and an empty map gives just user_id=12.
        if(!pars.isEmpty()){
            params = "&" + Strings.join("&", ss);
        }
        // id + params is string concatenation, which is why the format uses %s rather than %d.
        String URL = String.format("http://api.service.example/social/get_user_ratings?user_id=%s", id + params);
        Log.i("URL", URL);
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String s = restTemplate.getForObject(URL, String.class);
        ObjectMapper om = new ObjectMapper();
        InputStream is = new ByteArrayInputStream(s.getBytes("UTF-8"));
        JsonPersonalResults jr = null;
        // sport type ids: 1 swimming, 69 skiing
        switch (st) {
            case SporttypeHelper.SWIMMING:
                jr = om.readValue(is, new TypeReference<JsonPersonalResults<JsonSwimmingRating>>() {
                });
                break;
            case SporttypeHelper.SKIING:
                jr = om.readValue(is, new TypeReference<JsonPersonalResults<JsonSkiingRating>>() {
                });
                break;
        }
        return jr;
    }
}
