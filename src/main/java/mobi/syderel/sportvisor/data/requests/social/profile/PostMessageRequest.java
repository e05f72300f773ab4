/*
 * Sends a text message to another user: loadDataFromNetwork builds a form with the token, the
 * recipient's id and the text, POSTs it, and maps the JSON reply onto JsonStatus. All three values
 * are fixed in the constructor.
 */
package mobi.syderel.sportvisor.data.requests.social.profile;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class PostMessageRequest extends SpringAndroidSpiceRequest<JsonStatus> {
    String token;
    int user_id;
    String text;

    public PostMessageRequest(String token, int user, String text) {
        super(JsonStatus.class);
        this.token = token;
        this.user_id = user;
        this.text = text;
    }

    @Override
    public JsonStatus loadDataFromNetwork() throws Exception {
        String url =  String.format("http://api.fitclub.example/social/post_message");
        MultiValueMap<String, Object> parameters = new LinkedMultiValueMap<String, Object>();
        parameters.set("token", token);
        // Concatenating with "" turns the int into a String, e.g. 42 becomes "42", so the form
        // holds only String values.
        parameters.set("user_id", "" + user_id);
        // The text is URL-encoded with UTF-8 before it goes into the form, e.g. "hi there" becomes
        // "hi+there"; a null text makes encode throw before anything is sent.
        parameters.set("text", URLEncoder.encode(text,"UTF-8"));
        HttpHeaders headers = new HttpHeaders();
        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<MultiValueMap<String, Object>>(parameters,
                headers);
        RestTemplate rest = new RestTemplate();
        // The form converter writes the MultiValueMap body, and the string converter reads the
        // reply as a String for Jackson.
        rest.getMessageConverters().add(new FormHttpMessageConverter());
        rest.getMessageConverters().add(new StringHttpMessageConverter());
        String s = rest.postForObject(url, request, String.class);
        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonStatus> typeRef = new TypeReference<JsonStatus>() {};
        return mapper.readValue(stream, typeRef);
    }
}
