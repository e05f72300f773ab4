/*
 * Fetches one page of students, optionally narrowed by a search term and to those online, and
 * parses the reply into JsonStudents. The page and the online flag are formatted into the URL. The
 * search term goes through a RestTemplate {search} slot, so it is URI-encoded.
 */
package mobi.syderel.sportvisor.data.requests.social.training;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonStudents;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class StudentsRequest extends SpringAndroidSpiceRequest<JsonStudents> {

    private String token ;
    private int page;
    private String search;
    /**
     * The constructor always overwrites this initial value.
     */
    private boolean online = false;

    public StudentsRequest(  String token,int page,String search,boolean online) {
        super(JsonStudents.class);

        this.token = token;
        this.page = page;
        this.search = search;
        this.online = online;
    }






    @SuppressWarnings("unchecked")

    @Override
    public JsonStudents loadDataFromNetwork() throws Exception {

        // The boolean becomes 1 or 0. For example, page 2 with online true gives page=2&online=1.
        String url =String.format("http://api.trainingclub.example/social/get_students?token=%s&page=%d&online=%d", token , page, online ? 1:0);
        // search must not be null. A non-empty term selects the URL with the {search} placeholder,
        // which String.format leaves untouched.
        if(!search.isEmpty()) url =String.format("http://api.trainingclub.example/social/get_students?token=%s&page=%d&search={search}&online=%d", token , page, online ? 1:0);
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        // search is supplied as the only URI variable and fills the placeholder when one is
        // present.
        String s = restTemplate.getForObject(url, String.class, search);

        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonStudents> typeRef = new TypeReference<JsonStudents>()
        {
        };

        // The reply is parsed into JsonStudents, and a body of another shape makes readValue
        // throw.
        return mapper.readValue(stream, typeRef);

    }



}
