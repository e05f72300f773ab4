/*
 * Fetches the invites for the token's user: loadDataFromNetwork builds a GET query from the token
 * and a training flag, reads the body as a String and maps it onto JsonInvites with Jackson. Both
 * values are fixed in the constructor, so one instance always sends the same query.
 */
package mobi.syderel.sportvisor.data.requests.social.profile;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.friends.JsonInvites;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class InvitesRequest extends SpringAndroidSpiceRequest<JsonInvites> {
    String token;
    boolean tran;

    public InvitesRequest(boolean tran, String token) {
        super(JsonInvites.class);
        this.tran = tran;
        this.token = token;
    }

    @Override
    public JsonInvites loadDataFromNetwork() throws Exception {
        // The flag is sent as a digit: tran true gives is_training=1 and false gives
        // is_training=0, while the token is inserted as given through %s.
        String url =  String.format("http://api.fitclub.example/social/get_invites?token=%s&is_training=%s",
                token, tran ? "1" : "0");
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String s = restTemplate.getForObject(url, String.class);
        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonInvites> typeRef = new TypeReference<JsonInvites>() {};
        return mapper.readValue(stream, typeRef);
    }

}
