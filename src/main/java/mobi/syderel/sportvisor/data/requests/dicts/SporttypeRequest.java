package mobi.syderel.sportvisor.data.requests.dicts;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonSporttypesList;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/*
    Запрос видов спорта
 */
public class SporttypeRequest extends SpringAndroidSpiceRequest<JsonSporttypesList> {

    /**
     * Takes no parameters. The list comes from results/index rather than a dict path.
     */
    public SporttypeRequest() {
        super(JsonSporttypesList.class);
    }

    /**
     * String.format gets no arguments and the URL has no placeholders, so the URL is used as is.
     * Errors from the HTTP call or from the mapping propagate to the caller.
     */
    @Override
    public JsonSporttypesList loadDataFromNetwork() throws Exception {
        // форматируем адрес запроса
        String url = String.format("http://api.results-hub.example/results/index");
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
        return mapper.readValue(myInputStream, JsonSporttypesList.class);
    }

    /**
     * The key is fixed, so all instances share the single "sporttypes" entry.
     */
    public String createCacheKey() {
        return "sporttypes";
    }
}
