/*
 * Removes one member from a training group with a GET to post_delete_training_members and returns
 * the parsed JsonStatus reply.
 */
package mobi.syderel.sportvisor.data.requests.social.training;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RemoveStudentFromTrainingGroup extends SpringAndroidSpiceRequest<JsonStatus> {

    private String token;
    private int id;
    private int group_id;

    /**
     * The second parameter, grid, is stored as group_id, and the third, id, is the member id.
     * Callers must pass them in that order, because swapping two ints still compiles.
     */
    public RemoveStudentFromTrainingGroup( String token, int grid, int id) {
        super(JsonStatus.class);

        this.token = token;
        this.id = id;
        this.group_id = grid;
    }

    @SuppressWarnings("unchecked")

    @Override
    public JsonStatus loadDataFromNetwork() throws Exception {

        // group_id fills the first %d and id the second. For example, grid 5 and id 31 give
        // group_id=5&member_id=31.
        String url =String.format("http://api.trainingclub.example/social/post_delete_training_members?token=%s&group_id=%d&member_id=%d", token , group_id,id);
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String s = restTemplate.getForObject(url, String.class);

        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonStatus> typeRef = new TypeReference<JsonStatus>()
        {
        };

        // If the body does not map onto JsonStatus, readValue throws and the request fails.
        return mapper.readValue(stream, typeRef);

    }

}
