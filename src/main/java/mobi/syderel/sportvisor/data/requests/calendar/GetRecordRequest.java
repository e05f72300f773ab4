/*
 * Asks for a record value for an event, record type and distance over HTTPS and returns the reply
 * body unparsed as a String. The access token travels as a query parameter, and the URL that gets
 * logged is cut off just before the token.
 */
package mobi.syderel.sportvisor.data.requests.calendar;

import android.util.Log;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class GetRecordRequest extends SpringAndroidSpiceRequest<String>
{
	/**
	 * The token is inserted with %s exactly as given, without URL encoding.
	 */
	private String token;
	private int type,distance,event_id;
	public GetRecordRequest(int type, int distance, int event_id, String token) {
		super(String.class);
		this.type=type;
		this.distance=distance;
		this.event_id=event_id;
		this.token=token;
		
	}
	@Override
	public  String loadDataFromNetwork() throws Exception 
	{
		
        String url = String.format(
               "https://api.fixturehub.example/calendar/get_record?type=%d&distance=%d&event_id=%d&token=%s",type,distance,event_id,token);
        
        // log the request without the access token
        Log.i("URL",url.substring(0, url.indexOf("&token=")));
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String s= restTemplate.getForObject(url, String.class);
        
        // The caller receives the server's text as it arrived and must parse it.
        return s;
	}

}
