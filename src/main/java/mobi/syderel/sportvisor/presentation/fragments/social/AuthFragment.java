/*
 * Login screen that sends the typed login and password as an AuthRequest and, on success, stores
 * the login, hands the token to SocialActivity and moves on. Two TextWatchers keep a flag per
 * field, and the login button is enabled only while both flags are true. The login field is
 * prefilled from the stored "login" value, while saved instance state restores both fields. On
 * success the next screen is ProfileFragment when the arguments hold a "user" key, otherwise
 * NewsFragment. Two underlined links open the register screen and the password-restore screen.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonToken;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbSavedValue;
import mobi.syderel.sportvisor.data.requests.social.profile.AuthRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class AuthFragment extends TrackingFragment {
    private EditText mLogin;
    private EditText mPassword;
    public static final String CODE_ARG = "code";
    public static final String EMAIL_ARG = "email";

    private Button mLoginButton;
    private TextView mRegLink;
    private TextView mRestoreLink;
    private ProgressBar mProgress;

    public AuthFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * Started in onStart and stopped in onStop, so requests run only while the fragment is
     * visible.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());

        sendScreenview("Социальная сеть: Авторизация");
    }

    @Override
    public void onStop() {
        if(spiceManager.isStarted()) { spiceManager.shouldStop(); }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_auth, container, false);
    }

    /**
     * Mirror whether each field has text; setButtonEnabled reads only these flags.
     */
    private boolean mLoginNotEmpty = false;
    private boolean mPassNotEmpty = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress bar lives in the activity layout and stays invisible until a login request
        // starts.
        mProgress = (ProgressBar)getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);

        mLogin = (EditText)view.findViewById(R.id.login);
        mPassword = (EditText)view.findViewById(R.id.password);

        // Watchers are attached before the prefill below, so the setText calls there also update
        // the flags.
        mLogin.addTextChangedListener(mTextLoginWatcher);
        mPassword.addTextChangedListener(mTextPassWatcher);
        mLoginButton = (Button)view.findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performRequest();
            }
        });

        mRegLink = (TextView)view.findViewById(R.id.reg);
        mRestoreLink = (TextView)view.findViewById(R.id.restore);

        // The underline span covers the whole register string, from 0 to its length.
        SpannableString register = new SpannableString(getString(R.string.register));
        register.setSpan(new UnderlineSpan(), 0, register.length(), 0);
        mRegLink.setText(register);
        mRegLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SocialActivity)getActivity()).showFragment(new RegisterFragment(), new Bundle());
            }
        });
        // Same full-length underline as the register link.
        SpannableString restore = new SpannableString(getString(R.string.restore));
        restore.setSpan(new UnderlineSpan(), 0, restore.length(), 0);
        mRestoreLink.setText(restore);
        mRestoreLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restore screen gets a null code and the login text as its email.
                Bundle args = new Bundle();
                args.putString(CODE_ARG, null);
                args.putString(EMAIL_ARG, mLogin.getText().toString());

                Fragment prf = new PassRestoreFragment();
                prf.setArguments(args);
                ((SocialActivity)getActivity()).showFragment(prf, args);
            }
        });

        // The last successful login is stored under "login"; a missing value becomes "" so isEmpty
        // below is safe.
        String s = DbSavedValue.getValueFromDb("login");
        if (s==null)
            s = "";

        String pass = "";

        // Saved state replaces the stored login, for example restoring the typed text after a
        // rotation, and also restores the password.
        if (savedInstanceState!=null) {
            s = savedInstanceState.getString("login");
            pass = savedInstanceState.getString("password");
        }

        // For example, a stored login "anna" with no saved state gives a true login flag and a
        // false password flag, so the button starts disabled.
        mLoginNotEmpty = !s.isEmpty();
        mPassNotEmpty = !pass.isEmpty();

        if (mLoginNotEmpty)
            mLogin.setText(s);
        if (mPassNotEmpty)
            mPassword.setText(pass);

        // Syncs the button with the flags computed above.
        setButtonEnabled();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both field texts are saved here and read back in onViewCreated.
        outState.putString("login", mLogin.getText().toString());
        outState.putString("password", mPassword.getText().toString());
        super.onSaveInstanceState(outState);
    }

    private void setButtonEnabled() {
        // Enabled only when both fields are non-empty; the request listener also calls this to
        // re-enable the button after a response.
        mLoginButton.setEnabled(mLoginNotEmpty && mPassNotEmpty);
    }

    TextWatcher mTextLoginWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Recomputed on every edit, so clearing the field disables the button at once.
            mLoginNotEmpty = !s.toString().isEmpty();
            setButtonEnabled();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    TextWatcher mTextPassWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Same check for the password field.
            mPassNotEmpty = !s.toString().isEmpty();
            setButtonEnabled();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void performRequest() {
        // Shown until either listener callback hides it.
        mProgress.setVisibility(View.VISIBLE);
        // The button is disabled while the request is pending so repeated taps do not send
        // duplicate logins. The success and failure paths re-enable it from the field flags.
        mLoginButton.setEnabled(false);
        AuthRequest request = new AuthRequest(mLogin.getText().toString(),
                mPassword.getText().toString());
        // An always-expired cache duration, so a cached token is never returned in place of a fresh
        // login.
        spiceManager.execute(request, AuthRequest.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new AuthRequestListener());
    }

    private class AuthRequestListener implements PendingRequestListener<JsonToken> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // A failed request shows an error toast, hides the progress bar and restores the
            // button from the field flags.
            Toast.makeText(getActivity(), "Ошибка регистрации. Проверьте логин или пароль", Toast.LENGTH_LONG).show();
            mProgress.setVisibility(View.INVISIBLE);
            setButtonEnabled();
            Log.e("AUTH", e.getMessage());
        }

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onRequestSuccess(JsonToken params) {
            mProgress.setVisibility(View.INVISIBLE);
            setButtonEnabled();

            // A null token or a status of "login error" is treated as a failed login, with the
            // same toast as a request failure.
            if (params == null || params.getStatus().equals("login error")) {
                Toast.makeText(getActivity(), "Ошибка регистрации. Проверьте логин или пароль", Toast.LENGTH_LONG).show();
            } else {
                // The login is stored only after a successful response, so the next prefill uses a
                // login that worked.
                DbSavedValue dbv = new DbSavedValue("login", mLogin.getText().toString());

                dbv.saveToDb();

                Log.i("AUTH", "Ok");
                ((SocialActivity)getActivity()).setInfo(params.toDbInfo());
                // Arguments must be present here; they are passed unchanged to the next screen.
                if (!getArguments().containsKey("user")) {
                    ((SocialActivity)getActivity()).showFragment(new NewsFragment(), getArguments());
                } else {
                    ((SocialActivity)getActivity()).showFragment(new ProfileFragment(), getArguments());
                }
            }
        }
    }
}
