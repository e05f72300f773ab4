/*
 * Lets a user ask for a lost password by e-mail or by phone, on a screen whose instance is
 * retained across activity recreation. Two toggle labels switch the single input field between
 * e-mail mode, the default, and phone mode, changing its hint, input type and explanatory text. A
 * text watcher keeps the submit button enabled only while the field is non-empty. Pressing the
 * button sends a restore request through the RoboSpice manager, which runs between onStart and
 * onStop. The listener then shows a toast worded for whichever mode is selected.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonToken;
import mobi.syderel.sportvisor.data.requests.social.profile.PassRestoreRequest;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class PassRestoreFragment extends TrackingFragment {

    /**
     * Bound to the hosting activity in onStart and released in onStop, so requests can be executed
     * only while the fragment is started.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Mirrors whether the input field holds any text; the text watcher updates it and
     * setButtonEnabled reads it.
     */
    private boolean mLoginNotEmpty = false;
    private EditText mLogin;
    private TextView reg;
    private ProgressBar mProgress;
    private Button mLoginButton;
    private TextView mHeader;
    /**
     * ok and decline act as a two-way switch: ok selected means e-mail mode and decline selected
     * means phone mode, and the request listener reads ok.isSelected() to choose its messages.
     */
    private TextView ok;
    private TextView decline;
    private String mEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the same fragment instance, and with it these fields, when the activity is
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        sendScreenview("Социальная сеть: Восстановление пароля");
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_auth_restore_pass, container, false);
        // Arguments are read without a null check, so the fragment must be created with an
        // arguments bundle; a missing "email" key only leaves the field empty later.
        mEmail = getArguments().getString("email");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress bar lives in the activity's layout, not in this fragment's view, so it is
        // looked up through getActivity().
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);

        mLogin = (EditText) view.findViewById(R.id.login);
        reg = (TextView) view.findViewById(R.id.reg);

        mLogin.addTextChangedListener(mTextLoginWatcher);

        mLoginButton = (Button) view.findViewById(R.id.login_button);

        ok = (TextView)view.findViewById(R.id.ok);
        decline = (TextView) view.findViewById(R.id.decline);
        // E-mail mode is selected on every view creation.
        ok.setSelected(true);

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ok) {
                    ok.setSelected(true);
                    decline.setSelected(false);
                    // setText fires mTextLoginWatcher, so clearing the field here disables the
                    // submit button; in phone mode the "+7" prefix set below enables it instead.
                    mLogin.setText("");
                    reg.setText("Введите ваш e-mail, на который вы регистрировались. На этот e-mail будет выслана ссылка на восстановление пароля.");

                    mLogin.setHint("e-mail");
                    mLogin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS); // Text class, e-mail variation
                } else {
                    ok.setSelected(false);
                    decline.setSelected(true);
                    mLogin.setHint("Телефон");
                    reg.setText("Введите номер мобильного телефона, на который вы регистрировались. " +
                            "Сообщение с паролем будет выслано на этот номер.");
                    mLogin.setText("+7");

                    mLogin.setInputType(InputType.TYPE_CLASS_PHONE); // Only Phone
                }
            }
        };

        ok.setOnClickListener(click);

        decline.setOnClickListener(click);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performRequest();
            }
        });

        // The e-mail passed in the arguments is the starting value, but text saved by
        // onSaveInstanceState takes precedence when the view is rebuilt.
        String login = mEmail;

        if (savedInstanceState != null) {
            login = savedInstanceState.getString("login");
        }

        // Null and empty both count as empty. setText below also triggers the watcher, but the
        // explicit setButtonEnabled call is still needed for the empty case, where setText is
        // skipped.
        this.mLoginNotEmpty = (login == null ? false : !login.isEmpty());
        if (this.mLoginNotEmpty)
            mLogin.setText(login);

        setButtonEnabled();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("login", mLogin.getText().toString());
        super.onSaveInstanceState(outState);
    }

    public void performRequest() {
        mProgress.setVisibility(View.VISIBLE);
        // Disabled while the request runs so it cannot be submitted twice; both listener callbacks
        // restore it through setButtonEnabled.
        mLoginButton.setEnabled(false);
        // The raw field text is sent as it stands, whether it holds an e-mail or a phone number.
        PassRestoreRequest request = new PassRestoreRequest(mLogin.getText().toString());
        spiceManager.execute(request, new AuthRequestListener());
    }


    /**
     * A transport failure and a response whose status is not "success" both produce the same
     * check-your-input toast for the current mode.
     */
    private class AuthRequestListener implements PendingRequestListener<JsonToken> {

        @Override
        public void onRequestFailure(SpiceException e) {
            if (ok.isSelected())
                Toast.makeText(getActivity(), "Проверьте правильность указанного адреса e-mail!", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getActivity(), "Проверьте правильность указанного телефона!", Toast.LENGTH_LONG).show();
            mProgress.setVisibility(View.INVISIBLE);
            setButtonEnabled();
            Log.e("AUTH", e.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonToken params) {
            mProgress.setVisibility(View.INVISIBLE);
            setButtonEnabled();
            // Only a non-null token whose status equals "success" counts as success; for example,
            // a status of "error" shows the check-your-input toast.
            if (params==null || !params.getStatus().equals("success")) {
                if (ok.isSelected())
                    Toast.makeText(getActivity(), "Проверьте правильность указанного адреса e-mail!", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(), "Проверьте правильность указанного телефона!", Toast.LENGTH_LONG).show();
            } else {
                if (ok.isSelected())
                    Toast.makeText(getActivity(), "Проверьте Вашу почту.", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(), "Проверьте входящие смс-сообщения.", Toast.LENGTH_LONG).show();
                Log.i("AUTH", "Ok");
            }
        }

        @Override
        public void onRequestNotFound() {

        }
    }

    /**
     * The single place that turns mLoginNotEmpty into the button state.
     */
    private void setButtonEnabled() {
        mLoginButton.setEnabled(mLoginNotEmpty);
    }

    TextWatcher mTextLoginWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Recomputed on every edit, so deleting the last character disables the button at
            // once.
            mLoginNotEmpty = !s.toString().isEmpty();
            setButtonEnabled();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };



}
