/*
 * Runs a social search for free text on behalf of the user behind the token, and maps the JSON
 * reply onto JsonSocialSearchResults. Unlike the other GET requests, the query values are filled
 * in through URI template variables rather than String.format. The body is then read as raw text
 * and parsed with Jackson.
 */
package mobi.syderel.sportvisor.data.requests.social;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.search.JsonSocialSearchResults;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SearchRequest extends SpringAndroidSpiceRequest<JsonSocialSearchResults> {

    private String text;
    private String token;

    public SearchRequest(String text, String token)
    {
        super(JsonSocialSearchResults.class);
        this.text = text;
        this.token = token;
    }

    @Override
    public JsonSocialSearchResults loadDataFromNetwork() throws Exception {
        // RestTemplate fills {text} and then {token} from the extra getForObject arguments in that
        // order and escapes them, so search text containing spaces or other reserved characters is
        // sent intact.
        String url = "http://api.statsapp.example/social/get_search?text={text}&token={token}";

        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String json = restTemplate.getForObject(url, String.class, text, token);
        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(json.getBytes("UTF-8"));
        TypeReference<JsonSocialSearchResults> typeRef = new TypeReference<JsonSocialSearchResults>() {};
        // A reply that is not valid JsonSocialSearchResults JSON makes readValue throw to the
        // caller.
        return mapper.readValue(stream, typeRef);
    }

}
