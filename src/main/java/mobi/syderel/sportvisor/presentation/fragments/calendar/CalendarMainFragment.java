/*
 * Shows a sport's competition calendar as a list whose header holds past and future tabs plus year
 * and month spinners, and opens an event's details or, for swimming, a norms screen. Control runs
 * as a chain: onStart selects the remembered tab, selectTab clears the last year and month and
 * calls performRequest, and the dates response fills the spinners in initSpinners. The spinners'
 * selection listeners then call performCalendarRequest for the chosen year and month. Each events
 * response is filtered against today's date for the selected tab before it is added to the list.
 * The shared progress bar also blocks tab clicks while a request runs, and a sequence counter lets
 * only the newest events request fill the list.
 */
package mobi.syderel.sportvisor.presentation.fragments.calendar;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DictStringRecord;
import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonCalendarDateList;
import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonCalendarEvent;
import mobi.syderel.sportvisor.data.json_mapping.calendar.JsonCalendarEventList;
import mobi.syderel.sportvisor.data.requests.calendar.CalendarDatesRequest;
import mobi.syderel.sportvisor.data.requests.calendar.CalendarMainRequest;
import mobi.syderel.sportvisor.presentation.activities.CalendarActivity;
import mobi.syderel.sportvisor.presentation.adapters.DictStringSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.adapters.EventsAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

/**
 * Expects to live in a CalendarActivity: the click handlers cast getActivity() to it, and
 * onViewCreated looks up the progress bar, sport name and helper views in the activity's layout.
 */
public class CalendarMainFragment extends TrackingFragment {

    /**
     * Bundle key for the sport; onViewCreated reads it with getInt, which yields 0 when the
     * argument is absent.
     */
    public static final String ARG_SPORT_NUMBER = "sport_number";
    public static final String ARG_EVENT = "event";
    public static final String ARG_PASS = "pass";

    private int mSport_number;
    /**
     * Index into mTabs of the selected tab, 0 for past and 1 for future by insertion order; it
     * survives onStop and onStart, so the same tab is reloaded.
     */
    private int mSection = 0;
    private ListView mList;
    private EventsAdapter mListAdapter;
    private TextView mSportname;
    private TextView mHeadText;
    /**
     * Inflated on its own and added as the list's first row, so adapter positions are list
     * positions minus one.
     */
    private View mHeader;
    private int mPositionTitle;
    private ArrayList<TextView> mTabs;
    private Spinner mYearSpinner;
    private Spinner mMonthSpinner;
    /**
     * Visible only while a request is in flight; tab clicks check it before starting a new load.
     */
    private ProgressBar mProgress;
    /**
     * Started in onStart and asked to stop in onStop; the request chain only runs between the two.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Latest years and months response; null until the first successful dates request, and kept
     * when a later response body is null.
     */
    JsonCalendarDateList mParams = null;

    /**
     * Activity-level link to the norms screen, shown after a request finishes only when the sport
     * is swimming.
     */
    private TextView mHelper;

    protected DrawerLayout mDrawerLayout;

    public CalendarMainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mList = (ListView) inflater.inflate(R.layout.fragment_calendar_personal, container, false);
        // No parent is given, so the view can be attached later with addHeaderView.
        mHeader = inflater.inflate(R.layout.calendar_events_hat, null, false);
        return mList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHeadText = (TextView) mHeader.findViewById(R.id.headerr).findViewById(R.id.header);
        mHeadText.setText("СОРЕВНОВАНИЯ");
        // Added before setAdapter, which older ListView versions require for header views.
        mList.addHeaderView(mHeader);
        mListAdapter=new EventsAdapter(getActivity(), new ArrayList<JsonCalendarEvent>());
        mList.setAdapter(mListAdapter);
        mSport_number = getArguments().getInt(ARG_SPORT_NUMBER);
        mSportname = (TextView) getActivity().findViewById(R.id.sporttype_name);
        mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
        mProgress.setVisibility(View.INVISIBLE);

        mTabs = new ArrayList<TextView>();

        TextView past = (TextView) mHeader.findViewById(R.id.past_tab);
        TextView future = (TextView) mHeader.findViewById(R.id.future_tab);

        // Tags give each tab its meaning; initSpinners and the events listener compare them with
        // "future" to choose which dates to offer and keep.
        past.setTag("past");
        future.setTag("future");

        View.OnClickListener onTabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while any request shows the progress bar, so a second load
                // cannot start mid-flight.
                if (mProgress.getVisibility() != View.VISIBLE) {
                    selectTab(v);
                }
            }
        };

        past.setOnClickListener(onTabClick);
        future.setOnClickListener(onTabClick);

        mTabs.add(past);
        mTabs.add(future);

        mMonthSpinner = (Spinner) mHeader.findViewById(R.id.month);
        mYearSpinner = (Spinner) mHeader.findViewById(R.id.year);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // position 0 is the header view
                if (position < 1) {
                    return;
                }
                // Skip the header row: list position 1 is adapter item 0.
                JsonCalendarEvent item=mListAdapter.getItem(position-1);
                int id =item.getId();
                Bundle data = new Bundle();
                data.putInt(ARG_EVENT, id);
                data.putInt(ARG_SPORT_NUMBER, mSport_number);
                ((CalendarActivity)getActivity()).showFragment(new CalendarEventFragment(), data);
            }
        });

        mHelper = (TextView) getActivity().findViewById(R.id.helper_text);
        mHelper.setText("Нормативы");
        // Hidden until a request completes; the listeners reveal it only for swimming.
        mHelper.setVisibility(View.INVISIBLE);

        mHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                data.putInt(ARG_SPORT_NUMBER, mSport_number);
                ((CalendarActivity) getActivity()).showFragment(new NormsFragment(), data);
            }
        });


    }
    /**
     * Clears the list so events from the previous tab disappear, then loads the sport's year and
     * month options; success rebuilds the spinners, which in turn triggers the events request.
     */
    private void performRequest() {
        mProgress.setVisibility(View.VISIBLE);
        mHelper.setVisibility(View.INVISIBLE);
        mListAdapter.clear();
        CalendarDatesRequest request = new CalendarDatesRequest(mSport_number);
        spiceManager.execute(request, new RequestListener<JsonCalendarDateList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mProgress.setVisibility(View.GONE);

                // Failure and success end the same way: progress hidden, norms link shown only for
                // swimming.
                if (mSport_number == SporttypeHelper.SWIMMING) {
                    mHelper.setVisibility(View.VISIBLE);
                } else {
                    mHelper.setVisibility(View.INVISIBLE);
                }

            }
            @Override
            public void onRequestSuccess(JsonCalendarDateList jsonCalendarDateLists) {
                mProgress.setVisibility(View.GONE);

                if (mSport_number == SporttypeHelper.SWIMMING) {
                    mHelper.setVisibility(View.VISIBLE);
                } else {
                    mHelper.setVisibility(View.INVISIBLE);
                }

                // A null body leaves the spinners and mParams untouched, so no events request
                // follows.
                if (jsonCalendarDateLists != null) {

                    mParams = jsonCalendarDateLists;
                    initSpinners();
                }
            }
        });
    }
    /**
     * Rebuilds both spinners for the current tab, taking months for the first year; once the
     * spinners are laid out, they report their initial selection to the listeners set below.
     */
    private void initSpinners() {
        boolean future = ((String) mTabs.get(mSection).getTag()).equalsIgnoreCase("future");
        DictStringSpinnerAdapter yearAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, mParams.getYears(future));

        // Stays 0 when the tab has no years, and months are then requested for year 0.
        int year_id = 0;

        if(yearAdapter.isEmpty() == false){
            year_id = yearAdapter.getItem(0).getId();
        }

        DictStringSpinnerAdapter monthAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, mParams.getMonths(future, year_id, getResources()));

         mYearSpinner.setAdapter(yearAdapter);
        mMonthSpinner.setAdapter(monthAdapter);

        mYearSpinner.setOnItemSelectedListener(mSelectorYear);
        mMonthSpinner.setOnItemSelectedListener(mSelector);
    }
    /**
     * Last year and month requested; selectTab resets both to 0, so the first spinner report after
     * a reload starts a request unless the selected ids are themselves 0.
     */
    int mMonth = 0;
    int mYear = 0;
    /**
     * Incremented for each events request; each listener keeps the value that was current when it
     * was created.
     */
    private int mCalendarRequestSeq = 0;
    AdapterView.OnItemSelectedListener mSelectorYear = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            //year spinner changed
            String section = (String) mTabs.get(mSection).getTag();
            // Months depend on the chosen year, so the month adapter is replaced; the new
            // adapter's selection then reaches mSelector.
            DictStringSpinnerAdapter monthAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, mParams.getMonths(section.equalsIgnoreCase("future"), ((DictStringRecord) mYearSpinner.getSelectedItem()).getId(), getResources()));
            mMonthSpinner.setAdapter(monthAdapter);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    AdapterView.OnItemSelectedListener mSelector = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            //month spinner changed
            int year = ((DictStringRecord) mYearSpinner.getSelectedItem()).getId();
            int month = ((DictStringRecord) mMonthSpinner.getSelectedItem()).getId();
            // The month spinner can report the same pair twice, once from initSpinners' adapter
            // and again after the year listener rebuilds it for the same year; only a real change
            // of either value starts a request.
            if (year != mYear || mMonth != month) {
                mMonth = month;
                mYear = year;
                performCalendarRequest(mSport_number, year, month);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private class CalendarRequestListener implements PendingRequestListener<JsonCalendarEventList> {
        /**
         * Read from the outer counter when the listener is constructed, right after
         * performCalendarRequest increments it.
         */
        private final int mSeq = mCalendarRequestSeq;

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onRequestFailure(SpiceException e) {
            // Failures skip the sequence check; they hide the progress bar and restore the norms
            // link.
            mProgress.setVisibility(View.GONE);
            if (mSport_number == SporttypeHelper.SWIMMING) {
                mHelper.setVisibility(View.VISIBLE);
            } else {
                mHelper.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onRequestSuccess(JsonCalendarEventList params) {
            // Only the latest events request may fill the list.
            if (mSeq != mCalendarRequestSeq) {
                // Example: requests are made with the counter at 1 and then 2; if the first
                // answers after the second has started, 1 != 2 and its events are dropped.
                return;
            }
            mProgress.setVisibility(View.GONE);
            if (mSport_number == SporttypeHelper.SWIMMING) {
                mHelper.setVisibility(View.VISIBLE);
            } else {
                mHelper.setVisibility(View.INVISIBLE);
            }
            if (params != null && !params.isEmpty()) {
                // The tab is read when the response arrives, not when the request was made.
                boolean future = ((String) mTabs.get(mSection).getTag()).equalsIgnoreCase("future");
                Calendar c = Calendar.getInstance();
                Date now = c.getTime();
                // Zero-padded yyyy-MM-dd strings sort in the same order as their dates, so the
                // filter below compares them with String.compareTo.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String nows = df.format(now);
                // The past tab keeps events that ended before today, and the future tab keeps
                // events starting today or later; an event that began earlier and ends today or
                // later matches neither.
                for (JsonCalendarEvent jce : params) {
                    // past tab: events already over; future tab: events not yet started
                    if (!future && nows.compareTo(jce.getDate_to()) > 0
                            || future && nows.compareTo(jce.getDate_from()) <= 0) {
                        mListAdapter.add(jce);
                    }
                }

                mListAdapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Empties the list and shows progress, so the list stays empty until the matching response
     * arrives; the request constructor takes month before year.
     */
    private void performCalendarRequest(int sportNumber, int year, int month) {
        mHelper.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        mListAdapter.clear();
        CalendarMainRequest request = new CalendarMainRequest(sportNumber, month, year);
        // Incremented before the listener is built so that the listener captures this request's
        // number.
        mCalendarRequestSeq++;
        spiceManager.execute(request, new CalendarRequestListener());
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenview("Календарь: События");
        // Must start before selectTab, whose chain executes requests on this manager.
        spiceManager.start(getActivity());
        // Every start reloads the remembered tab, fetching fresh dates and then events.
        selectTab(mTabs.get(mSection));

    }

    private void selectTab(View v) {
        // v must be one of mTabs; any other view gives -1, and later mTabs.get(mSection) calls
        // would then throw.
        mSection = mTabs.indexOf(v);
        for (TextView tv : mTabs) {
            tv.setSelected(v == tv);
        }
        // Forget the last pair so the coming spinner selection counts as new.
        mMonth = 0;
        mYear = 0;
        performRequest();
    }

    @Override
    public void onStop() {

        if (spiceManager.isStarted())
            spiceManager.shouldStop();
        // Hides the activity-level norms link so it does not stay on screen after this fragment
        // stops.
        mHelper.setVisibility(View.GONE);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

    }


}
