package mobi.syderel.sportvisor.data.requests.dicts.athletics;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.dicts.athletics.JsonAthleticsDistancesList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Requests the athletics distances for one style id.
 */
public class AthleticsDistancesRequest extends SpringAndroidSpiceRequest<JsonAthleticsDistancesList> {

    private int style;
    /**
     * The style id goes into the query in decimal, e.g. 2 gives get_athletics_params?style_id=2.
     */
    public AthleticsDistancesRequest(int style) {
        super(JsonAthleticsDistancesList.class);
        this.style = style;
    }

    /**
     * The body is read as a String, re-encoded as UTF-8 and mapped through a TypeReference.
     * Network and JSON errors are not caught.
     */
    @Override
    public JsonAthleticsDistancesList loadDataFromNetwork() throws Exception {
        // форматируем адрес запроса
        String url = String.format("http://api.results-hub.example/dict/get_athletics_params?style_id=%d",style);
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
        TypeReference<JsonAthleticsDistancesList> typeRef = new TypeReference<JsonAthleticsDistancesList>(){};
        // преобразуем json в Java-объект
        return mapper.readValue(myInputStream, typeRef);
    }

    /**
     * There is no separator before the id, so style 2 gives "athletics_distances2".
     */
    public String createCacheKey() {
        return "athletics_distances" + style;
    }
}
