/*
 * Fetches one page of comments for a video through a GET to the social get_video_comments endpoint
 * and maps the JSON reply into JsonComments2.
 */
package mobi.syderel.sportvisor.data.requests.social.video;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.comments.JsonComments2;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class VideoCommentsRequest extends SpringAndroidSpiceRequest<JsonComments2> {

    int id;
    /**
     * The page number is sent unchanged, and no range check is made here.
     */
    int page;


    public VideoCommentsRequest(int id, int page) {
        super(JsonComments2.class);
        this.id = id;
        this.page = page;
    }

    @Override
    public JsonComments2 loadDataFromNetwork() throws Exception {

        // Both ints are formatted with %d, so id 7 and page 2 give the query id=7&page=2.
        String url = String.format("http://api.backend.example/social/get_video_comments?id=%d&page=%d", id, page);

        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        // The StringHttpMessageConverter added above lets the body come back as raw text rather
        // than being mapped by RestTemplate.
        String data = restTemplate.getForObject(url, String.class);

        ObjectMapper mapper = new ObjectMapper();
        // The text is re-encoded as UTF-8 bytes so ObjectMapper can read it from a stream. If the
        // JSON is malformed, readValue throws and RoboSpice reports the request as failed.
        InputStream inputData = new ByteArrayInputStream(data.getBytes("UTF-8"));
        TypeReference<JsonComments2> typeRef = new TypeReference<JsonComments2>() {
        };

        return mapper.readValue(inputData, typeRef);
    }
}
