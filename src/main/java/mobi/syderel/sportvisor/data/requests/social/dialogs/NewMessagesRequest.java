/*
 * Polls the get_new_messages endpoint for one user id and token and parses the reply into
 * JsonMessages. It uses the same construction, query layout and parsing steps as MessagesRequest;
 * only the endpoint differs. Because both requests share one result type, callers can handle a
 * full message load and a check for new messages with the same code.
 */
package mobi.syderel.sportvisor.data.requests.social.dialogs;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.dialogs.JsonMessages;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class NewMessagesRequest extends SpringAndroidSpiceRequest<JsonMessages> {

    private int id;
    private String token;

    public NewMessagesRequest(int id, String token) {
        super(JsonMessages.class);
        this.id = id;
        this.token = token;
    }

    @Override
    public JsonMessages loadDataFromNetwork() throws Exception {
        String url = String.format("http://api.fitsocial.example/social/get_new_messages?user_id=%d&token=%s", id, token);
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

        // The call blocks until the response arrives. HTTP error statuses raised by RestTemplate
        // propagate out of this method as request failures.
        String s = restTemplate.getForObject(url, String.class);
        ObjectMapper mapper = new ObjectMapper();

        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonMessages> typeRef
                = new TypeReference<JsonMessages>() {};
        return mapper.readValue(stream, typeRef);
    }
}
