/*
 * Invites someone by name and email and returns the server's JsonStatus reply. Unlike the other
 * requests, its free-text inputs are percent-encoded with Uri.encode once, in the constructor, so
 * the fields hold the encoded forms. loadDataFromNetwork splices the token and those encoded
 * values into an HTTP GET query, reads the body as text and maps it onto JsonStatus with Jackson.
 */
package mobi.syderel.sportvisor.data.requests.social.friends;

import android.net.Uri;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PostInviteFriendRequest extends SpringAndroidSpiceRequest<JsonStatus> {

    private String token;
    private String name;
    private String email;

    public PostInviteFriendRequest(String token, String name, String email) {
        super(JsonStatus.class);
        this.token = token;
        // Uri.encode escapes reserved characters and spaces, so a name such as a b is stored as
        // a%20b and cannot split the query string.
        this.name = Uri.encode(name);
        this.email = Uri.encode(email);
    }

    @Override
    public JsonStatus loadDataFromNetwork() throws Exception {
        // Order matters only for readability here. The three values are filled in as token, name
        // and email, matching the three %s slots.
        String url = String.format("http://api.fitsocial.example/social/post_invite_friend?token=%s&name=%s&email=%s", token, name, email);
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

        String s = restTemplate.getForObject(url, String.class);
        ObjectMapper mapper = new ObjectMapper();

        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonStatus> typeRef
                = new TypeReference<JsonStatus>() {};
        // The status is returned unchanged; deciding whether the invite succeeded is left to the
        // caller.
        return mapper.readValue(stream, typeRef);
    }
}
