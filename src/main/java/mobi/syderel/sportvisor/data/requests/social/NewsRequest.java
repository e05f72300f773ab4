/*
 * Fetches one page of the news feed for the user behind the token and maps the JSON reply onto
 * JsonNews. The body is read as raw text through RestTemplate and then parsed with Jackson. No
 * cache key is defined, and each instance is bound to one page.
 */
package mobi.syderel.sportvisor.data.requests.social;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonNews;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class NewsRequest extends SpringAndroidSpiceRequest<JsonNews> {

    private String token;
    private int page;

    public NewsRequest(String token, int page) {
        super(JsonNews.class);

        this.token = token;
        this.page = page;

    }

    @Override
    public JsonNews loadDataFromNetwork() throws Exception {
        // Page 3 with token t gives ...get_feed?token=t&page=3; fetching other pages needs new
        // request objects.
        String url = String.format("http://api.statsapp.example/social/get_feed?token=%s&page=%d", token, page);

        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String json = restTemplate.getForObject(url, String.class);
        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(json.getBytes("UTF-8"));
        TypeReference<JsonNews> typeRef = new TypeReference<JsonNews>() {};
        // Any network or parse error is left to propagate to whoever runs the request.
        return mapper.readValue(stream, typeRef);
    }

}
