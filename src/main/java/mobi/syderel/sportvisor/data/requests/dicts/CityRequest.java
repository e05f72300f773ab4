package mobi.syderel.sportvisor.data.requests.dicts;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonCitiesList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/*
    Запрос городов по стране
 */
public class CityRequest extends SpringAndroidSpiceRequest<JsonCitiesList> {

    private int countryId;
    /**
     * The id goes into the query in decimal, e.g. 7 gives get_cities?country_id=7.
     */
    public CityRequest(int countryId) {
        super(JsonCitiesList.class);
        this.countryId = countryId;
    }

    /**
     * The body is first read as a String, then re-encoded as UTF-8 bytes for Jackson. HTTP and
     * parse errors are not caught here and propagate to the caller.
     */
    @Override
    public JsonCitiesList loadDataFromNetwork() throws Exception {
        // форматируем адрес запроса
        String url = String.format("http://api.results-hub.example/dict/get_cities?country_id=%d",countryId);
        // создаем шаблон для обработки запроса
        RestTemplate restTemplate = new RestTemplate();
        // добавляем конвертер строк для шаблона
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        // получаем ответ в виде строки
        String response = restTemplate.getForObject(url, String.class);
        // создаем маппер для преобразования json
        ObjectMapper mapper = new ObjectMapper();
        // преобразуем ответ в input stream, который доступен для маппера
        InputStream myInputStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
        // создаем тип для маппера, который будет основой для данных
        TypeReference<JsonCitiesList> typeRef = new TypeReference<JsonCitiesList>(){};
        // преобразуем json в Java-объект
        return mapper.readValue(myInputStream, typeRef);
    }

    /**
     * One cache entry per country, e.g. country 7 maps to "citylist.7".
     */
    public String createCacheKey() {
        return "citylist." + countryId;
    }
}
