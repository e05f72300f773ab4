/*
 * Adds a video by id through a GET to the social post_add_video endpoint, sending the id and a
 * session token, and returns the JSON reply mapped into a JsonStatus.
 */
package mobi.syderel.sportvisor.data.requests.social.video;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PostAddVideoRequest extends SpringAndroidSpiceRequest<JsonStatus> {

    /**
     * The empty default is always replaced by the constructor, so whatever the caller passes,
     * including null, is what gets sent.
     */
    String token = "";
    int id;

    public PostAddVideoRequest(int id, String token) {
        super(JsonStatus.class);
        this.id = id;
        this.token = token;
    }

    @Override
    public JsonStatus loadDataFromNetwork() throws Exception {

        // Both values are placed in the query as given, so id 42 with token abc yields
        // id=42&token=abc.
        String url = String.format("http://api.backend.example/social/post_add_video?id=%d&token=%s", id, token);

        RestTemplate restTemplate = new RestTemplate();
        // This converter lets getForObject return the body as raw text, and Jackson maps it below.
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String data = restTemplate.getForObject(url, String.class);

        ObjectMapper mapper = new ObjectMapper();
        InputStream inputData = new ByteArrayInputStream(data.getBytes("UTF-8"));
        TypeReference<JsonStatus> typeRef = new TypeReference<JsonStatus>() {
        };

        // Malformed JSON makes readValue throw, and the exception leaves loadDataFromNetwork as
        // the request's failure.
        return mapper.readValue(inputData, typeRef);
    }
}
