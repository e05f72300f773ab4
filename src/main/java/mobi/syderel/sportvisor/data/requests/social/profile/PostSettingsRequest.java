/*
 * Saves profile settings by POSTing a form built from the caller's map and maps the JSON reply
 * onto JsonStatus, working like PostRegisterRequest but returning a status instead of a token. The
 * map is kept by reference, so whatever it holds when loadDataFromNetwork runs is what gets sent.
 */
package mobi.syderel.sportvisor.data.requests.social.profile;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class PostSettingsRequest extends SpringAndroidSpiceRequest<JsonStatus> {

    /**
     * Setting names mapped to their values; each entry becomes one form field.
     */
    HashMap<String, String> params;

    public PostSettingsRequest(HashMap<String, String> p) {
        super(JsonStatus.class);
        params = p;
    }

    @Override
    public JsonStatus loadDataFromNetwork() throws Exception {
        String url =  String.format("http://api.fitclub.example/social/post_settings");
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
        // HashMap order decides the field order in the body; an empty map posts an empty form and
        // a null map throws NullPointerException at keySet.
        for (String key : params.keySet()) {
            parameters.set(key, params.get(key));
        }
        HttpHeaders headers = new HttpHeaders();
        // Since every value is a String and no content type is set, the form converter sends an
        // application/x-www-form-urlencoded body and encodes names and values itself.
        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<MultiValueMap<String, String>>(parameters,
                headers);
        RestTemplate rest = new RestTemplate();
        rest.getMessageConverters().add(new FormHttpMessageConverter());
        rest.getMessageConverters().add(new StringHttpMessageConverter());
        // The reply is read as a String first and parsed below, so a malformed reply fails in
        // readValue rather than here.
        String s = rest.postForObject(url, request, String.class);
        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonStatus> typeRef = new TypeReference<JsonStatus>() {};
        return mapper.readValue(stream, typeRef);
    }

}
