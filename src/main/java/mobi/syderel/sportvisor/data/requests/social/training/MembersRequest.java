/*
 * Loads profile data for a list of user ids. It sends one get_user GET per id and collects each
 * parsed JsonStudent into a single JsonStudents result. The requests run one after another in list
 * order, so the result keeps the order of members, and the total time grows with the length of the
 * list.
 */
package mobi.syderel.sportvisor.data.requests.social.training;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonStudent;
import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonStudents;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class MembersRequest extends SpringAndroidSpiceRequest<JsonStudents> {

    private String token ;
    /**
     * These are the ids to look up. An empty list returns an empty JsonStudents without any
     * network call, and a duplicate id is fetched and added again.
     */
    ArrayList<Integer> members;

    public MembersRequest(  String token,ArrayList<Integer> members) {
        super(JsonStudents.class);

        this.token = token;
        this.members = members;
    }






    @SuppressWarnings("unchecked")

    @Override
    public JsonStudents loadDataFromNetwork() throws Exception {
        JsonStudents res = new JsonStudents();
        // Each Integer is unboxed to int, so a null entry throws NullPointerException.
        for(int userId: members){
            String tt = token;
              // The user_id parameter is appended to a copy of the token, so the single %s below
              // carries both. For example, token abc and id 7 give ?token=abc&user_id=7.
              tt +="&user_id="+ userId;

            String url =String.format("http://api.trainingclub.example/social/get_user?token=%s" , tt);
            RestTemplate restTemplate = new RestTemplate();
            restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
            String s = restTemplate.getForObject(url, String.class);

            ObjectMapper mapper = new ObjectMapper();
            InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
            TypeReference<JsonStudent> typeRef = new TypeReference<JsonStudent>()
            {
            };

            // If any single lookup fails or does not parse, the exception leaves the loop and the
            // whole request fails with no partial result.
            JsonStudent map = mapper.readValue(stream, typeRef);
            res.add(map);
        }

        return res;

    }



}
