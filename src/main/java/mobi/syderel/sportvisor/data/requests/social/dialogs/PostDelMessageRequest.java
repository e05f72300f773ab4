/*
 * Requests deletion of a single message and returns the server's JsonStatus reply. Unlike the
 * dialog requests, the int is sent under the query key id rather than user_id, so here it names
 * the message, not a user. The rest of the flow is the same: an HTTP GET, the body read as text,
 * and Jackson mapping it onto JsonStatus.
 */
package mobi.syderel.sportvisor.data.requests.social.dialogs;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PostDelMessageRequest extends SpringAndroidSpiceRequest<JsonStatus> {

    private int id;
    private String token;

    public PostDelMessageRequest(int id, String token) {
        super(JsonStatus.class);
        this.id = id;
        this.token = token;
    }

    @Override
    public JsonStatus loadDataFromNetwork() throws Exception {
        // The key is id, for example id=15, and the endpoint reads it as the message to delete.
        String url = String.format("http://api.fitsocial.example/social/post_delete_message?id=%d&token=%s", id, token);
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

        // Any I/O or HTTP error from getForObject leaves the method before parsing and is reported
        // as a request failure.
        String s = restTemplate.getForObject(url, String.class);
        ObjectMapper mapper = new ObjectMapper();

        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonStatus> typeRef
                = new TypeReference<JsonStatus>() {};
        return mapper.readValue(stream, typeRef);
    }
}
