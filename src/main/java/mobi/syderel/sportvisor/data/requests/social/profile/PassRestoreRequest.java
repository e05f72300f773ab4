/*
 * Asks the server to send a password reminder for an email address: loadDataFromNetwork puts the
 * URL-encoded login into a GET query, logs the URL, and maps the JSON reply onto a JsonToken.
 */
package mobi.syderel.sportvisor.data.requests.social.profile;

import android.util.Log;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonToken;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PassRestoreRequest extends SpringAndroidSpiceRequest<JsonToken> {

    private String login;
    private String password;

    public PassRestoreRequest(String l) {
        super(JsonToken.class);
        login = l;
    }



    @Override
    public JsonToken loadDataFromNetwork() throws Exception {
        // URLEncoder escapes characters that are not allowed in a query, e.g. "a b&c" becomes
        // "a+b%26c"; a null login makes encode throw before any request is sent.
        String url =  String.format("http://api.fitclub.example/social/post_remind?email=%s",
                URLEncoder.encode(login, "UTF-8"));
        // The full URL goes to logcat at info level under the tag "URL".
        Log.i("URL",url);
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String s = restTemplate.getForObject(url, String.class);
        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonToken> typeRef = new TypeReference<JsonToken>() {};
        return mapper.readValue(stream, typeRef);
    }

}
