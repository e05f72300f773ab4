/*
 * Fetches a ratings list for an arbitrary set of query parameters and maps the JSON reply onto
 * JsonCommandRatingList. The constructor keeps the parameter map. loadDataFromNetwork flattens
 * that map into a query string, performs an HTTP GET that returns text, and parses the text with
 * Jackson. createCacheKey flattens the same map in the same way and Base64-encodes the result, so
 * the cache key follows the query that was sent.
 */
package mobi.syderel.sportvisor.data.requests.ratings;

import android.util.Base64;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.syderel.sportvisor.data.json_mapping.ratings.JsonCommandRatingList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import roboguice.util.temp.Strings;

public class SoccerRatingRequest extends SpringAndroidSpiceRequest<JsonCommandRatingList> {
	/**
	 * Both the URL and the cache key are built from this map, so changing it after the request is
	 * built would make the two disagree.
	 */
	HashMap<String, String> params;

	public SoccerRatingRequest(HashMap<String, String> params) {
		super(JsonCommandRatingList.class);
		this.params = params;
  }

  @Override
  public JsonCommandRatingList loadDataFromNetwork() throws Exception {

	  // Each entry becomes key=value with no URL encoding, and a null value becomes the text null.
	  // For example, entries sport=1 and page=2 join to sport=1&page=2, in HashMap iteration
	  // order.
	  ArrayList<String> pars = new ArrayList<String>();
		for (String key: params.keySet()){
			pars.add(key+"="+params.get(key));
		}

	  String cpars = Strings.join("&", pars.toArray());
    String url = String.format("http://api.sportsdata.example/ratings/get_ratings?%s", cpars);

    RestTemplate restTemplate = new RestTemplate();
    // The string converter lets the body come back as raw text, which Jackson then parses by hand.
    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
    String s = restTemplate.getForObject(url, String.class);
    
    ObjectMapper mapper = new ObjectMapper(); //new ObjectMapper method with no parameters
    InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));   // conversion of string to UTF-8 bytes
	  
    TypeReference<JsonCommandRatingList> typeRef = new TypeReference<JsonCommandRatingList>() {};
    return mapper.readValue(stream, typeRef);
  }

    // Метод обязательно должен возвращать одну и ту же строку для
    // каждого результата запроса, так как именно по этой строке
    // он достаёт уже прошедший запрос из кеша.
    public String createCacheKey() {
        return createCacheKey(params);
    }

    /**
     * Repeats the key=value join used by loadDataFromNetwork, and the instance method delegates
     * here. Equal maps iterated in the same order therefore map to one cache entry, and a null map
     * throws at keySet.
     */
    public static String createCacheKey(HashMap<String, String> params) {
        ArrayList<String> pars = new ArrayList<String>();
        for (String key: params.keySet()){
            pars.add(key+"="+params.get(key));
        }

        String cpars = Strings.join("&", pars.toArray());

        return "soccer_raiting."+Base64.encodeToString(cpars.getBytes(), android.util.Base64.DEFAULT);
    }
}
