/*
 * Publishes a post or a reply on a wall or diary. loadDataFromNetwork builds the form fields and
 * decides, from the section and parent_id, which optional fields to include. It then POSTs them
 * through an Apache HttpComponents-backed RestTemplate, logs the raw reply and parses it into
 * JsonStatus. Every input is fixed in the constructor, so one instance describes one post.
 */
package mobi.syderel.sportvisor.data.requests.social;

import android.util.Log;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class PostWallRequest extends SpringAndroidSpiceRequest<JsonStatus> {

    /**
     * A parent_id of -1 marks a new top-level post; any other value makes the post a reply to that
     * entry.
     */
    int parent_id;
    String section, text, type, images, videos, owner_type;
    int owner_id;
    String token;

    public PostWallRequest(int parent_id, String section, String text, String type, String images, String videos, String owner_type, int owner_id, String token)
    {
        super(JsonStatus.class);
        this.parent_id = parent_id;
        this.section = section;
        this.text = text;
        this.type = type;
        this.images = images;
        this.videos = videos;
        this.owner_type = owner_type;
        this.owner_id = owner_id;
        this.token = token;

    }

    @Override
    public JsonStatus loadDataFromNetwork() throws Exception {
        String url = String.format("http://api.statsapp.example/social/post_wall");

        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
        parameters.set("owner_type", owner_type);
        parameters.set("owner_id", ""+owner_id);
        parameters.set("token", token);
        parameters.set("section", section);
        parameters.set("text", text);
        // section must not be null, because equalsIgnoreCase is called on it. type is sent only
        // for the diary section, matched without regard to case, so DIARY also qualifies.
        if(section.equalsIgnoreCase("diary"))
            parameters.set("type", type);

        // a reply (parent_id set) carries no attachments
        if(parent_id != -1)
        {
            parameters.set("parent_id", ""+parent_id);
        } else {
            // images and videos are each sent only when non-null and non-empty, so an empty string
            // leaves the field out instead of sending a blank value.
            if(images!= null && !images.isEmpty())
                parameters.set("images", images);

            if(videos!= null && !videos.isEmpty())
                parameters.set("videos", videos);
        }

        HttpHeaders headers = new HttpHeaders();
        // Asks the server to close the connection after replying, so the connection is not kept
        // alive for reuse by a later request.
        headers.set("Connection", "Close");
        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<MultiValueMap<String, String>>(parameters, headers);

        ObjectMapper mapper = new ObjectMapper();

        RestTemplate rest = new RestTemplate();
        // Requests go through the Apache HttpComponents client instead of the template's default
        // transport.
        rest.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
        rest.getMessageConverters().add(new FormHttpMessageConverter());
        rest.getMessageConverters().add(new StringHttpMessageConverter());
        String response = rest.postForObject(url, request, String.class);
        // The raw reply is logged before parsing, so it is visible even when the parsing below
        // fails.
        Log.i("response", response);

        mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(response.getBytes("UTF-8"));
        TypeReference<JsonStatus> typeRef = new TypeReference<JsonStatus>() {};
        return mapper.readValue(stream, typeRef);
    }

}
