/*
 * Fills a layout with championship standings from one JsonPassageGames object. Non-playoff groups
 * that have teams become one cross table inside a horizontal scroll view: a header for each group,
 * then a row for each team with its results against every member of the group, its goal difference
 * and its points. Playoff groups are appended to root as titled match lists, and each underlined
 * score opens a match protocol fragment for that game. Games removes duplicate matches and looks
 * them up by team id.
 */
package mobi.syderel.sportvisor.presentation.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.esotericsoftware.tablelayout.android.Table;

import java.util.ArrayList;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.Game;
import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonPassageGame;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonPassageGames;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonPassageGroup;
import mobi.syderel.sportvisor.data.json_mapping.results.JsonPassageTeam;
import mobi.syderel.sportvisor.presentation.activities.BaseActivity;
import mobi.syderel.sportvisor.presentation.fragments.results.MatchProtocolFragment;

import roboguice.util.temp.Strings;

public class PassageTableHelper2 {
	private Activity mContext;
	private int mSport;

	public PassageTableHelper2(Activity context) {
		super();

		mContext = context;
		vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	LayoutInflater vi;

	/**
	 * Строит таблицу групп с командами, результатами встреч и очками, а также
	 * списки матчей плей-офф со ссылками на протоколы.
	 */
	public void createView(JsonPassageGames jsonPassageGames, LinearLayout root, int sporttype) {

		View view = vi.inflate(R.layout.passage_layout, null);
		LinearLayout v = (LinearLayout) view;

		mSport = sporttype;

		Table table = new Table(mContext);

		List<JsonPassageGroup> groups = filterGroupLevels(jsonPassageGames.getChamp_data());

		// Create top tables
		for (JsonPassageGroup group : groups) {
			// Group name

			View rowHeader = vi.inflate(R.layout.passage_table_row_header_name, null);
			TextView groupName = (TextView) rowHeader;
			groupName.setText(group.getName());
			table.add(rowHeader).fill();

			// num teams
			for (int i = 1; i <= group.getTeams().size(); i++) {
				View teamNumL = vi.inflate(R.layout.passage_table_row_header_column, null);
				TextView teamNum = (TextView) teamNumL.findViewById(R.id.column_name);
				teamNum.setText("" + i);
				table.add(teamNumL).fill().uniform().center();
			}

			// разность голов
			View rm = vi.inflate(R.layout.passage_table_row_header_column, null);
			TextView rmText = (TextView) rm.findViewById(R.id.column_name);

			// For any other sport the difference column header stays blank.
			switch (sporttype) {
			case SporttypeHelper.BASKETBALL:
				rmText.setText("РО");

				break;
			case SporttypeHelper.SOCCER:
				rmText.setText("РМ");
				break;
			case SporttypeHelper.HOKKEY:
				rmText.setText("РШ");
				break;
			default:
				break;
			}

			table.add(rm).fill().uniform().center();

			// очки
			View o = vi.inflate(R.layout.passage_table_row_header_column, null);
			TextView oText = (TextView) o.findViewById(R.id.column_name);
			oText.setText("О");

			table.add(o).fill().uniform().center();

			// Duplicates are skipped through contains, which relies on Game's equals.
			Games games = new Games();
			for (JsonPassageGame game1 : group.getGames()) {
				Game game2 = game1.getScoreMap();
				if (!games.contains(game2))
					games.add(game2);
			}

			for (JsonPassageTeam team : group.getTeams()) {
				table.row().fill();
				View teamNameL = vi.inflate(R.layout.passage_table_row_team_name, null);
				TextView teamName = (TextView) teamNameL.findViewById(R.id.team_name);
				teamName.setText(team.getName());
				table.add(teamNameL).center().left();

				// A team against itself yields no games, so the diagonal cell gets the empty
				// layout.
				for (JsonPassageTeam vsTeam : group.getTeams()) {
					Games vsGames = games.findGamesBetween(team.getId(),
							vsTeam.getId());
					View score;
					if (vsGames.toStringResults(team.getId(),
							vsTeam.getId()).isEmpty()) {
						score = (TextView) vi
								.inflate(R.layout.passage_table_row_column_empty,
										null);

					} else {
						score = vi.inflate(R.layout.passage_table_row_column, null);
						TextView scoreText = (TextView) score.findViewById(R.id.match_score);
						scoreText.setText(vsGames.toStringResults(team.getId(), vsTeam.getId()));
					}

					table.add(score).center();

				}

				// Add results column
				// разность голов
				View rmr = vi.inflate(R.layout.passage_table_row_column, null);
				TextView rmTextView = (TextView) rmr.findViewById(R.id.match_score);
				// Difference and points come straight from the team object, not from the games
				// above.
				rmTextView.setText("" + team.getGoals_minus_ungoals());
				table.add(rmr).center();

				// очки
				View orr = vi.inflate(R.layout.passage_table_row_column, null);
				TextView oTextView = (TextView) orr.findViewById(R.id.match_score);
				oTextView.setText("" + team.getScore());
				table.add(orr).center();

				table.row();
			}
		}
		// The table goes first in the inflated layout, ahead of any children that passage_layout
		// already holds.
		v.addView(table, 0);

		// The scroll view must exist inside root. Its content is replaced and every root child
		// after the first is removed, so createView can run again on the same root without
		// stacking old tables or playoff lists.
		HorizontalScrollView rootView = (HorizontalScrollView) root.findViewById(R.id.rootTableScroll);
		rootView.removeAllViews();
		rootView.addView(v);

		while (root.getChildCount() > 1) {
			root.removeViewAt(1);
		}

		for (JsonPassageGroup group : filterPlayoffLevels(jsonPassageGames.getChamp_data())) {

			SparseArray<String> teamNames = getTeamNames(group);

			View gname = vi.inflate(R.layout.passage_playoff_title, null);
			TextView groupName = (TextView) gname.findViewById(R.id.games_header);
			groupName.setText(group.getName());
			root.addView(gname);

			TableLayout tl = (TableLayout) vi.inflate(R.layout.passage_playoff_layout, null);
			Games games = new Games();
			for (JsonPassageGame game1 : group.getGames()) {
				Game game2 = game1.getScoreMap();
				if (!games.contains(game2))
					games.add(game2);
			}

			for (Game game1 : games) {
				View gamev = vi.inflate(R.layout.passage_playoff_item, null);
				TextView team1 = (TextView) gamev.findViewById(R.id.team1);
				TextView team2 = (TextView) gamev.findViewById(R.id.team2);
				TextView score = (TextView) gamev.findViewById(R.id.match_score);
				// The first two keys of the game are taken as the two team ids, so each playoff
				// Game needs at least two keys; get(1) throws otherwise.
				ArrayList<Integer> teams = new ArrayList<Integer>(game1.keySet());
				team1.setText(teamNames.get(teams.get(0)));
				team2.setText(teamNames.get(teams.get(1)));
				SpannableString spanString = new SpannableString(game1.toStringResult(teams.get(0), teams.get(1)));
				spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
				score.setText(spanString);
				// The tag carries the game to the click listener, which reads the game id back
				// from the clicked view.
				score.setTag(game1);
				tl.addView(gamev);

				score.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The protocol fragment receives the sport and the game id under these
						// keys.
						int id = ((Game) v.getTag()).getId();
						Bundle args = new Bundle();
						args.putInt("sport_number", mSport);
						args.putInt("game_number", id);
						((BaseActivity) mContext).showFragment(new MatchProtocolFragment(), args);
					}
				});
			}
			root.addView(tl);
		}

	}

	/**
	 * Keeps playoff groups with at least one team; filterGroupLevels mirrors it, so a group with
	 * null or empty teams ends up in neither list.
	 */
	private List<JsonPassageGroup> filterPlayoffLevels(
			ArrayList<JsonPassageGroup> champ_data) {
		ArrayList<JsonPassageGroup> result = new ArrayList<JsonPassageGroup>();
		for (JsonPassageGroup jpg : champ_data) {
			if (jpg.getTeams() != null && !jpg.getTeams().isEmpty()
					&& jpg.isPlayoff())
				result.add(jpg);
		}
		return result;
	}

	private List<JsonPassageGroup> filterGroupLevels(
			ArrayList<JsonPassageGroup> champ_data) {
		ArrayList<JsonPassageGroup> result = new ArrayList<JsonPassageGroup>();
		for (JsonPassageGroup jpg : champ_data) {
			if (jpg.getTeams() != null && !jpg.getTeams().isEmpty()
					&& !jpg.isPlayoff())
				result.add(jpg);
		}
		return result;
	}

	/**
	 * Maps team id to name; a repeated id keeps the last name.
	 */
	private SparseArray<String> getTeamNames(JsonPassageGroup gp) {
		SparseArray<String> result = new SparseArray<String>();
		for (JsonPassageTeam jpt : gp.getTeams()) {
			result.put(jpt.getId(), jpt.getName());
		}
		return result;
	}

	/**
	 * List of Game entries with lookups by team id.
	 */
	protected class Games extends ArrayList<Game> {
		private static final long serialVersionUID = 5756026416753474101L;

		/**
		 * Returns a new list of the games that Game.between matches for the pair; equal ids always
		 * give an empty list.
		 */
		public Games findGamesBetween(int team, int vsTeam) {
			Games games = new Games();
			if (team != vsTeam)
				for (Game game : this) {
					if (game.between(team, vsTeam))
						games.add(game);
				}
			return games;
		}

		/**
		 * Scans the whole list and returns the last game whose first key equals team, or null when
		 * none matches.
		 */
		public Game findGame(int team) {
			Game res = null;
			for (Game game : this) {
				if (new ArrayList<Integer>(game.keySet()).get(0) == team) {
					res = game;
				}
			}
			return res;
		}

		/**
		 * Joins each game's result for the pair with newlines. An empty list gives an empty
		 * string, which createView uses to choose the empty cell.
		 */
		public String toStringResults(int team, int vsTeam) {
			ArrayList<String> score = new ArrayList<String>();
			for (Game game : this) {
				score.add(game.toStringResult(team, vsTeam));
			}

			String result = "";
			if (!score.isEmpty())
				result = Strings.join("\n", score.toArray());

			return result;
		}
	}

}
