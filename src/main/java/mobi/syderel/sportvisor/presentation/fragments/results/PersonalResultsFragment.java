/*
 * Shows one athlete's profile header and a tabbed table of their events, results or records for
 * one sport type, fetched through a RoboSpice manager. Arguments read in onCreateView give the
 * person and the sport. onViewCreated binds the header, the three tabs and two views owned by the
 * activity: the progress bar and the social button. onStart then loads the avatar when a URL is
 * given and, after that, selects the current tab. Selecting a tab stores its index in mSection and
 * sends a request whose section is the tab's tag, and the listener rebuilds the table. mSection
 * and mSporttype together choose the row layout, the sort menu entries and the comparator, so
 * those three switches must stay in step.
 */
package mobi.syderel.sportvisor.presentation.fragments.results;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.simple.BitmapRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonAthleticsResult;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonEventItem;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonGymnasticsResult;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonPersonalRecord;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonPersonalResults;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonSkatingResult;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonSkiingResult;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonSwimmingResult;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.results.PersonalResultsRequest;
import mobi.syderel.sportvisor.presentation.activities.ResultActivity;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

import roboguice.util.temp.Strings;

public class PersonalResultsFragment extends TrackingFragment {
	
	/**
	 * Bundle keys put into the arguments of PassageTableFragment and ResultTeamMembersFragment.
	 * ARG_SPORT_NUMBER is also read from this fragment's own arguments in onCreateView.
	 */
	protected static final String ARG_PASS_NUMBER = "passage";
	public static final String ARG_SPORT_NUMBER = "sport_number";
	public static final String ARG_APP_NUMBER = "application";
	
	/**
	 * Person data copied from the arguments in onCreateView. A null avatar URL makes onStart skip
	 * the image download.
	 */
	private String mPeopleAva;
	private String mPeopleName;
	private String mPeopleSName;
	private String mPeopleCity;
	private String mPeopleCountry;
	private int mPeopleYear;
	private int mPeopleId;
	
	private TextView mName;
	private TextView mYear;
	private TextView mPlace;
	private ImageView mAva;
	
	private ProgressBar mProgress;
	private TableLayout mResTable;
	private ImageButton mSortButton;
	private ImageButton mSocialAdd;
	
	/**
	 * One of the SporttypeHelper constants. Inside the results tab it picks the row layout, the
	 * sort entries and the comparator. A value not listed in those switches yields no rows and an
	 * empty sort menu.
	 */
	private int mSporttype;
	/**
	 * Tabs in the fixed order events, results, records, so an index in this list equals mSection
	 * and the case numbers 0 to 2 used in createTable, createPopup and compareResults.
	 */
	private ArrayList<TextView> mTabs;
	/**
	 * Starts on the results tab unless the saved state in onCreateView gives another index.
	 */
	private int mSection = 1;
	
	private View mRootView;
	
	/**
	 * Started in onStart and asked to stop in onStop. Both the avatar download and the results
	 * requests run through it.
	 */
	private SpiceManager spiceManager = new SpiceManager(
		JacksonSpringAndroidSpiceService.class);
	
	/**
	 * Opens the team members view for the application number held as an Integer tag on the clicked
	 * view, passing the current sport type along. A view whose tag is not an Integer fails at the
	 * cast.
	 */
	View.OnClickListener mOnChampClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int app = (Integer)v.getTag();
			Bundle args = new Bundle();
			args.putInt(ARG_SPORT_NUMBER, mSporttype);
			args.putInt(ARG_APP_NUMBER, app);
			((ResultActivity)getActivity()).showFragment(new ResultTeamMembersFragment(), args);
		}
	};
	
	/**
	 * Opens the passage table for the passage number held as an Integer tag on the clicked view,
	 * together with the current sport type.
	 */
	View.OnClickListener mOnArrowClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int pass = (Integer)v.getTag();
			Bundle args = new Bundle();
			args.putInt(ARG_SPORT_NUMBER, mSporttype);
			args.putInt(ARG_PASS_NUMBER, pass);
			((ResultActivity)getActivity()).showFragment(new PassageTableFragment(), args);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance and its fields across activity re-creation. The views are still
		// rebuilt through onCreateView and onViewCreated.
		setRetainInstance(true);

	}

	@Override
	public void onStart() {
		super.onStart();
		sendScreenview("Результаты: Персональные результаты");
		
		
		// The social button belongs to the activity. It stays hidden until a results request
		// finishes and the listener decides whether to show it.
		mSocialAdd.setVisibility(View.INVISIBLE);
		// The manager must be started before the first execute below.
		spiceManager.start(getActivity());
		String tag = (String)mTabs.get(mSection).getTag();

		// Without an avatar URL the tab loads at once. Otherwise the results request starts only
		// from the avatar callback, after the image is set on success.
		if(mPeopleAva == null)
			selectTab(mTabs.get(mSection));
		else
			takeAvaAndStart();
	}
	
	/**
	 * Downloads the avatar into a file named per person in the app's files directory, so person 42
	 * gives team_42. On success or failure it then selects the current tab. The progress bar shown
	 * here also blocks tab clicks, and it stays visible until the results request ends.
	 */
	private void takeAvaAndStart(){
		String filename="team_"+mPeopleId;
		File file = new File(mAva.getContext().getFilesDir(), filename);
		mProgress.setVisibility(View.VISIBLE);
		spiceManager.execute(new BitmapRequest(mPeopleAva, file),
			new RequestListener<Bitmap>() {

				@Override
				public void onRequestFailure(SpiceException spiceException) {
					selectTab(mTabs.get(mSection));
				}

				@Override
				public void onRequestSuccess(final Bitmap result) {
					// The bitmap can be null, so the image is set and revealed only when both the
					// view and the result exist. The tab is selected either way.
					if(mAva != null && result != null){
						mAva.setImageBitmap(result);
						mAva.setVisibility(View.VISIBLE);
					}
					selectTab(mTabs.get(mSection));
					
				}
			});
	}
	
	@Override
	public void onStop() {
		// Only a manager that was started is asked to stop.
		if(spiceManager.isStarted()){
			spiceManager.shouldStop();
		}
		// GONE keeps the activity's button from staying on screen after this fragment stops.
		mSocialAdd.setVisibility(View.GONE);
		
		super.onStop();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the section is read back, in onCreateView. The person and the sport type are taken
		// from the arguments again.
		outState.putInt("sporttype", mSporttype);
		outState.putInt("people", mPeopleId);
		outState.putInt("section", mSection);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(R.layout.fragment_personal_results, container, false);
		mResTable = (TableLayout) mRootView.findViewById(R.id.restable);
		// The sort button lives inside the table. clearTable always keeps child 0, so the row at
		// index 0 is never rebuilt.
		mSortButton = (ImageButton)mResTable.findViewById(R.id.sort_but);
		mSortButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PopupMenu pop = createPopup(v);
				
				pop.show();
				pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(final MenuItem item) {
						// Rows are read back from the table itself. Each data row carries its
						// result object as tag, and rows with a null tag (underline rows, record
						// bottoms, any untagged row) are skipped. The sort therefore works on what
						// the last build put there, without a separate list.
						if(mResTable.getChildCount()>0){
							ArrayList<Object> tags = new ArrayList<Object>();
							for(int i = 0;i<mResTable.getChildCount();i++){
								Object o = mResTable.getChildAt(i).getTag();
								if(o != null)
									tags.add(o);
							}
							
							// The menu item ids created in createPopup are the keys compareResults
							// switches on. An id it does not handle yields 0 for every pair, and
							// since Collections.sort is stable the order stays unchanged.
							Collections.sort(tags,new Comparator<Object>(){

								@Override
								public int compare(Object lhs,
										Object rhs) {
									return compareResults(lhs, rhs, item.getItemId());
								}
								
							});
							
							// The rows are rebuilt in sorted order for the current mSection and
							// mSporttype. The header row at index 0 is left in place.
							clearTable();
							createTable(tags);	
						}
						return false;
					}
				});
			}
		});
		
		// getArguments must not be null here. getInt returns 0 for a missing key.
		mSporttype = getArguments().getInt(ARG_SPORT_NUMBER);
		
		mPeopleId = getArguments().getInt("people_id");
		mPeopleName = getArguments().getString("pname");
		mPeopleSName = getArguments().getString("psname");
		mPeopleCountry = getArguments().getString("pcountry");
		mPeopleCity = getArguments().getString("pcity");
		mPeopleYear = getArguments().getInt("pyear");
		mPeopleAva = getArguments().getString("pava");
		
		// Only the tab index is restored. The retained instance keeps the other fields anyway.
		if(savedInstanceState != null){
			mSection = savedInstanceState.getInt("section");
		}
		
		return mRootView;
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The table stays hidden until a response with at least one item arrives.
		mResTable.setVisibility(View.GONE);
		
		mAva = (ImageView)view.findViewById(R.id.team_logo);		
		mName = (TextView)view.findViewById(R.id.team_name);
		mYear = (TextView)view.findViewById(R.id.team_country);
		mPlace = (TextView)view.findViewById(R.id.team_city);
		mAva.setBackgroundColor(Color.WHITE);
		mName.setText(mPeopleName+" "+mPeopleSName);
		// A year of 0, which is also what a missing key gives, leaves the line empty. A year of
		// 1990 gives "1990 г.р.".
		String year = "";
		if(mPeopleYear != 0)
			year = mPeopleYear+" г.р.";
		mYear.setText(year);
		// Country and city are joined only when present. Both give "Country, City", one gives that
		// value alone, and neither gives an empty text.
		ArrayList<String> tmp = new ArrayList<String>();
		if(mPeopleCountry != null)
			tmp.add(mPeopleCountry);
		if(mPeopleCity != null)
			tmp.add(mPeopleCity);
		mPlace.setText(Strings.join(", ", tmp.toArray()));
		// The progress bar is looked up in the activity, not in this fragment's view.
		mProgress = (ProgressBar)getActivity().findViewById(R.id.in_progress);
		mProgress.setVisibility(View.GONE);
		
		// Инициализация статических элементов
		mTabs = new ArrayList<TextView>();
		TextView events = (TextView)view.findViewById(R.id.events_tab);
		TextView results = (TextView)view.findViewById(R.id.results_tab);
		TextView records = (TextView)view.findViewById(R.id.records_tab);
		// These tags are the section names performRequest sends with the request.
		events.setTag("events");
		results.setTag("results");
		records.setTag("records");
		
		View.OnClickListener onTabClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks are ignored while the progress bar shows, so only one request runs at a
				// time. Otherwise mSection could change before an earlier response arrives, and
				// createTable would cast its items for the wrong section.
				if(mProgress.getVisibility() != View.VISIBLE)
					selectTab(v);		
			}
		};
		
		events.setOnClickListener(onTabClick);
		results.setOnClickListener(onTabClick);
		records.setOnClickListener(onTabClick);
		
		mTabs.add(events);
		mTabs.add(results);
		mTabs.add(records);
		
		// Opens SocialActivity in register mode, prefilled with this person's data and the sport
		// type.
		mSocialAdd  =  (ImageButton)getActivity().findViewById(R.id.social_add);
		mSocialAdd.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), SocialActivity.class);
				Bundle b = new Bundle();
				b.putBoolean("register", true);
				b.putString("name", mPeopleName);
				b.putString("sname", mPeopleSName);
				b.putInt("year", mPeopleYear);
				b.putString("city", mPeopleCity);
				b.putString("country", mPeopleCountry);
				b.putInt("sporttype", mSporttype);
				i.putExtras(b);
				getActivity().startActivity(i);
			}
		});
	
		

	}

	/**
	 * v must be one of mTabs. indexOf returns -1 otherwise, and performRequest would then fail on
	 * mTabs.get(-1).
	 */
	private void selectTab(View v){
		mSection = mTabs.indexOf(v);
		// Выделение нужной вкладки
		for (TextView tv : mTabs) {
			tv.setSelected(v == tv);
		}
		
		performRequest();
	}
	
	public void performRequest(){
		
		mProgress.setVisibility(View.VISIBLE);
		mSocialAdd.setVisibility(View.GONE);
		// The server section is the tab's tag: "events", "results" or "records".
		String section = (String)mTabs.get(mSection).getTag();
		PersonalResultsRequest request = new PersonalResultsRequest(mSporttype, mPeopleId, section);

		spiceManager.execute(request, new PersonalResultsRequestListener());
	}

	/**
	 * Removes every child except index 0. For example, a header plus two results (two rows each)
	 * gives 5 children, and index 1 is removed four times, leaving 1.
	 */
	private void clearTable() {
		while(mResTable.getChildCount()>1)
			mResTable.removeViewAt(1);
	}
	
	/**
	 * Each item is cast to the type that matches mSection and, on the results tab, mSporttype, so
	 * items of another type fail at the cast. Results and records append a top row plus an
	 * underline row showing the event title and date. Events append one row. Top rows keep their
	 * item as tag for sorting.
	 */
	private void createTable(ArrayList<Object> params){
		
		TableRow top, bottom;
		TextView place,style,time,event,typed_res;
		TextView topname,addinfo;
		LayoutInflater vi = getActivity().getLayoutInflater();
		
		switch(mSection){
		case 0:
			for(Object obj: params){
				JsonEventItem element = (JsonEventItem)obj;
			
				top = (TableRow)vi.inflate(R.layout.table_personal_results_event_item, null);
				TextView time_e = (TextView)top.findViewById(R.id.time);
				TextView event_e = (TextView)top.findViewById(R.id.event);
					
				time_e.setText(element.getNiceDate());
				// Titles may contain HTML, so they are parsed before display.
				event_e.setText(Html.fromHtml(element.getTitle()));
				top.setTag(obj);
				mResTable.addView(top);
			}
			break;
		case 1:
			switch(this.mSporttype){
			case SporttypeHelper.SWIMMING:
				for(Object obj: params){
					JsonSwimmingResult element = (JsonSwimmingResult)obj;
					
					top = (TableRow)vi.inflate(R.layout.table_personal_results_swimming_item, null);
					bottom = (TableRow)vi.inflate(R.layout.table_personal_results_underline_item, null);
					place = (TextView)top.findViewById(R.id.place);
					style = (TextView)top.findViewById(R.id.style);
					time = (TextView)top.findViewById(R.id.time);
					event = (TextView)bottom.findViewById(R.id.event);
					
					place.setText(element.getPlace()+" место");
					style.setText(element.getSport_name()+" / "+element.getDistance());
					time.setText(element.getResult());
					// Adding the parsed title to a String turns it into plain text. Entities are
					// decoded but any styling spans are dropped.
					event.setText(Html.fromHtml(element.getEvent_title())+
							" ("+element.getNiceEvent_date()+")");
					top.setTag(obj);
					bottom.setTag(null);
					mResTable.addView(top);
					mResTable.addView(bottom);	
				}
				break;
			case SporttypeHelper.GYMNASICS:
				for(Object obj: params){
					JsonGymnasticsResult element = (JsonGymnasticsResult)obj;
					
					top = (TableRow)vi.inflate(R.layout.table_personal_results_gymnastics_item, null);
					bottom = (TableRow)vi.inflate(R.layout.table_personal_results_underline_item, null);
					place = (TextView)top.findViewById(R.id.place);
					style = (TextView)top.findViewById(R.id.style);
					typed_res = (TextView)top.findViewById(R.id.typed_res);
					time = (TextView)top.findViewById(R.id.time);
					event = (TextView)bottom.findViewById(R.id.event);
					
					place.setText(element.getPlace()+" место");
					style.setText(element.getSport_name());
					// Four apparatus scores, with " - " standing for a missing one. Scores 9.5,
					// null, 8.7, 9.0 show as "9.5 /  -  / 8.7 / 9.0".
					String [] ress = new String[4];
					ress[0] = (element.getType_1() != null)?element.getType_1()+"" : " - ";
					ress[1] = (element.getType_2() != null)?element.getType_2()+"" : " - ";
					ress[2] = (element.getType_3() != null)?element.getType_3()+"" : " - ";
					ress[3] = (element.getType_4() != null)?element.getType_4()+"" : " - ";
					
					typed_res.setText(Strings.join(" / ", ress));
					time.setText(element.getResult());
					event.setText(Html.fromHtml(element.getEvent_title())+
							" ("+element.getNiceEvent_date()+")");
					top.setTag(obj);
					bottom.setTag(null);
					mResTable.addView(top);
					mResTable.addView(bottom);
				}
				break;
			case SporttypeHelper.SKIING:
				for(Object obj: params){
					JsonSkiingResult element = (JsonSkiingResult)obj;
					
					// Skiing reuses the swimming row layout and packs its extra values into the
					// style text.
					top = (TableRow)vi.inflate(R.layout.table_personal_results_swimming_item, null);
					bottom = (TableRow)vi.inflate(R.layout.table_personal_results_underline_item, null);
					place = (TextView)top.findViewById(R.id.place);
					style = (TextView)top.findViewById(R.id.style);
					time = (TextView)top.findViewById(R.id.time);
					event = (TextView)bottom.findViewById(R.id.event);
					
					place.setText(element.getPlace()+" место");
					// The lag part appears only when it is present and not "0". A lag "1:20" gives
					// "коэфф C / отст 1:20 / name / distance".
					String lag = (element.getLag() != null && !element.getLag().equalsIgnoreCase("0"))? 
						("отст "+element.getLag()+" / "): "";
					style.setText("коэфф "+element.getCoef()+" / "+lag+element.getSport_name()+" / "+element.getDistance());

					time.setText(element.getResult());
					event.setText(Html.fromHtml(element.getEvent_title())+
							" ("+element.getNiceEvent_date()+")");
					top.setTag(obj);
					bottom.setTag(null);
					mResTable.addView(top);
					mResTable.addView(bottom);	
				}			
				break;
			case SporttypeHelper.ATHLETICS:
				for(Object obj: params){
					JsonAthleticsResult element = (JsonAthleticsResult)obj;
					
					top = (TableRow)vi.inflate(R.layout.table_personal_results_swimming_item, null);
					bottom = (TableRow)vi.inflate(R.layout.table_personal_results_underline_item, null);
					place = (TextView)top.findViewById(R.id.place);
					style = (TextView)top.findViewById(R.id.style);
					time = (TextView)top.findViewById(R.id.time);
					event = (TextView)bottom.findViewById(R.id.event);
					
					place.setText(element.getPlace()+" место");
					// The title is appended after " / " only when it is non-null and non-empty.
					style.setText(""+element.getSport_name()+
							((element.getTitle() != null && !element.getTitle().isEmpty())?
								(" / "+element.getTitle()):""));
					time.setText(element.getResult());
					event.setText(Html.fromHtml(element.getEvent_title())+
							" ("+element.getNiceEvent_date()+")");
					top.setTag(obj);
					bottom.setTag(null);
					mResTable.addView(top);
					mResTable.addView(bottom);	
				}
				break;	
			case SporttypeHelper.SKATING:
				for(Object obj: params){
					JsonSkatingResult element = (JsonSkatingResult)obj;
					
					top = (TableRow)vi.inflate(R.layout.table_personal_results_swimming_item, null);
					bottom = (TableRow)vi.inflate(R.layout.table_personal_results_underline_item, null);
					place = (TextView)top.findViewById(R.id.place);
					style = (TextView)top.findViewById(R.id.style);
					time = (TextView)top.findViewById(R.id.time);
					event = (TextView)bottom.findViewById(R.id.event);
					
					place.setText(element.getPlace()+" место");
					style.setText(element.getSport_name()+" / "+element.getTitle());
					time.setText(element.getResult());
					event.setText(Html.fromHtml(element.getEvent_title())+
							" ("+element.getNiceEvent_date()+")");
					top.setTag(obj);
					bottom.setTag(null);
					mResTable.addView(top);
					mResTable.addView(bottom);	
				}
				break;	
			}
			break;
		case 2:
			for(Object obj: params){
				JsonPersonalRecord element = (JsonPersonalRecord)obj;
				
				top = (TableRow)vi.inflate(R.layout.table_personal_results_record_item, null);
				bottom = (TableRow)vi.inflate(R.layout.table_personal_results_underline_item, null);
				topname = (TextView)top.findViewById(R.id.topname);
				addinfo = (TextView)top.findViewById(R.id.addinfo);
				time = (TextView)top.findViewById(R.id.time);
				event = (TextView)bottom.findViewById(R.id.event);
				
				time.setText(element.getResult());
				event.setText(Html.fromHtml(element.getEvent_title())+
						" ("+element.getNiceEvent_date()+")");
				topname.setText(element.getTitle());
				// One line joins age, country, city, style, distance and pool length in that
				// order.
				addinfo.setText(element.getAge()+" лет / "+element.getCountry_name()+
						" / "+element.getCity_name()+" / "+element.getStyle_name()+
						" / "+element.getDistance()+" / бассейн "+element.getLength()+"м");
						
				// The bottom row is not tagged. A freshly inflated row has a null tag, so the sort
				// skips it.
				top.setTag(obj);
				mResTable.addView(top);
				mResTable.addView(bottom);
			}
			break;
		}
		
	}
	
	/**
	 * Builds the sort choices for the current tab and sport with ids numbered from 0. Each id must
	 * match the case of the same number in compareResults. Athletics, skating and gymnastics have
	 * no distance entry (id 3), and the records tab adds age (id 3) and top (id 4).
	 */
	private PopupMenu createPopup(View v){
		PopupMenu pop = new PopupMenu(getActivity(), v);
		
		switch (mSection) {
		case 0:
			pop.getMenu().add(0, 0, 0, "событию");
			pop.getMenu().add(0, 1, 0, "дате");
			break;
		case 1:
			switch (this.mSporttype) {
			case SporttypeHelper.SWIMMING:
				pop.getMenu().add(0, 0, 0, "событию");
				pop.getMenu().add(0, 1, 0, "дате");
				pop.getMenu().add(0, 2, 0, "месту");
				pop.getMenu().add(0, 3, 0, "дистанции");
				break;
			case SporttypeHelper.ATHLETICS:
				pop.getMenu().add(0, 0, 0, "событию");
				pop.getMenu().add(0, 1, 0, "дате");
				pop.getMenu().add(0, 2, 0, "месту");
				break;
			case SporttypeHelper.SKATING:
				pop.getMenu().add(0, 0, 0, "событию");
				pop.getMenu().add(0, 1, 0, "дате");
				pop.getMenu().add(0, 2, 0, "месту");
				break;
			case SporttypeHelper.GYMNASICS:
				pop.getMenu().add(0, 0, 0, "событию");
				pop.getMenu().add(0, 1, 0, "дате");
				pop.getMenu().add(0, 2, 0, "месту");
				break;
			case SporttypeHelper.SKIING:
				pop.getMenu().add(0,0,0,"событию");
				pop.getMenu().add(0,1,0,"дате");
				pop.getMenu().add(0,2,0,"месту");
				pop.getMenu().add(0,3,0,"дистанции");
				break;
			}
			break;
		case 2:
			pop.getMenu().add(0, 0, 0, "событию");
			pop.getMenu().add(0, 1, 0, "дате");
			pop.getMenu().add(0, 2, 0, "дистанции");
			pop.getMenu().add(0, 3, 0, "возрасту");
			pop.getMenu().add(0, 4, 0, "топу");
			break;
		default:
			break;
		}
		
		return pop;
	}
	
	/**
	 * Both paths hide the progress bar, which re-enables tab clicks, and offer the social button
	 * only when DbLoginInfo has no stored login. INVISIBLE keeps the button's space when a login
	 * exists.
	 */
	private class PersonalResultsRequestListener implements RequestListener<JsonPersonalResults> {
		@Override
		public void onRequestFailure(SpiceException e) {
			mProgress.setVisibility(View.GONE);
			if(DbLoginInfo.getInfo() == null)
				mSocialAdd.setVisibility(View.VISIBLE);
			else
				mSocialAdd.setVisibility(View.INVISIBLE);
			mResTable.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
			Log.e("RESULTS", e.getMessage());

		}

		@Override
		public void onRequestSuccess(JsonPersonalResults params) {
			mProgress.setVisibility(View.GONE);
			if(DbLoginInfo.getInfo() == null)
				mSocialAdd.setVisibility(View.VISIBLE);
			else
				mSocialAdd.setVisibility(View.INVISIBLE);	
			// The table is cleared and hidden first. It is shown again only when rows are added,
			// so an empty answer shows just the toast.
			mResTable.setVisibility(View.GONE);
			clearTable();
			if(params == null || params.isEmpty())
				Toast.makeText(getActivity(), "Ничего не найдено!", Toast.LENGTH_LONG).show();
			else{
				mResTable.setVisibility(View.VISIBLE);
				createTable(params);
				Log.i("RESULTS", "Ok");
			}
		}
	}
	
	/**
	 * Gives an ascending order for the field chosen by menu id within the current tab and sport.
	 * Titles compare as Strings, which is case-sensitive. Places compare by subtraction: place 3
	 * against place 1 gives 2, so place 1 comes first.
	 */
	private int compareResults(final Object l, final Object r, final int id){
		
		switch(mSection){
		case 0:
			JsonEventItem jl = (JsonEventItem)l;
			JsonEventItem jr = (JsonEventItem)r;
			switch(id){
			case 0:
				return jl.getTitle().compareTo(jr.getTitle());
			case 1:
				return jl.getDate().compareTo(jr.getDate());
			}
			break;
		case 1:
			switch(mSporttype){
			case SporttypeHelper.SWIMMING:
				JsonSwimmingResult swl = (JsonSwimmingResult)l;
				JsonSwimmingResult swr = (JsonSwimmingResult)r;
				switch(id){
				case 0:
					return swl.getEvent_title().compareTo(swr.getEvent_title());
				case 1:
					return swl.getEvent_date().compareTo(swr.getEvent_date());
				case 2:
					return swl.getPlace()-swr.getPlace();
				case 3:
					return swl.getDistance().compareTo(swr.getDistance());
				}
				break;
			case SporttypeHelper.ATHLETICS:
				JsonAthleticsResult athl = (JsonAthleticsResult)l;
				JsonAthleticsResult athr = (JsonAthleticsResult)r;
				switch(id){
				case 0:
					return athl.getEvent_title().compareTo(athr.getEvent_title());
				case 1:
					return athl.getEvent_date().compareTo(athr.getEvent_date());
				case 2:
					return athl.getPlace()-athr.getPlace();
				}
				break;
			case SporttypeHelper.SKATING:
				JsonSkatingResult sgl = (JsonSkatingResult)l;
				JsonSkatingResult sgr = (JsonSkatingResult)r;
				switch(id){
				case 0:
					return sgl.getEvent_title().compareTo(sgr.getEvent_title());
				case 1:
					return sgl.getEvent_date().compareTo(sgr.getEvent_date());
				case 2:
					return sgl.getPlace()-sgr.getPlace();
				}
				break;
			case SporttypeHelper.GYMNASICS:
				JsonGymnasticsResult gsl = (JsonGymnasticsResult)l;
				JsonGymnasticsResult gsr = (JsonGymnasticsResult)r;
				switch(id){
				case 0:
					return gsl.getEvent_title().compareTo(gsr.getEvent_title());
				case 1:
					return gsl.getEvent_date().compareTo(gsr.getEvent_date());
				case 2:
					return gsl.getPlace()-gsr.getPlace();
				}
				break;
			case SporttypeHelper.SKIING:
				JsonSkiingResult skl = (JsonSkiingResult)l;
				JsonSkiingResult skr = (JsonSkiingResult)r;
				switch(id){
				case 0:
					return skl.getEvent_title().compareTo(skr.getEvent_title());
				case 1:
					return skl.getEvent_date().compareTo(skr.getEvent_date());
				case 2:
					return skl.getPlace()-skr.getPlace();
				case 3:
					return skl.getDistance().compareTo(skr.getDistance());
				}
				break;
			}
			break;
		case 2:
			JsonPersonalRecord recl = (JsonPersonalRecord)l;
			JsonPersonalRecord recr = (JsonPersonalRecord)r;
			switch(id){
			case 0:
				return recl.getEvent_title().compareTo(recr.getEvent_title());
			case 1:
				return recl.getEvent_date().compareTo(recr.getEvent_date());
			case 2:
				return recl.getDistance().compareTo(recr.getDistance());
			case 3:
				return recl.getAge().compareTo(recr.getAge());
			case 4:
				return recl.getTitle().compareTo(recr.getTitle());
			}
			break;			
		}
		
		// Reached for any tab, sport or id not handled above. Every pair then counts as equal.
		return 0;
	}
	
}
