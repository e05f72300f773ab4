/*
 * Requests suggested people matching a birth year, a sport type and a name: loadDataFromNetwork
 * formats the four values into a GET query, logs it, and maps the JSON reply onto
 * JsonPeopleProposal. All four values come from the constructor and stay fixed for the instance.
 */
package mobi.syderel.sportvisor.data.requests.social.profile;

import android.util.Log;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.people_proposal.JsonPeopleProposal;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PeopleProposalRequest extends SpringAndroidSpiceRequest<JsonPeopleProposal> {
    int birthyear;
    int sport_type_id;
    String lastname;
    String firstname;

    /**
     * Argument order is birth year, sport id, last name, first name, the same order the query
     * uses.
     */
    public PeopleProposalRequest(int byear, int sport_id, String lname, String fname) {
        super(JsonPeopleProposal.class);
        birthyear = byear;
        sport_type_id = sport_id;
        lastname = lname;
        firstname = fname;
    }


    @Override
    public JsonPeopleProposal loadDataFromNetwork() throws Exception {
        // The numbers go in through %d and the names through %s as given; e.g. 1990, 3, "Smith",
        // "Ann" yield birthyear=1990&sport_type_id=3&lastname=Smith&firstname=Ann, and a null name
        // is written as the text "null".
        String url =  String.format("http://api.fitclub.example/social/get_people_proposal?birthyear=%d&sport_type_id=%d&lastname=%s&firstname=%s",
                birthyear, sport_type_id, lastname, firstname);
        Log.i("URL", url);
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String s = restTemplate.getForObject(url, String.class);
        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonPeopleProposal> typeRef = new TypeReference<JsonPeopleProposal>() {};
        return mapper.readValue(stream, typeRef);
    }

}
