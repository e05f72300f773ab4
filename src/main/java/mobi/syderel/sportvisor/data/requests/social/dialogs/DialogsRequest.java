/*
 * Fetches the dialog list for a token as a RoboSpice request that yields JsonDialogs. The
 * constructor only stores the token. loadDataFromNetwork, which the spice service runs in the
 * background, puts the token into the query string and sends an HTTP GET. It reads the body as
 * text and maps it onto JsonDialogs with Jackson. Each run builds its own RestTemplate and
 * ObjectMapper, so instances share no state.
 */
package mobi.syderel.sportvisor.data.requests.social.dialogs;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.dialogs.JsonDialogs;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class DialogsRequest extends SpringAndroidSpiceRequest<JsonDialogs> {

    private String token;

    public DialogsRequest(String token) {
        // The class passed to super is the result type RoboSpice reports for this request, so it
        // must match the generic parameter.
        super(JsonDialogs.class);
        this.token = token;
    }

    @Override
    public JsonDialogs loadDataFromNetwork() throws Exception {
        String url = String.format("http://api.fitsocial.example/social/get_dialogs?token=%s", token);
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

        String s = restTemplate.getForObject(url, String.class);
        ObjectMapper mapper = new ObjectMapper();

        // The text body is turned back into UTF-8 bytes and parsed from a stream. A null body
        // throws here, and any exception thrown by this method reaches the listener as a request
        // failure.
        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonDialogs> typeRef
                = new TypeReference<JsonDialogs>() {};
        return mapper.readValue(stream, typeRef);
    }
}
