/*
 * Logs a user in: loadDataFromNetwork sends the login and password in a GET query, reads the reply
 * as a String and maps that JSON onto a JsonToken with Jackson. The object only holds the two
 * credentials set in the constructor, and createCacheKey supplies a fixed key.
 */
package mobi.syderel.sportvisor.data.requests.social.profile;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonToken;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class AuthRequest extends SpringAndroidSpiceRequest<JsonToken> {
    private String login;
    private String password;

    public AuthRequest(String l, String pass) {
        super(JsonToken.class);
        login = l;
        password = pass;
    }



    @Override
    public JsonToken loadDataFromNetwork() throws Exception {
        String url =  "http://api.fitclub.example/social/post_login?login={login}&password={password}";
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        // The two trailing arguments fill the {login} and {password} template variables in order,
        // and RestTemplate URI-encodes them while expanding, so swapping the arguments would swap
        // the query values.
        String s = restTemplate.getForObject(url, String.class, login, password);
        ObjectMapper mapper = new ObjectMapper();
        // A response without a body leaves s null, and then getBytes throws and the request fails.
        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonToken> typeRef = new TypeReference<JsonToken>() {};
        return mapper.readValue(stream, typeRef);
    }

    /**
     * Returns the same fixed key as RegisterRequest and SocialSearchRequest; it does not include
     * the login.
     */
    public static String createCacheKey() {
        return "auth_token";
    }
}
