/*
 * Loads one catalogue video by id through a GET to the video get_video endpoint and maps it into
 * the video package's JsonVideo. It follows the same text-then-Jackson flow as the social
 * VideoRequest but uses a different path and model.
 */
package mobi.syderel.sportvisor.data.requests.video;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.video.JsonVideo;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class VideoRequest extends SpringAndroidSpiceRequest<JsonVideo> {

    int id;


    public VideoRequest(int id) {
        super(JsonVideo.class);
        this.id = id;
    }

    @Override
    public JsonVideo loadDataFromNetwork() throws Exception {

        // An id of 9 yields the query id=9.
        String url = String.format("http://api.backend.example/video/get_video?id=%d", id);

        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        // The added String converter makes the body come back unparsed, so the mapping happens
        // only in ObjectMapper.
        String data = restTemplate.getForObject(url, String.class);

        ObjectMapper mapper = new ObjectMapper();
        InputStream inputData = new ByteArrayInputStream(data.getBytes("UTF-8"));
        TypeReference<JsonVideo> typeRef = new TypeReference<JsonVideo>() {
        };

        // Malformed JSON throws here and surfaces as the request's failure.
        return mapper.readValue(inputData, typeRef);
    }
}
