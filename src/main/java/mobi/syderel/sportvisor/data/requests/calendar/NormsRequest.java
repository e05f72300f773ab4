/*
 * Loads the list of norms for one sport type and parses it into JsonNormsList. The sport type id
 * given at construction is the only query parameter. The reply is fetched as text and mapped by
 * Jackson from its UTF-8 bytes.
 */
package mobi.syderel.sportvisor.data.requests.calendar;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonNormsList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class NormsRequest extends SpringAndroidSpiceRequest<JsonNormsList>
{
	
	/**
	 * This is the sport type id. Zero or negative values are sent as given, because nothing checks
	 * them.
	 */
	int st;
	public NormsRequest(int st) {
		super(JsonNormsList.class);
		this.st=st;
	}	
    @Override
    public  JsonNormsList loadDataFromNetwork() throws Exception 
    {
        String url = String.format(
               "http://api.fixturehub.example/calendar/get_norms?sport_type_id=%d",st);
        
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        // RestTemplate throws on an error status, so no parsing is attempted in that case.
        String s= restTemplate.getForObject(url, String.class);
        ObjectMapper mapper = new ObjectMapper();
        InputStream stream= new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonNormsList> ref = new TypeReference<JsonNormsList>(){};
        return mapper.readValue(stream, ref);
    }
}
