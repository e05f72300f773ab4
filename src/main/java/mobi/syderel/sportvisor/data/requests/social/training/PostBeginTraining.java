/*
 * Starts a training session on the server for a set of member ids. When the server reports
 * success, it also records the session locally through ORMLite. The group id from the reply
 * becomes a new DbTrainingReport, and each member gets a DbTrainingMember row linked to that
 * report, all in one transaction. The parsed JsonTrainingStatus is returned whether or not the
 * local write happened, so callers must read its status to know.
 */
package mobi.syderel.sportvisor.data.requests.social.training;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import mobi.syderel.sportvisor.data.helpers.DbHelperFactory;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonTrainingStatus;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingMember;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingReport;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PostBeginTraining extends SpringAndroidSpiceRequest<JsonTrainingStatus> {


    private String token ;

    private ArrayList<Integer> members;






    public PostBeginTraining( String token, ArrayList<Integer> members) {
        super(JsonTrainingStatus.class);

        this.token = token;
        this.members = members;
    }






    @SuppressWarnings("unchecked")

    @Override
    public JsonTrainingStatus loadDataFromNetwork() throws Exception {

        // TextUtils.join separates the member ids with commas, so [3, 8, 15] gives members=3,8,15.
        // An empty list gives an empty members value.
        String url =String.format("http://api.trainingclub.example/social/post_begin_training?token=%s&members=%s", token ,TextUtils.join(",", members));
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        String s = restTemplate.getForObject(url, String.class);

        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));
        TypeReference<JsonTrainingStatus> typeRef = new TypeReference<JsonTrainingStatus>()
        {
        };

        final JsonTrainingStatus map = mapper.readValue(stream, typeRef);
        // The comparison ignores case, so SUCCESS also counts. Any other status skips the database
        // write, and getStatus must not return null here.
        if(map.getStatus().equalsIgnoreCase("success")) {
            // callInTransaction commits only if call returns normally. An exception from any
            // insert rolls back every row written inside it and is rethrown from
            // loadDataFromNetwork.
            TransactionManager.callInTransaction(DbHelperFactory.getHelper().getConnectionSource(),
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        Dao<DbTrainingReport, Integer> rdao = DbHelperFactory.getHelper().getDbTrainingReportDAO();
                        Dao<DbTrainingMember, Integer> mdao = DbHelperFactory.getHelper().getDbTrainingMemberDAO();
                        DbTrainingReport report = new DbTrainingReport(map.getGroup_id());
                        // members is read from the enclosing request. Each id gets its own member
                        // row, and all of them reference the same report object.
                        for(int m:members) {

                            mdao.createIfNotExists(new DbTrainingMember(m,report));
                        }
                        // createIfNotExists looks up the object's id and inserts a row only when
                        // no row with that id exists yet.
                        rdao.createIfNotExists(report);
                        return null;
                    }
                });
        }
        return map;

    }





}
