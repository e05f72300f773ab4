/*
 * Asks for access to another user's diary: loadDataFromNetwork formats the token and target user
 * id into a GET query, logs it, and maps the JSON reply onto JsonStatus.
 */
package mobi.syderel.sportvisor.data.requests.social.profile;

import android.util.Log;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PostDiaryAccess extends SpringAndroidSpiceRequest<JsonStatus> {
    String token;
    int user_id;

    public PostDiaryAccess(String token, int user) {
        super(JsonStatus.class);
        this.token = token;
        user_id = user;
    }

    @Override
    public JsonStatus loadDataFromNetwork() throws Exception {
        // user_id goes in through %d; e.g. token "abc" and user 7 give token=abc&user_id=7, which
        // the log line below shows as token=***&user_id=7.
        String url =  String.format("http://api.fitclub.example/social/post_request_diary_access?token=%s&user_id=%d",
                token, user_id);
        // the token is masked so it does not end up in the log
        Log.i("URL", url.replace("token=" + token, "token=***"));
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        // A reply without a body leaves s null, so getBytes below throws and the request fails.
        String s = restTemplate.getForObject(url, String.class);
        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonStatus> typeRef = new TypeReference<JsonStatus>() {};
        return mapper.readValue(stream, typeRef);
    }
}
