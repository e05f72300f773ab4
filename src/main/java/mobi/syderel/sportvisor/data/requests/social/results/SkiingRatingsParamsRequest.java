/*
 * Fetches the skiing rating parameters for one user from get_user_ratings_params as a RoboSpice
 * request. The text body is mapped onto JsonSkiingParams with Jackson.
 */
package mobi.syderel.sportvisor.data.requests.social.results;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonSkiingParams;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SkiingRatingsParamsRequest extends SpringAndroidSpiceRequest<JsonSkiingParams> {
    /**
     * Package-visible user id, set once in the constructor and formatted into the URL with %d.
     */
    int id;

    public SkiingRatingsParamsRequest(int userid) {
        super(JsonSkiingParams.class);
        this.id = userid;
    }

    @Override
    public JsonSkiingParams loadDataFromNetwork() throws Exception {
        String URL = String.format("http://api.service.example/social/get_user_ratings_params?user_id=%d"
                , id);

        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

        // The body is fetched as a String and parsed separately, so Jackson, not the RestTemplate
        // converters, decides the mapping.
        String s = restTemplate.getForObject(URL, String.class);

        ObjectMapper om = new ObjectMapper();
        InputStream is = new ByteArrayInputStream(s.getBytes("UTF-8"));
        JsonSkiingParams pr = om.readValue(is, new TypeReference<JsonSkiingParams>() {});
        return pr;
    }
}
