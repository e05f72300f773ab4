/*
 * Lists the user's dialogs and keeps them refreshed while the fragment is started. onStart starts
 * the spice manager, reads the login info from SocialActivity and sends one DialogsRequest through
 * RoboSpice. When it succeeds the adapter is filled and a MyTask poller is started on the thread
 * pool. The poller loads the dialogs straight from the network every five seconds and merges them
 * into the adapter on the UI thread. onStop stops the manager and signals the poller to end, and
 * the add button opens AddDialogsFragment.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.dialogs.JsonDialogUser;
import mobi.syderel.sportvisor.data.json_mapping.social.dialogs.JsonDialogs;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.dialogs.DialogsRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.DialogsAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class DialogsFragment extends TrackingFragment {
    /**
     * The inflated layout root is the ListView itself, so the layout's root element must be a
     * ListView.
     */
    private ListView mRootView;

    public static final String CODE_ARG = "code";
    public static final String EMAIL_ARG = "email";
    private ProgressBar mProgress;
    private ImageButton mAdd;

    private DialogsAdapter mResultAdapter;

    private DbLoginInfo mInfo;
    private View mLine;

    public DialogsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the adapter and poller reference survive with
        // the instance.
        setRetainInstance(true);
    }

    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        mInfo = ((SocialActivity)getActivity()).getInfo();
        performFriendsRequest();

        sendScreenview("Социальная сеть: Диалоги");
    }

    @Override
    public void onStop() {
        if(spiceManager.isStarted()) { spiceManager.shouldStop(); }
        // finish only sets a flag; a poller asleep in its five second wait exits after waking, not
        // at once.
        if (mt!=null)
            mt.finish();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = (ListView) inflater.inflate(R.layout.fragment_dialogs,
                container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgress = (ProgressBar)getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);

        mAdd = (ImageButton)getActivity().findViewById(R.id.addnews);
        // Hidden until the first request finishes, in either listener callback.
        mAdd.setVisibility(View.GONE);
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SocialActivity)getActivity()).showFragment(new AddDialogsFragment(), new Bundle());
            }
        });

        // Starts empty and shares this fragment's spice manager with the adapter.
        mResultAdapter = new DialogsAdapter(getActivity(),
                new ArrayList<JsonDialogUser>(), spiceManager);
        mRootView.setAdapter(mResultAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    public void performFriendsRequest() {

        mProgress.setVisibility(View.VISIBLE);
        // Hidden while the request is pending.
        mAdd.setVisibility(View.GONE);
        DialogsRequest request = new DialogsRequest(mInfo.getToken());
        spiceManager.execute(request, new DialogsRequestListener());
    }

    /**
     * The running poller; each new one is created only after the previous one is told to finish,
     * so at most one keeps polling.
     */
    private MyTask mt = null;

    private class DialogsRequestListener implements PendingRequestListener<JsonDialogs> {

        @Override
        public void onRequestFailure(SpiceException e) {
            mProgress.setVisibility(View.GONE);
            // On failure the add button is shown but no poller is started.
            mAdd.setVisibility(View.VISIBLE);
            Log.e("AUTH", e.getMessage());
        }

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onRequestSuccess(JsonDialogs params) {
            mProgress.setVisibility(View.GONE);
            mAdd.setVisibility(View.VISIBLE);
            // A null result leaves the list as it is but still starts polling.
            if (params == null) {
                if (mt!=null)
                    mt.finish();
                mt = new MyTask();
                mt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Replaces the list contents with the fresh result.
                mResultAdapter.clear();
                mResultAdapter.addAll(params);

                Log.i("AUTH", "Ok");
                if (mt!=null)
                    mt.finish();
                mt = new MyTask();
                mt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    // Polls the dialogs list every 5 seconds until finished
    class MyTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set from the main thread by finish and read by the background loop.
         */
        boolean end = false;

        public void finish() {
            end = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                while (!end) {
                    // Each pass builds a new request with the current token and calls
                    // loadDataFromNetwork directly on this thread, outside the spice manager.
                    DialogsRequest request = new DialogsRequest(mInfo.getToken());
                    JsonDialogs dialogs = null;
                    try {
                        dialogs = request.loadDataFromNetwork();
                    } catch (Exception e) {
                        Log.e("MESSAGE REFRESH ERORR", "ERROR REFRESH MESSAGES!");
                    }
                    final JsonDialogs dias = dialogs;

                    // end is checked again so that a finish during the load skips the UI update.
                    if (dias!=null && !end) {
                        // Adapter changes must run on the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (JsonDialogUser p : dias) {
                                    // Merged by user id: for example an existing user 7 only gets
                                    // its last message replaced, while an unseen user 9 is
                                    // appended.
                                    JsonDialogUser dia = mResultAdapter.getItemById(p.getUser_id());
                                    if (dia==null)
                                        mResultAdapter.add(p);
                                    else
                                        dia.setLast_message(p.getLast_message());
                                }

                                // Users missing from the new result are collected first and
                                // removed afterwards, so the adapter list is not changed while it
                                // is being iterated.
                                ArrayList<JsonDialogUser> for_del = new ArrayList<JsonDialogUser>();
                                // Проверяем, не исчезло ли какое-нибудть собщение
                                for (JsonDialogUser user : mResultAdapter.getList())
                                    if (dias.getItemById(user.getUser_id())==null)
                                        for_del.add(user);
                                for (JsonDialogUser del : for_del)
                                    mResultAdapter.remove(del);

                                Log.i("NEW MESSAGES", "" + dias.size());
                                // One refresh after all additions, updates and removals.
                                mResultAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    // The sleep is skipped once finished; an interrupt during it lands in the
                    // catch below and ends the loop.
                    if (!end) TimeUnit.SECONDS.sleep(5);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
