/*
 * Loads one page of a friends list and maps the JSON reply onto JsonFriends. The constructor
 * stores the filters. loadDataFromNetwork builds the query from the token, page and online flag,
 * then optionally adds a search term and a user id. It logs the URL with the token hidden and
 * sends a GET with RestTemplate.
 */
package mobi.syderel.sportvisor.data.requests.social.friends;

import android.util.Log;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.friends.JsonFriends;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class FriendsRequest extends SpringAndroidSpiceRequest<JsonFriends> {

    boolean online;
    int page;
    String token;
    String search;
    /**
     * A user_id of -1 means the parameter is left out of the query. Any other value is appended.
     */
    int user_id;

    public FriendsRequest(boolean online, int page, String token, String search, int user_id) {
        super(JsonFriends.class);
        this.online = online;
        this.page = page;
        this.token = token;
        this.search = search;
        this.user_id = user_id;
    }

    @Override
    public JsonFriends loadDataFromNetwork() throws Exception {
        // The boolean is sent as 1 or 0. For example, online=true with page=2 gives
        // page=2&is_online=1.
        String url = String.format("http://api.fitsocial.example/social/get_friends?token=%s&page=%d&is_online=%d", token, page, online ? 1 : 0);
        if(search != null && !search.isEmpty()) {
            // The search text is not concatenated directly. A {search} URI template placeholder is
            // added instead, so RestTemplate can expand and percent-encode the value. A null or
            // empty search adds nothing.
            url += "&search={search}";
        }
        if(user_id != -1) {
            // With user_id=5, the query gains &user_id=5 after the search placeholder, if one was
            // added.
            url += "&user_id=" + user_id;
        }
        // the token is masked so it never reaches the log
        Log.i("URL", url.replace("token=" + token, "token=***"));
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

        // search is passed as the template variable that fills {search}. When no placeholder was
        // added, this argument has no slot to fill.
        String s = restTemplate.getForObject(url, String.class, search);
        ObjectMapper mapper = new ObjectMapper();

        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonFriends> typeRef
                = new TypeReference<JsonFriends>() {};
        return mapper.readValue(stream, typeRef);
    }
}
