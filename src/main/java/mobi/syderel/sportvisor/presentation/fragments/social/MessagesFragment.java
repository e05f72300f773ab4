/*
 * Shows the message thread with one other user, named by the "userid" and "name" arguments, and
 * lets the logged-in user post into it. onStart loads the thread once through the SpiceManager.
 * After that load, whether it succeeds or returns a null body, a RefreshTask polls the server on a
 * pool thread. It pauses Configuration.MESSAGE_REFRESH_PAUSE seconds between rounds and merges
 * results by message id on the UI thread. Posting clears the input without adding the message
 * locally, so the message appears once a poll returns it. onStop stops the manager and asks the
 * task to finish, and the next onStart reloads the thread and starts a new task.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import mobi.syderel.sportvisor.Configuration;
import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;
import mobi.syderel.sportvisor.data.json_mapping.social.dialogs.JsonMessage;
import mobi.syderel.sportvisor.data.json_mapping.social.dialogs.JsonMessages;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.PostMessageRequest;
import mobi.syderel.sportvisor.data.requests.social.dialogs.MessagesRequest;
import mobi.syderel.sportvisor.presentation.adapters.MessagesAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class MessagesFragment extends TrackingFragment
{
    private ListView mResultList;
    private ProgressBar mProgress;
    /**
     * Id of the other participant, read from the "userid" argument and used for loading, polling
     * and posting.
     */
    private int mUser;
    private String mName;
    private MessagesAdapter mResultAdapter;
    private LinearLayout mRoot;
    private EditText mSendText;
    private TextView mSendButton;

    /**
     * Started in onStart and stopped in onStop; both the initial load and posting go through it.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private DbLoginInfo mInfo;
    /**
     * Holds the one polling task kept by the fragment; each successful load finishes the previous
     * task before starting another.
     */
    private RefreshTask refreshTask;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retains the adapter, user id and task reference across configuration changes while the
        // views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = (LinearLayout) inflater.inflate(R.layout.fragment_messages, container, false);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The progress bar belongs to the activity layout, so it is looked up through the
        // activity.
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);

        mResultList = (ListView) view.findViewById(R.id.messages);
        mSendText = (EditText) view.findViewById(R.id.send_text);
        mSendButton = (TextView) view.findViewById(R.id.send_button);
    
        mSendButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Sends nothing when the input is empty, whatever state the button is in.
                if(!mSendText.getText().toString().isEmpty()){
                    performPostMessageRequest();
                }
                
            }
        });
        
        mSendText.addTextChangedListener(new TextWatcher()
        {            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                setButtonEnabled();              
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
               
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
                
            }
        });

        // getInt returns 0 when "userid" is missing, so the caller must supply it.
        mUser = getArguments().getInt("userid");
        mName = getArguments().getString("name");

        // The title view belongs to the activity layout and is set to the other participant's
        // name.
        TextView title = (TextView) getActivity().findViewById(R.id.sporttype_name);
        title.setText(mName);
        // Created once per view; onStart relies on it, which works because onViewCreated always
        // precedes onStart.
        mResultAdapter = new MessagesAdapter(getActivity(), new ArrayList<JsonMessage>(), spiceManager);
        mResultList.setAdapter(mResultAdapter);

    }

    @Override
    public void onStart()
    {
        super.onStart();
        sendScreenview("Социальная сеть: Сообщения (диалог)");
        spiceManager.start(getActivity());
        // Login info comes from DbLoginInfo.getInfo(); its user id is handed to the adapter, and
        // its token is used by every request.
        mInfo = DbLoginInfo.getInfo();
        mResultAdapter.setUserId(mInfo.getUser_id());
        performMessageRequest();
    }

    @Override
    public void onStop()
    {
        if (spiceManager.isStarted())
            spiceManager.shouldStop();
        // finish() only sets a flag, and the running task notices it after its current network
        // call or pause, so one more round may complete.
        if (refreshTask != null)
            refreshTask.finish();
        super.onStop();
        
    }
    
    /**
     * Applies the same rule as the click guard: the button is enabled only when the input holds
     * text.
     */
    private void setButtonEnabled(){
        if(!mSendText.getText().toString().isEmpty())
            mSendButton.setEnabled(true);
        else
            mSendButton.setEnabled(false);
        
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    public void performMessageRequest()
    {
        
        mProgress.setVisibility(View.VISIBLE);
        // Initial load; its listener replaces the list and starts polling.
        MessagesRequest request = new MessagesRequest(mUser, mInfo.getToken());
        spiceManager.execute(request, new MessagesRequestListener());

    }

    private void performPostMessageRequest()
    {
        
        PostMessageRequest request = new PostMessageRequest(mInfo.getToken(),mUser,mSendText.getText().toString());
        // The request already holds the text, so clearing the input now keeps the message; the
        // watcher then disables the button.
        mSendText.setText("");
        spiceManager.execute(request, new RequestListener<JsonStatus>()
        {
            
            // Nothing is added to the list here; the new message shows once the polling task
            // fetches it.
            @Override
            public void onRequestSuccess(JsonStatus result)
            {
            }
            
            @Override
            public void onRequestFailure(SpiceException spiceException)
            {
                Toast.makeText(getActivity(), "Сообщение не было отправлено!", Toast.LENGTH_LONG).show();
            }
        });
      
    }

    private class MessagesRequestListener implements PendingRequestListener<JsonMessages>
    {
        @Override
        public void onRequestFailure(SpiceException e)
        {
            mProgress.setVisibility(View.INVISIBLE);

            Log.e("AUTH", e.getMessage());

        }

        @Override
        public void onRequestSuccess(JsonMessages params)
        {
            mProgress.setVisibility(View.INVISIBLE);
            // Replaces the whole list with the loaded thread.
            mResultAdapter.clear();
            if(params==null){
                // Polling starts even with a null body, so an empty thread still picks up new
                // messages.
                if(refreshTask!=null) 
                    refreshTask.finish();
                refreshTask = new RefreshTask();
                // A pool executor keeps this long-running loop off AsyncTask's default serial
                // executor, where it would block other tasks queued there.
                refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);               
            }
            else{
                mResultAdapter.addAll(params);
               // Scrolls to the last item so the newest message is visible.
               mResultList.setSelection(mResultAdapter.getCount()-1);
                if(refreshTask!=null) 
                    refreshTask.finish();
                refreshTask = new RefreshTask();
                refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                Log.i("AUTH", "Ok");
            }
        }

        @Override
        public void onRequestNotFound(){};
    }
    
    // Polls the dialog every five seconds until finish() is called
    class RefreshTask extends AsyncTask<Void,Void,Void>{
        
        /**
         * Set by finish() from the UI thread and checked by the loop before each UI update and
         * each pause.
         */
        boolean end = false;
        public void finish(){
            end = true;
        }
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Each round calls loadDataFromNetwork directly on this thread, outside the
                // SpiceManager, so polling keeps running after the manager stops until end is set.
                while(!end){
                    MessagesRequest request = new MessagesRequest(mUser,mInfo.getToken());
                    JsonMessages messages = null;
                    try{
                    // A failed round is logged and treated as no data, so polling continues.
                    messages = request.loadDataFromNetwork();
                    } catch (Exception e){
                        Log.e("MESSAGE REFRESH ERORR",e.getMessage());
                    }
                    final JsonMessages mess=messages;                       
                    // Skips the UI update when nothing arrived or finish() was called during the
                    // network call.
                    if(mess!=null&&!end){                    
                    // The adapter and list may only be touched on the UI thread.
                    getActivity().runOnUiThread(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            boolean arrive = false;
                            // Merges results by id. Example: the list holds ids 1 and 2 and the
                            // poll returns 1, 2 and 3, so 1 and 2 get their unread flags copied, 3
                            // is appended and arrive becomes true.
                            for(JsonMessage message : mess){
                                JsonMessage existing = mResultAdapter.getItemById(message.getId());
                                if(existing == null){
                                    mResultAdapter.add(message);                       
                                    arrive = true;
                                } else {
                                    // Updates the shown object in place, so read-state changes
                                    // appear without a reload.
                                    existing.setUnread(message.isUnread());
                                    mResultAdapter.notifyDataSetChanged();
                                }
                            }
                            Log.i("NEW MESSAGES", ""+mess.size());
                            // Scrolls to the bottom only when new messages were appended;
                            // read-state updates alone leave the scroll position unchanged.
                            if(arrive){
                                mResultAdapter.notifyDataSetChanged();
                                mResultList.setSelection(mResultAdapter.getCount()-1);
                            }
                        }
                    });                  
                    
                    }
                // No pause once finishing, so the loop exits right after this round.
                if(!end)
                TimeUnit.SECONDS.sleep(Configuration.MESSAGE_REFRESH_PAUSE);
                }
                 
            }
            catch (InterruptedException e)
            {
                // The try encloses the whole loop, so an interrupt during the pause ends polling.
                Log.e("REFRESH TASK",e.getMessage());
            }
            
         
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
           super.onPostExecute(result);
        }
    }

}
