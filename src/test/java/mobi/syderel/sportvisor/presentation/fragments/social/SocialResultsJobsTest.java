/*
 * Robolectric tests of the results shown on a user's own profile, for swimming, skiing, team games
 * and skating. Each test calls open, which logs in, goes through the drawer to the profile and
 * taps its info tab; only then is the shared activity field set for the other helpers. The helpers
 * read the results table one view id at a time, starting below the header row, and read the
 * requests the backend recorded. Every spinner pick is followed by frames and waits until all
 * requests are answered, because the real spinner selection set up before each test only calls the
 * listener during layout.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.Request;
import host.AndroidHost;
import mobi.syderel.sportvisor.AppTest;
import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DictStringRecord;
import mobi.syderel.sportvisor.presentation.fragments.results.MatchProtocolFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A user's results in the profile. */
public class SocialResultsJobsTest extends AppTest {

    /**
     * Null until open runs, so every other helper needs open to be called first.
     */
    private Activity a;

    /** A pick calls the listener once, at the layout, as on a device (not also at once). */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * The property is JVM-wide, so it is cleared after each test to give other test classes
     * Robolectric's default spinner behaviour again.
     */
    @After
    public void fakeSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Returns null while the fragment in rescont is not yet added or has no view, which is why the
     * waits check this before calling find.
     */
    private View results() {
        Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.rescont);
        return f == null ? null : f.getView();
    }

    /**
     * Does no null check, so it is only safe to call once awaitRows has seen the fragment.
     */
    private View find(int id) {
        return results().findViewById(id);
    }

    /** Logs in, opens the own profile from the drawer and its info tab. */
    private void open(String login, String password) {
        a = login(login, password);
        // Each tap is followed by frames(a) so that the view the next step looks up has been laid
        // out.
        tap(a.findViewById(R.id.drawer_button));
        frames(a);
        tap(((ListView) a.findViewById(R.id.left_drawer)).findViewById(R.id.profile));
        frames(a);
        info();
    }

    /** Taps the profile's info tab once the profile is idle; waits for rows or a toast. */
    private void info() {
        // The tab is tapped only once it is visible and the progress view is hidden, so the tap
        // reaches a profile that is not still loading.
        await("the profile", new Callable<Boolean>() {
            public Boolean call() {
                View tab = a.findViewById(R.id.userinfo_tab);
                return tab != null && tab.isShown() && !a.findViewById(R.id.in_progress).isShown();
            }
        });
        tap(a.findViewById(R.id.userinfo_tab));
        frames(a);
        awaitRows();
    }

    private void awaitRows() {
        await("the results table", new Callable<Boolean>() {
            public Boolean call() {
                // Child 0 is the header, so more than one child means rows have arrived. A toast
                // covers an empty answer, which leaves only the header. A toast left from an
                // earlier step would end this wait early, so callers reset toasts first.
                return results() != null && (((TableLayout) find(R.id.restable)).getChildCount() > 1
                        || ShadowToast.getTextOfLatestToast() != null) && !a.findViewById(R.id.in_progress).isShown();
            }
        });
    }

    /** The texts of a view id in the table's rows. */
    private List<String> column(int id) {
        List<String> values = new ArrayList<String>();
        TableLayout t = (TableLayout) find(R.id.restable);
        // Rows that lack this id, such as the event row under each result, are skipped. A column
        // therefore holds one value per row that carries the id: ten results give ten places and
        // ten events.
        for (int i = 1; i < t.getChildCount(); i++) {
            TextView v = (TextView) t.getChildAt(i).findViewById(id);
            if (v != null) values.add(v.getText().toString());
        }
        return values;
    }

    /** Waits until a column of the table shows these texts, then checks it. */
    private void expect(final int id, String... values) {
        final List<String> want = Arrays.asList(values);
        // Frames are run on every poll, so rows that change after a pick get laid out. If the wait
        // gives up, the assert below shows the actual column next to the wanted one.
        AndroidHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                frames(a);
                return column(id).equals(want) && !a.findViewById(R.id.in_progress).isShown();
            }
        }, 10000);
        assertEquals(want, column(id));
    }

    /**
     * The listener is called directly on every item whose title matches. If no title matches,
     * nothing happens. Nothing is awaited afterwards, so callers read the table as soon as the
     * listener returns.
     */
    private void sortBy(String order) {
        tap(find(R.id.sort_but));
        PopupMenu pop = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < pop.getMenu().size(); i++) {
            if (pop.getMenu().getItem(i).getTitle().equals(order)) {
                shadowOf(pop).getOnMenuItemClickListener().onMenuItemClick(pop.getMenu().getItem(i));
            }
        }
    }

    /** Picks the spinner's item shown as text, and waits for its answer as a person does before the next pick. */
    private void pick(int spinner, String text) {
        Spinner s = (Spinner) find(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            // When several items have the same text, the last one wins. When none match, the
            // selection stays as it was.
            if (((DictStringRecord) s.getItemAtPosition(i)).getValue().equals(text)) s.setSelection(i);
        }
        answered();
    }

    /** Lays the screen out (a pick reaches its listener there), then waits until every request is answered. */
    private void answered() {
        frames(a);
        await("the answers", new Callable<Boolean>() {
            public Boolean call() {
                return !a.findViewById(R.id.in_progress).isShown();
            }
        });
        // The progress view can hide before the backend has answered every request, so this second
        // wait also covers requests still in flight.
        AndroidHost.awaitRequests(10000);
    }

    private void tab(int id) {
        // Clears old toasts so that a later toast check only sees toasts raised by the new tab.
        ShadowToast.reset();
        tap(find(id));
        frames(a);
    }

    private List<Integer> visible(int... ids) {
        List<Integer> list = new ArrayList<Integer>();
        // Gives the visibility constants in the order of the ids, ready to compare against a list
        // of expected values.
        for (int id : ids) list.add(find(id).getVisibility());
        return list;
    }

    private Request last(String path) {
        Request last = null;
        // Keeps overwriting the match, so the most recent request to the path is returned, or null
        // if there was none.
        for (Request r : backend.requests()) if (r.path().equals(path)) last = r;
        return last;
    }

    @Test
    public void showsAndSortsASwimmersResults() {
        open("ivan.petrov@mail.example", "swim2005");
        // On the own profile the results request carries the logged-in user's id.
        assertEquals("1", last("/social/get_user_results").param("user_id"));
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE),
                visible(R.id.social_res_tabs, R.id.results_tab, R.id.ratings_tab, R.id.records_tab, R.id.positions_tab));
        // Newest event first; each result has its event row below it.
        assertEquals(10, column(R.id.place).size());
        assertEquals(Arrays.asList("2 место", "Брасс 100 м", "1:38.02", "Первенство России среди юношей и девушек (20.03.2015)"),
                Arrays.asList(column(R.id.place).get(0), column(R.id.style).get(0), column(R.id.time).get(0),
                        column(R.id.event).get(0)));
        // The sort titles are matched exactly against the popup menu's item titles.
        sortBy("событию");
        assertEquals("Всероссийские соревнования «Весёлый дельфин» (12.04.2014)", column(R.id.event).get(0));
        sortBy("дате");
        assertEquals("Открытое первенство Москвы по плаванию (15.02.2014)", column(R.id.event).get(0));
        sortBy("месту");
        // After sorting by place, index 0 is the best place and index 9 is the last of the ten
        // results.
        assertEquals(Arrays.asList("1 место", "2 место"), Arrays.asList(column(R.id.place).get(0), column(R.id.place).get(9)));
        sortBy("стилю");
        assertEquals("Баттерфляй 50 м", column(R.id.style).get(0));
        // Results are compared as text.
        sortBy("результату");
        // As text, "1:20.59" comes before "44.63" because the character '1' sorts before '4', even
        // though 44.63 seconds is the shorter time.
        assertEquals(Arrays.asList("1:20.59", "44.63"), Arrays.asList(column(R.id.time).get(0), column(R.id.time).get(9)));
        // After all the sorts there are still ten event values, so each result kept its event row.
        assertEquals(10, column(R.id.event).size());
    }

    @Test
    public void ranksTheSwimmerInRatingsAndRecords() {
        open("ivan.petrov@mail.example", "swim2005");
        tab(R.id.ratings_tab);
        // Two lengths in the spinner show that the rating lists have loaded, and only then do the
        // picks make sense.
        await("the rating lists", new Callable<Boolean>() {
            public Boolean call() {
                return ((Spinner) find(R.id.length)).getCount() == 2;
            }
        });
        // Lets the first ratings request finish so that the picks below are not answered out of
        // order.
        answered();
        pick(R.id.topname, "Топ-100 за всё время");
        pick(R.id.location, "Россия");
        pick(R.id.length, "25м");
        expect(R.id.disc, "Вольный стиль / 25", "Вольный стиль / 25", "На спине / 25", "Брасс / 25");
        Request r = last("/social/get_user_ratings");
        // Each pick ends up as one request parameter: Россия is sent as country_id 1.
        assertEquals("top100-alltime 1 25", r.param("type") + " " + r.param("country_id") + " " + r.param("length"));
        assertEquals(Arrays.asList("50 м", "200 м", "50 м", "100 м"), column(R.id.dist));
        assertEquals(Arrays.asList("2/2", "2/2", "1/2", "1/1"), column(R.id.place));
        // This season (2015) in the long pool.
        pick(R.id.topname, "Топ-100 текущего сезона");
        pick(R.id.length, "50м");
        expect(R.id.res, "34.68", "1:38.02", "2:56.80");

        // Switching tab resets toasts and reloads the table for records, with the records default
        // length of 25.
        tab(R.id.records_tab);
        expect(R.id.res, "34.12", "2:47.15", "38.09", "1:41.07");
        assertEquals("25", last("/social/get_user_records").param("length"));
        assertEquals(Arrays.asList("Вольный стиль", "Вольный стиль", "На спине", "Брасс"), column(R.id.disc));
        // On the records tab the length choice sits in the spinner whose id is topname.
        pick(R.id.topname, "50м");
        expect(R.id.res, "34.68", "1:20.59", "44.63", "1:38.02", "39.01", "2:56.80");
    }

    @Test
    public void showsASkiersResultsAndPositions() {
        open("a.sokolov@mail.example", "sokol2004");
        // The skier gets positions instead of ratings and records.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE),
                visible(R.id.results_tab, R.id.ratings_tab, R.id.records_tab, R.id.positions_tab));
        assertEquals("коэфф 1.00 / отст +0:02.4 / Классический стиль 5 км", column(R.id.style).get(0));
        // An empty gap value leaves nothing between the two slashes.
        assertEquals("коэфф 1.00 /  / Свободный стиль 5 км", column(R.id.style).get(1));
        tab(R.id.positions_tab);
        // Three countries in the spinner show the list has loaded. No pick is made, because the
        // first country is used at once.
        await("the countries", new Callable<Boolean>() {
            public Boolean call() {
                return ((Spinner) find(R.id.topname)).getCount() == 3;
            }
        });
        // The first country, Россия, is picked at once.
        expect(R.id.disc, "Классический стиль 5 км", "Классический стиль 10 км", "Свободный стиль 5 км",
                "Свободный стиль 10 км");
        // The positions request sends the country as "country", while the ratings tab sends
        // "country_id".
        assertEquals("1", last("/social/get_user_ratings").param("country"));
        assertEquals(Arrays.asList("1.00", "1.00", "1.00", "1.03"), column(R.id.res));
    }

    @Test
    public void listsAPlayersGamesAndOpensTheProtocol() {
        open("n.morozov@mail.example", "moroz05");
        // For team games the tab bar is hidden and the table lists games.
        assertEquals(View.GONE, find(R.id.social_res_tabs).getVisibility());
        assertEquals(8, column(R.id.team1).size());
        assertEquals(Arrays.asList("Зенит", "Динамо", "1:3"),
                Arrays.asList(column(R.id.team1).get(0), column(R.id.team2).get(0), column(R.id.match_score).get(0)));
        // A tap on the game shows the player's line below it.
        tap(((TableLayout) find(R.id.restable)).getChildAt(1));
        assertEquals(Arrays.asList("Дата", "Турнир", "Минут", "Голов", "Желтых карточек", "Красных карточек"),
                column(R.id.name));
        // Index 0 of the value column is the date and index 2 is the minutes, matching the name
        // column's order.
        assertEquals(Arrays.asList("07.12.2014 15:00:00", "80"), Arrays.asList(column(R.id.value).get(0), column(R.id.value).get(2)));
        // A tap on the score opens that game's protocol.
        tap(((TableLayout) find(R.id.restable)).getChildAt(1).findViewById(R.id.match_score));
        // Both conditions are needed: the fragment can replace the screen before its game request
        // has been recorded.
        await("the protocol", new Callable<Boolean>() {
            public Boolean call() {
                return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.container)
                        instanceof MatchProtocolFragment && last("/results/get_team_game") != null;
            }
        });
        // Both ids come from the tapped game row.
        assertEquals("16 131", last("/results/get_team_game").param("game_id") + " "
                + last("/results/get_team_game").param("sport_type_id"));
    }

    @Test
    public void skatingShowsResultsOnlyAndAnEmptyListSaysSo() {
        open("e.lebedeva@mail.example", "katya2005");
        // Skating shows results only, so the tab bar is hidden.
        assertEquals(View.GONE, find(R.id.social_res_tabs).getVisibility());
        assertEquals(Arrays.asList("1 место", "Одиночное катание, девушки. Короткая программа", "47.80"),
                Arrays.asList(column(R.id.place).get(0), column(R.id.style).get(0), column(R.id.time).get(0)));
        // Without a tie the list is empty: the header alone and a toast.
        synchronized (backend.lock()) {
            // The backend answers from another thread, so its data is changed under its lock.
            Backend.remove(backend.array("user_athletes"), "user_id", 7);
        }
        // Leaving for the page tab and coming back to info reloads the results. Toasts are reset
        // before the reload so that the toast checked below comes from it.
        tap(a.findViewById(R.id.page_tab));
        ShadowToast.reset();
        info();
        assertEquals("Ничего не найдено!", ShadowToast.getTextOfLatestToast());
        // Only the header row remains.
        assertEquals(1, ((TableLayout) find(R.id.restable)).getChildCount());
    }
}
