/*
 * Start-up loading screen that runs MyTask each time it resumes. The task downloads the sport type
 * and rating type dictionaries, writes them to the database, and reveals four coloured views one
 * by one as steps finish. On success it opens SocialActivity and finishes; on any exception it
 * shows a dialog whose button finishes this activity. spiceManager is started in onStart and
 * stopped in onStop, and onStart also sends queued analytics hits.
 */
package mobi.syderel.sportvisor.presentation.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DbHelperFactory;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonRatingType;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonRatingTypesList;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonSporttype;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonSporttypesList;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbRatingType;
import mobi.syderel.sportvisor.data.requests.dicts.RatingTypeRequest;
import mobi.syderel.sportvisor.data.requests.dicts.SporttypeRequest;

public class LoadActivity extends Activity
{
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    private  View mBlue;
    private View mRed;
    private View mYellow;
    private View mGreen;

    /**
     * The task currently running, or null before the first resume. Only its end flag is used to
     * stop it.
     */
    MyTask mt = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_load);

        mBlue = findViewById(R.id.blue);
        mRed = findViewById(R.id.red);
        mYellow = findViewById(R.id.yellow);
        mGreen = findViewById(R.id.green);
    }

    /**
     * Steps one to four reveal the blue, red, yellow and green views; onProgressUpdate calls them
     * for progress values 1 to 4.
     */
    private void firstStep()
    {
        mBlue.setVisibility(View.VISIBLE);
        mBlue.requestLayout();
    }

    private void secondStep() {
        mRed.setVisibility(View.VISIBLE);
        mRed.requestLayout();
    }

    private void thirdStep()
    {
        mYellow.setVisibility(View.VISIBLE);
        mYellow.requestLayout();
    }
    private void fourthStep()
    {
        mGreen.setVisibility(View.VISIBLE);
        mGreen.requestLayout();
    }

    void saveRatingTypes(final JsonRatingTypesList ratingtypes) throws SQLException
    {
        // Runs as one transaction, so the old rows are deleted and the new ones written together.
        // An exception rolls everything back, and the previous rating types remain.
        TransactionManager.callInTransaction(DbHelperFactory.getHelper().getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Dao<DbRatingType, Integer> dao = DbHelperFactory.getHelper().getRatingTypeDAO();
                dao.delete(dao.queryForAll());

                // Each key maps to a list of rating types, and every entry becomes a row storing
                // that key. For example, a key with three types adds three rows.
                for(int key : ratingtypes.keySet())
                {

                    for(JsonRatingType rts : ratingtypes.get(key))
                    {
                        DbRatingType type = new DbRatingType(key, rts.getRatingtype_title(), rts.getRatingtype_name(), rts.getImg());
                        dao.create(type);
                    }
                }

                return null;
            }
        });

    }


    void saveSportTypes(final JsonSporttypesList sporttypes) throws SQLException
    {

        TransactionManager.callInTransaction(DbHelperFactory.getHelper().getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // createIfNotExists adds only sport types whose id is not stored yet. Existing
                // rows are left as they were, and none are deleted.
                for(JsonSporttype jss : sporttypes)DbHelperFactory.getHelper().getSporttypeDAO().createIfNotExists(jss.toDbSporttype());

                return null;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        this.spiceManager.start(this);
        GoogleAnalytics.getInstance(this.getApplicationContext()).dispatchLocalHits();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A task still running from an earlier resume is flagged to end, then a fresh one runs the
        // whole load again.
        if (mt != null) mt.finishTask();
        mt = new MyTask();
        mt.execute();
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Flagging the task stops its effects on the screen, but its network and database work
        // still finishes in the background.
        if (mt != null) mt.finishTask();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // shouldStop is called only if the manager was started, matching the start call in
        // onStart.
        if (this.spiceManager.isStarted())this.spiceManager.shouldStop();
    }

    /**
     * This activity is finished here, so leaving the main screen does not return to it and
     * start a fresh load.
     */
    public void startMain()
    {
        Intent myIntent = new Intent(this, SocialActivity.class);
        startActivity(myIntent);
        finish();
    }

    class MyTask extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Set from the UI thread by finishTask. Once true, the task publishes no progress, skips
         * its sleep, and neither opens the main screen nor shows the error dialog.
         */
        boolean end = false;

        public void finishTask()
        {
            end = true;
        }

        boolean error = false;
        boolean loaded = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the UI thread before doInBackground runs, so each execution takes the
            // network branch.
            loaded = false;
        }

        @Override
        protected Integer doInBackground(Integer... integers) {

            try {
                if (!loaded) {
                    SporttypeRequest sporttypeRequest = new SporttypeRequest();
                    JsonSporttypesList sl = sporttypeRequest.loadDataFromNetwork();
                    // Progress order: 1 after the sport types download, 2 after they are saved, 3
                    // after the rating types download, 4 after they are saved.
                    if (!end) publishProgress(1);
                    saveSportTypes(sl);
                    if (!end) publishProgress(2);
                    RatingTypeRequest ratingTypeRequest = new RatingTypeRequest();
                    JsonRatingTypesList rl = ratingTypeRequest.loadDataFromNetwork();
                    if (!end) publishProgress(3);
                    saveRatingTypes(rl);
                    if (!end) publishProgress(4);

                    // The pause keeps the fully revealed bar on screen for a second before
                    // onPostExecute moves on.
                    if (!end) TimeUnit.SECONDS.sleep(1);
                } else {
                    if (!end) publishProgress(1);
                    if (!end) publishProgress(2);
                    if (!end) publishProgress(3);
                    if (!end) publishProgress(4);

                    if (!end) TimeUnit.SECONDS.sleep(2);
                }
            }
            catch (Exception e)
            {
                // Any failure, from a network request or a database write, ends the run and is
                // reported only through error.
                error=true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            // An ended task shows nothing, even on error.
            if (error && !end)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(LoadActivity.this, android.R.style.Theme_Holo_Light_Dialog));
                builder.setMessage("Для работы этого приложения требуется интернет!")
                        .setTitle("Внимание!")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                // The dialog's Ok button finishes this activity.
                                finish();
                            }
                        });

                AlertDialog dialog = builder.create();

                dialog.show();
            }
            else
            {
                if (!end) startMain();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Values outside 1 to 4 are ignored.
            switch (values[0]) {
                case 1:firstStep();
                    break;
                case 2:secondStep();
                    break;
                case 3:thirdStep();
                    break;
                case 4:fourthStep();
                    break;
            }
            super.onProgressUpdate(values);
        }
    }
}
