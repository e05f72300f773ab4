/*
 * Drives the ratings screen end to end under Robolectric. Each test taps the bottom bar's ratings
 * button, picks a sport in the drawer and then a rating type. It then sets spinners and presses
 * search, and checks the rendered table together with the last /ratings/get_ratings request the
 * backend recorded. Every helper works on the RatingActivity held in ratings, so open must run
 * first. Waiting comes in two layers: pick lets pending list loads settle before selecting, and
 * each action ends in awaitIdle, which waits for the progress bar to hide. Assertions therefore
 * never read a half-loaded screen.
 */
package mobi.syderel.sportvisor.presentation.fragments.ratings;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.Request;
import host.AndroidHost;
import mobi.syderel.sportvisor.AppTest;
import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbSavedValue;
import mobi.syderel.sportvisor.presentation.activities.RatingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ratings section, from the bottom bar on, ranked by the stand-in from its results data. */
public class RatingsJobsTest extends AppTest {

    /**
     * These are drawer row positions passed to performItemClick, not the ids the requests send.
     * Athletics sits at row 7, is saved as "7" under leftpos and is sent as sport_type_id 67.
     */
    private static final int SWIMMING = 1, SOCCER = 2, HOCKEY = 3, BASKETBALL = 4, SKIING = 5, SKATING = 6,
            ATHLETICS = 7, GYMNASTICS = 8;
    /**
     * Toast text shown when a search returns no rows. search resets the toast shadow first, so a
     * match means this search raised it.
     */
    private static final String NOTHING = "Ничего не найдено!";

    /**
     * Set by open and null until then, so every helper below needs open to have run.
     */
    private RatingActivity ratings;

    @Test
    public void drawerPicksTheSportAndItsRatingTypes() {
        // A null rating type leaves the type list on screen so types() can read it.
        open(ATHLETICS, null);
        assertEquals("ЛЕГ. АТЛЕТИКА", text(R.id.sporttype_name));
        // types() joins each row's description and every description ends in a newline, so the
        // titles read one per line.
        assertEquals("Топ-100 текущего сезона\nТоп-100 за всё время\nАрхив сезонов\n", types());
        // The search button stays hidden on the type list and appears once a rating fragment fills
        // the container.
        assertEquals(View.GONE, ratings.findViewById(R.id.search_button).getVisibility());
        assertEquals("7", DbSavedValue.getValueFromDb("leftpos"));
        type("Архив сезонов");
        assertTrue(current() instanceof RatingAthleticsFragment);
        // The archive title becomes top100-season-period in the fragment's arguments, the same
        // rating_type a later archive search sends.
        assertEquals("top100-season-period", current().getArguments().getString("top_number"));
        assertEquals(View.VISIBLE, ratings.findViewById(R.id.search_button).getVisibility());
        // The archive form puts a year spinner before the age one. The whole screen text is the
        // failure message.
        assertTrue(screen(), screen().startsWith("Год\nВозраст\n"));

        // Changing sport from a rating form returns to the type list, which for soccer holds only
        // two types.
        pickSport(SOCCER);
        assertEquals("ФУТБОЛ", text(R.id.sporttype_name));
        assertEquals("Лучшие игроки сезона\nАрхив сезонов\n", types());
    }

    @Test
    public void athleticsRanksTimesAndNarrowsByCountryAndCity() {
        open(ATHLETICS, "Топ-100 за всё время");
        pick(R.id.age_group_spinner, "11");
        pick(R.id.style_spinner, "Бег");
        // With age and style set but gender and distance still unset, search stays disabled.
        assertFalse(ratings.findViewById(R.id.search_button).isEnabled());
        pick(R.id.gender_spinner, "Мужской");
        pick(R.id.distance_spinner, "60 м");
        search();
        assertEquals("1\nНикита Лебедев\n8.69\n2\nМаксим Бондаренко\n9.00\n", rows());
        // query() sorts parameters by name, so this string does not depend on the order the
        // request added them. The style "Бег" goes out as 1.
        assertEquals("{age=[11], distance=[60], gender=[male], rating_type=[top100-alltime], sport_type_id=[67], style=[1]}", query());

        // A country narrows the same query and leaves only one of the two athletes.
        pick(R.id.country_spinner, "Россия");
        search();
        assertEquals("1\nНикита Лебедев\n8.69\n", rows());
        // Leaving for another sport and returning must rebuild the table with the narrowed rows,
        // not the first search's.
        comeBack();
        assertEquals("1\nНикита Лебедев\n8.69\n", rows());
        pick(R.id.city_spinner, "Санкт-Петербург");
        search();
        // The city is sent by its list id, 2 for Санкт-Петербург.
        assertEquals("2", sent().param("city"));
        assertEquals(NOTHING, ShadowToast.getTextOfLatestToast());
        // A reply with no rows hides the table here, so rows() reads "".
        assertEquals("", rows());
    }

    @Test
    public void swimmingRanksPoolAndDistanceAndExpandsARow() {
        open(SWIMMING, "Топ-100 текущего сезона");
        pick(R.id.age_group_spinner, "10");
        pick(R.id.style_spinner, "Вольный стиль");
        pick(R.id.gender_spinner, "Мужской");
        pick(R.id.length_spinner, "50");
        // A pool length without a distance still keeps search disabled.
        assertFalse(ratings.findViewById(R.id.search_button).isEnabled());
        pick(R.id.distance_spinner, "50 м");
        search();
        assertEquals("1\nАндрей Коваленко\n33.01\n2\nИван Петров\n34.68\n", rows());
        // Pool length and distance both go out as "50" alongside the season rating type.
        assertEquals("50 50 top100-season", sent().param("length") + " " + sent().param("distance") + " " + sent().param("rating_type"));

        // Child 0 is the header, so child 2 is the second athlete. Tapping it adds the event name
        // and date inside that row.
        table().getChildAt(2).performClick();
        String expanded = "2\nИван Петров\nПервенство России среди юношей и девушек\n20.03.2015\n34.68\n";
        assertEquals("1\nАндрей Коваленко\n33.01\n" + expanded, rows());
        // The expanded row survives leaving the screen and coming back.
        comeBack();
        assertEquals("1\nАндрей Коваленко\n33.01\n" + expanded, rows());
        // Narrowed to one row unsearched, the search run again on coming back expands none.
        pick(R.id.country_spinner, "Украина");
        comeBack();
        assertEquals("1\nАндрей Коваленко\n33.01\n", rows());
    }

    @Test
    public void gymnasticsRanksTheObjectOrTheSum() {
        open(GYMNASTICS, "Топ-100 за всё время");
        pick(R.id.style_spinner, "2007 КМС многоборье");
        pick(R.id.object_spinner, "Лента");
        search();
        assertEquals("1\nКсения Соловьёва\n15.41\n2\nВиктория Никитина\n14.23\n3\nАнастасия Шевченко\n13.41\n", rows());
        // The style title is sent as "2007-1" and the object "Лента" as "ribbon".
        assertEquals("2007-1 ribbon", sent().param("style") + " " + sent().param("object"));

        pick(R.id.object_spinner, "Многоборье");
        pick(R.id.country_spinner, "Россия");
        search();
        // The all-around object ranks the summed score, so the leader shows 55.50 rather than her
        // ribbon 15.41.
        assertEquals("1\nКсения Соловьёва\n55.50\n2\nВиктория Никитина\n54.83\n", rows());
        comeBack();
        assertEquals("1\nКсения Соловьёва\n55.50\n2\nВиктория Никитина\n54.83\n", rows());
        pick(R.id.city_spinner, "Москва");
        search();
        // The city narrows the two all-around leaders to the second one, now ranked first.
        assertEquals("1\nВиктория Никитина\n54.83\n", rows());

        pick(R.id.style_spinner, "Возраст");
        // Picking the age style resets the object spinner to its prompt, and with no object chosen
        // search is disabled.
        assertEquals("Предмет\n", AndroidHost.describe(ratings.findViewById(R.id.object_spinner)));
        assertFalse(ratings.findViewById(R.id.search_button).isEnabled());
    }

    @Test
    public void skatingRanksPointsOfTheSeason() {
        open(SKATING, "Топ-100 текущего сезона");
        pick(R.id.style_spinner, "Одиночное катание, девушки");
        pick(R.id.razr_spinner, "КМС");
        pick(R.id.program_spinner, "Произвольная программа");
        search();
        assertEquals("1\nСофья Макарова\n88.24\n2\nПолина Захарова\n86.44\n", rows());
        // Style, razr and program are sent as ids: 1, 1 and 2.
        assertEquals("1 1 2", sent().param("style") + " " + sent().param("razr") + " " + sent().param("program"));
        pick(R.id.country_spinner, "Россия");
        search();
        // The country leaves only the second skater, renumbered 1.
        assertEquals("1\nПолина Захарова\n86.44\n", rows());
        comeBack();
        assertEquals("1\nПолина Захарова\n86.44\n", rows());
    }

    @Test
    public void ratingTypeDecidesTheSeasonsRanked() {
        open(SKATING, "Топ-100 за всё время");
        pick(R.id.style_spinner, "Одиночное катание, девушки");
        pick(R.id.razr_spinner, "КМС");
        pick(R.id.program_spinner, "Произвольная программа");
        search();
        // All-time ranks her best score, 87.88, where the current season gives 86.44.
        assertEquals("1\nСофья Макарова\n88.24\n2\nПолина Захарова\n87.88\n", rows());
        // Back from the form returns to the type list, so type() can choose the archive.
        ratings.onBackPressed();
        type("Архив сезонов");
        pick(R.id.year_spinner, "2014");
        pick(R.id.style_spinner, "Одиночное катание, девушки");
        pick(R.id.razr_spinner, "КМС");
        pick(R.id.program_spinner, "Произвольная программа");
        search();
        // The archive sends the chosen year with top100-season-period.
        assertEquals("2014 top100-season-period", sent().param("year") + " " + sent().param("rating_type"));
        // In the 2014 archive the two skaters swap places.
        assertEquals("1\nПолина Захарова\n87.88\n2\nСофья Макарова\n82.41\n", rows());
    }

    @Test
    public void skiingRanksByCoefficient() {
        open(SKIING, "Топ-100 текущего сезона");
        pick(R.id.age_group_spinner, "13");
        pick(R.id.type_spinner, "Свободный стиль");
        pick(R.id.region_spinner, "Санкт-Петербург");
        // Age, type and region without a gender keep search disabled.
        assertFalse(ratings.findViewById(R.id.search_button).isEnabled());
        pick(R.id.gender_spinner, "Женский");
        search();
        assertEquals("1\nЮлия Белова\n1.08 / 18:41.1 / 5 км\n", rows());
        // The skiing query carries no rating_type, and the region goes out by id.
        assertEquals("{age=[13], gender=[female], region=[2], sport_type_id=[69], type=[free]}", query());

        pick(R.id.region_spinner, "Москва");
        search();
        assertEquals(NOTHING, ShadowToast.getTextOfLatestToast());
        // Here an empty reply shows the toast but leaves the previous rows on screen, unlike the
        // athletics city search.
        assertEquals("1\nЮлия Белова\n1.08 / 18:41.1 / 5 км\n", rows());
    }

    @Test
    public void basketballColumnPickerRewritesTheRows() {
        open(BASKETBALL, "Лучшие игроки сезона");
        pick(R.id.age_group_spinner, "14");
        pick(R.id.gender_spinner, "Мужской");
        search();
        // 25 children is the header plus 24 players.
        assertEquals(25, table().getChildCount());
        assertTrue(rows(), rows().startsWith("1\nЛеонид Карпенко\nЦмоки\n76\n2\nМарк Лобанов\nСпартак\n71\n"));
        // This rating type is paged and sorted: page 0, field score, order desc.
        assertEquals("{age=[14], field=[score], gender=[male], page=[0], sort=[desc], sport_type_id=[23]}", query());
        // Only the column spinner changes and search is not pressed, yet the shown values change,
        // here to 5 games each.
        pick(R.id.field_spinner, "Игр");
        assertTrue(rows(), rows().startsWith("1\nЛеонид Карпенко\nЦмоки\n5\n2\nМарк Лобанов\nСпартак\n5\n"));
        pick(R.id.field_spinner, "Очков за игру");
        String perGame = "1\nЛеонид Карпенко\nЦмоки\n15.2\n2\nМарк Лобанов\nСпартак\n14.2\n";
        assertTrue(rows(), rows().startsWith(perGame));
        search();
        // A search after the column change sends the field name, and the row order stays as it
        // was.
        assertEquals("score_per_game", sent().param("field"));
        assertTrue(rows(), rows().startsWith(perGame));

        pick(R.id.gender_spinner, "Женский");
        search();
        assertEquals(NOTHING, ShadowToast.getTextOfLatestToast());
        // An empty reply for girls keeps the previous 25 rows and only raises the toast.
        assertEquals(25, table().getChildCount());
    }

    @Test
    public void soccerArchiveSendsSeasonOrganiserAndChampionship() {
        open(SOCCER, "Архив сезонов");
        pick(R.id.season_spinner, "2013");
        pick(R.id.age_group_spinner, "13");
        pick(R.id.org_spinner, "Российский футбольный союз");
        pick(R.id.champ_spinner, "Первенство России по футболу среди юношей");
        search();
        // Season, organiser and championship go out as 2013, 1 and 1.
        assertEquals("2013 1 1", sent().param("year") + " " + sent().param("org") + " " + sent().param("champ"));
        // 29 children is the header plus 28 players.
        assertEquals(29, table().getChildCount());
        assertTrue(rows(), rows().startsWith("1\nСтепан Гаврилов\nСибирь\n4\n2\nИлья Соколов\nДинамо\n4\n"));

        pick(R.id.field_spinner, "Желтых карточек");
        search();
        // The yellow-card column is sent as yellow_cards, still sorted desc.
        assertEquals("yellow_cards desc", sent().param("field") + " " + sent().param("sort"));
        assertTrue(rows(), rows().startsWith("1\nТимофей Исаев\nСибирь\n1\n2\nДаниил Карпов\nРубин\n1\n"));
    }

    @Test
    public void hockeyRanksPlayersAndSeasonTypesRankTheLatestSeason() {
        open(HOCKEY, "Лучшие игроки сезона");
        pick(R.id.age_group_spinner, "13");
        pick(R.id.gender_spinner, "Мужской");
        search();
        // The best-players type sends no year, so the server picks the season itself.
        assertNull(sent().param("year"));
        assertTrue(rows(), rows().startsWith("1\nМарк Панов\nСКА\n4\n2\nДаниил Абрамов\nСКА\n2\n"));
        pick(R.id.field_spinner, "Минут на игру");
        // Minutes per game show one decimal, 60.0 for the leader.
        assertTrue(rows(), rows().startsWith("1\nМарк Панов\nСКА\n60.0\n"));

        // Soccer's best-players type with only an age set finds nothing, and its table is hidden.
        pickSport(SOCCER);
        type("Лучшие игроки сезона");
        pick(R.id.age_group_spinner, "13");
        search();
        assertEquals(NOTHING, ShadowToast.getTextOfLatestToast());
        assertEquals("", rows());
    }

    // ------------------------------------------------------------------ helpers

    /** From the start: the bottom bar's "ratings", the sport in the drawer, then the rating type (if any). */
    private void open(int sport, String type) {
        // startApp comes from AppTest and returns the activity that holds the bottom bar.
        Activity social = startApp();
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        social.findViewById(R.id.rating_button).performClick();
        // The tap only records an intent, so startActivity has to drive RatingActivity from it.
        ratings = startActivity(shadowOf(social).getNextStartedActivity());
        // The drawer must finish closing before the sport name is read. It starts on swimming.
        drawerCloses();
        assertEquals("ПЛАВАНИЕ", text(R.id.sporttype_name));
        pickSport(sport);
        if (type != null) type(type);
    }

    private void pickSport(int row) {
        ListView drawer = (ListView) ratings.findViewById(R.id.left_drawer);
        // performItemClick needs a row view. getView builds a fresh one from the adapter, and both
        // position and id are the row index.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        drawerCloses();
    }

    /** The 300 ms the drawer takes to close before the screen changes. */
    private static void drawerCloses() {
        // Idling 350 ms covers the 300 ms close with a margin, and AndroidHost.run(50) then runs
        // the work it posted.
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        AndroidHost.run(50);
    }

    private String types() {
        ListView types = (ListView) ratings.findViewById(R.id.rating_list);
        String shown = "";
        // Each description ends in a newline, which is what type() matches against.
        for (int i = 0; i < types.getCount(); i++) shown += AndroidHost.describe(types.getAdapter().getView(i, null, types));
        return shown;
    }

    private void type(String title) {
        ListView types = (ListView) ratings.findViewById(R.id.rating_list);
        for (int i = 0; i < types.getCount(); i++) {
            View row = types.getAdapter().getView(i, null, types);
            // Only an exact whole-row match is clicked. The loop does not stop at the first hit,
            // and an unknown title clicks nothing.
            if (AndroidHost.describe(row).equals(title + "\n")) types.performItemClick(row, i, i);
        }
        // Lets the chosen fragment open and its first lists load.
        awaitIdle();
    }

    /** Picks the spinner's item shown as text once its list has settled; waits for the lists it loads. */
    private void pick(int spinner, final String text) {
        // Selecting before the lists settle would be undone when a late answer re-selects its own
        // item.
        awaitAnswers();
        final Spinner s = (Spinner) ratings.findViewById(spinner);
        // A one-element array so the anonymous Callable can write back the index it found.
        final int[] found = {-1};
        // The message carries the text and the screen, so a timeout shows what the spinners held.
        await(text + " in " + screen(), new Callable<Boolean>() {
            public Boolean call() {
                // The last matching item wins if the text appears twice.
                for (int i = 0; i < s.getCount(); i++) if (s.getAdapter().getItem(i).toString().equals(text)) found[0] = i;
                return found[0] >= 0;
            }
        });
        // setSelection fires the spinner's listener, which may load dependent lists. awaitIdle
        // then waits for them.
        s.setSelection(found[0]);
        awaitIdle();
    }

    private void search() {
        // Clearing first means a later NOTHING check belongs to this search and not an earlier
        // one.
        ShadowToast.reset();
        ratings.findViewById(R.id.search_button).performClick();
        awaitIdle();
    }

    /** Another sport in the drawer, then back: the rating screen comes back with its table. */
    private void comeBack() {
        Fragment shown = current();
        // Switches to a sport different from the one shown: athletics when the swimming form is
        // up, swimming otherwise.
        pickSport(shown instanceof RatingSwimmingFragment ? ATHLETICS : SWIMMING);
        // Back must restore the same fragment instance, which assertSame checks.
        ratings.onBackPressed();
        assertSame(shown, current());
        // The rows are rebuilt only after the fragment returns, so this polls until some appear.
        await("the table comes back", new Callable<Boolean>() {
            public Boolean call() {
                return !rows().isEmpty();
            }
        });
        awaitIdle();
    }

    /**
     * Runs until every answer on its way has come and laying the screen out sends no new request, as
     * a person picks once the lists have settled: each answer re-selects its list's item, and a
     * country's re-selection empties the city list and sets the city back to none.
     */
    private void awaitAnswers() {
        int taken;
        do {
            // The request count before a layout pass is compared with the count after it. The loop
            // ends only once a pass triggers no new request.
            taken = AndroidHost.requestsTaken();
            frames(ratings);
            // Waits up to 30 s for the requests already taken to be answered.
            AndroidHost.awaitRequests(30000);
        } while (AndroidHost.requestsTaken() != taken);
    }

    /** Runs until the replies have come and the progress bar is gone. */
    private void awaitIdle() {
        // Frames are drawn before the poll and again after it, so the progress bar and then the
        // reply's rows are laid out when read.
        frames(ratings);
        await("the replies", new Callable<Boolean>() {
            public Boolean call() {
                return ratings.findViewById(R.id.in_progress).getVisibility() != View.VISIBLE;
            }
        });
        frames(ratings);
    }

    private TableLayout table() {
        return (TableLayout) ratings.findViewById(R.id.results);
    }

    /** The texts of the table's rows under its header; "" while it is hidden. */
    private String rows() {
        // A hidden table reads as "" even if old rows remain in it.
        if (table().getVisibility() != View.VISIBLE) return "";
        String shown = "";
        // Starts at 1 to skip the header row.
        for (int i = 1; i < table().getChildCount(); i++) shown += AndroidHost.describe(table().getChildAt(i));
        return shown;
    }

    private String screen() {
        return AndroidHost.describe(ratings.findViewById(R.id.container));
    }

    private String text(int id) {
        return ((TextView) ratings.findViewById(id)).getText().toString();
    }

    private Fragment current() {
        // comeBack compares this fragment's identity before and after leaving.
        return ratings.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The last rating request's parameters, by name. */
    private String query() {
        // The TreeMap orders keys alphabetically, giving a stable string to compare.
        return new TreeMap<String, List<String>>(sent().params()).toString();
    }

    /** The last rating request. */
    private Request sent() {
        Request found = null;
        // Keeps the last match, so older rating requests and other paths are ignored. The result
        // is null when none was sent.
        for (Request r : backend.requests()) if (r.path().equals("/ratings/get_ratings")) found = r;
        return found;
    }
}
