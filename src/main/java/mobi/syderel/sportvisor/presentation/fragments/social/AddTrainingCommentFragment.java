/*
 * Edits the free-text comment of a training report, or of one member of that report, and attaches
 * photos to it, working on local ORMLite records. The "type" argument picks the target: "report"
 * means the report itself, and otherwise the member whose id is in "id" (with "person" also
 * showing a 1–5 score spinner). The order of work follows the lifecycle: onCreateView creates the
 * SpiceManager, onViewCreated binds views and builds the spinner, onStart starts the manager, and
 * onResume stores any picked image and reloads the photos, comment and score from the database.
 * Edits are written back by saveToDb when the activity's save view is tapped and again in
 * onSaveInstanceState.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DbHelperFactory;
import mobi.syderel.sportvisor.data.helpers.DictStringRecord;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingMember;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingMemberPhoto;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingReport;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingReportPhoto;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.DictStringSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.adapters.TMemberPhotosAdapter;
import mobi.syderel.sportvisor.presentation.adapters.TReportPhotosAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class AddTrainingCommentFragment extends TrackingFragment 
{
	boolean ok = false;

    /**
     * Created in onCreateView, started in onStart and stopped in onStop; it is handed to the photo
     * adapters, so it must exist before createLists runs.
     */
    private SpiceManager spiceManager;

    private EditText mText;
    private DbLoginInfo mInfo;
    private TReportPhotosAdapter mReportPhotoAdapter;
    private TMemberPhotosAdapter mMemberPhotoAdapter;
    private GridView mPhotos;
   
    private View mRootView;
	private Spinner mScore;
	private TextView mScoreText;
	/**
	 * The first row returned by queryForAll on the report table; createLists queries it again so
	 * that photos added in addImage are included.
	 */
	private DbTrainingReport mReport;
	private TextView mHeader;

	private ProgressBar mProgress;
	private LinearLayout mAddPhotoLink;
	/**
	 * Lives in the activity layout and acts as the save button; onResume shows it and onStop hides
	 * it, so it is only visible while this fragment is on screen.
	 */
	private View mBird;
	
	 TextWatcher mTextLoginWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
	    	}
		};
	
	@Override
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		// The instance survives configuration changes, so the fields and the SpiceManager field
		// outlive the views; onCreateView runs again and creates a new manager.
		setRetainInstance(true);
	}
	
	@Override
	public void onStart()  {
		super.onStart();
		
		mInfo = ((SocialActivity) getActivity()).getInfo();
		 spiceManager.start(getActivity());
		 sendScreenview("Социальная сеть: Тренировка. Комментарий");
	}
	
	
	
	@Override
	public void onResume() 
	{
		
		super.onResume();
		
		// The activity holds the path of a picture chosen through choosePicture; a non-null value
		// is stored as a new photo row before the lists are rebuilt.
		String image = ((SocialActivity) getActivity()).getImage();
		mBird.setVisibility(View.VISIBLE);
		 if (image != null) {
			 
			 addImage(image);
			 Log.i("IMAGE", image);
		 } else {
			 Log.i("IMAGE", "NULL");
		 }
		
		 // Runs after addImage so the new photo row shows up in the reloaded adapter.
		 createLists();
		
	}

	private void addImage(String image) {
		
		// The member branch adds a photo to each student whose id matches "id"; if none matches,
		// nothing is stored.
		if (getArguments().getString("type").equalsIgnoreCase("report")) 
		{
			DbTrainingReportPhoto photo = new DbTrainingReportPhoto(this.mReport, image);
			DbHelperFactory.getHelper().getDbTrainingReportPhotoRuntimeDAO().create(photo);
		} else {
			int idStudent = getArguments().getInt("id");	
			for (DbTrainingMember memb : mReport.getStudents()) {
				if (memb.getId() == idStudent) {
					DbTrainingMemberPhoto photo = new DbTrainingMemberPhoto(memb, image);
					DbHelperFactory.getHelper().getDbTrainingMemberPhotoRuntimeDAO().create(photo);
				}
			}
		}
	}

	private void createLists() 
	{
		if (mReportPhotoAdapter != null) {
			// The old adapters are cleared before a new one is built on each resume.
			mReportPhotoAdapter.clear();
		}
		
		if (mMemberPhotoAdapter != null) {
			mMemberPhotoAdapter.clear();
		}
		String comment = "";
		int score = 0;
		// get(0) throws IndexOutOfBoundsException when the report table is empty, so a report row
		// must already exist.
		mReport = DbHelperFactory.getHelper().getDbTrainingReportRuntimeDAO().queryForAll().get(0);
		
		if (getArguments().getString("type").equalsIgnoreCase("report")) 
		{
			// The photo collection is copied into a new ArrayList so the adapter gets a list of
			// its own.
			mReportPhotoAdapter = new TReportPhotosAdapter(getActivity(), new ArrayList<DbTrainingReportPhoto>(
					mReport.getPhotos()),spiceManager, this);
			
			comment = mReport.getComment();
			mPhotos.setAdapter(mReportPhotoAdapter);
			mReportPhotoAdapter.notifyDataSetChanged();
		} else {
			int idStudent = getArguments().getInt("id");	
			for (DbTrainingMember memb : mReport.getStudents()) {
				if (memb.getId() == idStudent) {
					comment = memb.getComment();
					score = memb.getScore();
					mMemberPhotoAdapter = new TMemberPhotosAdapter(getActivity(), new ArrayList<DbTrainingMemberPhoto>(
							memb.getPhotos()),spiceManager,this);
					mPhotos.setAdapter(mMemberPhotoAdapter);
					mMemberPhotoAdapter.notifyDataSetChanged();
				}
			}	
			
		}
		// This overwrites the text set in onViewCreated, because onResume runs after it; the
		// database value wins, which works because onSaveInstanceState has already saved the
		// edits.
		mText.setText(comment);
			
		// A score of 0 means unset and leaves the spinner alone. Spinner positions equal the
		// record ids, so a score of 3 selects position 3, labelled "3".
		if (score != 0) {
			mScore.setSelection(score);
		}
		
	}
	
	@Override
	public void onStop()
	{
		if (spiceManager.isStarted()) {
	        // shouldStop only runs while the manager is started, which avoids stopping it twice.
	        spiceManager.shouldStop();
	    } 
		mBird.setVisibility(View.GONE);
		
		
		super.onStop();	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(R.layout.fragment_edit_comment, container, false);
		spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		// This loads the report before onResume, so mReport is set when the save button can first
		// be pressed.
		mReport = DbHelperFactory.getHelper().getDbTrainingReportRuntimeDAO().queryForAll().get(0);		
		mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
		mProgress.setVisibility(View.GONE);
		
		mBird = getActivity().findViewById(R.id.bird);
		mBird.setVisibility(View.VISIBLE);
		// The comment is saved first and the fragment is then closed by a back press.
		mBird.setOnClickListener(new View.OnClickListener() {
	           @Override
	           public void onClick(View v) 
	           {
	        	  saveToDb(); 
	        	  getActivity().onBackPressed();
	           }
	       });
		
		// The header view belongs to the activity: it shows a fixed title for a report and the
		// "name" argument for a member.
		mHeader = (TextView) getActivity().findViewById(R.id.sporttype_name);
		if (getArguments().getString("type").equalsIgnoreCase("report")) 
		{	
			mHeader.setText("ТРЕНИРОВКА");
		} else {
			String name = getArguments().getString("name");
			mHeader.setText(name);
		}
		
		mText = (EditText) view.findViewById(R.id.news_text);
		mText.addTextChangedListener(mTextLoginWatcher);
		mPhotos = (GridView) view.findViewById(R.id.photos);
	
		mAddPhotoLink = (LinearLayout) view.findViewById(R.id.addpiclink);
		mAddPhotoLink.setOnClickListener(new View.OnClickListener() {
	           @Override
	           public void onClick(View v) 
	           {
	        	 ((SocialActivity) getActivity()).choosePicture();
	           }
	       });
		
		String text = "";
		// Only restored bundles carry text; on a fresh start the field begins empty.
		if (savedInstanceState != null) {
			text = savedInstanceState.getString("text");
					
		}
		
		mScore = (Spinner) view.findViewById(R.id.score);
		mScoreText = (TextView) view.findViewById(R.id.stext);
		// Only "person" gets a score; the spinner stays hidden otherwise, so its selection is only
		// read in the member branch of saveToDb.
		if (getArguments().getString("type").equalsIgnoreCase("person")) 
		{
			//1,2,3,4,5
			ArrayList<DictStringRecord> list = new ArrayList<DictStringRecord>();
			// Ids run 0..5 at positions 0..5, with id 0 shown as "-" for no score, so the selected
			// item's id can be stored directly as the score.
			list.add(new DictStringRecord(0, "-"));
			list.add(new DictStringRecord(1, "1"));
			list.add(new DictStringRecord(2, "2"));
			list.add(new DictStringRecord(3, "3"));
			list.add(new DictStringRecord(4, "4"));
			list.add(new DictStringRecord(5, "5"));
			
			mScore.setAdapter(new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item,list));
			mScore.setVisibility(View.VISIBLE);
			mScoreText.setVisibility(View.VISIBLE);
		} else {
			mScore.setVisibility(View.GONE);
			mScoreText.setVisibility(View.GONE);
		}
		mText.setText(text);
		
	}
	
	private void saveToDb() 
	{
		if (getArguments().getString("type").equalsIgnoreCase("report")) 
		{		
			mReport.setComment(mText.getText().toString());
				
			DbHelperFactory.getHelper().getDbTrainingReportRuntimeDAO().update(mReport);	
		} else {
			// The member is read fresh by its id rather than taken from mReport, so only its
			// comment and score are changed before update.
			DbTrainingMember person = DbHelperFactory.getHelper().getDbTrainingMemberRuntimeDAO().queryForId(getArguments().getInt("id"));
			person.setComment(mText.getText().toString());
			// The score is the id of the selected DictStringRecord, which is 0 when "-" is chosen.
			person.setScore(((DictStringRecord) mScore.getSelectedItem()).getId());
			DbHelperFactory.getHelper().getDbTrainingMemberRuntimeDAO().update(person);
		}
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		// Saving here stores the edits even when the user leaves without tapping the save view,
		// for example while choosing a picture.
		saveToDb();
		super.onSaveInstanceState(outState);	
	}
	
}
