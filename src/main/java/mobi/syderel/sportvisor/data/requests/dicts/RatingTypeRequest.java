package mobi.syderel.sportvisor.data.requests.dicts;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonRatingTypesList;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Requests the rating types list. It takes no parameters.
 */
public class RatingTypeRequest extends SpringAndroidSpiceRequest<JsonRatingTypesList> {

    public RatingTypeRequest() {
        super(JsonRatingTypesList.class);
    }

    /**
     * The URL has no placeholders, so String.format returns it unchanged. The class is given to
     * readValue directly instead of through a TypeReference. Errors propagate to the caller.
     */
    @Override
    public JsonRatingTypesList loadDataFromNetwork() throws Exception {
        // форматируем адрес запроса
        String url = String.format("http://api.results-hub.example/dict/rating_types");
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
        // преобразуем json в Java-объект
        return mapper.readValue(myInputStream, JsonRatingTypesList.class);
    }

    /**
     * The key is fixed, so every instance shares one cache entry.
     */
    public String createCacheKey() {
        return "rating_types";
    }
}
