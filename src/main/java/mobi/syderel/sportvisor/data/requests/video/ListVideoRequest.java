/*
 * Fetches one page of the video catalogue, filtered by a numeric type and section, through a GET
 * to the video get_videos_list endpoint, and maps the reply into the video package's JsonVideos,
 * which is not the social one.
 */
package mobi.syderel.sportvisor.data.requests.video;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.video.JsonVideos;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class ListVideoRequest extends SpringAndroidSpiceRequest<JsonVideos> {

    int type;
    int section;
    /**
     * All three are plain ints, so a value that was never set goes out as 0.
     */
    int page;

    public ListVideoRequest(int type, int section, int page) {
        super(JsonVideos.class);
        this.type = type;
        this.section = section;
        this.page = page;
    }

    @Override
    public JsonVideos loadDataFromNetwork() throws Exception {

        // Each value is formatted with %d, so type 1, section 3 and page 0 give
        // type=1&section=3&page=0.
        String url = String.format("http://api.backend.example/video/get_videos_list?type=%d&section=%d&page=%d", type, section, page);

        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        // The body comes back as text through the added String converter, and the mapping is left
        // to Jackson below.
        String data = restTemplate.getForObject(url, String.class);

        ObjectMapper mapper = new ObjectMapper();
        InputStream inputData = new ByteArrayInputStream(data.getBytes("UTF-8"));
        TypeReference<JsonVideos> typeRef = new TypeReference<JsonVideos>() {
        };

        // A reply that does not parse makes readValue throw, and that exception fails the request.
        return mapper.readValue(inputData, typeRef);
    }
}
