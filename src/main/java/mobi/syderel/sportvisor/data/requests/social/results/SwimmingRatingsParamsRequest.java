/*
 * Fetches the swimming rating parameters for one user as a RoboSpice request. It calls the same
 * get_user_ratings_params endpoint as the skiing variant and differs only in mapping the body onto
 * JsonSwimmingParams.
 */
package mobi.syderel.sportvisor.data.requests.social.results;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonSwimmingParams;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SwimmingRatingsParamsRequest extends SpringAndroidSpiceRequest<JsonSwimmingParams> {
    int id;

    public SwimmingRatingsParamsRequest( int userid) {
        super(JsonSwimmingParams.class);
        this.id = userid;
    }

    @Override
    public JsonSwimmingParams loadDataFromNetwork() throws Exception {
        // No sport is sent with the request, so which parameter set is expected follows from the
        // class the caller chooses.
        String URL = String.format("http://api.service.example/social/get_user_ratings_params?user_id=%d"
                , id);

        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

        String s = restTemplate.getForObject(URL, String.class);

        ObjectMapper om = new ObjectMapper();
        InputStream is = new ByteArrayInputStream(s.getBytes("UTF-8"));
        // The TypeReference names a plain class here, so it has the same effect as passing
        // JsonSwimmingParams.class.
        JsonSwimmingParams pr = om.readValue(is, new TypeReference<JsonSwimmingParams>() {});
        return pr;
    }
}
