/*
 * Searches the social network for users and groups and lists both kinds of result in two tables.
 * onViewCreated wires the buttons and the editor, then seeds the query from the arguments or the
 * saved state. onStart starts the spice manager, reads the login info from the hosting
 * SocialActivity, and reruns the search if a query is present. performSearchRequest sends the
 * editor text with the login token. SearchRequestListener rebuilds the tables and loads the
 * avatars, and each row carries its owner id as a tag, which the click listeners use to open a
 * profile or group fragment.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.helpers.LoadedBitmap;
import mobi.syderel.sportvisor.data.json_mapping.social.search.JsonSocialSearchResult;
import mobi.syderel.sportvisor.data.json_mapping.social.search.JsonSocialSearchResults;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.SearchRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class SocialSearchFragment extends TrackingFragment{
	
	private ImageButton mCleanSearchButton, mSearchButton;
	private EditText mSearchEditor;
	private TableLayout mResultUsers, mResultGroups;
	private ProgressBar mProgress;
	
	/**
	 * One listener instance serves every search request this fragment sends.
	 */
	private SearchRequestListener mSearchRequestListener = new SearchRequestListener();
	
	/**
	 * Set in onViewCreated from the arguments or the saved state and written by
	 * onSaveInstanceState; when it is non-empty, onStart runs the search.
	 */
	private String mText = "";
	/**
	 * Refreshed from SocialActivity on each onStart; performSearchRequest reads its token, so it
	 * must be non-null before any search.
	 */
	private DbLoginInfo mInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and so fields such as mText and mInfo, across configuration
		// changes.
		setRetainInstance(true);
	}
	
		@Override
	    public void onStart() {
	        super.onStart();
	        sendScreenview("Социальная сеть: Поиск");
	        spiceManager.start(getActivity());
	        
	        mInfo = ((SocialActivity)getActivity()).getInfo();
	        // onViewCreated has already run, so mText holds the argument or restored query; the
	        // search is skipped without login info because the request needs its token.
	        if(!mText.isEmpty() && mInfo != null)
	        	performSearchRequest();
	    }

	    @Override
	    public void onStop() {
	        // Stops only a manager that onStart actually started.
	        if(spiceManager.isStarted())
	        	spiceManager.shouldStop();
	        
	        super.onStop();
	    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		return inflater.inflate(R.layout.fragment_search_social, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((TextView) getActivity().findViewById(R.id.sporttype_name)).setText("ПОИСК");

		// The progress bar and the title view belong to the activity layout, so they are looked up
		// through getActivity, not through this fragment's view.
		mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
		mProgress.setVisibility(View.INVISIBLE);

		mCleanSearchButton = (ImageButton) view.findViewById(R.id.clean_search);
		mSearchButton = (ImageButton) view.findViewById(R.id.search_button);
		mSearchEditor = (EditText) view.findViewById(R.id.search_text);
		
		// Stays disabled until mTextWatcher sees non-empty text.
		mCleanSearchButton.setEnabled(false);
		mCleanSearchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSearchEditor.setText("");
			}
		});
		

		mSearchButton.setEnabled(true);
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				performSearchRequest();
			}
		});
		
		mSearchEditor.setOnEditorActionListener(mEditorActionListener);
		mSearchEditor.addTextChangedListener(mTextWatcher);
		
		mResultUsers = (TableLayout) view.findViewById(R.id.result_users);
		
		// Both tables contain a TextView with id header; clearResults keeps child 0, so the header
		// row must stay the first child.
		TextView headUsers = (TextView) mResultUsers.findViewById(R.id.header);
		headUsers.setText(R.string.users);
		mResultUsers.setVisibility(View.GONE);
		
		mResultGroups = (TableLayout) view.findViewById(R.id.result_teams);
		
		((TextView) mResultGroups.findViewById(R.id.header)).setText("ГРУППЫ");
		mResultGroups.setVisibility(View.GONE);
		
		// The "text" argument is the initial query, and a saved "text" overrides it; getArguments
		// must not be null here.
		mText = getArguments().getString("text");
		
		if(savedInstanceState != null && savedInstanceState.containsKey("text")) {
			mText = savedInstanceState.getString("text");
		}
		
		// Setting the text fires mTextWatcher, which sets both buttons: empty text disables them,
		// any character enables them.
		mSearchEditor.setText(mText);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores mText as set in onViewCreated, which is restored in onViewCreated on recreation.
		outState.putString("text", mText);
		super.onSaveInstanceState(outState);
	}
	
	public void performSearchRequest() {
		// The search button stays disabled until one of the listener callbacks re-enables it.
		mProgress.setVisibility(View.VISIBLE);
		mSearchButton.setEnabled(false);
		SearchRequest request = new SearchRequest(mSearchEditor.getText().toString(), mInfo.getToken());
		spiceManager.execute(request, mSearchRequestListener);
		
	}
	
	/**
	 * Started in onStart and stopped in onStop; onRequestSuccess also passes it to BitmapUrlHelper
	 * for the avatar downloads.
	 */
	private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
	
	TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.toString().isEmpty()) {
				mCleanSearchButton.setEnabled(false);
				mSearchButton.setEnabled(false);
			} else {
				mSearchButton.setEnabled(true);
				mCleanSearchButton.setEnabled(true);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			
			// Only the keyboard search action starts a request; returning false leaves other
			// actions to default handling.
			if(actionId == EditorInfo.IME_ACTION_SEARCH) {
				performSearchRequest();
				handled = true;
			}
			
			return handled;
		}
	};
	
	private class SearchRequestListener implements PendingRequestListener<JsonSocialSearchResults> {
		
		@Override
		public void onRequestFailure(SpiceException e) {
			// A failure clears the rows left by the previous search before showing the toast.
			clearResults();
			Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
			mProgress.setVisibility(View.INVISIBLE);
			mSearchButton.setEnabled(true);
			
			Log.e("RESULTS", e.getMessage());
		}
		
		@Override
		public void onRequestNotFound() {
			
		}
		
		@Override
		public void onRequestSuccess(JsonSocialSearchResults results) {
			clearResults();
			mSearchButton.setEnabled(true);
			
			// A null result shows the toast, hides the progress bar and returns; an empty non-null
			// result shows the toast and still goes on to the table building below.
			if(results == null || results.isEmpty()) {
				Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
				if(results == null) {
					mProgress.setVisibility(View.INVISIBLE);
					return;
				}
			}
			// Avatars from both sections go into one queue and are loaded in a single call after
			// all the rows are added.
			Queue<LoadedBitmap> ava = new LinkedList<LoadedBitmap>();
			ArrayList<JsonSocialSearchResult> search = results.searchUsers();
			if(!search.isEmpty()) {
				
				mResultUsers.setVisibility(View.VISIBLE);
				for(JsonSocialSearchResult jp: search) {
					View v = getActivity().getLayoutInflater().inflate(R.layout.table_search_result_users_teams_item, null);
					
					TextView tv = (TextView) v.findViewById(R.id.name);
					ImageView iv = (ImageView) v.findViewById(R.id.avatar);
					// The key prefix keeps the same id distinct across sections, e.g. owner 7
					// gives "user_7" here and "group_7" for a group.
					ava.add(new LoadedBitmap(jp.getAvatar(), "user_" + jp.getOwner_id(), iv));
					tv.setText(jp.getName());
					
					ImageView arrow = (ImageView) v.findViewById(R.id.arrow);
					
					// mOnUserClick reads this tag back and casts it to Integer.
					v.setTag(jp.getOwner_id());
					v.setOnClickListener(mOnUserClick);
					
					mResultUsers.addView(v);
					
				}
			}
			
			// The same variable is reused for the group list, which goes into the second table.
			search = results.searchGroups();
			
			if(!search.isEmpty()) {
				mResultGroups.setVisibility(View.VISIBLE);
				for(JsonSocialSearchResult jp: search) {
					
					View v = getActivity().getLayoutInflater().inflate(R.layout.table_search_result_users_teams_item, null);
					
					TextView tv = (TextView) v.findViewById(R.id.name);
					ImageView iv = (ImageView) v.findViewById(R.id.avatar);
					ava.add(new LoadedBitmap(jp.getAvatar(), "group_" + jp.getOwner_id(), iv));
					tv.setText(jp.getName());
					
					ImageView arrow = (ImageView) v.findViewById(R.id.arrow);
					
					v.setTag(jp.getOwner_id());
					v.setOnClickListener(mOnGroupClick);
					
					mResultGroups.addView(v);
					
				}
				
			}
			
			// Starts the avatar loads through spiceManager for the ImageViews queued above.
			BitmapUrlHelper.loadImages(ava, spiceManager);
			
			mProgress.setVisibility(View.INVISIBLE);
			Log.i("RESULTS", "Ok");
		}
	};
	
	View.OnClickListener mOnGroupClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Bundle args = new Bundle();
			// The tag was set from getOwner_id in onRequestSuccess and is passed to
			// GroupProfileFragment under "group".
			int id = (Integer) v.getTag();
			args.putInt("group", id);
			
			((SocialActivity) getActivity()).showFragment(new GroupProfileFragment(), args);
			
		}
	};
	
	View.OnClickListener mOnUserClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Bundle args = new Bundle();
			int id = (Integer) v.getTag();
			// The user id is passed to ProfileFragment under the key "user".
			args.putInt("user", id);
			((SocialActivity) getActivity()).showFragment(new ProfileFragment(), args);
			
		}
	};
	
	
	// Removes all result rows, keeping the header row at index 0.
	private void clearResults() {
		
		// Each pass removes the row at index 1, e.g. a table with 4 children takes 3 removals and
		// is left with its header.
		mResultUsers.setVisibility(View.GONE);
		while(mResultUsers.getChildCount() > 1)
			mResultUsers.removeViewAt(1);
		
		mResultGroups.setVisibility(View.GONE);
		while(mResultGroups.getChildCount() > 1)
			mResultGroups.removeViewAt(1);
	}
}
