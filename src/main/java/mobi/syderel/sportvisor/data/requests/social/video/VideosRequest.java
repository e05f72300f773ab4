/*
 * Lists one page of the videos that belong to an owner, named by an owner type string and an owner
 * id, through a GET to the social get_videos endpoint, sending the session token, and maps the
 * reply into the social.video JsonVideos.
 */
package mobi.syderel.sportvisor.data.requests.social.video;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.video.JsonVideos;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class VideosRequest extends SpringAndroidSpiceRequest<JsonVideos> {

    String token;
    /**
     * This free-form string is sent as is, and nothing here checks which values the server
     * accepts.
     */
    String owner_type;
    int owner_id;
    int page;


    public VideosRequest(String token, String owner_type, int owner_id, int page) {
        super(JsonVideos.class);
        this.token = token;
        this.owner_type = owner_type;
        this.owner_id = owner_id;
        this.page = page;
    }

    @Override
    public JsonVideos loadDataFromNetwork() throws Exception {

        // The format arguments follow the query order, which is not the field order. Token t,
        // owner_id 5, owner_type a and page 1 give token=t&owner_id=5&owner_type=a&page=1.
        String url = String.format("http://api.backend.example/social/get_videos?token=%s&owner_id=%d&owner_type=%s&page=%d", token, owner_id, owner_type, page);

        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String data = restTemplate.getForObject(url, String.class);

        ObjectMapper mapper = new ObjectMapper();
        // The reply is turned back into UTF-8 bytes because ObjectMapper reads it from an
        // InputStream here.
        InputStream inputData = new ByteArrayInputStream(data.getBytes("UTF-8"));
        TypeReference<JsonVideos> typeRef = new TypeReference<JsonVideos>() {
        };

        return mapper.readValue(inputData, typeRef);
    }
}
