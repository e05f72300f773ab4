/*
 * Composes a new wall post or a comment, collects picked photo and video paths in two grid
 * adapters, and sends them. onViewCreated reads the target from the fragment arguments and
 * restores the media lists stored there; onResume appends whatever path SocialActivity last
 * picked, and refeshLists writes both lists back into the arguments. The send button starts
 * MyTask, which compresses and uploads each image, uploads each video, joins the returned ids and
 * posts through PostWallRequest. On success the ok flag makes onPause or the next onResume pop the
 * back stack entry named after this class.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonUploadStatus;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.PostWallRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.adapters.NewsSocialPhotosAddAdapter;
import mobi.syderel.sportvisor.presentation.adapters.NewsSocialVideosAddAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;
import mobi.syderel.sportvisor.presentation.views.ImageHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class AddNewsFragment extends TrackingFragment {

	/**
	 * Created in onCreateView, started in onStart and stopped in onStop; the same instance is
	 * handed to both adapters.
	 */
	private SpiceManager spiceManager;
	private DbLoginInfo mInfo;

	private LinearLayout mAddPhotoLink, mAddVideoLink;
	private GridView mPhotos,mVideos;
	private EditText mText;
	private Button mSendButton;
	private String mSection, mType,mOwnerType;
	/**
	 * mParentId of -1 selects the new-post header and keeps the add-media links visible; any other
	 * value shows the comment header and hides both links.
	 */
	private int mOwnerId,mParentId;
	private NewsSocialVideosAddAdapter mVideosAdapter;
	private NewsSocialPhotosAddAdapter mPhotoAdapter;
	private ProgressBar mProgress;
	private TextView mHeader;
	private View mRootView;
	/**
	 * Set to true by MyTask.onPostExecute on the success path; onPause and onResume read it to pop
	 * this screen off the back stack.
	 */
	boolean ok=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment object survives configuration changes, so fields such as ok keep their
		// values while the views are rebuilt.
		setRetainInstance(true);
		sendScreenview("Социальная сеть: Создание новости");

	}


	@Override
	public void onStart() {
		super.onStart();

		// onStart runs after onViewCreated, so this reads the same "parent" argument a second
		// time, here to pick the header text.
		mParentId=getArguments().getInt("parent");
		mHeader=(TextView) getActivity().findViewById(R.id.sporttype_name);
		if(mParentId==-1){
			mHeader.setText("НОВЫЙ ПОСТ");
		}else {
			mHeader.setText("КОММЕНТАРИЙ");
		}

		// mInfo must be set before a send, because the MyTask field initializer calls
		// mInfo.getToken() when the task is built.
		mInfo = ((SocialActivity) getActivity()).getInfo();
		spiceManager.start(getActivity());

	}

	@Override
	public void onResume() {
		super.onResume();
		// A post that was sent while the screen was away closes it on return.
		if(ok){
			ok=false;
			// Inclusive popping removes the entry named with getClass().getSimpleName() and
			// everything above it, so it relies on the fragment being added under that name.
			getActivity().getSupportFragmentManager().popBackStack(getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			return;
		}

		// Only non-null paths are appended to the adapters.
		String image = ((SocialActivity) getActivity()).getImage();
		String video = ((SocialActivity) getActivity()).getVideoPath();

		if (image != null) {
			mPhotoAdapter.add(image);
			Log.i("IMAGE", image);
		} else {
			Log.i("IMAGE", "NULL");
		}

		if (video != null) {
			mVideosAdapter.add(video);
			Log.i("VIDEO", video);
		} else {
			Log.i("VIDEO", "NULL");
		}

		// Besides refreshing the grids, this copies both lists into the arguments.
		refeshLists();
	}

	
	@Override
	public void onStop() {
		// shouldStop is called only for a manager that onStart actually started.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
	    mRootView = inflater.inflate(R.layout.fragment_add_news,
				container, false);


		spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

		return mRootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Bundle.getInt returns 0 for a missing "parent" or "id" key.
		mParentId=getArguments().getInt("parent");
		mSection = getArguments().getString("section");
		mType = getArguments().getString("type");
		mOwnerType = getArguments().getString("owner_type");
		mOwnerId = getArguments().getInt("id");

		// The progress bar belongs to the activity layout, not to this fragment's view.
		mProgress=(ProgressBar) getActivity().findViewById(R.id.in_progress);
		mProgress.setVisibility(View.INVISIBLE);

		mText = (EditText) view.findViewById(R.id.news_text);
		mText.addTextChangedListener(mTextLoginWatcher);

		mSendButton=(Button) view.findViewById(R.id.sendbutton);
		mSendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the button at once keeps a second tap from starting a second upload
				// task.
				mSendButton.setEnabled(false);

				performRequest();
			}
		});


		//photos
		mPhotos = (GridView) view.findViewById(R.id.photos);
		mPhotoAdapter = new NewsSocialPhotosAddAdapter(getActivity(),
				new ArrayList<String>(), spiceManager,this);
		// Lists saved into the arguments by actualizeArgs are restored here, so picked media
		// survive a rebuilt view.
		if (getArguments().containsKey("photos")) {
			mPhotoAdapter.setList(getArguments().getStringArrayList("photos"));
		}
		mPhotos.setAdapter(mPhotoAdapter);



		//videos
		mVideos = (GridView) view.findViewById(R.id.videos);
		mVideosAdapter = new NewsSocialVideosAddAdapter(getActivity(),
				new ArrayList<String>(), spiceManager,this);
		if (getArguments().containsKey("videos")) {
			mVideosAdapter.setList(getArguments().getStringArrayList("videos"));
		}
		mVideos.setAdapter(mVideosAdapter);

		if(mPhotoAdapter.isEmpty()){
			((TextView) view.findViewById(R.id.photohead))
					.setVisibility(View.GONE);
			mPhotos.setVisibility(View.GONE);
		}

		if(mVideosAdapter.isEmpty()){
			((TextView) view.findViewById(R.id.videohead))
					.setVisibility(View.GONE);
			mVideos.setVisibility(View.GONE);
		}

		mAddPhotoLink = (LinearLayout) view.findViewById(R.id.addpiclink);
		mAddVideoLink = (LinearLayout) view.findViewById(R.id.addvideolink);

		// Comments cannot add media, so both links are hidden when replying.
		if(mParentId!=-1){
			mAddPhotoLink.setVisibility(View.GONE);
			mAddVideoLink.setVisibility(View.GONE);
		}

		mAddPhotoLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((SocialActivity) getActivity()).setAlbum(0);
				((SocialActivity) getActivity()).choosePicture();
			}
		});

		mAddVideoLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((SocialActivity) getActivity()).chooseVideo();
			}
		});
		
		// The draft text comes back under the "text" key written by onSaveInstanceState; with no
		// saved state the field starts empty.
		String text = "";
		if (savedInstanceState != null) {
			text = savedInstanceState.getString("text");
		}
		mText.setText(text);
	}


	public void refeshLists() {
		actualizeArgs();
		mVideosAdapter.notifyDataSetChanged();
		mPhotoAdapter.notifyDataSetChanged();
		if (mPhotoAdapter.isEmpty()) {
			((TextView) mRootView.findViewById(R.id.photohead))
					.setVisibility(View.GONE);
			mPhotos.setVisibility(View.GONE);
		} else {
			((TextView) mRootView.findViewById(R.id.photohead))
					.setVisibility(View.VISIBLE);
			mPhotos.setVisibility(View.VISIBLE);
		}

		if (mVideosAdapter.isEmpty()) {
			((TextView) mRootView.findViewById(R.id.videohead))
					.setVisibility(View.GONE);
			mVideos.setVisibility(View.GONE);
		} else {
			((TextView) mRootView.findViewById(R.id.videohead))
					.setVisibility(View.VISIBLE);
			mVideos.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both keys are removed first and then written back only for non-empty lists, so removing the
	 * last photo leaves no "photos" key and onViewCreated starts with an empty photo adapter.
	 */
	private void actualizeArgs() {
		Bundle b = getArguments();
		if (b.containsKey("photos")) {
			b.remove("photos");
		}
		if (b.containsKey("videos")) {
			b.remove("videos");
		}
		ArrayList<String> pkeys = mPhotoAdapter.getList();
		ArrayList<String> vkeys = mVideosAdapter.getList();
		if (!pkeys.isEmpty()) {
			b.putStringArrayList("photos", mPhotoAdapter.getList());
		}
		if (!vkeys.isEmpty()) {
			b.putStringArrayList("videos", mVideosAdapter.getList());
		}
	}


	@Override
	public void onPause() {
		// Keeps the arguments current before leaving; once ok is set, the pop happens immediately
		// instead of waiting for the next resume.
		actualizeArgs();
		if(ok){
			getActivity().getSupportFragmentManager().popBackStackImmediate(getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		super.onPause();
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("text", mText.getText().toString());
		super.onSaveInstanceState(outState);
	}
	

	TextWatcher mTextLoginWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

	};


	public void performRequest() {


		mPhotoAdapter.getList();
		mVideosAdapter.getList();
		// The progress bar is hidden again only on the error path of onPostExecute.
		mProgress.setVisibility(View.VISIBLE);
		mSendButton.setEnabled(false);

		MyTask mt=new MyTask();
		mt.execute();

	}

   class MyTask extends AsyncTask<Integer, Integer, Integer> {

	   /**
	    * end is set only through finishTask; when it is true, onPostExecute neither resets the UI
	    * nor calls onPause, but still sets ok.
	    */
	   boolean end=false,error=false;
	   Bitmap mImage;
	   boolean loaded=true;
	   /**
	    * Read when the task is constructed on the UI thread.
	    */
	   String token=mInfo.getToken();

	   public void finishTask() {
		   end = true;
	   }

	   @Override
	   protected void onPreExecute() {
		   super.onPreExecute();
		   loaded = false;
	   }

	   /**
	    * Sends token, notify "0" and the file as a multipart POST and maps the JSON reply to
	    * JsonUploadStatus; a network or parse error is thrown to doInBackground.
	    */
	   private JsonUploadStatus uploadImage(String imagepath) throws ClientProtocolException, IOException {

		   HttpClient httpclient = new DefaultHttpClient();
		   HttpPost httppost = new HttpPost(
				   "https://api.appservice.example/social/post_image_file");
		   MultipartEntity entity = new MultipartEntity();
		   entity.addPart("token", new StringBody(token));
		   entity.addPart("notify", new StringBody("0"));
		   entity.addPart("image", new FileBody(new File(imagepath)));
		   httppost.setEntity(entity);
		   HttpResponse httpResponse = httpclient.execute(httppost);
		   ObjectMapper mapper = new ObjectMapper();
		   TypeReference<JsonUploadStatus> typeRef = new TypeReference<JsonUploadStatus>() {};
		   JsonUploadStatus map = mapper.readValue(httpResponse.getEntity().getContent(),
				   typeRef);
		   return map;
	   }


	   /**
	    * Same request shape as uploadImage, but to the video endpoint with the file in the "video"
	    * part.
	    */
	   private JsonUploadStatus uploadVideo(String videoPath) throws ClientProtocolException, IOException {
		   HttpClient httpclient = new DefaultHttpClient();
		   HttpPost httppost = new HttpPost(
				   "https://api.appservice.example/social/post_video");
		   MultipartEntity entity = new MultipartEntity();
		   entity.addPart("token", new StringBody(token));
		   entity.addPart("notify", new StringBody("0"));
		   entity.addPart("video", new FileBody(new File(videoPath)));
		   httppost.setEntity(entity);
		   HttpResponse httpResponse = httpclient.execute(httppost);
		   ObjectMapper mapper = new ObjectMapper();
		   TypeReference<JsonUploadStatus> typeRef = new TypeReference<JsonUploadStatus>() {};
		   JsonUploadStatus map = mapper.readValue(httpResponse.getEntity().getContent(),
				   typeRef);
		   return map;
	   }

	   @Override
	   protected Integer doInBackground(Integer... params) {

		   try {
			   // The adapter lists are read on the worker thread.
			   ArrayList<String> images = mPhotoAdapter.getList();
			   ArrayList<String> videos = mVideosAdapter.getList();
			   String simages = null, svideos = null;

			   // UPLOAD IMAGES

			   ArrayList<Integer> iimages = new ArrayList<Integer>();
			   if (images != null && !images.isEmpty()) {
				   for (String image : images) {
					   //compress the image bitmap here
					   mImage = ImageHelper.decodeSampledBitmapFromResource(image, 600);
					   File root = new File(getActivity().getFilesDir()+File.separator+ "sportvisor_photos");
					   root.mkdirs();
					   // The name uses the first index of the path, so images ["a", "b"] become
					   // compressed_temp0.jpg and compressed_temp1.jpg, and a repeated path reuses
					   // its earlier file name.
					   String fname = root + File.separator + "compressed_temp"
							   + images.indexOf(image) + ".jpg";
					   FileOutputStream out = new FileOutputStream(fname);
					   mImage.compress(Bitmap.CompressFormat.PNG, 90, out);
					   out.flush();
					   out.close();
					   // The bitmap's memory is released before the next image is decoded.
					   mImage.recycle();
					   mImage = null;
					   System.gc();

					   // The uploaded compressed copy's id is collected in list order.
					   JsonUploadStatus uploadImage = uploadImage(fname);
					   iimages.add(uploadImage.getId());
				   }
				   if (!iimages.isEmpty()) {
					   // Ids 12 and 15 become "12,15"; with no images simages stays null.
					   simages = TextUtils.join(",", iimages);
				   }
			   }

			   // UPLOAD VIDEOS

			   ArrayList<Integer> ivideos = new ArrayList<Integer>();

			   if (videos != null && !videos.isEmpty()) {
				   for (String video : videos) {
					   // Videos are uploaded from their original paths without any processing.
					   JsonUploadStatus uploadVideo = uploadVideo(video);
					   ivideos.add(uploadVideo.getId());
				   }
				   if (!ivideos.isEmpty()) {
					   svideos = TextUtils.join(",", ivideos);
				   }
			   }

			   // POST WALL
			   new PostWallRequest(mParentId, mSection, mText.getText().toString(),
					   mType, simages, svideos, mOwnerType, mOwnerId, mInfo.getToken())
					   .loadDataFromNetwork();

		   } catch (Exception e) {
			   // Any exception, including a failed upload partway through the list, skips the
			   // remaining steps and marks the task as failed.
			   error = true;
			   Log.e(e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
		   }
					return null;

	   }

	   /*
	   * (non-Javadoc)
	   * 
	   * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	   */
	   @Override
	   protected void onPostExecute(Integer result) {

		   super.onPostExecute(result);
		   // On failure the progress bar is hidden and the button re-enabled, so the user can
		   // retry with the same text and media.
		   if (error && !end) {
			   mProgress.setVisibility(View.INVISIBLE);
			   mSendButton.setEnabled(true);
		   } else {

			   // On success ok is set; calling onPause while resumed pops the screen at once,
			   // otherwise onResume pops it when the fragment returns.
			   ok=true;
			   if(!end && isResumed()){
				   onPause();
			   }
		   }

	   }

	   /*
	   * (non-Javadoc)
	   * 
	   * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	   */
	   @Override
	   protected void onProgressUpdate(Integer... values) {
		   int prog = values[0];

		   super.onProgressUpdate(values);
	   }
   }

}
