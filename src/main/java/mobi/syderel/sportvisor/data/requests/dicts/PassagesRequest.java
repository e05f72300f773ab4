package mobi.syderel.sportvisor.data.requests.dicts;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonPassages;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Requests the passages list for one sport type and one championship.
 */
public class PassagesRequest extends SpringAndroidSpiceRequest<JsonPassages> {

    private int sporttype;
    private int champ;

    /**
     * Both ids go into the query in decimal, e.g. (5, 40) gives
     * get_passages_list?sport_type_id=5&champ_id=40.
     */
    public PassagesRequest(int sporttypeId, int champId) {
        super(JsonPassages.class);
        this.sporttype = sporttypeId;
        this.champ = champId;
    }

    /**
     * Reads the body as a String, re-encodes it as UTF-8 and maps it to JsonPassages. HTTP and
     * JSON errors propagate to the caller.
     */
    @Override
    public JsonPassages loadDataFromNetwork() throws Exception {
        // форматируем адрес запроса
        String url = String.format("http://api.results-hub.example/dict/get_passages_list?sport_type_id=%d&champ_id=%d",sporttype,champ);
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
        TypeReference<JsonPassages> typeRef = new TypeReference<JsonPassages>(){};
        // преобразуем json в Java-объект
        return mapper.readValue(myInputStream, typeRef);
    }

    public String createCacheKey() {
        return "countrylist." + sporttype;
    }
}
