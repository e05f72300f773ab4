/*
 * Fetches one wall or diary entry by id and maps the JSON reply onto JsonWallItem. The section
 * value chooses the endpoint and decides whether the token is appended to the query. The logged
 * URL mirrors the real one minus the token. The body is read as text and then parsed with Jackson.
 */
package mobi.syderel.sportvisor.data.requests.social;

import android.util.Log;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonWallItem;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class WallItemRequest extends SpringAndroidSpiceRequest<JsonWallItem>{

    private int id;
    /**
     * Only zero has meaning of its own: every non-zero value, negative ones included, selects the
     * diary endpoint.
     */
    private int section;
    private String token;
    public WallItemRequest(int id, int section, String token)
    {
        super(JsonWallItem.class);
        this.id = id;
        this.section = section;
        this.token = token;
    }
    @Override
    public JsonWallItem loadDataFromNetwork() throws Exception {
        // section 0 is a wall entry; any other section is a diary entry, which needs the token
        String sectionstring;
        if(section == 0)
            sectionstring = "get_wall_entry";
        else
            sectionstring = "get_diary_entry";
        // Id 7 in section 0 gives get_wall_entry?id=7, while id 7 in section 1 with token t gives
        // get_diary_entry?id=7&token=t; only the id goes through the %d placeholder.
        String url = String.format("http://api.statsapp.example/social/"+ sectionstring +"?id=%d"+(section==0?"":"&token="+token), id);
        // the token is left out of the log
        Log.i("URL", "http://api.statsapp.example/social/"+ sectionstring +"?id="+id);

        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String json = restTemplate.getForObject(url, String.class);
        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(json.getBytes("UTF-8"));
        TypeReference<JsonWallItem> typeRef = new TypeReference<JsonWallItem>() {};
        // Network and parse failures are not caught; they leave the method as exceptions.
        return mapper.readValue(stream, typeRef);
    }
}
