/*
 * Fetches the last results for a sport type and passage and maps them onto JsonGames. The
 * constructor ids drive both the GET query and createCacheKey. loadDataFromNetwork logs the full
 * URL, downloads the body as a string and parses it with Jackson.
 */
package mobi.syderel.sportvisor.data.requests.calendar;

import android.util.Log;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonGames;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class LastGamesRequest extends SpringAndroidSpiceRequest<JsonGames> {	

	
	private int mSporttypeId;
	private int mPassageId;
	
	public LastGamesRequest(int sporttypeId, int passageId) {
	    super(JsonGames.class);
	    mSporttypeId = sporttypeId;
	    mPassageId = passageId;
	}
	
	@Override
	public JsonGames loadDataFromNetwork() throws Exception {
		 String url = String.format(
	               "http://api.fixturehub.example/calendar/get_last_results?sport_type_id=%d&passage_id=%d"
	               , mSporttypeId, mPassageId);
		 // The whole URL is logged under the "URL" tag; it carries only the two ids.
		 Log.i("URL",url);
	       RestTemplate restTemplate = new RestTemplate();
	       restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
	       String s= restTemplate.getForObject(url, String.class);
	       
	       ObjectMapper mapper = new ObjectMapper();
	       InputStream stream= new ByteArrayInputStream(s.getBytes("UTF-8"));
	       TypeReference<JsonGames> ref = new TypeReference<JsonGames>(){};
	       // Jackson throws if the reply cannot be mapped onto JsonGames, so the request fails
	       // instead of returning partial data.
	       return mapper.readValue(stream, ref);
	}
	
	 public String createCacheKey() {
	      // Ids 2 and 15 give the key "passage_games.2.15".
	      return "passage_games." + mSporttypeId + "." + mPassageId;
	}

}
