/*
 * Fetches a personal ratings list from the same ratings endpoint as the soccer request and maps
 * the JSON reply onto JsonPersonalRatingList. The constructor stores the parameter map.
 * loadDataFromNetwork turns that map into the query string, performs a GET that returns text, and
 * parses the text with Jackson.
 */
package mobi.syderel.sportvisor.data.requests.ratings;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonPersonalRatingList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import roboguice.util.temp.Strings;

public class SwimmingRatingRequest extends SpringAndroidSpiceRequest<JsonPersonalRatingList> {
	HashMap<String, String> params;

	public SwimmingRatingRequest(HashMap<String, String> params) {
		super(JsonPersonalRatingList.class);
		this.params = params;
  }

  @Override
  public JsonPersonalRatingList loadDataFromNetwork() throws Exception {

	  ArrayList<String> pars = new ArrayList<String>();
		for (String key: params.keySet()){
			pars.add(key+"="+params.get(key));
		}

	  String cpars = Strings.join("&", pars.toArray());
    // This URL differs from the soccer request's only through the parameters, which are joined
    // without URL encoding.
    String url = String.format("http://api.sportsdata.example/ratings/get_ratings?%s", cpars);

    RestTemplate restTemplate = new RestTemplate();
    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
    String s = restTemplate.getForObject(url, String.class);
    
    ObjectMapper mapper = new ObjectMapper(); //new ObjectMapper method with no parameters
    InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));   // conversion of string to UTF-8 bytes
	  
    // The body is parsed as JsonPersonalRatingList; a null body would already have thrown at
    // getBytes above.
    TypeReference<JsonPersonalRatingList> typeRef = new TypeReference<JsonPersonalRatingList>() {};
    return mapper.readValue(stream, typeRef);
  }
}
