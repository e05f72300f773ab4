/*
 * Shows a team's header (name, country, city, logo) and a table of its championships, loaded by a
 * RoboSpice request that runs while the fragment is started. onViewCreated reads the sport number
 * and team id from the arguments and hides the views. onStart starts the SpiceManager and calls
 * performRequest, whose listener fills the header and adds one row per championship. Each row
 * stores ids in view tags that the two click listeners read to open the next result fragment
 * through ResultActivity.
 */
package mobi.syderel.sportvisor.presentation.fragments.results;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonChamp;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonTeamChamps;
import mobi.syderel.sportvisor.data.requests.results.TeamChampsRequest;
import mobi.syderel.sportvisor.presentation.activities.ResultActivity;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class ResultChampsFragment extends TrackingFragment {

	public static final String ARG_SPORT_NUMBER = "sport_number";
	public static final String ARG_APP_NUMBER = "application";
	/**
	 * Key under which mOnArrowClick passes a championship id to PassageTableFragment.
	 */
	protected static final String ARG_PASS_NUMBER = "passage";

	private int mSporttype;
	private int mTeamId;

	private TableLayout mChampsList;
	private ProgressBar mProgress;
	private LinearLayout mTeamLayout;

	/**
	 * One listener instance is reused for every request this fragment issues.
	 */
	private TeamChampsRequestListener mTeamChampsRequestListener = new TeamChampsRequestListener();
	private SpiceManager spiceManager = new SpiceManager(
			JacksonSpringAndroidSpiceService.class);

	@Override
	public void onStart() {
		super.onStart();
		// The manager must be started before performRequest calls execute, and the request runs on
		// every onStart, so returning to the fragment reloads the data.
		spiceManager.start(getActivity());
		performRequest();
		sendScreenview("Результаты: Результаты чемпионатов");
	}

	@Override
	public void onStop() {

		// shouldStop is only called on a started manager.
		if (spiceManager.isStarted())
			spiceManager.shouldStop();
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The retained instance keeps spiceManager and the ids across configuration changes, while
		// the views are rebuilt through onCreateView and onViewCreated.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.fragment_team_champs,
				container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSporttype = getArguments().getInt(ARG_SPORT_NUMBER);
		// Read with a literal key rather than a constant; Bundle.getInt yields 0 when the key is
		// absent.
		mTeamId = getArguments().getInt("team_id");

		// The progress bar is looked up in the activity's layout, not in this fragment's view.
		mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);
		mProgress.setVisibility(View.INVISIBLE);

		mTeamLayout = (LinearLayout) view.findViewById(R.id.team_layout);
		// Header and table stay hidden until a successful response fills them.
		mTeamLayout.setVisibility(View.GONE);

		mChampsList = (TableLayout) view.findViewById(R.id.champs_list);
		((TextView) mChampsList.findViewById(R.id.header))
				.setText(R.string.champs);
		mChampsList.setVisibility(View.GONE);
	}

	private class TeamChampsRequestListener implements
			PendingRequestListener<JsonTeamChamps> {

		@Override
		public void onRequestFailure(SpiceException exc) {
			// On failure the spinner is hidden and the error logged, and the header and table keep
			// their previous visibility.
			mProgress.setVisibility(View.INVISIBLE);
			Log.e("RESULTS", exc.getMessage());
		}

		@Override
		public void onRequestSuccess(JsonTeamChamps params) {
			// The table is hidden while its rows are rebuilt and is shown again only if there are
			// championships.
			mChampsList.setVisibility(View.GONE);
			// keep the header row, drop the previous entries
			while (mChampsList.getChildCount() > 1)
				mChampsList.removeViewAt(1);

			// The team header, the rows and hiding the spinner all depend on a non-null result.
			if (params != null) {
				TextView nm = (TextView) mTeamLayout
						.findViewById(R.id.team_name);
				nm.setText(params.getTeam().getName());

				TextView co = (TextView) mTeamLayout
						.findViewById(R.id.team_country);
				co.setText(params.getTeam().getCountry_name().toUpperCase());

				TextView ci = (TextView) mTeamLayout
						.findViewById(R.id.team_city);
				ci.setText(params.getTeam().getCity_name().toUpperCase());

				ImageView ava = (ImageView) mTeamLayout
						.findViewById(R.id.team_logo);
				// The cache key combines a prefix with the team id, so team 42 gives "team_42";
				// the image load goes through the same SpiceManager.
				BitmapUrlHelper.loadOneImage(params.getTeam().getLogo(), ava,
						spiceManager, "team_" + params.getTeam().getId());

				mTeamLayout.setVisibility(View.VISIBLE);

				// With a null or empty list the team header is shown but the table stays hidden.
				if (params.getChamps() != null && !params.getChamps().isEmpty()) {
					mChampsList.setVisibility(View.VISIBLE);
					for (JsonChamp jc : params.getChamps()) {

						View v = getActivity().getLayoutInflater().inflate(
								R.layout.table_champs_list_item, null);

						TextView title = (TextView) v.findViewById(R.id.name);
						TextView link = (TextView) v
								.findViewById(R.id.members_link);
						ImageView view = (ImageView) v.findViewById(R.id.arrow);

						SpannableString spanString = new SpannableString(
								getString(R.string.team_members));
						// The underline covers the whole link text, from 0 to its length.
						spanString.setSpan(new UnderlineSpan(), 0,
								spanString.length(), 0);
						link.setText(spanString);

						// With title T, season S and birth year B the row reads "T (S г. B г.р.)".
						title.setText(jc.getTitle() + " (" + jc.getSeason()
								+ " г. " + jc.getBirthyear() + " г.р.)");

						// mOnChampClick casts this tag back to Integer.
						link.setTag(jc.getApplication_id());
						link.setOnClickListener(mOnChampClick);

						// The row's tag is the championship id, which mOnArrowClick casts back to
						// Integer.
						v.setTag(jc.getId());
						v.setOnClickListener(mOnArrowClick);
						mChampsList.addView(v);
					}
				}

				mProgress.setVisibility(View.GONE);
				Log.i("RESULTS", "Ok");
			}
		}

		@Override
		public void onRequestNotFound() {
			// When no pending request is found, a fresh one is issued.
			performRequest();
		}

	}

	public void performRequest() {
		// The spinner is shown before executing and hidden again on success or failure.
		mProgress.setVisibility(View.VISIBLE);
		TeamChampsRequest request = new TeamChampsRequest(mSporttype, mTeamId);
		spiceManager.execute(request, mTeamChampsRequestListener);
	}

	/**
	 * Opens the team members view for the application id stored in the tapped link's tag.
	 */
	View.OnClickListener mOnChampClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int app = (Integer) v.getTag();
			Bundle args = new Bundle();
			args.putInt(ARG_SPORT_NUMBER, mSporttype);
			args.putInt(ARG_APP_NUMBER, app);
			((ResultActivity) getActivity()).showFragment(
					new ResultTeamMembersFragment(), args);
		}
	};

	/**
	 * Attached to each whole row; opens the passage table for the championship id stored in the
	 * row's tag.
	 */
	View.OnClickListener mOnArrowClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pass = (Integer) v.getTag();
			Bundle args = new Bundle();
			args.putInt(ARG_SPORT_NUMBER, mSporttype);
			args.putInt(ARG_PASS_NUMBER, pass);
			((ResultActivity) getActivity()).showFragment(
					new PassageTableFragment(), args);
		}
	};
}
