/*
 * Registers an account with a GET instead of a form POST: loadDataFromNetwork URL-encodes every
 * entry of the caller's map into a query string, sends it, and maps the JSON reply onto a
 * JsonToken. createCacheKey returns the same fixed key as AuthRequest.
 */
package mobi.syderel.sportvisor.data.requests.social.profile;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonToken;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import roboguice.util.temp.Strings;

public class RegisterRequest extends SpringAndroidSpiceRequest<JsonToken> {
    HashMap<String, String> params;

    public RegisterRequest(HashMap<String, String> p) {
        super(JsonToken.class);
        params = p;
    }



    @Override
    public JsonToken loadDataFromNetwork() throws Exception {
        ArrayList<String> pars = new ArrayList<String>();
        // Each key and value is encoded separately, e.g. {"name": "Ann Lee"} becomes name=Ann+Lee;
        // String.valueOf turns a null value into the text "null" instead of failing.
        for (String key : params.keySet()) {
            pars.add(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
        }
        // The pairs are joined with "&" in HashMap iteration order, so parameter order is not
        // fixed.
        String cpars = Strings.join("&", pars.toArray());
        String url =  String.format("http://api.fitclub.example/social/post_register?%s", cpars);
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        // URI.create keeps the already-encoded query as it is, whereas a String URL would be
        // treated as a URI template and encoded again.
        String s = restTemplate.getForObject(URI.create(url), String.class);
        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonToken> typeRef = new TypeReference<JsonToken>() {};
        return mapper.readValue(stream, typeRef);
    }

    public static String createCacheKey() {
        return "auth_token";
    }
}
