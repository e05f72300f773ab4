/*
 * Uploads an avatar image file for the token's user: loadDataFromNetwork builds a multipart form
 * holding the token and the file, POSTs it, and maps the JSON reply onto JsonStatus. The image
 * field is a local file path that is read only when the body is written, so the file must still
 * exist when loadDataFromNetwork runs.
 */
package mobi.syderel.sportvisor.data.requests.social.profile;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class PostAvatarRequest extends SpringAndroidSpiceRequest<JsonStatus> {

    private String token;
    /**
     * Path of the image on the device, wrapped in a FileSystemResource at send time.
     */
    private String image;

    public PostAvatarRequest(String token, String image) {
        super(JsonStatus.class);
        this.token = token;
        this.image = image;
    }


    @Override
    public JsonStatus loadDataFromNetwork() throws Exception {
        String url =  String.format("http://api.fitclub.example/social/post_avatar_file");
        // set replaces any earlier value for a key, so each form field carries exactly one value.
        MultiValueMap<String, Object> parameters = new LinkedMultiValueMap<String, Object>();
        parameters.set("token", token);
        // Because this value is a Resource rather than a String, FormHttpMessageConverter writes
        // the map as multipart/form-data and streams the file's bytes as the avatar part.
        parameters.set("avatar",new FileSystemResource(image));
        // The headers stay empty, so the content type and multipart boundary are left to the form
        // converter.
        HttpHeaders headers = new HttpHeaders();
        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<MultiValueMap<String, Object>>(parameters,
                headers);
        RestTemplate rest = new RestTemplate();
        // The form converter is needed to write the MultiValueMap body, the string converter to
        // read the reply as a String for Jackson.
        HttpMessageConverter formHttpMessageConverter = new FormHttpMessageConverter();
        HttpMessageConverter<String> stringHttpMessageConverter = new StringHttpMessageConverter();
        rest.getMessageConverters().add(formHttpMessageConverter);
        rest.getMessageConverters().add(stringHttpMessageConverter);
        String s = rest.postForObject(url, request, String.class);
        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonStatus> typeRef = new TypeReference<JsonStatus>() {};
        return mapper.readValue(stream, typeRef);
    }

}
