/*
 * Walks the results section under Robolectric: search by sport across people, users and teams, and
 * team championships and rosters. It also covers group tables and playoffs, match protocols, an
 * athlete's results, events and records with their sort orders, and claiming an athlete. All tests
 * share the ResultActivity in results, which open sets. openTeam and openAthlete open it only
 * while it is null, so several can be chained in one test. Each action waits on the progress bar
 * or on a toast, then reads the container through AndroidHost.describe and the backend's recorded
 * requests through last.
 */
package mobi.syderel.sportvisor.presentation.fragments.results;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.Request;
import host.AndroidHost;
import mobi.syderel.sportvisor.AppTest;
import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbSavedValue;
import mobi.syderel.sportvisor.presentation.activities.ResultActivity;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The results section, from the bottom bar on, against the stand-in's results data. */
public class ResultsJobsTest extends AppTest {

    /**
     * Drawer row positions, not sport ids. Athletics at row 7 hands its fragment sport_number 67.
     */
    private static final int SWIMMING = 1, SOCCER = 2, HOCKEY = 3, BASKETBALL = 4, SKIING = 5, SKATING = 6,
            ATHLETICS = 7, GYMNASTICS = 8;
    /**
     * Toast for an empty result; a failed request raises it too.
     */
    private static final String NOTHING = "Ничего не найдено!";

    /**
     * Replaced whenever open runs or the activity is restarted, and null until then.
     */
    private ResultActivity results;

    @Test
    public void drawerPicksTheSportAndRemembersIt() {
        openResults();
        assertEquals("ПЛАВАНИЕ", text(R.id.sporttype_name));
        // Nine drawer rows. The sports used here sit at positions 1 to 8.
        assertEquals(9, results.getDrawerList().getCount());
        pickSport(ATHLETICS);
        assertEquals("ЛЕГ. АТЛЕТИКА", text(R.id.sporttype_name));
        assertEquals("7", DbSavedValue.getValueFromDb("leftpos"));
        // The fragment receives the sport id, 67 for athletics, not the drawer position.
        assertEquals(67, current().getArguments().getInt("sport_number"));

        // A fresh ResultActivity shows athletics again, the sport saved under leftpos, and opens
        // on the search.
        results = startActivity(new Intent(results, ResultActivity.class));
        drawerCloses();
        assertEquals("ЛЕГ. АТЛЕТИКА", text(R.id.sporttype_name));
        assertTrue(current() instanceof ResultSearchFragment);
    }

    @Test
    public void searchFindsPeopleUsersAndTeamsOfTheSport() {
        openResults();
        // The clear button stays disabled while the search text is empty.
        assertFalse(results.findViewById(R.id.clean_search).isEnabled());
        search("петров");
        // Child counts include a header row: two children is one person, three is two users.
        assertEquals(2, table(R.id.result_people).getChildCount());
        assertShows("Иван Петров\n2005 г.р.\nРоссия, Москва\n");
        assertEquals(3, table(R.id.result_users).getChildCount());
        assertShows("Ольга Петрова");
        // A section with no hits is hidden, not left empty.
        assertEquals(View.GONE, table(R.id.result_teams).getVisibility());
        Request sent = last("/results/search");
        // Swimming, the starting sport, goes out as sport_type_id 1, together with the typed text.
        assertEquals("1", sent.param("sport_type_id"));
        assertEquals("петров", sent.param("text"));
        ((EditText) results.findViewById(R.id.search_text)).setText("");
        // Emptying the text disables both search and clear again.
        assertFalse(results.findViewById(R.id.search_button).isEnabled());
        assertFalse(results.findViewById(R.id.clean_search).isEnabled());

        pickSport(SOCCER);
        assertEquals("ФУТБОЛ", text(R.id.sporttype_name));
        search("дин");
        // The soccer search for "дин" finds only teams, so the people table is hidden.
        assertEquals(View.GONE, table(R.id.result_people).getVisibility());
        assertEquals(2, table(R.id.result_teams).getChildCount());
        assertShows("КОМАНДЫ\nДинамо\n");
    }

    @Test
    public void nothingFoundAndFailureShowTheToastAndStopTheSpinner() {
        openResults();
        search("Щукин");
        assertEquals(NOTHING, ShadowToast.getTextOfLatestToast());
        // After an empty result the spinner is INVISIBLE, while the empty tables are GONE.
        assertEquals(View.INVISIBLE, results.findViewById(R.id.in_progress).getVisibility());
        assertTrue(results.findViewById(R.id.search_button).isEnabled());
        for (int id : new int[] {R.id.result_people, R.id.result_users, R.id.result_teams}) {
            assertEquals(View.GONE, table(id).getVisibility());
        }
        ShadowToast.reset();
        // With the backend stopped the request fails, and the failure shows the same toast. The
        // finally block restarts the backend even when an assertion fails.
        Backend.stop();
        try {
            ((EditText) results.findViewById(R.id.search_text)).setText("Петров");
            results.findViewById(R.id.search_button).performClick();
            // Failures take longer to surface, so this uses the 30 s wait rather than search's.
            awaitToastAndIdle(NOTHING);
            assertEquals(View.GONE, table(R.id.result_people).getVisibility());
        } finally {
            Backend.start();
        }
    }

    @Test
    public void foundUserOpensTheProfileOrTheRegistrationDialog() {
        openResults();
        search("Петров");
        // Child 1 is the first user after the header. Without a login the tap opens a dialog
        // rather than the profile.
        table(R.id.result_users).getChildAt(1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Только зарегистрированным пользователям доступна эта информация!",
                shadowOf(dialog).getMessage().toString());
        // The dialog's positive button still opens SocialActivity, for user 1.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertProfile(1);

        // login from AppTest returns the activity after signing in, and open goes on to results
        // from it.
        open(login("ivan.petrov@mail.example", "swim2005"));
        search("Петров");
        ShadowDialog.reset();
        table(R.id.result_users).getChildAt(2).performClick();
        // Signed in, the tap opens user 2's profile with no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertProfile(2);
    }

    @Test
    public void teamShowsItsChampionshipsAndARoster() {
        openTeam(SOCCER, "Рубин");
        // Every championship line is followed by its own roster link, so "Состав команды" appears
        // twice.
        assertEquals("Рубин\nРОССИЯ\nКАЗАНЬ\nЧЕМПИОНАТЫ\n"
                + "Первенство России по футболу среди юношей. Финальный этап (2014 г. 2000 г.р.)\nСостав команды\n"
                + "Первенство России по футболу среди юношей. Финальный этап (2013 г. 2000 г.р.)\nСостав команды\n", screen());
        // The team is requested by id, 3 for Рубин.
        assertEquals("3", last("/results/get_team_champs").param("team_id"));

        // Index 1 picks the second roster link, the 2013 championship's.
        click("Состав команды", 1);
        awaitShown(ResultTeamMembersFragment.class);
        assertShows("Финальный этап (2013 г. 2000 г.р.)\nТРЕНЕРЫ\nЮрий Сазонов\nИГРОКИ\nОлег Кузьмин\n");
        // 9 children: the header plus eight players.
        assertEquals(9, table(R.id.players).getChildCount());
        assertShows("Даниил Карпов\nВадим Титов\n");
    }

    @Test
    public void tableCrossesTheGroupAndListsThePlayoff() {
        openTeam(SOCCER, "Рубин");
        click("Первенство России по футболу среди юношей. Финальный этап (2014 г. 2000 г.р.)", 0);
        awaitShown(PassageTableFragment.class);
        // Each group row lists the team's scores against the others, then goal difference and
        // points. Зенит's 2:1, 0:0 and 3:1 give 5-2 = 3 and 3+1+3 = 7 points, and Рубин's 1:3, 0:1
        // and 0:2 give -5 and 0.
        assertEquals("Группа А\n1\n2\n3\n4\nРМ\nО\n"
                + "Зенит\n2:1\n0:0\n3:1\n3\n7\n"
                + "Сибирь\n1:2\n2:1\n1:0\n1\n6\n"
                + "Динамо\n0:0\n1:2\n2:0\n1\n4\n"
                + "Рубин\n1:3\n0:1\n0:2\n-5\n0\n"
                + "Плей-офф\nЗенит\n2:1\nРубин\nДинамо\n2:1\nСибирь\nРубин\n2:3\nСибирь\nДинамо\n3:1\nЗенит\n", screen());

        // The second "3:1" on screen opens game 16, whose protocol shows Зенит 1:3 Динамо.
        click("3:1", 1);
        awaitShown(MatchProtocolFragment.class);
        assertEquals("16", last("/results/get_team_game").param("game_id"));
        assertShows("Первенство России по футболу среди юношей. Финальный этап\n07.12.2014 15:00:00\n"
                + "Зенит\n1:3\nДинамо\nГОЛЫ\n");
    }

    @Test
    public void tablesCountPointsPerSport() {
        openTeam(HOCKEY, "Юность");
        click("Первенство России по хоккею среди юношей. Финальный этап (2014 г. 2001 г.р.)", 0);
        awaitShown(PassageTableFragment.class);
        // Hockey counts two points a win: Юность's 1:0, 1:1 and 3:1 give 2+1+2 = 5, and СКА's 0:1,
        // 1:1 and 2:0 give 0+1+2 = 3.
        assertShows("Группа А\n1\n2\n3\n4\nРШ\nО\nЮность\n1:0\n1:1\n3:1\n3\n5\nСКА\n0:1\n1:1\n2:0\n1\n3\n");
        openTeam(BASKETBALL, "Цмоки");
        click("Первенство России по баскетболу среди юношей. Финальный этап (2014 г. 2000 г.р.)", 0);
        awaitShown(PassageTableFragment.class);
        // Basketball labels its difference column РО. The partial checks read a difference then
        // points, 40 and 6, then -24 and 3.
        assertShows("РО\nО\nЦмоки\n");
        assertShows("\n40\n6\nХимки\n");
        assertShows("\n-24\n3\nПлей-офф\n");
    }

    @Test
    public void protocolsShowScoresPeriodsScorersAndPlayers() {
        openResults();
        // Opens game 27 of sport 23 directly through showFragment.
        protocol(23, 27);
        // Four period columns add up to the score: 16+16+24+18 = 74 and 22+16+15+12 = 65.
        assertShows("Спартак\n74:65\nУНИКС\nГОЛЫ\n1\n2\n3\n4\nСпартак\n16\n16\n24\n18\nУНИКС\n22\n16\n15\n12\nСОСТАВЫ КОМАНД\n");
        // Tapping a player in the lineup opens that player's stats.
        click("Олег Михеев", 0);
        assertShows("Олег Михеев\n10\n34:00\nОчки\n10\nДвухочковые\n3\nТрехочковые\n0\nШтрафные\n4\n"
                + "Потери\n2\nПодборы\n5\nФолы\n2\nВремя\n34:00\nВиктор Галкин\n");

        protocol(132, 17);
        // Three periods for hockey, where СКА's 0+0+2 gives the 2 in 0:2.
        assertShows("ЦСКА\n0:2\nСКА\nГОЛЫ\n1\n2\n3\nЦСКА\n0\n0\n0\nСКА\n0\n0\n2\nСОСТАВЫ КОМАНД\nЦСКА\nИГРОК\nШАЙБЫ\nГОЛЕВЫЕ\n");
        click("Марк Панов", 0);
        // The two goals appear with their minutes, 48 and 42.
        assertShows("Марк Панов\n2\n0\nШайба\n48\nШайба\n42\nЛев Рыбаков\n");

        protocol(131, 1);
        assertShows("Динамо\n1:0\nЗенит\nГОЛЫ\nТимофей Алексеев\nСОСТАВЫ КОМАНД\n");
        assertShows("Тимофей Алексеев\n1\n0\nАрсений Яковлев\n0\n0\n");
        click("Арсений Яковлев", 0);
        assertShows("Арсений Яковлев\n0\n0\nВыход\n48\n");

        ShadowToast.reset();
        // A negative game skips awaitShown. The toast without the exclamation mark is awaited
        // instead.
        protocol(23, -1);
        awaitToastAndIdle("Ничего не найдено");
    }

    @Test
    public void athleteShowsResultsEventsAndRecords() {
        openAthlete(SWIMMING, "Петров");
        assertShows("Иван Петров\n2005 г.р.\nРоссия, Москва\nСобытия\nРезультаты\nРекорды\nСортировка\n"
                + "2 место\nБрасс / 100 м\n1:38.02\nПервенство России среди юношей и девушек (20.03.2015)\n");
        // 21 children: the header plus 20 results.
        assertEquals(21, table(R.id.restable).getChildCount());
        Request sent = last("/results/get_people_data");
        assertEquals("1", sent.param("people_id"));
        // The person is requested by id with section results.
        assertEquals("results", sent.param("section"));

        tab(R.id.events_tab);
        // The events tab holds the header plus four events.
        assertEquals(5, table(R.id.restable).getChildCount());
        assertShows("Сортировка\n20.03.2015\nПервенство России среди юношей и девушек\n22.11.2014\n");
        tab(R.id.records_tab);
        assertEquals(21, table(R.id.restable).getChildCount());
        assertShows("Сортировка\nВольный стиль 50 м\n9 лет / Россия / Москва / Вольный стиль / 50 м / бассейн 25м\n34.12\n"
                + "Открытое первенство Москвы по плаванию (15.02.2014)\n");
    }

    @Test
    public void athleteResultsPerSport() {
        openAthlete(ATHLETICS, "Лебедев");
        assertShows("Сортировка\n2 место\nБег 200 м / Забег\n29.25\n");
        tab(R.id.records_tab);
        // Athletics has no records for this athlete: the toast shows and the table is hidden.
        assertEquals(NOTHING, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, table(R.id.restable).getVisibility());
        openAthlete(SKIING, "Орлов");
        assertShows("Сортировка\n2 место\nкоэфф 1.0 / отст +0:02.4 / Классический стиль / 5 км\n17:37.2\n");
        assertShows("1 место\nкоэфф 1.0 / Свободный стиль / 5 км\n");
        openAthlete(SKATING, "Захарова");
        assertShows("Сортировка\n1 место\nОдиночное катание, девушки / Короткая программа\n47.80\n");
        openAthlete(GYMNASTICS, "Зайцева");
        // The gymnastics total is the sum of the apparatus scores: 13.54+13.09+13.56 = 40.19.
        assertShows("Сортировка\n2 место\n1 разряд многоборье\n13.54 / 13.09 / 13.56 /  -\n40.19\n");
    }

    @Test
    public void athleteTableSortsByEachOrder() {
        openAthlete(SWIMMING, "Петров");
        // Each order is checked on one column after stripping what is not its key. Here the date
        // in parentheses after the event is dropped.
        sortBy("событию");
        assertSorted(column(R.id.event, " \\(.*"));
        sortBy("дате");
        assertSorted(dates());
        sortBy("месту");
        // Dropping " место" leaves digits, which assertSorted compares as numbers.
        assertSorted(column(R.id.place, " место"));
        sortBy("дистанции");
        // The greedy prefix removes everything up to the last " / ", leaving the distance.
        assertSorted(column(R.id.style, "^.* / "));
        tab(R.id.events_tab);
        sortBy("событию");
        // "$" removes nothing, so the whole event text is compared.
        assertSorted(column(R.id.event, "$"));
        sortBy("дате");
        assertSorted(dates());
        tab(R.id.records_tab);
        sortBy("топу");
        assertSorted(column(R.id.topname, "$"));
        sortBy("возрасту");
        // Dropping " лет" and what follows leaves the age, for example "9", compared as a number.
        assertSorted(column(R.id.addinfo, " лет.*"));
        sortBy("дистанции");
        // The distance is the fifth slash-separated field. "9 лет / Россия / Москва / Вольный
        // стиль / 50 м / бассейн 25м" loses its first four fields and the trailing " / бассейн
        // 25м", leaving "50 м".
        assertSorted(column(R.id.addinfo, "^([^/]*/){4} | /.*"));
        sortBy("событию");
        assertSorted(column(R.id.event, " \\(.*"));
        sortBy("дате");
        assertSorted(dates());
    }

    @Test
    public void teamPlayerShowsClubsChampionshipsAndGames() {
        openAthlete(SOCCER, "Титов");
        assertShows("Вадим Титов\n2000 г.р.\nРоссия, Санкт-Петербург\nКОМАНДЫ\nРубин\nЗенит\n"
                + "ЧЕМПИОНАТЫ\nПервенство России по футболу среди юношей\nИГРЫ\nЗенит\n1:3\nДинамо\n");
        // 9 children. Child 8, the last game, expands into its details when tapped.
        assertEquals(9, table(R.id.games).getChildCount());
        table(R.id.games).getChildAt(8).performClick();
        assertShows("Рубин\n4:3\nСибирь\nДата\n06.09.2013 12:00:00\n"
                + "Турнир\nПервенство России по футболу среди юношей. Финальный этап\nГолов\n1\n"
                + "Желтых карточек\n1\nКрасных карточек\n0\n");
        // The claim button shows on this team player while no one is signed in.
        assertEquals(View.VISIBLE, results.findViewById(R.id.social_add).getVisibility());

        // The second "4:3" on screen opens the protocol of game 2.
        click("4:3", 1);
        awaitShown(MatchProtocolFragment.class);
        assertEquals("2", last("/results/get_team_game").param("game_id"));
        assertShows("Рубин\n4:3\nСибирь\n");
    }

    @Test
    public void athleteIsClaimedThroughTheRegistration() {
        openAthlete(SWIMMING, "Петров");
        assertEquals(View.VISIBLE, results.findViewById(R.id.social_add).getVisibility());
        results.findViewById(R.id.social_add).performClick();
        Intent i = shadowOf(results).getNextStartedActivity();
        assertEquals(SocialActivity.class.getName(), i.getComponent().getClassName());
        Bundle b = i.getExtras();
        // The registration intent carries a register flag and the athlete's data to fill in,
        // ending with sport id 1.
        assertTrue(b.getBoolean("register"));
        assertEquals("Иван Петров 2005 Москва Россия 1", b.getString("name") + " " + b.getString("sname") + " "
                + b.getInt("year") + " " + b.getString("city") + " " + b.getString("country") + " " + b.getInt("sporttype"));

        open(login("ivan.petrov@mail.example", "swim2005"));
        search("Петров");
        table(R.id.result_people).getChildAt(1).performClick();
        awaitShown(PersonalResultsFragment.class);
        // After signing in, the claim button on the same athlete is INVISIBLE.
        assertEquals(View.INVISIBLE, results.findViewById(R.id.social_add).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** From the start: the bottom bar's "results" opens ResultActivity with the search of the saved sport. */
    private void openResults() {
        // startApp from AppTest returns the activity with the bottom bar.
        open(startApp());
    }

    private void open(Activity social) {
        social.findViewById(R.id.result_button).performClick();
        // The tap only records an intent, so startActivity has to drive ResultActivity from it.
        results = startActivity(shadowOf(social).getNextStartedActivity());
        drawerCloses();
        // Whatever the sport, results always open on the search fragment.
        assertTrue(current() instanceof ResultSearchFragment);
    }

    /** The 250 ms the drawer takes to close before the sport's screen opens. */
    private static void drawerCloses() {
        // Idles 300 ms, past the 250 ms close, then runs 50 ms of posted work.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AndroidHost.run(50);
    }

    private void assertProfile(int user) {
        // Lets the posted start of SocialActivity happen before the intent is read.
        AndroidHost.run(50);
        Intent i = shadowOf(results).getNextStartedActivity();
        assertEquals(SocialActivity.class.getName(), i.getComponent().getClassName());
        // Defaults to 0, so a missing extra fails the check.
        assertEquals(user, i.getIntExtra("user", 0));
    }

    /** The team found by name in the sport's search, then its championships. */
    private void openTeam(int sport, String name) {
        // Reuses an open activity, so one test can chain several teams and athletes.
        if (results == null) openResults();
        pickSport(sport);
        search(name);
        // Child 1 is the first team after the header.
        table(R.id.result_teams).getChildAt(1).performClick();
        awaitShown(ResultChampsFragment.class);
    }

    /** The first person found by the text in the sport's search, then the person's results. */
    private void openAthlete(int sport, String text) {
        if (results == null) openResults();
        pickSport(sport);
        search(text);
        table(R.id.result_people).getChildAt(1).performClick();
        // Team sports open PersonalTeamResultsFragment and the others PersonalResultsFragment.
        awaitShown(sport == SOCCER || sport == HOCKEY || sport == BASKETBALL
                ? PersonalTeamResultsFragment.class : PersonalResultsFragment.class);
    }

    /** A match protocol as the tables and the player's games open it. */
    private void protocol(int sport, int game) {
        Bundle args = new Bundle();
        args.putInt("sport_number", sport);
        args.putInt("game_number", game);
        // Puts the protocol fragment straight into the activity with the same arguments a table or
        // game row would pass.
        results.showFragment(new MatchProtocolFragment(), args);
        if (game > 0) awaitShown(MatchProtocolFragment.class);
    }

    /** Waits until the fragment is shown and its reply has come. */
    private void awaitShown(final Class<?> c) {
        await(c.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                // Both must hold: the right fragment is in the container and its progress bar is
                // gone.
                return c.isInstance(current()) && results.findViewById(R.id.in_progress).getVisibility() != View.VISIBLE;
            }
        });
    }

    private void tab(int id) {
        results.findViewById(id).performClick();
        // Tabs stay within PersonalResultsFragment, so this waits only for the new section's
        // reply.
        awaitShown(PersonalResultsFragment.class);
    }

    /** Taps the n-th view showing the text (or the row holding it). */
    private void click(String text, int n) {
        List<View> found = new ArrayList<View>();
        find(results.findViewById(R.id.container), text, found);
        // n counts from 0, and fewer than n+1 matches throws.
        View v = found.get(n);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // Climbs the parents until one has a click listener, so a text inside a row taps the row.
        v.performClick();
        // Runs 50 ms of posted work so the tap's fragment change has started.
        AndroidHost.run(50);
    }

    private static void find(View v, String text, List<View> found) {
        // Only exact whole-text matches count. The depth-first walk keeps layout order, so n
        // follows the screen.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, found);
        }
    }

    private void sortBy(String order) {
        results.findViewById(R.id.sort_but).performClick();
        // The shadow hands back the popup the sort button has just shown.
        PopupMenu pop = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < pop.getMenu().size(); i++) {
            if (pop.getMenu().getItem(i).getTitle().equals(order)) {
                // Calls the popup's listener directly with the matching item rather than tapping a
                // rendered menu.
                shadowOf(pop).getOnMenuItemClickListener().onMenuItemClick(pop.getMenu().getItem(i));
                return;
            }
        }
        // An unknown order fails instead of silently leaving the table as it was.
        throw new AssertionError("no order " + order);
    }

    /** The texts of the view id in the table's rows, with the regex's match removed. */
    private List<String> column(int id, String drop) {
        List<String> values = new ArrayList<String>();
        TableLayout t = table(R.id.restable);
        for (int i = 1; i < t.getChildCount(); i++) {
            // Rows without that view are skipped.
            TextView v = (TextView) t.getChildAt(i).findViewById(id);
            if (v != null) values.add(v.getText().toString().replaceAll(drop, ""));
        }
        return values;
    }

    /** The rows' dates (dd.MM.yyyy, in the date column or after the event) as yyyyMMdd. */
    private List<String> dates() {
        List<String> dates = new ArrayList<String>();
        // Keeps only dd.MM.yyyy values. If the time column holds none, the date is cut from the
        // event, so "…(20.03.2015)" becomes "20.03.2015".
        for (String d : column(R.id.time, "$")) if (d.matches("..\\...\\.....")) dates.add(d);
        if (dates.isEmpty()) dates = column(R.id.event, "^.*\\(|\\)$");
        List<String> keys = new ArrayList<String>();
        // "20.03.2015" becomes "2015"+"03"+"20" = "20150320", which sorts like the date and
        // compares as a number.
        for (String d : dates) keys.add(d.substring(6) + d.substring(3, 5) + d.substring(0, 2));
        return keys;
    }

    /** A failed request is retried by RoboSpice for some seconds before its listener hears of it. */
    private void awaitToastAndIdle(final String text) {
        // Polls up to 30 s for the toast and a hidden progress bar, failing if neither arrives in
        // time.
        assertTrue(AndroidHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast())
                        && results.findViewById(R.id.in_progress).getVisibility() != View.VISIBLE;
            }
        }, 30000));
    }

    private void assertShows(String part) {
        // The screen text is the failure message.
        assertTrue(screen(), screen().contains(part));
    }

    private static void assertSorted(List<String> values) {
        // At least two values are required, so an empty or unread column cannot pass.
        assertTrue(values.size() > 1);
        for (int i = 1; i < values.size(); i++) {
            String a = values.get(i - 1), b = values.get(i);
            // Compares as numbers only when both values are all digits, so 9 comes before 10.
            // Otherwise it compares as strings, where "10" would come before "9".
            int c = a.matches("\\d+") && b.matches("\\d+") ? Integer.valueOf(a).compareTo(Integer.valueOf(b)) : a.compareTo(b);
            assertTrue(values.toString(), c <= 0);
        }
    }

    private Fragment current() {
        return results.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void pickSport(int row) {
        ListView list = results.getDrawerList();
        // Same click as in the ratings test: a fresh row view with position and id both the row
        // index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        drawerCloses();
    }

    /** Types the text and presses the search button; waits for the reply. */
    private void search(String what) {
        ((EditText) results.findViewById(R.id.search_text)).setText(what);
        results.findViewById(R.id.search_button).performClick();
        // Waits only for the progress bar. An empty or failed reply also ends the wait.
        await("the search reply", new Callable<Boolean>() {
            public Boolean call() {
                return results.findViewById(R.id.in_progress).getVisibility() != View.VISIBLE;
            }
        });
    }

    private void awaitScreen(final int id, final String shown) {
        await(shown, new Callable<Boolean>() {
            public Boolean call() {
                View v = results.findViewById(id);
                return v != null && AndroidHost.describe(v).contains(shown);
            }
        });
    }

    private String screen() {
        return AndroidHost.describe(results.findViewById(R.id.container));
    }

    private String text(int id) {
        return ((TextView) results.findViewById(id)).getText().toString();
    }

    private TableLayout table(int id) {
        return (TableLayout) results.findViewById(id);
    }

    private Request last(String path) {
        Request found = null;
        // Keeps the last request to the path, or null if none was sent.
        for (Request r : backend.requests()) if (r.path().equals(path)) found = r;
        return found;
    }
}
