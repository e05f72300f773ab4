/*
 * Lets the signed-in user view and edit their social profile and post the changes to the server.
 * On start it loads the user with the token from the activity's login info and builds an editable
 * person, mRegUser, from it. It then loads the country list, and after that the city list for the
 * chosen country. Text watchers copy every field change back into mRegUser, so the button posts
 * whatever mRegUser holds at that moment. mRegUser is saved to the instance bundle, and the
 * fragment instance is retained, so edits survive recreation without being replaced by the loaded
 * user.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DictStringRecord;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonCitiesList;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonCountriesList;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonUser;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.presentation.EditPerson;
import mobi.syderel.sportvisor.data.requests.dicts.CityRequest;
import mobi.syderel.sportvisor.data.requests.dicts.CountryRequest;
import mobi.syderel.sportvisor.data.requests.social.profile.PostSettingsRequest;
import mobi.syderel.sportvisor.data.requests.social.profile.UserRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.DictStringArrayAdapter;
import mobi.syderel.sportvisor.presentation.adapters.DictStringSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The item-selection callbacks do the same work as the field text watcher: they copy the form into
 * mRegUser and refresh the button state.
 */
public class EditProfileFragment extends TrackingFragment implements AdapterView.OnItemSelectedListener {

    private AutoCompleteTextView mCountryAutoText;
    private DictStringArrayAdapter mCountryAdapter;
    private AutoCompleteTextView mCityAutoText;
    private DictStringArrayAdapter mCityAdapter;
    private EditText mEmailEdit;
    private EditText mDayEdit;
    private EditText mMonthEdit;
    private EditText mYearEdit;
    private EditText mSNameEdit;
    private EditText mNameEdit;
    private EditText mPasswordEdit;
    private EditText mSport;
    private EditText mSchool;
    private EditText mHobby;
    private EditText mFavSportsman;
    private EditText mFavFilm;

    /**
     * Read from SocialActivity on each start; its token authorises the user request, and when it
     * is null nothing is loaded.
     */
    private DbLoginInfo mInfo;

    private TextView mHeader;
    private Button mLoginButton;
    private View mRootView;

    private ProgressBar mProgress;
    /**
     * Started in onStart and asked to stop in onStop, so request callbacks arrive only while the
     * fragment is started.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * The form's model: the watchers write into it, initEdits reads from it, and
     * performEditRequest sends its params.
     */
    private EditPerson mRegUser = new EditPerson();
    private DictStringSpinnerAdapter mGenderAdapter;
    private DictStringSpinnerAdapter mSporttypeAdapter;

    /**
     * The user last returned by the server; null until the first successful load, and kept across
     * recreation because the instance is retained.
     */
    private JsonUser mUser;
    /**
     * True when onViewCreated restored a person that was built from a loaded user; this stops the
     * next load from overwriting those edits.
     */
    private boolean mEditsRestored;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mUser and the adapters across configuration changes, which
        // is what UserRequestListener checks to decide whether to rebuild mRegUser.
        setRetainInstance(true);

    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Социальная сеть: Редактирование профиля");
        // Must start before performUserRequest below, which executes on this manager.
        spiceManager.start(getActivity());

        // The location fields stay disabled until the user data, and later their dictionary lists,
        // arrive.
        mCountryAutoText.setEnabled(false);
        mCityAutoText.setEnabled(false);

        mInfo = ((SocialActivity) getActivity()).getInfo();
        if (mInfo != null)
            performUserRequest();
    }

    @Override
    public void onStop() {
        // Only stops a manager that is running, so a stop without a matching start does nothing.
        if (spiceManager.isStarted())
            spiceManager.shouldStop();

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The progress bar and the header text belong to the activity layout, not to this
        // fragment's view.
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        TextView viewById = (TextView) getActivity().findViewById(R.id.sporttype_name);
        viewById.setText("ЛИЧНЫЕ ДАННЫЕ");
        mProgress.setVisibility(View.INVISIBLE);
        mRootView = view;
        mCountryAutoText = (AutoCompleteTextView) view.findViewById(R.id.country);
        mCityAutoText = (AutoCompleteTextView) view.findViewById(R.id.city);
        mEmailEdit = (EditText) view.findViewById(R.id.email);
        mDayEdit = (EditText) view.findViewById(R.id.reg_day);
        mMonthEdit = (EditText) view.findViewById(R.id.reg_month);
        mYearEdit = (EditText) view.findViewById(R.id.reg_year);
        mSNameEdit = (EditText) view.findViewById(R.id.sname);
        mNameEdit = (EditText) view.findViewById(R.id.name);
        mPasswordEdit = (EditText) view.findViewById(R.id.password);
        mSchool = (EditText) view.findViewById(R.id.school);
        mSport = (EditText) view.findViewById(R.id.sport);
        mHobby = (EditText) view.findViewById(R.id.hobby);
        mFavSportsman = (EditText) view.findViewById(R.id.favsportsman);
        mFavFilm = (EditText) view.findViewById(R.id.favmovie);

        // set login button
        mLoginButton = (Button) view.findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performEditRequest();
            }
        });

        // The restored person replaces the empty default before initEdits copies it into the
        // fields.
        if (savedInstanceState != null) {
            mRegUser = EditPerson.fromBundle(savedInstanceState.getBundle("mRegUser"));
            // Only a person built from a loaded user has a role, so an empty one holds no edits.
            mEditsRestored = !"".equals(mRegUser.getmRole());
        }
        // The watchers are not attached yet, so filling the fields here does not call saveEdits.
        initEdits();
        mSporttypeAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());

        // Both hint labels share one listener, which tells them apart by view id.
        view.findViewById(R.id.russia).setOnClickListener(hints);
        view.findViewById(R.id.ukrain).setOnClickListener(hints);


        // Runs last so the button state reflects the fields filled above.
        setButtonEnabled();
    }

    // country hint labels fill in the country field
    View.OnClickListener hints = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.russia || v.getId() == R.id.ukrain) {
                // Removes every ", " from the label, so a label reading "X, " puts "X" into the
                // field; once the country watcher is attached, this text also selects the country.
                mCountryAutoText.setText(((TextView) v).getText().toString().replace(", ", ""));
            }
        }
    };

    private void initEdits() {
        mEmailEdit.setText(mRegUser.getmEmail());
        // A zero day, month or year means no value, so that field is left empty instead of showing
        // 0.
        if (mRegUser.getmDay() != 0)
            mDayEdit.setText("" + mRegUser.getmDay());
        if (mRegUser.getmMonth() != 0)
            mMonthEdit.setText("" + mRegUser.getmMonth());
        if (mRegUser.getmYear() != 0)
            mYearEdit.setText("" + mRegUser.getmYear());
        mSNameEdit.setText(mRegUser.getmSname());
        mNameEdit.setText(mRegUser.getmName());
        mPasswordEdit.setText(mRegUser.getmPassword());
        mSport.setText(mRegUser.getmFavSport());
        mSchool.setText(mRegUser.getmSchool());
        mHobby.setText(mRegUser.getmHobby());
        mFavSportsman.setText(mRegUser.getmFavSportsman());
        mFavFilm.setText(mRegUser.getmFavFilm());
        // The school field is shown only for the "sportsman" role; this needs a non-null role,
        // which both the constructor path and the restored bundle supply.
        if (!mRegUser.getmRole().equals("sportsman")) {
            mSchool.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onViewCreated reads back.
        outState.putBundle("mRegUser", mRegUser.toBundle());
        super.onSaveInstanceState(outState);
    }

    //Requests
    private void performUserRequest() {
        // The form stays disabled while the user loads; it is enabled again only on success, in
        // either branch of UserRequestListener.
        setAllEnabled(false);
        mProgress.setVisibility(View.VISIBLE);
        // The token comes from mInfo, which onStart checks for null before calling this.
        UserRequest request = new UserRequest(mInfo.getToken(), -1);
        spiceManager.execute(request, new UserRequestListener());
    }

    private void performCountryRequest() {
        CountryRequest request = new CountryRequest(0);
        mCountryAutoText.setEnabled(false);
        // The cache key with a one-minute expiry lets RoboSpice answer a repeat request from cache
        // instead of the network.
        spiceManager.execute(request, request.createCacheKey(),
                DurationInMillis.ONE_MINUTE, new CountriesRequestListener());
    }

    private void performCityRequest() {
        mCityAutoText.setEnabled(false);
        // Looks up cities for the country id currently in mRegUser, so the country watcher sets
        // that id before calling this.
        CityRequest request = new CityRequest(mRegUser.getmCountryId());
        spiceManager.execute(request, request.createCacheKey(),
                DurationInMillis.ONE_MINUTE, new CitiesRequestListener());
    }

    private void performEditRequest() {
        // Disabled while the post is in flight and enabled again on both success and failure,
        // which blocks double submission.
        mLoginButton.setEnabled(false);
        PostSettingsRequest request = new PostSettingsRequest(mRegUser.toParams());

        spiceManager.execute(request, new RequestListener<JsonStatus>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Toast.makeText(getActivity(), "Ошибка сохранения настроек!", Toast.LENGTH_LONG).show();
                mLoginButton.setEnabled(true);
            }

            @Override
            public void onRequestSuccess(JsonStatus result) {
                mLoginButton.setEnabled(true);
                if(result!=null)
                Log.i("STATUS", result.getStatus());
                // Only a status equal to "success", ignoring case, shows the confirmation; a null
                // result or any other status shows nothing.
                if (result != null && result.getStatus().equalsIgnoreCase("success")) {
                    Toast.makeText(getActivity(), "Настройки сохранены!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //Requests ends

    private void setAllEnabled(boolean enabled) {
        mEmailEdit.setEnabled(enabled);
        mCountryAutoText.setEnabled(enabled);
        mCityAutoText.setEnabled(enabled);
        mDayEdit.setEnabled(enabled);
        mMonthEdit.setEnabled(enabled);
        mYearEdit.setEnabled(enabled);
        mSNameEdit.setEnabled(enabled);
        mNameEdit.setEnabled(enabled);
        mPasswordEdit.setEnabled(enabled);
        mLoginButton.setEnabled(enabled);
        mPasswordEdit.setEnabled(enabled);
        mSchool.setEnabled(enabled);
        mHobby.setEnabled(enabled);
        mFavSportsman.setEnabled(enabled);
        mFavFilm.setEnabled(enabled);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Same handling as the field text watcher.
        saveEdits();
        setButtonEnabled();

    }

    private void saveEdits() {
        String day = mDayEdit.getText().toString();
        String month = mMonthEdit.getText().toString();
        String year = mYearEdit.getText().toString();
        // An empty date field is skipped, so clearing a field keeps the number mRegUser already
        // held rather than setting zero.
        if (!day.isEmpty())
            mRegUser.setmDay(Integer.parseInt(day));
        if (!month.isEmpty())
            mRegUser.setmMonth(Integer.parseInt(month));
        if (!year.isEmpty())
            mRegUser.setmYear(Integer.parseInt(year));
        // Text fields are copied as they stand, empty strings included.
        mRegUser.setmEmail(mEmailEdit.getText().toString());
        mRegUser.setmFavSport(mSport.getText().toString());
        mRegUser.setmSname(mSNameEdit.getText().toString());
        mRegUser.setmName(mNameEdit.getText().toString());
        mRegUser.setmPassword(mPasswordEdit.getText().toString());
        mRegUser.setmSchool((mSchool).getText().toString());
        mRegUser.setmHobby((mHobby).getText().toString());
        mRegUser.setmFavSportsman((mFavSportsman).getText().toString());
        mRegUser.setmFavFilm((mFavFilm).getText().toString());
    }

    private void createRegUser() {
        int id_country = -1;
        // On a first load the adapters are usually still null, because countries are requested
        // only after the user arrives, so both ids stay -1 and the list listeners later resolve
        // them by name.
        if (mCountryAdapter != null && mUser != null) {
            DictStringRecord dsr = mCountryAdapter.getByValue(mUser.getCountry_name());
            if (dsr != null)
                id_country = dsr.getId();
        }
        int id_city = -1;
        if (mCityAdapter != null && mUser != null) {
            DictStringRecord dsr = mCityAdapter.getByValue(mUser.getCity_name());
            if (dsr != null)
                id_city = dsr.getId();
        }
        // The birthday is expected as yyyy-MM-dd, so "1990-05-17" gives day 17, month 5 and year
        // 1990; if parsing fails, date keeps the current date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        java.util.Date date = new Date();
        try {
            date = format.parse(mUser.getBirthday());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH runs from 0 to 11, which is why one is added for the month field.
        calendar.setTime(date);
        // Calendar months are zero-based, the month field shows 1..12
        mRegUser = new EditPerson(id_city,
                id_country,
                mUser.getEmail(),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.YEAR),
                mUser.getLastname(),
                mUser.getFirstname(),
                "",
                mUser.getSchool()==null ? "" : mUser.getSchool().getTitle(),
                mUser.getInfo().getHobby(),
                mUser.getInfo().getSportsman(),
                mUser.getInfo().getSport(),
                mUser.getInfo().getMovie(),
                mUser.getUser_type());

        try {
            // Writes the built person to the log as JSON; a serialisation error is only printed
            // and does not stop the steps below.
            Log.i("REGUSER", new ObjectMapper().writeValueAsString(mRegUser));
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Puts the new person into the fields and re-enables the form that performUserRequest
        // disabled.
        initEdits();
        setAllEnabled(true);
    }

    //Listeners

    private class UserRequestListener implements RequestListener<JsonUser> {

        @Override
        public void onRequestFailure(SpiceException e) {

            // On failure only the progress bar is hidden; the form stays as performUserRequest
            // left it.
            mProgress.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onRequestSuccess(JsonUser user) {
            if (user != null) {
                // mRegUser is built from the user only on a fresh load; edits it already holds are kept.
                boolean keepEdits = mUser != null || mEditsRestored;
                // Assigned after keepEdits is computed, so a first load still sees mUser as null
                // and builds mRegUser from the user.
                mUser = user;
                if (keepEdits)
                    setAllEnabled(true);
                else
                    createRegUser();
                // Fills the fields from mRegUser on both branches, before any watcher is attached,
                // so this does not call saveEdits.
                initEdits();
                // set change listener
                mEmailEdit.addTextChangedListener(mTextLoginWatcher);
                // From here on every keystroke in these fields calls saveEdits, keeping mRegUser
                // in step with the form.
                mDayEdit.addTextChangedListener(mTextLoginWatcher);
                mMonthEdit.addTextChangedListener(mTextLoginWatcher);
                mYearEdit.addTextChangedListener(mTextLoginWatcher);
                mSNameEdit.addTextChangedListener(mTextLoginWatcher);
                mNameEdit.addTextChangedListener(mTextLoginWatcher);
                mPasswordEdit.addTextChangedListener(mTextLoginWatcher);
                mSport.addTextChangedListener(mTextLoginWatcher);
                mSchool.addTextChangedListener(mTextLoginWatcher);
                mHobby.addTextChangedListener(mTextLoginWatcher);
                mFavSportsman.addTextChangedListener(mTextLoginWatcher);
                mFavFilm.addTextChangedListener(mTextLoginWatcher);
                // Countries are requested only after a user arrives, because the country listener
                // falls back to mUser's country name.
                performCountryRequest();
            }
        }
    }

    TextWatcher mTextLoginWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Acts during the change itself, copying the whole form into mRegUser on each edit.
            saveEdits();
            setButtonEnabled();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    TextWatcher mTextCountryWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only text that exactly matches a country name in the adapter has an effect; partial
            // typing is ignored.
            DictStringRecord dsr = mCountryAdapter.getByValue(s.toString());
            if (dsr != null) {
                // Choosing a different country clears the city id and text; for example, switching
                // from country 3 to 7 sets the city id to -1 before the new list loads.
                if (dsr.getId() != mRegUser.getmCountryId()) {
                    mRegUser.setmCityId(-1);
                    mCityAutoText.setText("");
                }
                mRegUser.setmCountryId(dsr.getId());
                // Ids that are not positive, including the -1 default, trigger no city request.
                if (mRegUser.getmCountryId() > 0) {
                    performCityRequest();
                    Log.i("REGISTER", "get cities for " + s.toString());
                }
                saveEdits();
                setButtonEnabled();
            }
        }
    };

    TextWatcher mTextCityWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            DictStringRecord dsr = mCityAdapter.getByValue(s.toString());
            if (dsr != null) {
                mRegUser.setmCityId(dsr.getId());
                saveEdits();
                setButtonEnabled();
            }
        }
    };

    private class CountriesRequestListener implements RequestListener<JsonCountriesList> {
        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e("SwimmingFragment.Counries", e.getMessage());
            mProgress.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onRequestSuccess(JsonCountriesList countries) {
            if (countries != null) {
                Log.i("SwimmingFragment.Counries", "Ok");
                mCountryAutoText.setEnabled(true);
                ArrayList<DictStringRecord> countryArray = new ArrayList<DictStringRecord>();
                // Key 0 is skipped when building the country list.
                for (int c : countries.keySet()) {
                    if (c != 0)
                        countryArray.add(new DictStringRecord(c, countries.get(c)));
                }
                mCountryAdapter = new DictStringArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, countryArray);
                mCountryAutoText.setAdapter(mCountryAdapter);
                mCountryAdapter.notifyDataSetChanged();

                // Attached before the text is set below, so setting the text runs the watcher,
                // which stores the country id and requests its cities.
                mCountryAutoText.addTextChangedListener(mTextCountryWatcher);

                // A country already chosen in the form is kept; otherwise the user's is shown.
                DictStringRecord country = mCountryAdapter.getByRecordId(mRegUser.getmCountryId());
                // Prefers the country id already in mRegUser, such as a restored edit, over the
                // name stored on the user.
                if (country != null)
                    mCountryAutoText.setText(country.getValue());
                else if (mUser.getCountry_name() != null && !mUser.getCountry_name().equals(""))
                    mCountryAutoText.setText(mUser.getCountry_name());

            }
        }
    }

    private class CitiesRequestListener implements RequestListener<JsonCitiesList> {
        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e("SwimmingFragment.Cities", e.getMessage());
            mProgress.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onRequestSuccess(JsonCitiesList cities) {
            // The progress bar shown for the user load is hidden here, once the city list arrives.
            mProgress.setVisibility(View.INVISIBLE);
            if (cities != null) {
                Log.i("SwimmingFragment.Cities", "Ok");

                ArrayList<DictStringRecord> acities = new ArrayList<DictStringRecord>();
                // Unlike the country list, every key is kept here, 0 included.
                for (int c : cities.keySet()) {
                    acities.add(new DictStringRecord(c, cities.get(c)));
                }
                mCityAdapter = new DictStringArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, acities);
                mCityAutoText.setAdapter(mCityAdapter);
                mCityAutoText.setEnabled(true);
                mCityAdapter.notifyDataSetChanged();
                mCityAutoText.addTextChangedListener(mTextCityWatcher);

                // A city already chosen in the form is kept; otherwise the user's is shown when it
                // is in this country's list.
                DictStringRecord city = mCityAdapter.getByRecordId(mRegUser.getmCityId());
                // Matching the user's city by name resolves its id when createRegUser left it at
                // -1; setting the text then lets the city watcher store that id.
                if (city == null)
                    city = mCityAdapter.getByValue(mUser.getCity_name());
                if (city != null)
                    mCityAutoText.setText(city.getValue());

            }

        }
    }

    private void setButtonEnabled() {
            // Enables the button whatever the field contents are.
            mLoginButton.setEnabled(true);
    }

    private HashMap<String, String> getDifferentParams(){
        HashMap<String, String> res = new HashMap<String, String>();
        return res;
    }

}
