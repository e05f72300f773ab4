/*
 * Uploads a training report for a group as a form POST and returns the server's JsonStatus reply.
 * The same ObjectMapper serializes the JsonReport to a JSON string and later parses the response.
 * That string is sent as one form field next to the token and the group id. The URL, the report,
 * the id and the reply are all written to the Android log.
 */
package mobi.syderel.sportvisor.data.requests.social.training;

import android.util.Log;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;
import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonReport;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class PostReportRequest extends SpringAndroidSpiceRequest<JsonStatus> {


    String token;

    JsonReport report;
    int id;




    public PostReportRequest(String token,JsonReport report,int id) {
        super(JsonStatus.class);

        this.token = token;
        this.id = id;
        this.report = report;
    }

    @Override
    public JsonStatus loadDataFromNetwork() throws Exception {

        // With no arguments, String.format returns the text unchanged. All parameters travel in
        // the body, not in the query.
        String url =String.format("http://api.trainingclub.example/social/post_report");
        ObjectMapper mapper = new ObjectMapper();
        String sreport = mapper.writeValueAsString(report);
        Log.i("URL",url);
        Log.i("REPORT",sreport);
        Log.i("ID",""+id);



        // set replaces any earlier value for a key, so each field is sent once. Every value is a
        // String, so FormHttpMessageConverter writes the body as application/x-www-form-urlencoded
        // rather than multipart.
        MultiValueMap<String, Object> parameters = new LinkedMultiValueMap<String, Object>();
        parameters.set("token",token);
        // Concatenation turns the int id into text, so 12 becomes "12".
        parameters.set("group_id",""+id );
        parameters.set( "report",sreport);


        // No headers are set, so the content type comes from the form converter when the body is
        // written.
        HttpHeaders headers = new HttpHeaders();




        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<MultiValueMap<String, Object>>(parameters, headers);

        RestTemplate rest = new RestTemplate();
        // The form converter is needed to write the MultiValueMap body. The String converter reads
        // the reply back as text.
        rest.getMessageConverters().add(new FormHttpMessageConverter());
        rest.getMessageConverters().add(new StringHttpMessageConverter());
        String  s = rest.postForObject(url, request, String.class);

        Log.i("RESPONSE",s);

        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonStatus> typeRef = new TypeReference<JsonStatus>()
        {
        };

        // The reply is parsed with the same mapper that serialized the report. A body that does
        // not match JsonStatus makes readValue throw.
        return mapper.readValue(stream, typeRef);

    }



}
