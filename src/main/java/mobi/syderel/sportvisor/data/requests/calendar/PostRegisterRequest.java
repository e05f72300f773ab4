/*
 * Posts a registration for an event as an HTML form and parses the server's reply into JsonStatus.
 * The token, event id and text from the constructor become three form fields.
 * FormHttpMessageConverter writes the map as the request body, StringHttpMessageConverter reads
 * the reply as text, and Jackson then maps that text.
 */
package mobi.syderel.sportvisor.data.requests.calendar;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class PostRegisterRequest extends
		SpringAndroidSpiceRequest<JsonStatus> {
	/**
	 * text holds the constructor's data argument. token and text are sent as form fields, not in
	 * the URL.
	 */
	String token,text;
	int event;
	public PostRegisterRequest(String token,int event, String data) {
		super(JsonStatus.class);
		this.token=token;
		this.event=event;
		this.text=data;
	}
	@Override
	public JsonStatus loadDataFromNetwork() throws Exception {
		 // String.format with no arguments returns the literal unchanged.
		 String url = String.format("https://api.fixturehub.example/social/post_register");
			
		    // set replaces any earlier value for a key, so each field carries exactly one value.
		    MultiValueMap<String, Object> map = new LinkedMultiValueMap<String, Object>();
		    map.set("token",token);
		    // Concatenating with "" turns the int into text, so event 42 is sent as "42".
		    map.set("event_id",""+event);
		    
		    // The text is URL-encoded with UTF-8 before it goes into the map; for example "a b"
		    // becomes "a+b".
		    map.set("data", URLEncoder.encode(text, "UTF-8"));		    
		    
		    // The headers are left empty, so the content type is set by the converter that writes
		    // the form.
		    HttpHeaders headers = new HttpHeaders();
		    HttpEntity<MultiValueMap<String, Object>> entity = 
		      new HttpEntity<MultiValueMap<String, Object>>(map,headers);
		    RestTemplate rest = new RestTemplate();
		    // FormHttpMessageConverter is what lets RestTemplate write a MultiValueMap as a form
		    // body; without it the post could not be serialized.
		    rest.getMessageConverters().add(new FormHttpMessageConverter());
		    rest.getMessageConverters().add(new StringHttpMessageConverter());
		    String s=rest.postForObject( url, entity, String.class );	    
		       
		       ObjectMapper mapper = new ObjectMapper();
		       InputStream stream= new ByteArrayInputStream(s.getBytes("UTF-8"));
		       TypeReference<JsonStatus> ref = new TypeReference<JsonStatus>(){};
		       return mapper.readValue(stream, ref);
	}

}
