/*
 * Fetches one user profile from the social get_user endpoint as a RoboSpice request. The
 * constructor stores the token and the target id. loadDataFromNetwork, run by the spice service,
 * builds the URL, downloads the body as plain text and maps it onto JsonUser with Jackson.
 */
package mobi.syderel.sportvisor.data.requests.social.profile;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonUser;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class UserRequest extends SpringAndroidSpiceRequest<JsonUser> {

    private String token;
    private int userId;

    public UserRequest(String token, int user_id) {
        super(JsonUser.class);
        this.token = token;
        this.userId = user_id;
    }

    @Override
    public JsonUser loadDataFromNetwork() throws Exception {
        String tt = token;
        // A userId of -1 sends no user_id at all. For token abc and id 7 the query becomes
        // token=abc&user_id=7.
        if(userId != -1){
            tt += "&user_id=" + userId;
        }
        // The URL carries the auth token, so it is not logged
        String URL = String.format("http://api.service.example/social/get_user?token=%s",
                tt);
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String s = restTemplate.getForObject(URL, String.class);
        ObjectMapper om = new ObjectMapper();
        InputStream is = new ByteArrayInputStream(s.getBytes("UTF-8"));
        JsonUser u = om.readValue(is, new TypeReference<JsonUser>() {});
        return u;
    }
}
