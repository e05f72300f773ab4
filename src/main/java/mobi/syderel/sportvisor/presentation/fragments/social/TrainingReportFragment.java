/*
 * Shows and manages the coach's single in-progress training report kept in the local database. On
 * start it reads the stored report, or first asks the server to begin a training for the student
 * ids passed in the arguments and then reads the report it finds stored. Student profiles fetched
 * from the server are joined with local member rows by id to build a list whose rows expand one at
 * a time. The activity's bird view drives the closing flow: an end-training request, then a dialog
 * to send or delete the report. Sending runs in an AsyncTask that uploads pending photos, posts
 * the report JSON and clears the local training tables; deleting clears the same tables in a
 * transaction.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.misc.TransactionManager;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.helpers.DatabaseHelper;
import mobi.syderel.sportvisor.data.helpers.DbHelperFactory;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonTrainingStatus;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonUploadStatus;
import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonReport;
import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonReportStudent;
import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonStudent;
import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonStudents;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingMember;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingMemberPhoto;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingReport;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingReportPhoto;
import mobi.syderel.sportvisor.data.requests.social.training.MembersRequest;
import mobi.syderel.sportvisor.data.requests.social.training.PostBeginTraining;
import mobi.syderel.sportvisor.data.requests.social.training.PostEndTraining;
import mobi.syderel.sportvisor.data.requests.social.training.PostReportRequest;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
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

public class TrainingReportFragment extends TrackingFragment {
	/**
	 * Root of the inflated layout; the member click listener casts it to ScrollView to scroll to
	 * an expanded row.
	 */
	private View				mRootView;
	private ProgressBar			mProgress;
	private TextView			mHead;

	/**
	 * Login info taken from SocialActivity in onStart; its token authenticates every request built
	 * here.
	 */
	private DbLoginInfo			mInfo;

	/**
	 * Runs the request objects and avatar loads; it is started in onStart and asked to stop in
	 * onStop, so requests are only issued while the fragment is started.
	 */
	private SpiceManager		spiceManager	= new SpiceManager(JacksonSpringAndroidSpiceService.class);

	private TextView			mComment;
	private LinearLayout		mRepoPics;
	private LinearLayout		mUserReports;
	private View				mEditComment;
	/**
	 * Activity-level view shared with the rest of the screen; it is hidden while a request runs
	 * and shown again when the fragment is ready for the next step.
	 */
	private View				mBird;
	/**
	 * Kept so onStop can flag a running send as abandoned.
	 */
	SendReportTask				sendReportTask	= null;

	@Override
	public void onStart() {
		super.onStart();

		sendScreenview("Социальная сеть: Тренировка. Отчет");

		// Rows are rebuilt by initReport, so a stale expanded index would point at the wrong child
		// or past the end of the list.
		oldpos = -1;

		// Must start before initReport, which immediately executes requests through this manager.
		spiceManager.start(getActivity());
		mInfo = ((SocialActivity) getActivity()).getInfo();

		// Relies on mProgress and mBird being set in onViewCreated, which the fragment lifecycle
		// runs before onStart.
		initReport();
	}

	public void refreshLists() {

	}

	OnClickListener	birdClickListener	= new OnClickListener() {
											@Override
											public void onClick(View v) {
												performBirdClick();
											}
										};

	@Override
	public void onStop() {
		// shouldStop lets pending requests finish on the service while detaching their listeners
		// from this fragment.
		if (spiceManager.isStarted()) spiceManager.shouldStop();
		// The bird belongs to the activity, so without hiding it here it would stay clickable
		// after this fragment is gone.
		mBird.setVisibility(View.GONE);

		// Only sets a flag; the background work keeps running, but onPostExecute then skips
		// navigating back.
		if (sendReportTask != null) sendReportTask.finishTask();
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(R.layout.training_report_fragment, container, false);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// These three views live in the activity layout, not in mRootView, hence the lookup
		// through getActivity().
		mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
		mHead = (TextView) getActivity().findViewById(R.id.sporttype_name);
		mProgress.setVisibility(View.GONE);
		mHead.setText("ТРЕНИРОВКА");
		mBird = getActivity().findViewById(R.id.bird);

		mUserReports = (LinearLayout) mRootView.findViewById(R.id.user_reports);

		mComment = (TextView) mRootView.findViewById(R.id.report_comment);
		mEditComment = mRootView.findViewById(R.id.edit_report_comment);
		mEditComment.setOnClickListener(editReportListener);

		mBird.setOnClickListener(birdClickListener);
	}

	/**
	 * Reads the first stored report; an unfinished training first asks for confirmation to end it,
	 * while an ended one goes straight to the send, delete or edit choice.
	 */
	private void performBirdClick() {
		DatabaseHelper helper = DbHelperFactory.getHelper();
		final DbTrainingReport report = helper.getDbTrainingReportRuntimeDAO().queryForAll().get(0);
		if (!report.isIs_end())
			showEndDialog(report);
		else
			showReportDialog(report);
	}

	/**
	 * Ignored while the progress bar is visible, so the comment editor cannot be opened in the
	 * middle of a request; type "report" tells the editor to edit the whole report's comment.
	 */
	OnClickListener	editReportListener	= new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (mProgress.getVisibility() != View.VISIBLE) {
													Bundle b = new Bundle();
													b.putString("type", "report");
													((SocialActivity) getActivity()).showFragment(new AddTrainingCommentFragment(), b);
												}
											}
										};

	/**
	 * Only the positive button does anything; the negative one just dismisses the dialog.
	 */
	private void showEndDialog(final DbTrainingReport report) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Вы уверены?").setTitle("Завершить тренировку");

		builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				performEndRequest(report);
			}
		});
		builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		AlertDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * Hides the bird for the duration of the request so the end action cannot be triggered twice.
	 */
	private void performEndRequest(final DbTrainingReport report) {
		mProgress.setVisibility(View.VISIBLE);
		mBird.setVisibility(View.GONE);
		// The local report's id is sent as the training id the server should close.
		PostEndTraining request = new PostEndTraining(mInfo.getToken(), report.getId());
		spiceManager.execute(request, new RequestListener<JsonStatus>() {

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				mProgress.setVisibility(View.GONE);
				mBird.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), "Ошибка при отправке запроса, попробуйте повторить действие!", Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void onRequestSuccess(JsonStatus result) {
				mProgress.setVisibility(View.GONE);
				mBird.setVisibility(View.VISIBLE);
				// Only a status equal to "success" (case ignored) moves on to the report dialog;
				// any other non-null status restores the UI without a message.
				if (null == result) Toast.makeText(getActivity(), "Ошибка при отправке запроса, попробуйте повторить действие!", Toast.LENGTH_LONG)
						.show();
				else if (result.getStatus().equalsIgnoreCase("success")) showReportDialog(report);
			}
		});
	}

	private void performSendReportRequest(final DbTrainingReport report) {

		sendReportTask = new SendReportTask(report);
		sendReportTask.execute();

	}

	/**
	 * Parameter, progress and result types are unused; the outcome travels through the error and
	 * end flags, which doInBackground writes and onPostExecute reads on the UI thread.
	 */
	class SendReportTask extends AsyncTask<Integer, Integer, Integer> {

		Bitmap			mImage;
		DbTrainingReport	report;
		/**
		 * Set from onStop through finishTask to mean the fragment is no longer in front.
		 */
		boolean			end		= false;
		boolean			error	= false;
		boolean			loaded	= true;

		/**
		 * Captured once when the task is constructed, from the login info loaded in onStart.
		 */
		String			token	= mInfo.getToken();

		public SendReportTask(DbTrainingReport report) {
			this.report = report;
		}

		public void finishTask() {
			end = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loaded = false;

			mProgress.setVisibility(View.VISIBLE);
			mBird.setVisibility(View.GONE);
		}

		/**
		 * Posts the token, notify set to "0" and the image file as a multipart form, then parses
		 * the JSON reply into JsonUploadStatus whose id becomes the photo's server id; network and
		 * parse exceptions propagate to doInBackground.
		 */
		private JsonUploadStatus uploadImage(String imagepath) throws ClientProtocolException, IOException {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://api.training-app.example/social/post_image_file");

			// MultipartEntity - your web server must accept "form-data" instead
			// of "raw"
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("token", new StringBody(token));
			entity.addPart("notify", new StringBody("0"));
			entity.addPart("image", new FileBody(new File(imagepath)));

			// Set the entity to the http post
			httppost.setEntity(entity);

			// Execute it
			HttpResponse httpResponse = httpclient.execute(httppost);

			// parse the JSON response
			ObjectMapper mapper = new ObjectMapper();
			TypeReference<JsonUploadStatus> typeRef = new TypeReference<JsonUploadStatus>() {
			};

			JsonUploadStatus map = mapper.readValue(httpResponse.getEntity().getContent(), typeRef);

			return map;

		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {

				// A server id of 0 marks a photo not yet uploaded; each uploaded photo is saved
				// with its new id right away, so a retry after a later failure skips photos that
				// already went up.
				if (report.getPhotos() != null && !report.getPhotos().isEmpty()) {
					int i = 0;
					for (DbTrainingReportPhoto photo : report.getPhotos())
						if (photo.getServer_id() == 0) {

							// Decodes the stored photo with a size argument of 600 before writing
							// a temporary copy for upload.
							mImage = ImageHelper.decodeSampledBitmapFromResource(photo.getPhoto(), 600);
							File root = new File(getActivity().getFilesDir() + File.separator + "sportvisor_photos");
							root.mkdirs();
							// The counter grows only for pending photos: with three photos where
							// the second is already uploaded, the files are compressed_temp0 and
							// compressed_temp1.
							String fname = root + File.separator + "compressed_temp" + i++ + ".jpg";
							FileOutputStream out = new FileOutputStream(fname);
							mImage.compress(Bitmap.CompressFormat.PNG, 90, out);
							out.flush();
							out.close();
							// Frees the bitmap before the upload starts so only one decoded image
							// is held at a time.
							mImage.recycle();
							mImage = null;
							System.gc();
							photo.setServer_id(uploadImage(fname).getId());
							DbHelperFactory.getHelper().getDbTrainingReportPhotoDao().update(photo);
						}
				}

				// Member photos are taken from every row of the table, not through this report's
				// members.
				List<DbTrainingMemberPhoto> photos = DbHelperFactory.getHelper().getDbTrainingMemberPhotoRuntimeDAO().queryForAll();
				if (photos != null && !photos.isEmpty()) {

					// Restarting at 0 reuses the temporary file names of the first loop, whose
					// files have already been uploaded by then.
					int i = 0;
					for (DbTrainingMemberPhoto photo : photos)
						if (photo.getServer_id() == 0) {
							mImage = ImageHelper.decodeSampledBitmapFromResource(photo.getPhoto(), 600);
							File root = new File(getActivity().getFilesDir() + File.separator + "sportvisor_photos");
							root.mkdirs();
							String fname = root + File.separator + "compressed_temp" + i++ + ".jpg";
							FileOutputStream out = new FileOutputStream(fname);

							mImage.compress(Bitmap.CompressFormat.PNG, 90, out);
							out.flush();
							out.close();
							mImage.recycle();
							mImage = null;
							System.gc();
							photo.setServer_id(uploadImage(fname).getId());
							DbHelperFactory.getHelper().getDbTrainingMemberPhotoDao().update(photo);
						}
				}

				// Starts with the report comment and empty lists that the loops below fill with
				// server ids.
				JsonReport reportJ = new JsonReport(report.getComment(), new ArrayList<Integer>(), new ArrayList<JsonReportStudent>());

				// By this point each report photo carries the server id stored during upload.
				for (DbTrainingReportPhoto photo : report.getPhotos())
					reportJ.getPhotos().add(photo.getServer_id());

				// Each student entry carries the member id, score, comment and the server ids of
				// that member's photos.
				for (DbTrainingMember member : report.getStudents()) {
					JsonReportStudent student = new JsonReportStudent(member.getId(), member.getScore(), member.getComment(),
							new ArrayList<Integer>());
					for (DbTrainingMemberPhoto photo : member.getPhotos())
						student.getPhotos().add(photo.getServer_id());
					reportJ.getStudents().add(student);
				}

				PostReportRequest request = new PostReportRequest(DbLoginInfo.getInfo().getToken(), reportJ, report.getId());
				JsonStatus jss = request.loadDataFromNetwork();
				// A null reply or any other status is turned into an exception so the error flag
				// is set and the local data stays for a retry.
				if (jss == null || !jss.getStatus().equals("success")) throw new Exception("Report not sent!");
				// The local tables are cleared only after the server has confirmed the report.
				DbHelperFactory.getHelper().getDbTrainingReportPhotoDao().executeRaw("delete from members_photos");
				DbHelperFactory.getHelper().getDbTrainingMemberPhotoDao().executeRaw("delete from report_photos");
				DbHelperFactory.getHelper().getDbTrainingReportDAO().executeRaw("delete from report");
				DbHelperFactory.getHelper().getDbTrainingMemberDAO().executeRaw("delete from photos");

			} catch (Exception e) {
				error = true;
			}

			return null;
		}

		/**
		 * Three cases: success while in front goes back; an error while in front restores the
		 * bird; any error also shows a toast, wrapped in try because after onStop the activity may
		 * already be gone.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (!error && !end) getActivity().onBackPressed();
			if (error && !end) {
				mProgress.setVisibility(View.GONE);
				mBird.setVisibility(View.VISIBLE);
			}
			if (error) try {
				mProgress.setVisibility(View.GONE);
				mBird.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), "Ошибка при посылке отчета! Попробуйте повторить операцию.", Toast.LENGTH_LONG)
						.show();
			} catch (Exception e) {

			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int progress = values[0];
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Runs the same four table deletes as a successful send, inside one transaction so either all
	 * succeed or none do; on SQLException the error is logged and the fragment stays open.
	 */
	private void performDeleteReport(final DbTrainingReport report) {
		boolean del = true;
		try {
			TransactionManager.callInTransaction(DbHelperFactory.getHelper().getConnectionSource(), new Callable<Void>() {

				@Override
				public Void call() throws Exception {

					DbHelperFactory.getHelper().getDbTrainingReportPhotoDao().executeRaw("delete from members_photos");
					DbHelperFactory.getHelper().getDbTrainingMemberPhotoDao().executeRaw("delete from report_photos");
					DbHelperFactory.getHelper().getDbTrainingReportDAO().executeRaw("delete from report");
					DbHelperFactory.getHelper().getDbTrainingMemberDAO().executeRaw("delete from photos");
					return null;
				}
			});
		} catch (SQLException e) {
			Log.e("DB ERROR!", e.getMessage());
			del = false;
		}
		// exit the fragment
		if (del) getActivity().onBackPressed();
	}

	/**
	 * Send starts SendReportTask, delete clears the local report, and the neutral button only
	 * dismisses the dialog.
	 */
	private void showReportDialog(final DbTrainingReport report) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Что сделать с отчетом?").setTitle("Тренировка завершена");

		builder.setPositiveButton("Отправить", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				performSendReportRequest(report);
			}
		});
		builder.setNegativeButton("Удалить", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				performDeleteReport(report);
			}
		});
		builder.setNeutralButton("Редактировать", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		AlertDialog dialog = builder.create();

		dialog.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Hides the content and bird until data arrives; an existing local report is shown directly,
	 * otherwise a new training is started for the "students" id list from the arguments.
	 */
	private void initReport() {
		mProgress.setVisibility(View.VISIBLE);
		mBird.setVisibility(View.GONE);
		mRootView.setVisibility(View.GONE);

		DatabaseHelper helper = DbHelperFactory.getHelper();
		List<DbTrainingReport> reports = helper.getDbTrainingReportRuntimeDAO().queryForAll();
		if (reports != null && !reports.isEmpty()) {
			initUi(reports.get(0));
		} else performTrainigStart(getArguments().getIntegerArrayList("students"));
	}

	/**
	 * Collects the ids of the report's members and fetches their profiles; on failure the progress
	 * bar stays visible and the content stays hidden.
	 */
	private void initUi(final DbTrainingReport report) {
		ForeignCollection<DbTrainingMember> students = report.getStudents();
		ArrayList<Integer> members = new ArrayList<Integer>();
		for (DbTrainingMember stud : students)
			members.add(stud.getId());

		MembersRequest request = new MembersRequest(mInfo.getToken(), members);

		spiceManager.execute(request, new RequestListener<JsonStudents>() {

			@Override
			public void onRequestFailure(SpiceException spiceException) {

			}

			@Override
			public void onRequestSuccess(final JsonStudents result) {
				showUi(result, report);
			}

		});

	}

	/**
	 * Joins server students to local members by id with a nested loop: if the server returns ids 5
	 * and 9 but the report only has member 9, one row is built, for 9.
	 */
	private void showUi(JsonStudents result, final DbTrainingReport report) {

		String comment = report.getComment();
		// A null comment is replaced by a placeholder text before display.
		if (comment == null) comment = "Не задан.";
		mComment.setText(comment);
		mUserReports.removeAllViews();
		LayoutInflater li = getActivity().getLayoutInflater();
		for (final JsonStudent student : result) {
			for (DbTrainingMember dbstudent : report.getStudents()) {
				if (student.getId() == dbstudent.getId()) {
					PairOfThings pair = new PairOfThings(student, dbstudent);
					mUserReports.addView(createUnClicked(li, pair));
				}
			}
		}
		// PICS

		mRepoPics = (LinearLayout) mRootView.findViewById(R.id.report_pics);
		mRepoPics.removeAllViews();

		// Copies the foreign collection into a list before iterating over it.
		List<DbTrainingReportPhoto> photos = new ArrayList<DbTrainingReportPhoto>(report.getPhotos());
		for (DbTrainingReportPhoto photo : photos) {
			FrameLayout view = (FrameLayout) li.inflate(R.layout.gal_image, null);
			ImageView image = (ImageView) view.findViewById(R.id.image);

			// Thumbnails are decoded with a size argument of 250, smaller than the 600 used for
			// upload.
			image.setImageBitmap(ImageHelper.decodeSampledBitmapFromResource(photo.getPhoto(), 250));
			mRepoPics.addView(view);
		}

		mRootView.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		mBird.setVisibility(View.VISIBLE);

		// A report reloaded after the training ended brings up the send or delete choice at once.
		if (report.isIs_end()) showReportDialog(report);
	}

	/**
	 * Index in mUserReports of the expanded row, or -1 when all rows are collapsed.
	 */
	int			oldpos		= -1;

	/**
	 * Collapses the previously expanded row and expands the tapped one; with row 2 expanded and
	 * row 4 tapped, row 2 is replaced by its collapsed form, then row 4 by its expanded form, and
	 * oldpos becomes 4.
	 */
	OnClickListener	memberClickListener	= new OnClickListener() {

												@Override
												public void onClick(View v) {

													if (mProgress.getVisibility() != View.VISIBLE) {

														// Each replacement goes back at the same index so
														// the other rows keep their positions; this must run
														// before indexOfChild(v) below.
														if (oldpos != -1) {
															PairOfThings pair = (PairOfThings) mUserReports.getChildAt(oldpos).getTag();
															mUserReports.removeViewAt(oldpos);
															mUserReports.addView(
																	createUnClicked(getActivity().getLayoutInflater(), pair), oldpos);
														}

														final PairOfThings pair = (PairOfThings) v.getTag();
														oldpos = mUserReports.indexOfChild(v);
														mUserReports.removeViewAt(oldpos);
														View vv = createClicked(getActivity().getLayoutInflater(), pair);
														mUserReports.addView(vv, oldpos);

														((ScrollView) mRootView).smoothScrollTo(0, vv.getBottom());

													}
												}
											};

	/**
	 * Builds the expanded row with score, comment, an edit button and the member's photos; unlike
	 * the collapsed row it gets no click listener, so tapping an expanded row does nothing.
	 */
	private View createClicked(LayoutInflater li, final PairOfThings pair) {

		View row = li.inflate(R.layout.training_member_row_clicked, null);

		TextView score = (TextView) row.findViewById(R.id.score);
		TextView comment = (TextView) row.findViewById(R.id.comment);
		TextView name = (TextView) row.findViewById(R.id.name);
		ImageView ava = (ImageView) row.findViewById(R.id.ava);

		BitmapUrlHelper.loadOneImage(pair.getStudent().getAvatar(), ava, spiceManager,
				BitmapUrlHelper.getLinkTail(pair.getStudent().getAvatar()));

		name.setText(pair.getStudent().getFirstname() + " " + pair.getStudent().getLastname());

		if (pair.getMember() != null) {

			int s = pair.getMember().getScore();
			// A score of 0 is displayed as "-", any other score as its number.
			score.setText(s == 0 ? "-" : s + "");
			String text = pair.getMember().getComment();
			if (text == null || text.isEmpty()) text = "Не задан.";
			comment.setText(text);

		}

		// The pair is stored as the tag so the click listener can rebuild this row in either form.
		row.setTag(pair);

		View editComment = row.findViewById(R.id.edit);
		editComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mProgress.getVisibility() != View.VISIBLE) {
					Bundle b = new Bundle();
					b.putString("type", "person");
					// The member id tells the comment editor which member to update, and the name
					// is sent in last-first order.
					b.putInt("id", pair.getMember().getId());
					b.putString("name", pair.getStudent().getLastname() + " " + pair.getStudent().getFirstname());
					((SocialActivity) getActivity()).showFragment(new AddTrainingCommentFragment(), b);
				}
			}
		});

		LinearLayout userPics = (LinearLayout) row.findViewById(R.id.user_pics);
		List<DbTrainingMemberPhoto> photos = new ArrayList<DbTrainingMemberPhoto>(pair.getMember().getPhotos());
		for (DbTrainingMemberPhoto photo : photos) {
			FrameLayout view = (FrameLayout) li.inflate(R.layout.gal_image, null);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			String file = photo.getPhoto();

			image.setImageBitmap(ImageHelper.decodeSampledBitmapFromResource(file, 250));
			userPics.addView(view);
		}

		return row;
	}

	/**
	 * Links a server profile with its local member row; it is kept as the view tag of each row.
	 */
	public class PairOfThings {
		JsonStudent			student;
		DbTrainingMember	member;

		public PairOfThings(JsonStudent result, DbTrainingMember member) {
			student = result;
			this.member = member;
		}

		public JsonStudent getStudent() {
			return student;
		}

		public DbTrainingMember getMember() {
			return member;
		}

	}

	/**
	 * Builds the collapsed row with avatar, name and score, and wires it to the shared member
	 * click listener.
	 */
	private View createUnClicked(LayoutInflater li, final PairOfThings pair) {

		View row = li.inflate(R.layout.training_member_row, null);
		TextView score = (TextView) row.findViewById(R.id.score);
		TextView name = (TextView) row.findViewById(R.id.name);
		ImageView ava = (ImageView) row.findViewById(R.id.ava);

		BitmapUrlHelper.loadOneImage(pair.getStudent().getAvatar(), ava, spiceManager,
				BitmapUrlHelper.getLinkTail(pair.getStudent().getAvatar()));

		name.setText(pair.getStudent().getFirstname() + " " + pair.getStudent().getLastname());

		if (pair.getMember() != null) {
			int s = pair.getMember().getScore();
			score.setText(s == 0 ? "-" : s + "");
		}

		row.setTag(pair);
		row.setOnClickListener(memberClickListener);

		return row;
	}

	/**
	 * All three callbacks are empty, so a view given this watcher behaves as without it.
	 */
	TextWatcher	mTextLoginWatcher	= new TextWatcher() {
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

	/**
	 * Asks the server to begin a training for the given student ids; on a "success" status (case
	 * ignored) the first stored report is shown, while a failure or any other status leaves the
	 * progress bar visible.
	 */
	private void performTrainigStart(ArrayList<Integer> students) {

		PostBeginTraining request = new PostBeginTraining(mInfo.getToken(), students);

		spiceManager.execute(request, new RequestListener<JsonTrainingStatus>() {

			@Override
			public void onRequestFailure(SpiceException spiceException) {

			}

			@Override
			public void onRequestSuccess(final JsonTrainingStatus result) {
				if (result != null && result.getStatus().equalsIgnoreCase("success")) {

					DatabaseHelper helper = DbHelperFactory.getHelper();
					List<DbTrainingReport> reports = helper.getDbTrainingReportRuntimeDAO().queryForAll();

					initUi(reports.get(0));
				}
			}
		});
	}
}
