/*
 * Runs a registration form: it loads countries from a remote service through a RoboSpice manager,
 * then loads the cities of the matched country, and fills sport types from a local database table.
 * Text watchers and a spinner listener copy the fields into the shared RegisterPerson model and
 * recompute whether the register button may be pressed. On submit, the first role tab sends a
 * people proposal request; a "success" status hands off to a proposal screen, and any other result
 * falls through to the registration request. Other roles go straight to registration. A successful
 * registration stores the login and opens the news screen.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DbHelperFactory;
import mobi.syderel.sportvisor.data.helpers.DictStringRecord;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonCitiesList;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonCountriesList;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonToken;
import mobi.syderel.sportvisor.data.json_mapping.social.people_proposal.JsonPeopleProposal;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbSavedValue;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbSporttype;
import mobi.syderel.sportvisor.data.presentation.RegisterPerson;
import mobi.syderel.sportvisor.data.requests.dicts.CityRequest;
import mobi.syderel.sportvisor.data.requests.dicts.CountryRequest;
import mobi.syderel.sportvisor.data.requests.social.profile.PeopleProposalRequest;
import mobi.syderel.sportvisor.data.requests.social.profile.PostRegisterRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.DictStringArrayAdapter;
import mobi.syderel.sportvisor.presentation.adapters.DictStringSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;
import mobi.syderel.sportvisor.presentation.views.FormatHelper;

/**
 * Also receives gender spinner selections through onItemSelected. The view-bound fields are only
 * valid between onViewCreated and the end of the view's life, and onStart relies on them already
 * being set.
 */
public class RegisterFragment extends TrackingFragment implements AdapterView.OnItemSelectedListener {

	/**
	 * Bound to the activity in onStart and asked to stop in onStop, so the country, city, proposal
	 * and registration requests run only while the fragment is started.
	 */
	private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

	private TextView mHeader;
	private AutoCompleteTextView mCountryAutoText;
	private DictStringArrayAdapter mCountryAdapter;
	private AutoCompleteTextView mCityAutoText;
	private DictStringArrayAdapter mCityAdapter;
	private Spinner mGenderSpinner;
	private DictStringSpinnerAdapter mGenderAdapter;
	private AutoCompleteTextView mSporttypeSpinner;
	private DictStringArrayAdapter mSporttypeAdapter;
	private EditText mEmailEdit;
	private TextView mDayEdit;
	private EditText mSNameEdit;
	private EditText mNameEdit;
	private EditText mPasswordEdit;
	private EditText mPasswordEdit2;
	private Button mLoginButton;
	/**
	 * Role tabs in the order sportsmen, parent, couch. A tab's index in this list is the role
	 * number stored in mRegUser. The list stays null until the first onViewCreated.
	 */
	private ArrayList<TextView> mTabs;
	/**
	 * The single model behind the form. It is filled from the arguments, from saved state or by
	 * the watchers, and turned into request parameters by toParams and into bundles by toBundle.
	 */
	private RegisterPerson mRegUser = new RegisterPerson();
	/**
	 * Found in the activity's layout, not in this fragment's view. Its visibility also works as a
	 * busy flag that blocks tab clicks while a request runs.
	 */
	private ProgressBar mProgress;
	
	/**
	 * Quick-fill labels. Tapping a country, sport or city hint copies its text, minus any ", "
	 * separator, into the matching field, which then fires that field's watcher. Tapping the date
	 * field opens the picker instead.
	 */
	View.OnClickListener hints = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.russia || v.getId() == R.id.ukrain){
				mCountryAutoText.setText(((TextView)v).getText().toString().replace(", ", ""));
			}
			if(v.getId() == R.id.swimming || v.getId() == R.id.hokkey){
				mSporttypeSpinner.setText(((TextView)v).getText().toString().replace(", ", ""));
			}
			if(v.getId() == R.id.city1 || v.getId() == R.id.city2){
				mCityAutoText.setText(((TextView)v).getText().toString().replace(", ", ""));
			}
			if(v.getId() == R.id.date){
				showPicker();
			}
		}
	}; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		sendScreenview("Социальная сеть: Регистрация");
		spiceManager.start(getActivity());
		// Both lookups stay locked until their lists arrive. The country success handler unlocks
		// the country field, and the city success handler unlocks the city field.
		mCountryAutoText.setEnabled(false);
   	 	mCityAutoText.setEnabled(false);
		// Starts the chain: the countries load, the country text is set, and the country watcher
		// then asks for that country's cities.
		performCountryRequest();
	}

	/**
	 * Both calls read every field, so it does not matter which field fired the change.
	 */
	TextWatcher mTextLoginWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// This watcher is shared by the email, name, date and both password fields, so the model and
			// the button state are refreshed on every keystroke.
			saveEdits();
			setButtonEnabled();
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Acts only when getByValue finds a country for the exact text, such as after a hint tap, a
	 * pick from the list or the handler's setText. Partial typing is ignored, and the stored id
	 * keeps its last match.
	 */
	TextWatcher mTextCountryWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
           	DictStringRecord dsr = mCountryAdapter.getByValue(s.toString());
           	if(dsr != null){
           		mRegUser.setmCountryId(dsr.getId());
           		mRegUser.setmCountryName(s.toString());
        		// A matched id of 0 or less leaves the city list as it was.
        		if(mRegUser.getmCountryId() > 0){
	       			performCityRequest();
	       			Log.i("REGISTER", "get cities for " + s.toString());
        		}
        		saveEdits();
        		setButtonEnabled();
           	}
       }
		
	};

	private TextView city1;

	private TextView city2;
	
	/**
	 * Stores both the name and the id, and only on a match with the loaded city list. The cities
	 * handler relies on this to get the id of a city that was set from the arguments.
	 */
	TextWatcher mTextCityWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
           	DictStringRecord dsr = mCityAdapter.getByValue(s.toString());
           	if(dsr != null){
           		mRegUser.setmCityName(s.toString());
           		mRegUser.setmCityId(dsr.getId());
        		saveEdits();
        		setButtonEnabled();
           	}
       }
		
	};
	
	/**
	 * Only the sport type id goes into the model. A typed name that has no match leaves the
	 * previous id in place.
	 */
	TextWatcher mSTWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
           	DictStringRecord dsr = mSporttypeAdapter.getByValue(s.toString());
           	if(dsr != null){
           		mRegUser.setmSporttypeId(dsr.getId());
           		saveEdits();
           		setButtonEnabled();
           		
           	}
		}
	};
	
	@Override
	public void onStop() {
		// Guarded so that shouldStop is only called on a manager that was started.
		if(spiceManager.isStarted()){
			spiceManager.shouldStop();
		}
		super.onStop();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_auth_register, container, false);
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final TextView ok = (TextView)view.findViewById(R.id.ok);
		final TextView decline = (TextView)view.findViewById(R.id.decline);
		ok.setSelected(true);
		// switches the login field between e-mail and phone input
		View.OnClickListener click = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Choosing e-mail clears the field, and choosing phone pre-fills the +7 prefix.
				// Either setText fires mTextLoginWatcher once it is attached, so the model's login
				// value follows.
				if(v.getId() == R.id.ok){
					ok.setSelected(!ok.isSelected());
					decline.setSelected(false);
					mEmailEdit.setText("");
					mEmailEdit.setHint("e-mail");
					mEmailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
				}else{
					ok.setSelected(false);
					decline.setSelected(!decline.isSelected());
					mEmailEdit.setHint("Телефон");
					mEmailEdit.setText("+7");
					mEmailEdit.setInputType(InputType.TYPE_CLASS_PHONE);
				}
			}
		};
		ok.setOnClickListener(click);
		decline.setOnClickListener(click);
		
		mProgress = (ProgressBar)getActivity().findViewById(R.id.in_progress);
		// Hidden at start so that tab clicks are accepted until a request shows it.
		mProgress.setVisibility(View.INVISIBLE);
		
		mCountryAutoText = (AutoCompleteTextView)view.findViewById(R.id.country);
		mCityAutoText = (AutoCompleteTextView)view.findViewById(R.id.city);
		mGenderSpinner = (Spinner)view.findViewById(R.id.gender);
		mSporttypeSpinner = (AutoCompleteTextView)view.findViewById(R.id.sporttype);
		mEmailEdit = (EditText)view.findViewById(R.id.email);
		mDayEdit = (TextView)view.findViewById(R.id.date);
		mSNameEdit = (EditText)view.findViewById(R.id.sname);
		mNameEdit = (EditText)view.findViewById(R.id.name);
		mPasswordEdit = (EditText)view.findViewById(R.id.password);
		mPasswordEdit2 = (EditText)view.findViewById(R.id.pass2);
		
		mLoginButton = (Button)view.findViewById(R.id.login_button);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				register();
				
			}
		});
		// Saved state takes priority. On first creation (no tabs made yet) the fields come from the
		// fragment arguments, which must be set, and the role starts at 0; a view made again on a
		// return from the back stack keeps mRegUser.
		if(savedInstanceState != null && savedInstanceState.containsKey("mRegUser")){
			mRegUser = RegisterPerson.fromBundle(savedInstanceState.getBundle("mRegUser"));
		}else if(mTabs == null){
			mRegUser.setmName(this.getArguments().getString("name"));
			mRegUser.setmSname(this.getArguments().getString("sname"));
			mRegUser.setmYear(this.getArguments().getInt("year"));
			mRegUser.setmCityName(this.getArguments().getString("city"));
			mRegUser.setmCountryName(this.getArguments().getString("country"));
			mRegUser.setmSporttypeId(this.getArguments().getInt("sporttype"));
			mRegUser.setmRole(0);
		}
		// The fields are filled from the model before the watchers are attached, so these setText
		// calls do not run saveEdits or the button check.
		mEmailEdit.setText(mRegUser.getmEmail());
		// A day of 0 means no date is stored. Otherwise the three parts are joined with dots at
		// widths 2, 2 and 4, the layout that saveEdits and showPicker read back.
		if(mRegUser.getmDay() != 0){
			mDayEdit.setText(FormatHelper.intToString(mRegUser.getmDay(),2) + "." + FormatHelper.intToString(mRegUser.getmMonth(),2) + "." + FormatHelper.intToString(mRegUser.getmYear(),4));
		}
		mSNameEdit.setText(mRegUser.getmSname());
		mNameEdit.setText(mRegUser.getmName());
		mPasswordEdit.setText(mRegUser.getmPassword());
		// Both password fields get the stored value so that a restored form passes the match
		// check.
		mPasswordEdit2.setText(mRegUser.getmPassword());
		
		mEmailEdit.addTextChangedListener(mTextLoginWatcher);
		mSNameEdit.addTextChangedListener(mTextLoginWatcher);
		mNameEdit.addTextChangedListener(mTextLoginWatcher);
		mPasswordEdit.addTextChangedListener(mTextLoginWatcher);
		mPasswordEdit2.addTextChangedListener(mTextLoginWatcher);
		mDayEdit.addTextChangedListener(mTextLoginWatcher);
		
		// The first entry, with id -1, is a prompt. setButtonEnabled refuses the button while the
		// selected item id is -1; the male entry has id 0 and the female entry has id 1.
		mGenderAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
		mGenderAdapter.setLight(true);
		mGenderAdapter.add(new DictStringRecord(-1, getString(R.string.gender)));
		mGenderAdapter.add(new DictStringRecord(0, getString(R.string.male)));
		mGenderAdapter.add(new DictStringRecord(1, getString(R.string.female)));
		
		mGenderSpinner.setAdapter(mGenderAdapter);
		
		ArrayList<DictStringRecord> stypes = new ArrayList<DictStringRecord>();

		// Sport types are read from the local database, not from the service, so the sport field
		// works before any request ends.
		List<DbSporttype> sts = DbHelperFactory.getHelper().getSporttypeRuntimeDAO().queryForAll();
		for(DbSporttype st : sts){
			stypes.add(new DictStringRecord(st.getId(), st.getTitle()));
		}
    	mSporttypeAdapter = new DictStringArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item , stypes);
		mSporttypeSpinner.setAdapter(mSporttypeAdapter);
		
		// Selects the stored gender. On first creation the arguments branch sets no gender, so
		// this uses whatever value RegisterPerson starts with.
		mGenderSpinner.setSelection(mGenderAdapter.getPosition(mGenderAdapter.getItemById(mRegUser.getmGenderId())));
		mGenderSpinner.setOnItemSelectedListener(this);
		mSporttypeSpinner.addTextChangedListener(mSTWatcher);
		
		// The tab order fixes the role numbers: sportsmen 0, parent 1, couch 2. No tab is marked
		// selected here, so the button stays disabled until a tab is tapped, even though the
		// arguments branch already set the role to 0.
		mTabs = new ArrayList<TextView>();
		final TextView sportsmen = (TextView)view.findViewById(R.id.sportsmen_tab);
		TextView parent = (TextView)view.findViewById(R.id.parent_tab);
		TextView couch = (TextView)view.findViewById(R.id.couch_tab);
		sportsmen.setTag("sportsmen");
		parent.setTag("parent");
		couch.setTag("couch");
		View.OnClickListener onTabClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignored while the progress bar shows, so the role cannot change while a request
				// built from it is running.
				if(mProgress.getVisibility() != View.VISIBLE){
					selectTab(v);
				}
			}
		};
		sportsmen.setOnClickListener(onTabClick);
		parent.setOnClickListener(onTabClick);
		couch.setOnClickListener(onTabClick);
		
		mTabs.add(sportsmen);
		mTabs.add(parent);
		mTabs.add(couch);
		
		view.findViewById(R.id.russia).setOnClickListener(hints);
		view.findViewById(R.id.ukrain).setOnClickListener(hints);
		view.findViewById(R.id.swimming).setOnClickListener(hints);
		view.findViewById(R.id.hokkey).setOnClickListener(hints);
		city1 = (TextView)view.findViewById(R.id.city1);
		city1.setOnClickListener(hints);
		city2 = (TextView)view.findViewById(R.id.city2);
		city2.setOnClickListener(hints);
		// Runs after mTabs is filled because setButtonEnabled reads its three entries.
		setButtonEnabled();
		view.findViewById(R.id.date).setOnClickListener(hints);
	}
	
	/**
	 * Seeds the dialog from the dd.MM.yyyy text. For example, "05.03.1990" splits into 05, 03 and
	 * 1990, giving year 1990, month index 2 and day 5. The text must hold three dot-separated
	 * numbers for the parsing to succeed.
	 */
	private void showPicker(){
		Log.i("DATE",mDayEdit.getText().toString());
		String[] dateParts = mDayEdit.getText().toString().split("\\.");
		DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear starts at 0, hence the +1. Writing the text fires mTextLoginWatcher,
				// so the date reaches the model through saveEdits.
				mDayEdit.setText(FormatHelper.intToString(dayOfMonth, 2) + "." + FormatHelper.intToString(monthOfYear+1, 2) + "." + FormatHelper.intToString(year, 4));
			}
		}, 
	    Integer.parseInt(dateParts[2]), Integer.parseInt(dateParts[1])-1, Integer.parseInt(dateParts[0]));
		dpd.show();
	}
	
	private void selectTab(View v){
		// indexOf gives 0, 1 or 2 for the three tabs. Afterwards only the clicked tab stays
		// selected.
		mRegUser.setmRole(mTabs.indexOf(v));
		for(TextView tv : mTabs){
			tv.setSelected(v == tv);
		}
		setButtonEnabled();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved as a nested bundle under the key that onViewCreated checks when restoring.
		outState.putBundle("mRegUser", mRegUser.toBundle());
		super.onSaveInstanceState(outState);
	}
	
	private void performCountryRequest(){
		CountryRequest request = new CountryRequest(0);
		spiceManager.execute(request, new CountriesRequestListener());
		mCountryAutoText.setEnabled(false);
	}

	private void performCityRequest(){
		// The city field is locked until the new country's list arrives.
		mCityAutoText.setEnabled(false);
		CityRequest request = new CityRequest(mRegUser.getmCountryId());
		spiceManager.execute(request, new CitiesRequestListener());
	}
	
	/**
	 * The selection state of the first tab, not mRegUser's role, decides the path. The proposal
	 * listener falls back to plain registration when the proposal does not succeed.
	 */
	private void register(){
		if(mTabs.get(0).isSelected()){
			performProposalRequest();
		}else{
			performRegistrationRequest();
		}
	}
	
	private class CountriesRequestListener implements RequestListener<JsonCountriesList>{
		
		@Override
		public void onRequestFailure(SpiceException e) {
			// A failure only logs the error, and the country field stays disabled. The next
			// onStart requests the countries again.
			Log.e("SwimmingFragment.Counries", e.getMessage());
			
		}

		@Override
		public void onRequestSuccess(JsonCountriesList countries) {
			if(countries != null){
				Log.i("SwimmingFragment.Counries", "Ok");
				mCountryAutoText.setEnabled(true);
				ArrayList<DictStringRecord> countryArray = new ArrayList<DictStringRecord>();
				// The entry with id 0 is left out of the list.
				for(int id : countries.keySet()){
					if(id != 0){
						countryArray.add(new DictStringRecord(id, countries.get(id)));
					}
				}
				mCountryAdapter = new DictStringArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, countryArray);
				mCountryAutoText.setAdapter(mCountryAdapter);
				mCountryAdapter.notifyDataSetChanged();
	        	mCountryAutoText.addTextChangedListener(mTextCountryWatcher);
	        	// The text watcher is attached before the country is set, so the given country, or
	        	// the default "Россия", goes through mTextCountryWatcher and triggers the city request
	        	// just as a typed country would.
	        	mCountryAutoText.setText(mRegUser.getmCountryName() == null ? "Россия" : mRegUser.getmCountryName());
			}
		}
	}
	
	private class ProposalRequestListener implements PendingRequestListener<JsonPeopleProposal>{

		@Override
		public void onRequestNotFound() {
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			// After re-enabling everything, the button is checked again, because
			// setAllEnabled(true) would otherwise leave it enabled whatever the fields hold.
			Toast.makeText(getActivity(), "Ошибка сервиса регистрации!", Toast.LENGTH_LONG).show();
			mProgress.setVisibility(View.INVISIBLE);
			setAllEnabled(true);
			setButtonEnabled();
			Log.e("AUTH", e.getMessage());
		}

		@Override
		public void onRequestSuccess(JsonPeopleProposal params) {
			mProgress.setVisibility(View.INVISIBLE);
			setAllEnabled(true);
			if(params != null ){
				Log.i("STATUS", params.getStatus());
			}else{
				Log.i("STATUS", "NULL");
			}
			// A "success" status opens the proposal screen with both the proposal and the form
			// model. Any other status, or a null result, moves on to registration with the same
			// model.
			if(params != null && params.getStatus().equals("success")){
				Bundle args = new Bundle();
	        	args.putBundle("prop", params.toBundle());
	        	args.putBundle("pers", mRegUser.toBundle());
				PeopleProposalFragment ppf = new PeopleProposalFragment();
				ppf.setArguments(args);
				((SocialActivity)getActivity()).showFragment(ppf, args);
				Log.i("AUTH", "Ok");
			}else{
				performRegistrationRequest();
			}
		}
		
	}
	
	public void performProposalRequest(){
		// Showing the progress bar also blocks tab clicks until a listener hides it.
		mProgress.setVisibility(View.VISIBLE);
		setAllEnabled(false);
		// Only the year, sport type id, surname and name are sent. The other fields are used only
		// by the registration request.
		PeopleProposalRequest request = new PeopleProposalRequest(
				mRegUser.getmYear(), 
				mRegUser.getmSporttypeId(), 
				mRegUser.getmSname(), 
				mRegUser.getmName());
		spiceManager.execute(request, new ProposalRequestListener());
	}
	
	public void performRegistrationRequest(){
		mProgress.setVisibility(View.VISIBLE);
		setAllEnabled(false);
		
		// The whole model is sent, as the parameters built by RegisterPerson.toParams.
		PostRegisterRequest request = new PostRegisterRequest(mRegUser.toParams());
		spiceManager.execute(request, new RegRequestListener());
	}

	/**
	 * The role tabs are not disabled here. Their click listener checks the progress bar instead.
	 */
	private void setAllEnabled(boolean b) {
		mEmailEdit.setEnabled(b);
		mCountryAutoText.setEnabled(b);
		mCityAutoText.setEnabled(b);
		mGenderSpinner.setEnabled(b);
		mSporttypeSpinner.setEnabled(b);
		mDayEdit.setEnabled(b);
		mSNameEdit.setEnabled(b);
		mNameEdit.setEnabled(b);
		mLoginButton.setEnabled(b);
		mPasswordEdit.setEnabled(b);
		mPasswordEdit2.setEnabled(b);
	}
	
	private class RegRequestListener implements PendingRequestListener<JsonToken>{

		@Override
		public void onRequestNotFound() {
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			Toast.makeText(getActivity(), "Ошибка регистрации!", Toast.LENGTH_LONG).show();
			mProgress.setVisibility(View.INVISIBLE);
			setAllEnabled(true);
			setButtonEnabled();
			Log.e("AUTH", e.getMessage());
		}

		@Override
		public void onRequestSuccess(JsonToken params) {
			mProgress.setVisibility(View.INVISIBLE);
			setButtonEnabled();
			// On "success" the login text, an e-mail or a phone number, is stored under the key
			// "login", the token info is passed to the activity, and the news screen is shown.
			if(params != null && params.getStatus().equals("success")){
				DbSavedValue login = new DbSavedValue("login", mRegUser.getmEmail());
				login.saveToDb();
				((SocialActivity)getActivity()).setInfo(params.toDbInfo());
				((SocialActivity)getActivity()).showFragment(new NewsFragment(), new Bundle());
				Log.i("AUTH", "Ok");
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
				builder.setTitle("ВНИМАНИЕ!").setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After a rejected registration the fields stay disabled until this OK is
						// pressed.
						setAllEnabled(true);	
					}
				});
				// A null result, or a status containing "error" in any letter case, gets a generic
				// message. Any other status text is shown as the message itself.
				if(params == null || params.getStatus().toLowerCase().contains("error")){
					builder.setMessage("Неизвестная ошибка регистрации!");
				}else{
					builder.setMessage(params.getStatus());
				}
				builder.create();
				builder.show();
			}
		}
		
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent.equals(mGenderSpinner)){
			// The position maps through the adapter to the record id, so the prompt stores -1,
			// male stores 0 and female stores 1.
			mRegUser.setmGenderId(mGenderAdapter.getItem(position).getId());
		}
		setButtonEnabled();
	}
	
	/**
	 * Copies every text field into the model. The date is taken only when exactly 8 characters
	 * remain once the dots are removed: "05.03.1990" becomes "05031990" and splits into 05, 03 and
	 * 1990. An unparsable part returns at once, so the e-mail, names and password are then not
	 * updated either.
	 */
	private void saveEdits(){
		if( mDayEdit.getText() != null){
			String dateText = mDayEdit.getText().toString().replace(".", "");
			if(dateText != null && dateText.length() == 8){
				String day = dateText.substring(0,2);
				String month = dateText.substring(2,4);
				String year = dateText.substring(4,8);
				int iday, imonth, iyear;
				try{
					iday = Integer.parseInt(day);
					imonth = Integer.parseInt(month);
					iyear = Integer.parseInt(year);
				}catch (Exception e){
					return;
				}
				mRegUser.setmDay(iday);
				mRegUser.setmMonth(imonth);
				mRegUser.setmYear(iyear);
			}
		}
		mRegUser.setmEmail(mEmailEdit.getText().toString());
		mRegUser.setmSname(mSNameEdit.getText().toString());
		mRegUser.setmName(mNameEdit.getText().toString());
		// A password is stored only when both fields match; two empty fields also match. On a
		// mismatch the model keeps its last matching password and the second field shows an error.
		if(mPasswordEdit.getText() != null && mPasswordEdit2.getText() != null 
				&& mPasswordEdit.getText().toString().equals(mPasswordEdit2.getText().toString())){
			mRegUser.setmPassword(mPasswordEdit.getText().toString());
			mPasswordEdit2.setError(null);
		}else{
			mPasswordEdit2.setError("Пароль не совпадает!");
		}
	}
	
	/**
	 * Month is 1-based both in and out. Calendar is lenient by default, so out-of-range values
	 * roll forward: day 30 of month 2 in 2001 comes out as day 2 of month 3. The parts are joined
	 * with no separator.
	 */
	public static String getDate(int year, int month, int day){
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month-1);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		String d = FormatHelper.intToString(cal.get(Calendar.DAY_OF_MONTH),2);
		String m = FormatHelper.intToString(cal.get(Calendar.MONTH)+1,2);
		String y = FormatHelper.intToString(cal.get(Calendar.YEAR),4);
		return d + m + y;
	}


	private class CitiesRequestListener implements RequestListener<JsonCitiesList>{

		@Override
		public void onRequestFailure(SpiceException e) {
			Log.e("SwimmingFragment.Cities", e.getMessage());
			
		}

		@Override
		public void onRequestSuccess(JsonCitiesList cities) {
			if(cities != null){
				Log.i("SwimmingFragment.Cities", "Ok");
				ArrayList<DictStringRecord> acities = new ArrayList<DictStringRecord>();
				for(int id : cities.keySet()){
					// Every id is kept here, unlike the country list, which drops id 0.
					acities.add(new DictStringRecord(id, cities.get(id)));
				}
				mCityAdapter = new DictStringArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, acities);
				mCityAutoText.setAdapter(mCityAdapter);
				mCityAutoText.setEnabled(true);
				mCityAdapter.notifyDataSetChanged();
				// The city hints show the first two cities, when the list has that many.
				// The ", " after the first city is stripped again by the hints listener.
				city1.setText(acities.size() > 0 ? acities.get(0).getValue()+", " : "");
				city2.setText(acities.size() > 1 ? acities.get(1).getValue() : "");
				mCityAutoText.addTextChangedListener(mTextCityWatcher);
				// The city given, or chosen before, is set after the watcher, which takes its id.
				mCityAutoText.setText(mRegUser.getmCityName());
				// If the stored city name is not in the new country's list, the field is cleared
				// and the id is set to -1. This keeps a city from a former country from remaining.
				if(mCityAdapter.getByValue(mCityAutoText.getText().toString()) == null){
					mCityAutoText.setText("");
					mRegUser.setmCityId(-1);
					setButtonEnabled();
				}
			}
		}
	}
	
	/**
	 * The button needs every text field non-empty, a gender other than the -1 prompt, matching
	 * passwords and a selected role tab. It checks the field texts, not the model, so a typed
	 * country, city or sport that matches nothing still counts as filled.
	 */
	private void setButtonEnabled(){
		mLoginButton.setEnabled(
				!mCountryAutoText.getText().toString().isEmpty() && 
				!mCityAutoText.getText().toString().isEmpty() && 
				mGenderSpinner.getSelectedItemId() != -1 && 
				!mSporttypeSpinner.getText().toString().isEmpty() && 
				!mDayEdit.getText().toString().isEmpty() && 
				!mSNameEdit.getText().toString().isEmpty() && 
				!mNameEdit.getText().toString().isEmpty() && 
				!mPasswordEdit.getText().toString().isEmpty() && 
				mPasswordEdit.getText().toString().equals(mPasswordEdit2.getText().toString()) && 
				!mEmailEdit.getText().toString().isEmpty() && 
				(mTabs.get(0).isSelected() || mTabs.get(1).isSelected() || mTabs.get(2).isSelected())
				);
	}

}
