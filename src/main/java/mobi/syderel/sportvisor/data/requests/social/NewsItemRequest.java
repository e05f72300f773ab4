/*
 * Fetches a single feed entry by its id on behalf of the user whose token is passed in, and maps
 * the JSON reply onto JsonNewsItem. The GET reply is read as raw text and handed to Jackson. No
 * cache key is defined.
 */
package mobi.syderel.sportvisor.data.requests.social;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonNewsItem;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class NewsItemRequest extends SpringAndroidSpiceRequest<JsonNewsItem>{

    private String token;
    private int id;

    public NewsItemRequest(String token, int id)
    {
        super(JsonNewsItem.class);
        this.token = token;
        this.id = id;
    }
    @Override
    public JsonNewsItem loadDataFromNetwork() throws Exception {
        // Entry 42 with token t gives ...get_feed_entry?token=t&id=42; the token is inserted
        // without escaping.
        String url = String.format("http://api.statsapp.example/social/get_feed_entry?token=%s&id=%d", token, id);

        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String json = restTemplate.getForObject(url, String.class);
        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(json.getBytes("UTF-8"));
        TypeReference<JsonNewsItem> typeRef = new TypeReference<JsonNewsItem>() {};
        // A reply that does not match JsonNewsItem makes readValue throw, and nothing here catches
        // it.
        return mapper.readValue(stream, typeRef);
    }
}
