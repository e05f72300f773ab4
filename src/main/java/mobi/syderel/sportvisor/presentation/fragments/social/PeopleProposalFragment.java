/*
 * Shows the people proposed as matches during registration and completes sign-up with the ones the
 * user ticks. The proposal list and the person being registered arrive as bundles in the fragment
 * arguments, under "prop" and "pers". The list feeds a ProposalAdapter, whose checked ids are
 * gathered when the button is pressed. The person's parameters and those ids are then posted
 * through RoboSpice, which runs between onStart and onStop. On success the login is stored, the
 * returned info goes to the SocialActivity host and the news screen is shown; otherwise a dialog
 * explains the error and the button is enabled again.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonToken;
import mobi.syderel.sportvisor.data.json_mapping.social.people_proposal.JsonPeopleProposal;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbSavedValue;
import mobi.syderel.sportvisor.data.presentation.RegisterPerson;
import mobi.syderel.sportvisor.data.requests.social.profile.PostRegisterRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.ProposalAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

import roboguice.util.temp.Strings;

public class PeopleProposalFragment extends TrackingFragment {

    /**
     * Started against the activity in onStart and stopped in onStop, so requests run only while
     * the fragment is started.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private Button mOkButton;
    private ProgressBar mProgress;
    private ListView mPropList;
    private JsonPeopleProposal mProposal = null;
    /**
     * The person being registered, rebuilt from the arguments; its toParams map forms the base of
     * the request parameters.
     */
    private RegisterPerson mUser;
    private ProposalAdapter mPropAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retains the instance so that mUser, mProposal and the adapter's checked state survive
        // activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        sendScreenview("Социальная сеть: Совпадения спортсменов");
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
        return inflater.inflate(R.layout.fragment_auth_people_proposal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A progress bar shared from the activity layout, hidden until a request starts.
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);
        mOkButton = (Button) view.findViewById(R.id.login_button);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performRegistrationRequest();
                // Disabled after the request is queued; each failure path in RegRequestListener
                // re-enables it, while success navigates away.
                mOkButton.setEnabled(false);
            }
        });
        mPropList = (ListView) view.findViewById(R.id.proposals);
        // Without arguments, mProposal, mUser and mPropAdapter stay null and the list stays empty.
        if (getArguments()!=null) {
            mProposal = JsonPeopleProposal.fromBundle(getArguments().getBundle("prop"));
            mUser = RegisterPerson.fromBundle(getArguments().getBundle("pers"));
            mPropAdapter = new ProposalAdapter(getActivity(), mProposal.getList());
            mPropList.setAdapter(mPropAdapter);
        }

    }

    /**
     * Saves nothing of its own, because state is kept by instance retention and the arguments
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }



    public void performRegistrationRequest() {
        mProgress.setVisibility(View.VISIBLE);
        HashMap<String, String> pars = mUser.toParams();

        // Собираем выбранные id в строку
        ArrayList<Integer> li = mPropAdapter.getChecked();
        // The array has one slot per checked id, so the join below yields exactly those ids.
        String[] ss = new String[li.size()];

        for (Integer i : li) {
            ss[li.indexOf(i)] = i.toString();
        }

        // The ids are comma-joined: for example, checked ids 12 and 40 give {"12","40"} and then
        // "12,40", sent as people_id alongside the person's fields.
        String people_id = Strings.join(",", ss);

        pars.put("people_id", people_id);
        PostRegisterRequest request = new PostRegisterRequest(pars);
        spiceManager.execute(request, new RegRequestListener());
    }

    private class RegRequestListener implements PendingRequestListener<JsonToken> {

        @Override
        public void onRequestFailure(SpiceException e) {
            Toast.makeText(getActivity(), "Ошибка сервиса регистрации!", Toast.LENGTH_LONG).show();
            mOkButton.setEnabled(true);
            mProgress.setVisibility(View.INVISIBLE);
            Log.e("AUTH", e.getMessage());
        }

        @Override
        public void onRequestSuccess(JsonToken params) {
            mProgress.setVisibility(View.INVISIBLE);
            // Success requires a non-null token whose status is exactly "success". The casts below
            // require the fragment to be hosted by SocialActivity.
            if (params!=null && params.getStatus().equals("success")) {
                // Закидываем в базу логин

                new DbSavedValue("login", mUser.getmEmail()).saveToDb();

                ((SocialActivity)getActivity()).setInfo(params.toDbInfo());

                ((SocialActivity)getActivity()).showFragment(new NewsFragment(), new Bundle());


                Log.i("AUTH", "Ok");
            } else {
                mOkButton.setEnabled(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
                // The dialog's OK button only dismisses it.
                builder.setTitle("ВНИМАНИЕ!")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                // A null token, or any status containing "error" in any letter case, shows a
                // generic message; any other status text is shown as the message itself.
                if (params == null || params.getStatus().toLowerCase().contains("error")) {
                    builder.setMessage("Неизвестная ошибка регистрации!");
                } else {
                    builder.setMessage(params.getStatus());
                }

                builder.create();
                builder.show();
            }
        }

        @Override
        public void onRequestNotFound() {

        }
    }

}
