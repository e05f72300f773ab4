/*
 * Uploads a local video file as one multipart POST to the social post_video endpoint, along with a
 * token and an optional title and description, then maps the JSON reply into a JsonUploadStatus.
 * The fields are collected in a form map and wrapped in an entity, and the form converter writes
 * them out.
 */
package mobi.syderel.sportvisor.data.requests.social.video;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonUploadStatus;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class PostVideoRequest extends SpringAndroidSpiceRequest<JsonUploadStatus> {
    private String token = "";
    private String video = "";
    private String title = "";
    private String desc = "";

    public PostVideoRequest(String token, String video, String title, String desc) {
        super(JsonUploadStatus.class);
        this.token = token;
        this.video = video;
        this.title = title;
        this.desc = desc;
    }

    @Override
    public JsonUploadStatus loadDataFromNetwork() throws Exception {

        // String.format with no arguments returns the literal unchanged, so the URL is fixed.
        String url = String.format("http://api.backend.example/social/post_video");

        // LinkedMultiValueMap keeps insertion order, so the parts are written as title,
        // description, token, then video, with the optional ones left out when absent.
        MultiValueMap<String, Object> params = new LinkedMultiValueMap<String, Object>();

        // An empty title or description is omitted from the form rather than sent blank. Text that
        // is present is URL-encoded before it becomes a multipart part, so a title of "My run" is
        // sent as My+run.
        if(!title.isEmpty()) {
            params.set("title", URLEncoder.encode(title, "UTF-8"));
        }

        if(!desc.isEmpty()) {
            params.set("description", URLEncoder.encode(desc, "UTF-8"));
        }

        // set replaces any earlier value under the key, so each field appears at most once.
        params.set("token", token);

        // The path is wrapped as a file resource, and the file's bytes are read only when the body
        // is written during postForObject, so the file must exist at that moment.
        params.set("video", new FileSystemResource(this.video));

        // No content type is set here, so FormHttpMessageConverter chooses multipart/form-data and
        // its own boundary, because the map holds a non-String value.
        HttpHeaders h = new HttpHeaders();

        HttpEntity<MultiValueMap<String, Object>> request =
                new HttpEntity<MultiValueMap<String, Object>>(params, h);

        RestTemplate rest = new RestTemplate();
        // The form converter writes the request map, and the String converter reads the reply as
        // text for Jackson.
        rest.getMessageConverters().add(new FormHttpMessageConverter());
        rest.getMessageConverters().add(new StringHttpMessageConverter());
        String data = rest.postForObject(url, request, String.class);

        ObjectMapper mapper = new ObjectMapper();
        InputStream inputData = new ByteArrayInputStream(data.getBytes("UTF-8"));
        TypeReference<JsonUploadStatus> typeRef = new TypeReference<JsonUploadStatus>() {
        };

        return mapper.readValue(inputData, typeRef);
    }

}
