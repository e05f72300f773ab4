/*
 * Runs a social search for a text: loadDataFromNetwork passes the text as the {text} template
 * variable of a GET request and maps the JSON reply onto JsonSocialSearchResults. createCacheKey
 * returns the same fixed key as AuthRequest and RegisterRequest.
 */
package mobi.syderel.sportvisor.data.requests.social.profile;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.search.JsonSocialSearchResults;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SocialSearchRequest extends SpringAndroidSpiceRequest<JsonSocialSearchResults> {

    private String mText;

    public SocialSearchRequest(String text, String password) {
        super(JsonSocialSearchResults.class);
        mText = text;
    }


    @Override
    public JsonSocialSearchResults loadDataFromNetwork() throws Exception {
        String url = "http://api.fitclub.example/social/get_search?text={text}";
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        // RestTemplate expands {text} from mText and URI-encodes it, so spaces and symbols in the
        // search text need no escaping by the caller.
        String s = restTemplate.getForObject(url, String.class, mText);
        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonSocialSearchResults> typeRef = new TypeReference<JsonSocialSearchResults>() {};
        return mapper.readValue(stream, typeRef);
    }

    /**
     * The key does not depend on mText, so every search produces the same key.
     */
    public static String createCacheKey() {
        return "auth_token";
    }
}
