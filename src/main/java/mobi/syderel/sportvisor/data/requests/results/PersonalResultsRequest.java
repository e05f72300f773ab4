/*
 * Loads one person's data for one sport, taking one of three sections, and always returns it as
 * JsonPersonalResults. The section string picks both the query parameter and the parsing path. For
 * "results", the sport id chooses which element type Jackson binds. For "events" and "records", a
 * wrapper object is parsed and its list is copied into a new JsonPersonalResults. The cache key
 * combines sport, person and section, so each section is cached apart from the others.
 */
package mobi.syderel.sportvisor.data.requests.results;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonAthleticsResult;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonEventsWrapper;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonGymnasticsResult;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonPersonalRecords;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonPersonalResults;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonSkatingResult;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonSkiingResult;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonSwimmingResult;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PersonalResultsRequest extends SpringAndroidSpiceRequest<JsonPersonalResults> {
	/**
	 * Expected to be "results", "events" or "records". Any other value, including null, still
	 * reaches the URL, but the method then returns null.
	 */
	private String mSection;
	private int mSporttypeId;
	private int mPeolpleId;

	public PersonalResultsRequest(int sporttypeId, int peopleId, String section) {
		super(JsonPersonalResults.class);
		mSection = section;
		mSporttypeId = sporttypeId;
		mPeolpleId = peopleId;
	}

	/**
	 * JsonPersonalResults is used as a raw type below, which is what the suppression covers.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JsonPersonalResults loadDataFromNetwork() throws Exception {
		String url = String.format(
				"http://api.sportsdata.example/results/get_people_data?sport_type_id=%d&people_id=%d&section=%s",
				mSporttypeId, mPeolpleId, mSection);

		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(
				new StringHttpMessageConverter());
		String s = restTemplate.getForObject(url, String.class);
		ObjectMapper mapper = new ObjectMapper(); // new ObjectMapper method
													// with no parameters
		InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8")); // conversion
																			// of
																			// string
																			// to
																			// UTF-8
																			// bytes
		JsonPersonalResults map = null;

		// Only five sport ids have a branch here. Any other sport with section "results" leaves
		// map null, and the parsed body is never read.
		if ("results".equals(mSection)) {
			switch (mSporttypeId) {
			case SporttypeHelper.SWIMMING:
				TypeReference<JsonPersonalResults<JsonSwimmingResult>> swimmingTypeRef = new TypeReference<JsonPersonalResults<JsonSwimmingResult>>() {};
				map = mapper.readValue(stream, swimmingTypeRef);
				break;
			case SporttypeHelper.ATHLETICS:
				TypeReference<JsonPersonalResults<JsonAthleticsResult>> athleticsTypeRef = new TypeReference<JsonPersonalResults<JsonAthleticsResult>>() {};
				map = mapper.readValue(stream, athleticsTypeRef);
				break;
			case SporttypeHelper.SKIING:
				TypeReference<JsonPersonalResults<JsonSkiingResult>> skiingTypeRef = new TypeReference<JsonPersonalResults<JsonSkiingResult>>() {};
				map = mapper.readValue(stream, skiingTypeRef);
				break;
			case SporttypeHelper.SKATING:
				TypeReference<JsonPersonalResults<JsonSkatingResult>> skatingTypeRef = new TypeReference<JsonPersonalResults<JsonSkatingResult>>() {};
				map = mapper.readValue(stream, skatingTypeRef);
				break;
			case SporttypeHelper.GYMNASICS:
				TypeReference<JsonPersonalResults<JsonGymnasticsResult>> gymnasticsTypeRef = new TypeReference<JsonPersonalResults<JsonGymnasticsResult>>() {};
				map = mapper.readValue(stream, gymnasticsTypeRef);
				break;
			}
		}

		// The three section tests compare against different strings, so at most one branch reads
		// the single-use stream.
		if ("events".equals(mSection)) {
			map = new JsonPersonalResults();
			TypeReference<JsonEventsWrapper> eventsTypeRef = new TypeReference<JsonEventsWrapper>() {};
			JsonEventsWrapper temp = mapper.readValue(stream, eventsTypeRef);
			// The events live two levels down in the wrapper, in getEvents().getItems(), and are
			// copied into a fresh result list.
			map.addAll(temp.getEvents().getItems());
		}

		if ("records".equals(mSection)) {
			map = new JsonPersonalResults();
			TypeReference<JsonPersonalRecords> recordsTypeRef = new TypeReference<JsonPersonalRecords>() {};
			JsonPersonalRecords temp = mapper.readValue(stream, recordsTypeRef);
			map.addAll(temp.getRecords());
		}

		// Returns null for an unknown section, for a null section, or for a "results" request on
		// an unlisted sport.
		return map;
	}

    // Метод обязательно должен возвращать одну и ту же строку для
    // каждого результата запроса, так как именно по этой строке
    // он достаёт уже прошедший запрос из кеша.
    public String createCacheKey() {
        // For example, sport 3, person 42 and section events give result_personal.3.42.events, and
        // the static overload below builds the identical string from its arguments.
        return "result_personal." + mSporttypeId +"."+mPeolpleId+"."+mSection;
    }

    public static String createCacheKey(int sporttypeId, int peolpleId, String section) {
        return "result_personal." + sporttypeId +"."+peolpleId+"."+section;
    }
}
