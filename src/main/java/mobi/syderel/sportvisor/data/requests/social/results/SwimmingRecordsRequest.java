/*
 * Requests a user's records from get_user_records through RoboSpice, always with both the user id
 * and the length in the query. The text response is mapped onto JsonUserRecords with Jackson.
 */
package mobi.syderel.sportvisor.data.requests.social.results;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonUserRecords;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SwimmingRecordsRequest extends SpringAndroidSpiceRequest<JsonUserRecords> {

    private int id;
    private int length;

    public SwimmingRecordsRequest(int id, int length) {
        super(JsonUserRecords.class);
        this.id = id;
        this.length = length;
    }

    @Override
    public JsonUserRecords loadDataFromNetwork() throws Exception {
        // Unlike the optional length in the other records request, length is always sent as a
        // number, so -1 goes out as length=-1. Id 4 and length 5 give user_id=4&length=5.
        String URL = String.format("http://api.service.example/social/get_user_records?user_id=%d&length=%d"
                , id, length);

        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

        String s = restTemplate.getForObject(URL, String.class);

        ObjectMapper om = new ObjectMapper();
        InputStream is = new ByteArrayInputStream(s.getBytes("UTF-8"));
        JsonUserRecords ur = om.readValue(is, new TypeReference<JsonUserRecords>() {
        });
        return ur;
    }
}
