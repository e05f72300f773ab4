/*
 * Asks the server to create a training group with a title and a member string, and returns the
 * parsed JsonStatus reply. The URL is a template, and RestTemplate fills its {token}, {title} and
 * {members} slots instead of String.format.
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

public class CreateTrainingGroup extends SpringAndroidSpiceRequest<JsonStatus> {


    private String token ;
    private String title;
    private String members;


    public CreateTrainingGroup( String token, String title,String members) {
        super(JsonStatus.class);

        this.token = token;
        this.title = title;
        this.members = members;
    }






    @SuppressWarnings("unchecked")

    @Override
    public JsonStatus loadDataFromNetwork() throws Exception {

        // RestTemplate fills the placeholders by position from the getForObject arguments and
        // URI-encodes each value. A title containing spaces or '&' therefore stays one parameter.
        String url ="http://api.trainingclub.example/social/create_training_group?token={token}&title={title}&members={members}";
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        // The argument order must match the placeholder order: token, then title, then members.
        String s = restTemplate.getForObject(url, String.class, token, title, members);

        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonStatus> typeRef = new TypeReference<JsonStatus>()
        {
        };

        return mapper.readValue(stream, typeRef);

    }



}
