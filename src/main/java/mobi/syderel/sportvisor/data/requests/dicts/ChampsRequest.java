package mobi.syderel.sportvisor.data.requests.dicts;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonChamps;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/*
    Запрос чемпионатов
 */
public class ChampsRequest extends SpringAndroidSpiceRequest<JsonChamps> {

    private int sporttype;
    private int org;

    /**
     * Both ids are written into the query as decimal numbers, e.g. (5, 12) gives
     * get_champs_list?sport_type_id=5&org_id=12.
     */
    public ChampsRequest(int sporttypeId, int orgId) {
        // The base request needs the result class, and it must match what loadDataFromNetwork
        // returns.
        super(JsonChamps.class);
        this.sporttype = sporttypeId;
        this.org = orgId;
    }

    /**
     * Each call builds its own RestTemplate, so the String converter added here never piles up
     * across calls. Network and JSON errors are not caught; they leave the method as the request's
     * failure.
     */
    @Override
    public JsonChamps loadDataFromNetwork() throws Exception {
        // форматируем адрес запроса
        String url = String.format("http://api.results-hub.example/dict/get_champs_list?sport_type_id=%d&org_id=%d",sporttype,org);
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
        TypeReference<JsonChamps> typeRef = new TypeReference<JsonChamps>(){};
        // преобразуем json в Java-объект
        return mapper.readValue(myInputStream, typeRef);
    }

    public String createCacheKey() {
        return "countrylist." + sporttype;
    }
}
