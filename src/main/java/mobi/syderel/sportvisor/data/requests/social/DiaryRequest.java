/*
 * Loads one page of diary entries for an owner given by type and id and maps the JSON reply onto
 * JsonWallList, the same type the wall list uses. The caller's token travels in the query string.
 * The body is fetched as text and parsed with Jackson. Unlike the results requests, this class
 * defines no cache key.
 */
package mobi.syderel.sportvisor.data.requests.social;

import android.util.Log;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonWallList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class DiaryRequest extends SpringAndroidSpiceRequest<JsonWallList> {

    private int page;
    private int owner_id;
    private String owner_type;
    private String token;

    public DiaryRequest(String owner_type, int page, int owner_id, String token)
    {
        super(JsonWallList.class);
        this.page = page;
        this.owner_id = owner_id;
        this.owner_type = owner_type;
        this.token = token;
    }
    @Override
    public JsonWallList loadDataFromNetwork() throws Exception {
        // Values are inserted as given: owner_type and token go in without escaping, so they must
        // already be URL-safe. For example, page 1, owner 15 and type user give
        // page=1&owner_id=15&owner_type=user.
        String url = String.format("http://api.statsapp.example/social/get_diary?token=%s&page=%d&owner_id=%d&owner_type=%s", token, page, owner_id, owner_type);
        // the token is left out of the log
        Log.i("URL", String.format("http://api.statsapp.example/social/get_diary?page=%d&owner_id=%d&owner_type=%s", page, owner_id, owner_type));

        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String json = restTemplate.getForObject(url, String.class);
        ObjectMapper mapper = new ObjectMapper();
        // The text is turned back into UTF-8 bytes so the mapper can read it as a stream.
        InputStream stream = new ByteArrayInputStream(json.getBytes("UTF-8"));
        TypeReference<JsonWallList> typeRef = new TypeReference<JsonWallList>() {};
        return mapper.readValue(stream, typeRef);
    }
}
