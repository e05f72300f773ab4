/*
 * Loads one calendar event by its id and shows its title, dates, running status, place,
 * description and files, with rows that open follow-up screens through
 * CalendarActivity.showFragment. onViewCreated binds the views and click handlers. onStart starts
 * the request manager, reloads the login record and sends the request, and the success callback
 * stores the event in mResultObject and fills the views. The progress indicator and helper text
 * belong to the host activity's layout, so this fragment shows them, hides them and hides the
 * helper again on stop.
 */
package mobi.syderel.sportvisor.presentation.fragments.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DateHelper;
import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonCalendarEventInfo;
import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonCalendarFile;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.calendar.CalendarEventInfoRequest;
import mobi.syderel.sportvisor.presentation.activities.CalendarActivity;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class CalendarEventFragment extends TrackingFragment {

    private TextView mTitle;
    private LinearLayout mOnline;
    private LinearLayout mStart;
    private LinearLayout mPosition;
    private LinearLayout mResult;
    private LinearLayout mTake;
    private TextView mDates;
    private TextView mDateIn;
    private TextView mDateOut;
    private TextView mPlace;
    private TextView mIsNow;
    private TextView mAbout;
    /**
     * Holds the last loaded event; the row click listeners read their links from it, and each
     * successful load replaces it.
     */
    private JsonCalendarEventInfo mResultObject;

    private LinearLayout mFiles;

    int mSporttype;
    int mEvent;

    TextView textViewTitle;

    /**
     * Refreshed in each onStart; null means no stored login, so the take-part row shows a sign-up
     * prompt instead of the registration form.
     */
    private DbLoginInfo mInfo;
    private View mRootView;
    private View mProgress;

    private TextView mHelper;

    private View mPlaceButton;

    /**
     * Started in onStart and stopped in onStop, so requests run only while the fragment is
     * started.
     */
    private SpiceManager spiceManager= new SpiceManager(JacksonSpringAndroidSpiceService.class);



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_calendar_event, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both arguments feed the request and every screen opened from here; an absent key reads
        // as 0.
        mSporttype = getArguments().getInt("sport_number");
        mEvent = getArguments().getInt("event");
        // Looked up in the activity rather than in this fragment's view, because the indicator
        // belongs to the host layout.
        mProgress = getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);
        mTitle = (TextView) mRootView.findViewById(R.id.title);
        mOnline = (LinearLayout) mRootView.findViewById(R.id.online);
        mStart = (LinearLayout) mRootView.findViewById(R.id.start);
        mPosition = (LinearLayout) mRootView.findViewById(R.id.position);
        mResult = (LinearLayout) mRootView.findViewById(R.id.result);
        mTake = (LinearLayout) mRootView.findViewById(R.id.take);


        ((TextView) mOnline.findViewById(R.id.name)).setText("Online-результаты");
        ((TextView) mStart.findViewById(R.id.name)).setText("Стартовый протокол");
        ((TextView) mPosition.findViewById(R.id.name)).setText("Положение");
        ((TextView) mResult.findViewById(R.id.name)).setText("Результаты");
        ((TextView) mTake.findViewById(R.id.name)).setText("Принять участие");

        mDates = (TextView) mRootView.findViewById(R.id.dates);
        mDateIn = (TextView) mRootView.findViewById(R.id.date_in);
        mDateOut = (TextView) mRootView.findViewById(R.id.date_out);
        mPlace = (TextView) mRootView.findViewById(R.id.place);
        mPlaceButton = mRootView.findViewById(R.id.placeframe);
        mIsNow = (TextView) mRootView.findViewById(R.id.is_now);
        mAbout = (TextView) mRootView.findViewById(R.id.about);
        // The helper text also lives in the activity layout; performRequest decides when it
        // becomes visible.
        mHelper = (TextView) getActivity().findViewById(R.id.helper_text);
        mHelper.setText("Нормативы");
        mHelper.setVisibility(View.INVISIBLE);
        mHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putInt("sport_number", mSporttype);
                CalendarActivity activity = (CalendarActivity) getActivity();
                // Opens the norms screen for the current sport; it needs no loaded event data.
                activity.showFragment(new NormsFragment(), arguments);
            }
        });
        mResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                // One PdfFragment screen serves results, position and attached files; only the
                // link argument differs between them.
                arguments.putString("link", mResultObject.getResults());
                arguments.putInt("sport_number", mSporttype);
                CalendarActivity activity = (CalendarActivity) getActivity();
                activity.showFragment(new PdfFragment(), arguments);
            }
        });
        mPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putString("link", mResultObject.getPosition());
                arguments.putInt("sport_number", mSporttype);
                CalendarActivity activity = (CalendarActivity) getActivity();
                activity.showFragment(new PdfFragment(), arguments);
            }
        });


        mPlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen opens only when the event has map content; updateUi also disables
                // this button when the map value is null or empty.
                if(!mResultObject.getYandex_map().isEmpty()){
                    Bundle arguments = new Bundle();
                    arguments.putInt("sport_number", mSporttype);
                    arguments.putString("content",mResultObject.getYandex_map());
                    CalendarActivity activity = (CalendarActivity) getActivity();
                    activity.showFragment(new MapFragment(), arguments);
                }
            }
        });
        mOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putInt("sport_number", mSporttype);
                arguments.putString("url",mResultObject.getOnline_results());
                CalendarActivity activity = (CalendarActivity) getActivity();
                activity.showFragment(new OnlineResultsFragment(), arguments);
            }
        });

        mTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored login the user is offered the sign-in prompt; otherwise the
                // registration form for this event opens.
                if(mInfo==null){
                    showDialog();
                }else{
                    showRegister();
                }
            }
        });
        mFiles = (LinearLayout) mRootView.findViewById(R.id.files);
        super.onViewCreated(view, savedInstanceState);
    }

    private void showDialog(){
        // The positive button starts SocialActivity, and the negative button only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Только зарегистрированные пользователи могут принять участие в соревнованиях")
                .setTitle("Внимание");
        builder.setPositiveButton("Зарегистрироваться", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                Intent intent = new Intent(getActivity(), SocialActivity.class);
                getActivity().startActivity(intent);

            }
        });
        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showRegister(){
        // Passes both the sport number and the event id so the form knows which event the
        // registration is for.
        Bundle arguments = new Bundle();
        arguments.putInt("sport_number", mSporttype);
        arguments.putInt("event",mEvent);
        CalendarActivity activity = (CalendarActivity) getActivity();
        activity.showFragment(new EventRegisterFragment(), arguments);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Календарь: Событие");
        // The manager must be started before performRequest calls execute on it.
        spiceManager.start(getActivity());
        // Reloading here means a login made in SocialActivity is picked up when the user returns
        // and this fragment starts again.
        mInfo = DbLoginInfo.getInfo();
        performRequest();
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            // Stops the manager only if it is running.
            spiceManager.shouldStop();
        }
        // Hidden here because the helper belongs to the activity and should not stay shown after
        // this fragment stops.
        mHelper.setVisibility(View.GONE);
        super.onStop();
    }

    private void performRequest(){
        // The content stays hidden until a non-null result arrives; on failure it stays invisible
        // and only the progress indicator is removed.
        mRootView.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mHelper.setVisibility(View.GONE);
        CalendarEventInfoRequest request = new CalendarEventInfoRequest(mEvent);
        spiceManager.execute(request,new RequestListener<JsonCalendarEventInfo>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mProgress.setVisibility(View.GONE);
                // The norms helper is shown only for swimming events, after success and after
                // failure alike.
                if(mSporttype==SporttypeHelper.SWIMMING){
                    mHelper.setVisibility(View.VISIBLE);
                }else{
                    mHelper.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onRequestSuccess(JsonCalendarEventInfo result) {
                mProgress.setVisibility(View.GONE);
                if(mSporttype==SporttypeHelper.SWIMMING){
                    mHelper.setVisibility(View.VISIBLE);
                }else{
                    mHelper.setVisibility(View.INVISIBLE);
                }
                // A null result leaves the content hidden.
                if(result!=null){
                    updateUi(result);
                    mRootView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void updateUi(JsonCalendarEventInfo result){
        mResultObject = result;
        // Cleared first because onStart reloads on every start; without this, the file rows would
        // be added again each time.
        mFiles.removeAllViews();
        // One listener serves every file row; the tag set below carries the file whose url it
        // opens.
        final View.OnClickListener fileListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ((JsonCalendarFile) v.getTag()).getUrl();
                Bundle arguments = new Bundle();
                arguments.putString("link", url);
                arguments.putInt("sport_number", mSporttype);
                CalendarActivity activity = (CalendarActivity) getActivity();
                activity.showFragment(new PdfFragment(), arguments);
            }
        };
        LayoutInflater inflater = getActivity().getLayoutInflater();
        for(JsonCalendarFile file: mResultObject.getFiles()){
            View fileView = inflater.inflate(R.layout.event_info_item,null);
            ((TextView) fileView.findViewById(R.id.name)).setText(file.getName());
            mFiles.addView(fileView);
            fileView.setTag(file);
            fileView.setOnClickListener(fileListener);
        }
        mTitle.setText(result.getTitle());
        mOnline.setVisibility(result.getOnline_results().isEmpty() ? View.GONE : View.VISIBLE);
        // The start-protocol row is always hidden, whatever the event data holds.
        mStart.setVisibility(View.GONE);
        mPosition.setVisibility(result.getPosition().isEmpty() ? View.GONE : View.VISIBLE);
        mResult.setVisibility(result.getResults().isEmpty() ? View.GONE : View.VISIBLE);
        // An allow_register value of 0 hides the take-part row; any other value shows it.
        mTake.setVisibility(result.getAllow_register() == 0 ? View.GONE : View.VISIBLE);

        mDates.setText(DateHelper.toNice(result.getDate_from()) + " - " + DateHelper.toNice(result.getDate_to()));
        // When a raw date equals the compared placeholder, the view keeps whatever text it already
        // had.
        if (!result.getDate_arrive().equalsIgnoreCase("0000-00-00"))
            mDateIn.setText(result.getNiceDate_arrive());
        if (!result.getDate_leave().equalsIgnoreCase("0000-00-00"))
            mDateOut.setText(result.getNiceDate_leave());
        mPlace.setText(result.getCity());
        String nowstring;
        Date now = Calendar.getInstance().getTime();
        try {
            // The start is parsed as a day start and the end as the start of the following day.
            // If either fails to parse, the status falls back to the undetermined text.
            Date date_from = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(result.getDate_from());
            // For an event running from day D to day D+2, date_to becomes midnight at the start of
            // D+3. So the status is "in progress" from after midnight of D through all of D+2,
            // "not started" before D, and "ended" from D+3 on.
            Calendar endDay = Calendar.getInstance();
            endDay.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(result.getDate_to()));
            endDay.add(Calendar.DAY_OF_MONTH, 1);
            Date date_to = endDay.getTime();
            nowstring = "Закончилось";
            if (now.before(date_to) && now.after(date_from)) {
                // Green is set only for a running event; the other statuses leave the background
                // unchanged.
                mIsNow.setBackgroundColor(Color.GREEN);
                nowstring = "Сейчас идет";
            }
            if (now.before(date_from)) nowstring = "Еще не началось";
        } catch (ParseException e) {
            nowstring = "Не определен";
        }
        mIsNow.setText(nowstring);
        // This overrides the earlier setText, so an empty city shows the undetermined text instead
        // of a blank.
        if(!result.getCity().isEmpty()){
            mPlace.setText(result.getCity());
        }else {
            mPlace.setText("Не определено");
        }
        if(result.getYandex_map() ==null || result.getYandex_map().isEmpty()){
            mPlaceButton.setEnabled(false);
        }else{
            mPlaceButton.setEnabled(true);
        }
        // An empty description leaves the about view untouched, so it keeps any earlier text.
        if(!result.getAbout().isEmpty()) {
            mAbout.setText(Html.fromHtml(result.getAbout()));
        }
    }
}
