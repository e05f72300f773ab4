package mobi.syderel.sportvisor.data.requests.social.profile;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonToken;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class RegisterRequest extends SpringAndroidSpiceRequest<JsonToken> {
    HashMap<String, String> params;

    public RegisterRequest(HashMap<String, String> p) {
        super(JsonToken.class);
        params = p;
    }



    @Override
    public JsonToken loadDataFromNetwork() throws Exception {
        MultiValueMap<String, String> pars = new LinkedMultiValueMap<String, String>();
        for (String key : params.keySet()) {
            pars.set(key, params.get(key));
        }
        String url =  String.format("http://api.fitclub.example/social/post_register");
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String s = restTemplate.postForObject(url, pars, String.class);
        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonToken> typeRef = new TypeReference<JsonToken>() {};
        return mapper.readValue(stream, typeRef);
    }

    public static String createCacheKey() {
        return "auth_token";
    }
}
