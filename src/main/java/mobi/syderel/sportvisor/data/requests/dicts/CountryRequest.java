package mobi.syderel.sportvisor.data.requests.dicts;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonCountriesList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/*
    Запрос стран
 */
public class CountryRequest extends SpringAndroidSpiceRequest<JsonCountriesList> {

    private int sporttype;

    /**
     * The sport type id goes into the query in decimal, e.g. 3 gives
     * get_countries?sport_type_id=3.
     */
    public CountryRequest(int sporttypeId) {
        super(JsonCountriesList.class);
        this.sporttype = sporttypeId;
    }

    /**
     * Each call builds its own RestTemplate and ObjectMapper, so nothing is shared between
     * requests. Failures from the HTTP call or the JSON mapping are not caught here.
     */
    @Override
    public JsonCountriesList loadDataFromNetwork() throws Exception {
        // форматируем адрес запроса
        String url = String.format("http://api.results-hub.example/dict/get_countries?sport_type_id=%d",sporttype);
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
        TypeReference<JsonCountriesList> typeRef = new TypeReference<JsonCountriesList>(){};
        // преобразуем json в Java-объект
        return mapper.readValue(myInputStream, typeRef);
    }

    /**
     * One entry per sport type, e.g. sport type 3 gives "countrylist.3".
     */
    public String createCacheKey() {
        return "countrylist." + sporttype;
    }
}
