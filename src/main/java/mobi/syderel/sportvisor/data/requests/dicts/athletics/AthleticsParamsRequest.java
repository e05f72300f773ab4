package mobi.syderel.sportvisor.data.requests.dicts.athletics;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.dicts.athletics.JsonAthleticsParams;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Requests the athletics parameters. The constructor takes no input.
 */
public class AthleticsParamsRequest extends SpringAndroidSpiceRequest<JsonAthleticsParams> {

    private int sporttypeId;
    public AthleticsParamsRequest() {
        super(JsonAthleticsParams.class);
    }

    /**
     * The sport type id in the query is fixed in the format call, so every instance fetches the
     * same URL. The response is handled like the other dictionary requests: the body is read as a
     * String, re-encoded as UTF-8 bytes and mapped by Jackson. Errors propagate to the caller.
     */
    @Override
    public JsonAthleticsParams loadDataFromNetwork() throws Exception {
        // форматируем адрес запроса
        String url = String.format("http://api.results-hub.example/dict/get_params?sport_type_id=%d",SporttypeHelper.ATHLETICS);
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
        TypeReference<JsonAthleticsParams> typeRef = new TypeReference<JsonAthleticsParams>(){};
        // преобразуем json в Java-объект
        return mapper.readValue(myInputStream, typeRef);
    }

    public String createCacheKey() {
        return "athletics_params." + sporttypeId;
    }
}
