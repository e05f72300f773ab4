/*
 * Builds an event registration form made of rows, each with a style spinner, a distance spinner
 * and a result field, and posts the rows to the server. onStart loads the swimming parameters,
 * which reveals the form and adds the first row. Picking a style in a row fetches that style's
 * distances for the same row, and picking a distance fetches the user's existing record to prefill
 * the result. Three parallel lists hold the row controls by index, and createData reads them to
 * build the JSON that performSendRequest posts with the login token and event id. All requests go
 * through spiceManager, which runs only between onStart and onStop.
 */
package mobi.syderel.sportvisor.presentation.fragments.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DictStringRecord;
import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonRegisterData;
import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonRegisterItem;
import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonRegisterItems;
import mobi.syderel.sportvisor.data.json_mapping.dicts.swimming.JsonSwimmingDistance;
import mobi.syderel.sportvisor.data.json_mapping.dicts.swimming.JsonSwimmingDistancesList;
import mobi.syderel.sportvisor.data.json_mapping.dicts.swimming.JsonSwimmingParams;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.calendar.GetRecordRequest;
import mobi.syderel.sportvisor.data.requests.calendar.PostRegisterRequest;
import mobi.syderel.sportvisor.data.requests.dicts.swimming.SwimmingDistancesRequest;
import mobi.syderel.sportvisor.data.requests.dicts.swimming.SwimmingParamsRequest;
import mobi.syderel.sportvisor.presentation.adapters.DictStringSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

import org.codehaus.jackson.map.ObjectMapper;

public class EventRegisterFragment extends TrackingFragment {

    /**
     * Started in onStart and asked to stop in onStop; every request below is executed through it.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private LinearLayout mRootView;
    TextView textViewTitle;
    int mSporttype;
    /**
     * Event id from the "event" argument; it is sent with both the record lookup and the
     * registration.
     */
    int mEvent;
    private DbLoginInfo mInfo;

    /**
     * Set only by a successful parameters request; addViewItem reads its styles map, so the add
     * button is shown only after this is filled.
     */
    private JsonSwimmingParams  mParams;

    /**
     * Row controls are kept in three parallel lists so that index i in each list belongs to the
     * same row; createData depends on this, so any add or remove must touch all three.
     */
    ArrayList<Spinner> mStyles = new ArrayList<Spinner>();
    ArrayList<Spinner> mDistances = new ArrayList<Spinner>();
    ArrayList<EditText> mResults = new ArrayList<EditText>();

    private View mProgress;
    private ImageButton mAdd;
    private View mSend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calendar_register, container, false);

        mRootView = (LinearLayout)v.findViewById(R.id.records);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        mSporttype = getArguments().getInt("sport_number");
        mEvent = getArguments().getInt("event");

        // The progress view and the add button are looked up in the host activity rather than in
        // this fragment's layout, so their visibility changes here affect the activity's shared
        // controls.
        mProgress = getActivity().findViewById(R.id.in_progress);

        // Hidden until the swimming parameters arrive, because adding a row needs mParams.
        mAdd = (ImageButton)getActivity().findViewById(R.id.addnews);  mAdd.setVisibility(View.GONE);
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addViewItem();
            }
        });

        mSend = view.findViewById(R.id.login_button);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSendRequest();
            }
        });

        mProgress.setVisibility(View.INVISIBLE);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart(){
        super.onStart();

        sendScreenview("Кадендарь: Регистрация на соревнование");
        spiceManager.start(getActivity());

        // Login info is reread on each start; its token goes into the record and registration
        // requests.
        mInfo = DbLoginInfo.getInfo();

        // Runs on every start, and performRequest clears the rows first, so returning to this
        // screen discards anything already entered.
        performRequest();
    }

    @Override
    public void onStop(){
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    private void clearView() {

        // Views and lists are emptied together so the lists stay aligned with the rows.
        mRootView.removeAllViews();
        mStyles.clear();
        mDistances.clear();
        mResults.clear();
    }

    private void performRequest() {

        // The form stays hidden and the add button stays gone until the parameters load; on
        // failure or a null result they remain so, and only the progress view changes.
        mRootView.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mAdd.setVisibility(View.GONE);

        clearView();

        SwimmingParamsRequest request = new SwimmingParamsRequest();

        spiceManager.execute(request, new RequestListener<JsonSwimmingParams>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {

                mProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onRequestSuccess(JsonSwimmingParams result) {

                mProgress.setVisibility(View.GONE);

                if (result != null) {
                    mAdd.setVisibility(View.VISIBLE);
                    mRootView.setVisibility(View.VISIBLE);

                    mParams = result;
                    // Creates the first row once the parameters are known.
                    addViewItem();
                }
            }

        });
    }

    private void addViewItem() {

        final View vv = getActivity().getLayoutInflater().inflate(R.layout.register_fragment_item, null);
        final Spinner styleSpinner = (Spinner)vv.findViewById(R.id.disc);
        final Spinner distSpinner = (Spinner)vv.findViewById(R.id.length);
        final EditText resultEdit = (EditText)vv.findViewById(R.id.record);
        ImageView del = (ImageView)vv.findViewById(R.id.del);

        // Rows are appended to the end of the container and to the end of each list, so the list
        // order matches the on-screen order.
        mRootView.addView(vv);

        // Only the first row hides its delete icon; later rows show it. For example, with three
        // rows the first has no icon and the second and third do.
        if (mRootView.getChildCount() == 1) {
            del.setVisibility(View.GONE);
        }
        else {
            del.setVisibility(View.VISIBLE);
        }

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Refuses to remove the last remaining row, so the form always keeps at least one.
                if (mRootView.getChildCount() > 1) {

                    mStyles.remove(styleSpinner);
                    mDistances.remove(distSpinner);
                    mResults.remove(resultEdit);
                    mRootView.removeView(vv);
                }
            }
        });

        mStyles.add(styleSpinner);
        mDistances.add(distSpinner);
        mResults.add(resultEdit);

        ArrayList<DictStringRecord> styles = new ArrayList<DictStringRecord>();
        // One spinner entry per key in the styles map (id to name), in the map's iteration order.
        for (Integer s : mParams.getStyles().keySet()) {
            styles.add(new DictStringRecord(s, mParams.getStyles().get(s)));
        }

        styleSpinner.setAdapter(new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, styles));
        // Each selection, including the spinner's first one after the adapter is set, starts a
        // distance request for this row only.
        styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                int style = ((DictStringSpinnerAdapter) parent.getAdapter()).getItem(pos).getId();

                performDistanceRequest(style, distSpinner, resultEdit);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Fills one row's distance spinner for the given style. A new adapter replaces the old list,
     * so an earlier distance choice in that row is dropped.
     */
    private void performDistanceRequest(final int style, final Spinner distSpinner, final EditText resultEdit) {

        SwimmingDistancesRequest request = new SwimmingDistancesRequest(style);

        spiceManager.execute(request, new RequestListener<JsonSwimmingDistancesList>() {

            // On failure the distance spinner keeps its previous list; if it never had one, its
            // selection stays null, and performSendRequest will not send.
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(JsonSwimmingDistancesList result) {

                if (result != null) {

                    ArrayList<DictStringRecord> distances = new ArrayList<DictStringRecord>();
                    for (JsonSwimmingDistance dist : result) {
                        distances.add(new DictStringRecord(dist.getId(), dist.getDistance()));
                    }

                    distSpinner.setAdapter(new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, distances));
                    distSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                            int dist = ((DictStringSpinnerAdapter) parent.getAdapter()).getItem(pos).getId();

                            // The style passed here is the one this distance list was loaded for,
                            // captured when the request was made.
                            performRecordsRequest(style, dist, resultEdit);
                        }
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            }
        });

    }

    /**
     * Looks up the user's stored result for this style, distance and event, using the login token.
     */
    private void performRecordsRequest(int style, int dist, final EditText resultEdit) {

        GetRecordRequest request = new GetRecordRequest(style, dist, mEvent, mInfo.getToken());

        spiceManager.execute(request, new RequestListener<String>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(String result) {
                // Only a non-empty answer overwrites the field, so an empty reply keeps whatever
                // the user typed.
                if (result != null && !result.isEmpty()) {
                    resultEdit.setText(result);
                }
            }
        });
    }

    private void performSendRequest() {

        // If any row has no selected distance, for example because its distances have not loaded
        // yet, sending stops here without any message.
        for (Spinner d : mDistances) {
            if (d.getSelectedItem() == null) {
                return;
            }
        }

        Log.i("EVENT", "" + mEvent);
        Log.i("DATA", createData());

        // Controls are locked while the request runs. Failure, or any status other than "success"
        // (compared ignoring case), unlocks them. Success leaves them locked and shows the dialog.
        mAdd.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        mSend.setEnabled(false);

        PostRegisterRequest request = new PostRegisterRequest(mInfo.getToken(), mEvent, createData());

        spiceManager.execute(request, new RequestListener<JsonStatus>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {

                Log.i("RegisterError", spiceException.getLocalizedMessage());

                mAdd.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                mSend.setEnabled(true);
            }

            @Override
            public void onRequestSuccess(JsonStatus result) {

                if (result != null && result.getStatus().equalsIgnoreCase("success")) {
                    showOkDialog();
                } else {
                    mAdd.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    mSend.setEnabled(true);
                }
            }
        });
    }


    /**
     * Walks the rows by index, taking the selected style id, the selected distance id and the
     * result text as typed, wraps them in JsonRegisterData and serializes it with Jackson. If
     * serialization throws, the error is logged and an empty string is returned.
     */
    private String createData() {

        String s = "";

        int count = mResults.size();
        JsonRegisterItems data = new JsonRegisterItems();

        for (int i = 0; i < count; i ++) {
            // The casts rely on the spinner adapters holding DictStringRecord entries, which
            // addViewItem and performDistanceRequest supply.
            int style = ((DictStringRecord)mStyles.get(i).getSelectedItem()).getId();
            int dist = ((DictStringRecord)mDistances.get(i).getSelectedItem()).getId();
            String res = mResults.get(i).getText().toString();

            data.add(new JsonRegisterItem(style, dist, res));
        }

        JsonRegisterData dataObject = new JsonRegisterData(data);

        // create mapper
        ObjectMapper mapper = new ObjectMapper();

        try {
            s = mapper.writeValueAsString(dataObject);
        }
        catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage());
        }

        return s;
    }

    /**
     * Shown only after a "success" status. OK leaves the screen through the activity's back
     * action, and the controls stay locked until then.
     */
    private void showOkDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("На ваши контакты по указанным e-mail и телефонному номеру, а так же в личном сообщении в социальной сети SportVisor мы вышлем информацию о статусе вашего участия в соревновании.").setTitle("Спасибо за подачу заявки!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                getActivity().onBackPressed();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
