/*
 * Tells the server that a group's training session is over. On a success status, it marks the
 * locally stored DbTrainingReport as ended. PostBeginTraining creates that report, and here its
 * is_end flag is set. The local update runs in an ORMLite transaction only after the network reply
 * has been parsed.
 */
package mobi.syderel.sportvisor.data.requests.social.training;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import mobi.syderel.sportvisor.data.helpers.DbHelperFactory;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingReport;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PostEndTraining extends SpringAndroidSpiceRequest<JsonStatus> {


    private String token ;
    private int group_id;



    public PostEndTraining(String token, int group_id) {
        super(JsonStatus.class);

        this.token = token;
        this.group_id = group_id;
    }






    @SuppressWarnings("unchecked")

    @Override
    public JsonStatus loadDataFromNetwork() throws Exception {

        // group_id is formatted as a decimal int, and the token is inserted without encoding.
        String url =String.format("http://api.trainingclub.example/social/post_end_training?token=%s&group_id=%d", token ,group_id);
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String s = restTemplate.getForObject(url, String.class);

        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonStatus> typeRef = new TypeReference<JsonStatus>()
        {
        };

        JsonStatus map = mapper.readValue(stream, typeRef);
        // Only a status of success, in any letter case, changes the database. The JsonStatus is
        // returned either way.
        if(map.getStatus().equalsIgnoreCase("success")) {
            // If the update inside the transaction throws, the transaction rolls back and the
            // exception fails the whole request.
            TransactionManager.callInTransaction(DbHelperFactory.getHelper().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Dao<DbTrainingReport, Integer> rdao = DbHelperFactory.getHelper().getDbTrainingReportDAO();
                            // This takes the first row returned by queryForAll. The table must
                            // hold at least one report, otherwise get(0) throws
                            // IndexOutOfBoundsException and nothing is committed.
                            DbTrainingReport report = rdao.queryForAll().get(0);
                            report.setIs_end(true);
                            // update writes the changed flag back to the row with the report's id.
                            // Without this call, the change would exist only in the in-memory
                            // object.
                            rdao.update(report);
                            return null;
                        }
                    });
        }
        return map;

    }



}
