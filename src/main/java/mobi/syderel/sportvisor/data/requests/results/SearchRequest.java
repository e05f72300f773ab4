package mobi.syderel.sportvisor.data.requests.results;

import android.util.Base64;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;

import mobi.syderel.sportvisor.data.json_mapping.results.JsonSearchResults;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Searches results within one sport type for free text.
 */
public class SearchRequest extends SpringAndroidSpiceRequest<JsonSearchResults> {

	private int mSporttypeId;
	private String mText;

	public SearchRequest(int sporttypeId, String text) {
		super(JsonSearchResults.class);
		mSporttypeId = sporttypeId;
		mText = text;
  }

  @Override
  public JsonSearchResults loadDataFromNetwork() throws Exception {
    // The text is URL-encoded into the query. Null is sent as "text=null".
    String url = String.format("http://api.sportsdata.example/results/search?sport_type_id=%d&text=%s", mSporttypeId, URLEncoder.encode(String.valueOf(mText), "UTF-8"));

    RestTemplate restTemplate = new RestTemplate();
    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
    String s = restTemplate.getForObject(new URI(url), String.class);
    
    ObjectMapper mapper = new ObjectMapper(); //new ObjectMapper method with no parameters
    InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));   // conversion of string to UTF-8 bytes
      
    TypeReference<JsonSearchResults> typeRef = new TypeReference<JsonSearchResults>() {};
    return mapper.readValue(stream, typeRef);
  }

    // Метод обязательно должен возвращать одну и ту же строку для
    // каждого результата запроса, так как именно по этой строке
    // он достаёт уже прошедший запрос из кеша.
    public String createCacheKey() {
        return "result_search." + mSporttypeId + "." + Base64.encodeToString(mText.getBytes(), Base64.DEFAULT);
    }
}
