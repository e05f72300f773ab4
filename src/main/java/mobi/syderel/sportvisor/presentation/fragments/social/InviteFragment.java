/*
 * Form that invites a friend by e-mail. The user enters an address and a name, and the button
 * sends a PostInviteFriendRequest with the login token through the SpiceManager. Two text watchers
 * each keep a flag for their field, and setButtonEnabled enables the button only when both flags
 * are true. The button stays disabled while a request runs, and both listener callbacks restore it
 * from the flags. On a "success" status the fields are cleared, which through the watchers
 * disables the button again; any other outcome shows an error toast.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.friends.PostInviteFriendRequest;
import mobi.syderel.sportvisor.data.requests.social.profile.AuthRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class InviteFragment extends TrackingFragment
{
    public static final String EMAIL_ARG    = "email";
    public static final String CODE_ARG     = "code";    

    private EditText mEmail;
    private EditText mName;      
    private Button mLoginButton;
    private ProgressBar mProgress;
    /**
     * Started in onStart and stopped in onStop, so a send is only possible while the fragment is
     * started.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * These two flags mirror whether the email and name fields hold text; the watchers and
     * onViewCreated write them, and setButtonEnabled reads them.
     */
    private boolean mEmailNotEmpty = false;
    private boolean mNameNotEmpty = false;  
    private DbLoginInfo mInfo;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retains the flags and the SpiceManager across configuration changes, while the views are
        // inflated again.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Социальная сеть: Приглашение друга");
        spiceManager.start(getActivity());
        // The host must be a SocialActivity; the token from mInfo is read each time a send starts.
        mInfo=((SocialActivity)getActivity()).getInfo();

    }

    @Override
    public void onStop() {

        if (spiceManager.isStarted())
        spiceManager.shouldStop();
        super.onStop();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_invite, container,false);
        return rootView ;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        // The progress bar belongs to the activity layout, so it is looked up through the
        // activity.
        mProgress=(ProgressBar)getActivity().findViewById(R.id.in_progress);
        
        mProgress.setVisibility(View.INVISIBLE);
        
        
        mEmail = (EditText) view.findViewById(R.id.email);
        mName = (EditText) view.findViewById(R.id.name);
        
      
        mEmail.addTextChangedListener(mTextLoginWatcher);
        mName.addTextChangedListener(mTextPassWatcher);

        mLoginButton = (Button) view.findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                performRequest();
                
            }
        });

        // Defaults of "" let isEmpty() run when there is no saved state, as on first display.
        String email = "";
        String name = "";

        if (savedInstanceState != null)
        {
            // onSaveInstanceState always writes both keys, so a bundle saved by this fragment
            // carries them.
            email = savedInstanceState.getString(EMAIL_ARG);
            name = savedInstanceState.getString("name");
        }
        mEmailNotEmpty = !email.isEmpty();
        mNameNotEmpty = !name.isEmpty();
       
        
        // setText also fires the watchers, which set the same flags again.
        if (mEmailNotEmpty)
        {
            mEmail.setText(email);
        }
        if (mNameNotEmpty)
        {
            mName.setText(name);
        }
       
        // Syncs the button with the restored flags; on a fresh form both flags are false, so the
        // button starts disabled.
        setButtonEnabled();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString(EMAIL_ARG, mEmail.getText().toString());
        outState.putString("name", mName.getText().toString());
        super.onSaveInstanceState(outState);
    }
    
    public void performRequest()
    {
             mProgress.setVisibility(View.VISIBLE);
           
            // Disabled while the request is pending so one tap sends one invitation; both listener
            // callbacks re-enable it through setButtonEnabled.
            mLoginButton.setEnabled(false);
            PostInviteFriendRequest request = new PostInviteFriendRequest(mInfo.getToken(),mName.getText().toString(),mEmail.getText().toString());
           // Uses the cache key from AuthRequest.createCacheKey() with ALWAYS_EXPIRED, so cached
           // data never counts as fresh and each send goes to the network.
           spiceManager.execute(request, AuthRequest.createCacheKey(),
                   DurationInMillis.ALWAYS_EXPIRED, new InviteRequestListener());
         
    }
    
    private class InviteRequestListener implements PendingRequestListener<JsonStatus>
    {
        @Override
        public void onRequestFailure(SpiceException e)
        {
            Toast.makeText(getActivity(), "Не удалось отправить приглашение!", Toast.LENGTH_LONG).show();
            mProgress.setVisibility(View.INVISIBLE);
            setButtonEnabled();
            Log.e("AUTH", e.getMessage());
            
        }

        @Override
        public void onRequestSuccess(JsonStatus params)
        {           
            mProgress.setVisibility(View.INVISIBLE);
            // Restores the button before the result is checked; on success the clearing below
            // disables it again through the watchers.
            setButtonEnabled();
            // Only a non-null body whose status equals "success" counts as sent; anything else,
            // including a null body, shows the retry toast.
            if(params!=null&&params.getStatus().equals("success"))
            {
                Toast.makeText(getActivity(), "Приглашение успешно отправлено!", Toast.LENGTH_LONG).show();
                // Clearing both fields fires the watchers, so both flags become false and the
                // button stays disabled until new input arrives.
                mEmail.setText("");
                mName.setText("");
                Log.i("AUTH", "Ok");
            }
            else
            {
                Toast.makeText(getActivity(), "Не удалось отправить приглашение! Попробуйте повторить отправку.", Toast.LENGTH_LONG).show();
            }
          
        }

        @Override
        public void onRequestNotFound(){};
        
    }
    
    /**
     * Attached to the email field: it updates mEmailNotEmpty on every change and re-evaluates the
     * button.
     */
    TextWatcher mTextLoginWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            mEmailNotEmpty = !s.toString().isEmpty();
            setButtonEnabled();
        }

        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {

        }

        public void afterTextChanged(Editable s) {


        }

    };
    
    /**
     * Attached to the name field, doing the same for mNameNotEmpty.
     */
    TextWatcher mTextPassWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            mNameNotEmpty = !s.toString().isEmpty();
            setButtonEnabled();
            
        }

        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {

        }

        public void afterTextChanged(Editable s) {


        }

    };
    
    private void setButtonEnabled()
    {
        // Example: a filled email with an empty name gives true && false, so the button stays
        // disabled.
        mLoginButton.setEnabled(mEmailNotEmpty && mNameNotEmpty);
    }
}
