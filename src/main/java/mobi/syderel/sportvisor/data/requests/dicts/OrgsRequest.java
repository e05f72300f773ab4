package mobi.syderel.sportvisor.data.requests.dicts;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonOrgs;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/*
    Запрос организаторов соревнований
 */
public class OrgsRequest extends SpringAndroidSpiceRequest<JsonOrgs> {

    private int sporttype;

    /**
     * The id goes into the query in decimal, e.g. 3 gives get_orgs_list?sport_type_id=3.
     */
    public OrgsRequest(int sportypeId) {
        super(JsonOrgs.class);
        this.sporttype = sportypeId;
    }

    /**
     * The String converter lets getForObject return the raw body, and the TypeReference subclass
     * hands the target type to Jackson. Errors from the request or the mapping are not caught, so
     * they end the request.
     */
    @Override
    public JsonOrgs loadDataFromNetwork() throws Exception {
        // форматируем адрес запроса
        String url = String.format("http://api.results-hub.example/dict/get_orgs_list?sport_type_id=%d",sporttype);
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
        TypeReference<JsonOrgs> typeRef = new TypeReference<JsonOrgs>(){};
        // преобразуем json в Java-объект
        return mapper.readValue(myInputStream, typeRef);
    }

    public String createCacheKey() {
        return "countrylist." + sporttype;
    }
}
