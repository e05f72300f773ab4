/*
 * Lists the groups of one user, with a search bar added as a non-selectable list header, and opens
 * a group profile when a row is tapped. The user id comes from the "user" argument when present,
 * otherwise from the login info the hosting SocialActivity supplies. onViewCreated runs before
 * onStart, so an argument value is already in mUser when onStart runs, and the -1 check there
 * keeps it. Every search, including the automatic one in onStart, sends a GroupsRequest with that
 * id, the token and the editor text through the SpiceManager. The listener then fills a freshly
 * created adapter.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.ArrayList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.groups.JsonGroups;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.groups.GroupsRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.GroupsAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class GroupsFragment extends TrackingFragment
{
    public static final String EMAIL_ARG    = "email";
    public static final String CODE_ARG     = "code";    

    private ListView mResultList;
    private ProgressBar mProgress;
    private EditText mSearchEditor;
    private ImageButton mCleanSearchButton;
    private ImageButton mSearchButton;
    private GroupsAdapter mResultAdapter;

    /**
     * Runs requests through a RoboSpice service bound to the activity; it is started in onStart
     * and told to stop in onStop, so performRequest only works between the two.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private String mText = "";
    /**
     * -1 means no user has been chosen yet, and onStart then falls back to the logged-in user's
     * id; the value survives configuration changes because the instance is retained.
     */
    int mUser=-1;
    private DbLoginInfo mInfo;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mUser, mText and the SpiceManager across configuration
        // changes, while the views are rebuilt through onCreateView.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Социальная сеть: Группы");
        spiceManager.start(getActivity());
        // Requires the host to be a SocialActivity, since the cast fails otherwise; mInfo supplies
        // the token for every request.
        mInfo=((SocialActivity)getActivity()).getInfo();
        if(mUser==-1)
        {
        mUser=mInfo.getUser_id();
        }
        // Reloads the list on every start, filtered by whatever text the search editor holds at
        // that moment.
        performRequest();
    }

    @Override
    public void onStop() {

        // Skips the stop when the manager was never started.
        if (spiceManager.isStarted())
        spiceManager.shouldStop();
        super.onStop();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The whole layout is the ListView itself, kept in mResultList for the header, the adapter
        // and click handling.
        mResultList=(ListView)inflater.inflate(R.layout.fragment_groups, container,false);
        return mResultList ;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        // The progress bar is found through the activity rather than this fragment's view, so it
        // belongs to the activity layout.
        mProgress=(ProgressBar)getActivity().findViewById(R.id.in_progress);
        
        mProgress.setVisibility(View.INVISIBLE);
        // getArguments() must not be null here; an explicit "user" id overrides the default chosen
        // later in onStart.
        if (getArguments().containsKey("user"))
        mUser=getArguments().getInt("user");
      
        View searchbar = getActivity().getLayoutInflater().inflate(R.layout.search_bar_groups, null);
        // Passing false makes the header unselectable, and it takes list position 0, which is why
        // the click handler subtracts one; it is added here, before performRequest sets the
        // adapter in onStart.
        mResultList.addHeaderView(searchbar, null, false);
        
        if (savedInstanceState != null)
        {
            mText = savedInstanceState.getString("mText");
        }
        //Поиск
        mCleanSearchButton=(ImageButton)searchbar.findViewById(R.id.clean_search);   
        mSearchButton=(ImageButton)searchbar.findViewById(R.id.search_button);
        mSearchEditor=(EditText)searchbar.findViewById(R.id.search_text);
        // Starts disabled because the editor has no text yet; from then on the text watcher keeps
        // both buttons in step with the text.
        mCleanSearchButton.setEnabled(false);
        
        mCleanSearchButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mSearchEditor.setText("");                
            }
        });
        
        // Enabled at first so a search can run before any typing; the first text change hands
        // control of this button to the watcher.
        mSearchButton.setEnabled(true);
        
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                performRequest();               
            }
        });
        
        mSearchEditor.setOnEditorActionListener(mEditorActionListener);
        mSearchEditor.addTextChangedListener(mTextWatcher);
        mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long rowId)
            {
                // position is shifted by one because of the search bar header
                int id=mResultAdapter.getItem(position-1).getId();
                // Passes the tapped group's id under the "group" key, together with the new
                // profile fragment, to SocialActivity.showFragment.
                Bundle args = new Bundle();
                args.putInt("group", id);
                GroupProfileFragment frag_data = new GroupProfileFragment();
                ((SocialActivity)getActivity()).showFragment(frag_data, args);
                
                
            }

          
        });

      
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves mText under the same key that onViewCreated reads back after recreation.
        outState.putString("mText", mText);
        super.onSaveInstanceState(outState);
    }
    
    public void performRequest()
    {
           // Each search starts from a new empty adapter, so earlier results vanish at once and
           // the list stays empty if the request fails.
           mResultAdapter=new GroupsAdapter(getActivity(), new ArrayList<>(), spiceManager);
           mResultList.setAdapter(mResultAdapter);
             mProgress.setVisibility(View.VISIBLE);
             // Needs mInfo from onStart and the editor from onViewCreated; an empty editor text is
             // sent as is.
             GroupsRequest request = new GroupsRequest(mUser,mInfo.getToken(),mSearchEditor.getText().toString());
             spiceManager.execute(request,new GroupsRequestListener());
         
    }
    
    private class GroupsRequestListener implements PendingRequestListener<JsonGroups>
    {
        @Override
        public void onRequestFailure(SpiceException e)
        {
            mProgress.setVisibility(View.INVISIBLE);
            Log.e("AUTH", e.getMessage());
            
        }

        @Override
        public void onRequestSuccess(JsonGroups params)
        {           
            mProgress.setVisibility(View.INVISIBLE);           
            // A null body leaves the new adapter empty, with the progress bar already hidden.
            if(params!=null)
            {
                mResultAdapter.addAll(params);
                Log.i("AUTH", "Ok");
            }
          
        }

        @Override
        public void onRequestNotFound(){};

        
    }
    
    TextWatcher mTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Example: deleting the last character gives an empty string and disables both clear
            // and search, and typing "a" enables both again; the keyboard search action in
            // mEditorActionListener is not gated by this.
            if (s.toString().isEmpty())
            {
                mCleanSearchButton.setEnabled(false);
                mSearchButton.setEnabled(false);
            }
            else
            {
                mSearchButton.setEnabled(true);
                mCleanSearchButton.setEnabled(true);
            }
        }

        public void beforeTextChanged(CharSequence s, int start,
                int count, int after)
        {

        }

        public void afterTextChanged(Editable s) {


        }
    };
    
    TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action triggers a request; returning true consumes it,
            // and returning false lets other actions keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performRequest();
                return true;
            } else
                return false;
        }
    };

 
}
