/*
 * End-to-end tests of the calendar section; each starts the app through AppTest's helpers and
 * reaches CalendarActivity through the bottom bar's calendar button. Before opening it, a test may
 * reshape the backend's events with dates and keepSwimming, which edit the event array under the
 * backend's lock, so every list shows known rows. All checks read the fragment in R.id.container
 * through the calendar field and the helpers current and screen. Every asynchronous step is
 * covered by a wait: drawerDelay for the drawer's delayed swap, awaitScreen for the fragment, and
 * awaitIdle, awaitRows and awaitShows for requests via the in_progress indicator. Requests the app
 * made are read back from the backend's log through last.
 */
package mobi.syderel.sportvisor.presentation.fragments.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.Request;
import host.AndroidHost;
import mobi.syderel.sportvisor.AppTest;
import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DictStringRecord;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbSavedValue;
import mobi.syderel.sportvisor.presentation.activities.CalendarActivity;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.fragments.results.MatchProtocolFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calendar section from the start. Event dates are set relative to today. */
public class CalendarJobsTest extends AppTest {

    /**
     * Set by openCalendar, or by a test that builds the activity itself. current, screen,
     * awaitIdle and awaitShows all read it, so they work only once it is set. openTournament opens
     * the calendar only while this is null, so later calls in one test reuse it.
     */
    private CalendarActivity calendar;

    @Test
    public void pickingASportOpensItsScreenAndIsRemembered() {
        openCalendar();
        assertEquals("ПЛАВАНИЕ", text(calendar, R.id.sporttype_name));
        ListView drawer = (ListView) calendar.findViewById(R.id.left_drawer);
        // On a first start the drawer has row 1 checked, the sport the title shows.
        assertEquals(1, drawer.getCheckedItemPosition());

        tapRow(drawer, 2);  // Футбол: a team sport
        drawerDelay();
        // After the drawer delay a team sport shows OrgsFragment at once, not the competitions
        // screen.
        assertTrue(current() instanceof OrgsFragment);
        assertEquals("ФУТБОЛ", text(calendar, R.id.sporttype_name));
        tapRow(drawer, 7);  // Лёгкая атлетика
        drawerDelay();
        // Unlike the organiser list, the competitions screen is waited for rather than checked
        // directly.
        awaitScreen(CalendarMainFragment.class);
        assertEquals("ЛЕГ. АТЛЕТИКА", text(calendar, R.id.sporttype_name));
        assertEquals(7, drawer.getCheckedItemPosition());
        // The checked row is persisted as the string 7 under leftpos, which the next
        // CalendarActivity uses.
        assertEquals("7", DbSavedValue.getValueFromDb("leftpos"));

        // The calendar button starts a new CalendarActivity, and building it from that intent
        // tests the saved position.
        calendar.findViewById(R.id.calendar_button).performClick();
        calendar = startActivity(shadowOf(calendar).getNextStartedActivity());
        drawerDelay();
        awaitScreen(CalendarMainFragment.class);
        // The first screen's sport_number shows that the new activity opened the saved row's
        // sport.
        assertEquals(67, current().getArguments().getInt("sport_number"));
    }

    @Test
    public void aSportPickedAsTheScreenStopsOpensWhenItComesBack() {
        Activity social = startApp();
        social.findViewById(R.id.calendar_button).performClick();
        // Built through a controller instead of startActivity, so the test can drive pause, stop,
        // restart and resume itself.
        ActivityController<CalendarActivity> c = Robolectric.buildActivity(CalendarActivity.class,
                shadowOf(social).getNextStartedActivity()).setup();
        calendar = c.get();
        drawerDelay();
        awaitScreen(CalendarMainFragment.class);
        tapRow((ListView) calendar.findViewById(R.id.left_drawer), 7);
        // The activity stops before drawerDelay lets the delayed swap run, so the choice is still
        // pending while it is stopped.
        c.pause().stop();
        drawerDelay();
        c.restart().resume();
        drawerDelay();
        // After restart and the delay, the chosen sport's screen must still come up.
        awaitScreen(CalendarMainFragment.class);
        assertEquals("ЛЕГ. АТЛЕТИКА", text(calendar, R.id.sporttype_name));
    }

    @Test
    public void competitionsArePastOrFutureByYearAndMonth() {
        // Only these events of sport type 1 remain, so each month the test reaches holds one known
        // event.
        keepSwimming(2, 4, 5, 6);
        dates(2, -40, -38);
        dates(4, -1, 1);  // running today: in neither tab
        dates(5, 30, 33);
        // Events 5 and 6 start 40 days apart, more than any month's length, so they always fall in
        // different months.
        dates(6, 70, 72);
        openCalendar();
        ListView list = (ListView) screen();
        Spinner year = (Spinner) list.findViewById(R.id.year);
        Spinner month = (Spinner) list.findViewById(R.id.month);
        // The past tab is shown first: its one row is event 2, and the spinners show event 2's
        // month.
        awaitRows(list, 1);
        assertPicked(year, month, -40);
        assertEquals(nice(-40), text(list.getChildAt(1), R.id.date));
        assertEquals("Первенство Москвы по плаванию среди юношей и девушек", text(list.getChildAt(1), R.id.event));

        // The future tab opens on the month of event 5, the nearer of the two coming events.
        list.findViewById(R.id.future_tab).performClick();
        awaitRows(list, 1);
        assertPicked(year, month, 30);
        assertEquals("Рождественский турнир по плаванию", text(list.getChildAt(1), R.id.event));

        // Calendar.MONTH counts from 0 and the month spinner's ids from 1, hence the +1. The year
        // is picked first, with a run in between so its effects settle before the month.
        pick(year, day(70).get(Calendar.YEAR));
        AndroidHost.run(100);
        pick(month, day(70).get(Calendar.MONTH) + 1);
        awaitRows(list, 1);
        assertEquals("Всероссийские соревнования «Весёлый дельфин»", text(list.getChildAt(1), R.id.event));
    }

    @Test
    public void anEventShowsItsDataDocumentsAndMap() {
        keepSwimming(2);
        dates(2, -40, -38);
        openCalendar();
        ListView list = (ListView) screen();
        awaitRows(list, 1);
        // Position 1 and child 1, because row 0 of the list holds the tabs and spinners.
        list.performItemClick(list.getChildAt(1), 1, 0);
        View event = awaitEvent();
        assertEquals("Первенство Москвы по плаванию среди юношей и девушек", text(event, R.id.title));
        assertEquals(nice(-40) + " - " + nice(-38), text(event, R.id.dates));
        // date_in and date_out keep the data file's values, since dates moves only date_from and
        // date_to.
        assertEquals("11.03.2026", text(event, R.id.date_in));
        assertEquals("16.03.2026", text(event, R.id.date_out));
        assertEquals("Москва", text(event, R.id.place));
        // Both days lie in the past, so the status reads as ended.
        assertEquals("Закончилось", text(event, R.id.is_now));
        assertTrue(text(event, R.id.about).startsWith("Бассейн «Олимпийский», 50 м."));
        // A finished event offers neither online results nor taking part, but shows position and
        // result.
        assertEquals(View.GONE, event.findViewById(R.id.online).getVisibility());
        assertEquals(View.VISIBLE, event.findViewById(R.id.position).getVisibility());
        assertEquals(View.VISIBLE, event.findViewById(R.id.result).getVisibility());
        assertEquals(View.GONE, event.findViewById(R.id.take).getVisibility());
        LinearLayout files = (LinearLayout) event.findViewById(R.id.files);
        assertEquals(2, files.getChildCount());
        assertEquals("Программа соревнований", text(files.getChildAt(1), R.id.name));

        // A document row loads a viewer address wrapping the file's URL into a WebView screen.
        files.getChildAt(1).performClick();
        AndroidHost.run(100);
        assertEquals("https://docs.google.com/viewer?url=http://api.fixturehub.example/files/moskva_2026_programma.pdf",
                shadowOf((WebView) screen()).getLastLoadedUrl());
        // Back pops the document screen, and the event is awaited again before its next button is
        // used.
        calendar.onBackPressed();
        event = awaitEvent();
        event.findViewById(R.id.result).performClick();
        AndroidHost.run(100);
        assertTrue(shadowOf((WebView) screen()).getLastLoadedUrl().endsWith("/files/moskva_2026_rezultaty.pdf"));
        calendar.onBackPressed();
        awaitEvent().findViewById(R.id.placeframe).performClick();
        AndroidHost.run(100);
        assertTrue(current() instanceof MapFragment);
        // The map is loaded as HTML data, so the check looks for the expected value as a tag's
        // text.
        assertTrue(shadowOf((WebView) screen()).getLastLoadDataWithBaseURL().data.contains(">8b02d7c4f1e94a05b3d1<"));
    }

    @Test
    public void statusFollowsTheDatesOnlineResultsAndTakingPartNeedsAnAccount() {
        // Event 4 spans today, event 5 starts in 30 days and event 6 ends today.
        dates(4, -1, 1);
        dates(5, 30, 33);
        dates(6, -2, 0);
        openCalendar();
        // On its last day an event is still running.
        assertEquals("Сейчас идет", text(showEvent(6), R.id.is_now));
        // showEvent opens each event directly, so no list or month has to be reached first.
        View event = showEvent(4);
        assertEquals("Сейчас идет", text(event, R.id.is_now));
        assertEquals(View.GONE, event.findViewById(R.id.take).getVisibility());
        // A running event offers online results but not taking part.
        assertEquals(View.VISIBLE, event.findViewById(R.id.online).getVisibility());
        event.findViewById(R.id.online).performClick();
        AndroidHost.run(100);
        assertTrue(current() instanceof OnlineResultsFragment);
        assertEquals("http://sportsite.example/online/chr-2026", shadowOf((WebView) screen()).getLastLoadedUrl());

        event = showEvent(5);
        // An event still to come has no results yet and offers taking part.
        assertEquals("Еще не началось", text(event, R.id.is_now));
        assertEquals(View.GONE, event.findViewById(R.id.result).getVisibility());
        assertEquals(View.VISIBLE, event.findViewById(R.id.take).getVisibility());
        event.findViewById(R.id.take).performClick();
        // The dialog is read at once, with no wait, since the click itself shows it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Только зарегистрированные пользователи могут принять участие в соревнованиях",
                shadowOf(dialog).getMessage().toString());
        // Confirming leads to SocialActivity, read from the calendar's started intent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AndroidHost.run(50);
        assertEquals(SocialActivity.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoggedInUserAppliesWithRowsOfStyleAndDistance() {
        keepSwimming(5);
        dates(5, 30, 33);
        // A logged-in start: login returns the news screen, whose calendar button opens the
        // calendar.
        Activity news = login("ivan.petrov@mail.example", "swim2005");
        news.findViewById(R.id.calendar_button).performClick();
        calendar = startActivity(shadowOf(news).getNextStartedActivity());
        drawerDelay();
        awaitScreen(CalendarMainFragment.class);
        // Waits out the past tab's load before switching tabs.
        awaitIdle();
        ListView list = (ListView) screen();
        list.findViewById(R.id.future_tab).performClick();
        awaitRows(list, 1);
        list.performItemClick(list.getChildAt(1), 1, 0);
        // With an account, taking part opens the registration form instead of the dialog.
        awaitEvent().findViewById(R.id.take).performClick();
        awaitScreen(EventRegisterFragment.class);
        LinearLayout rows = (LinearLayout) screen().findViewById(R.id.records);
        awaitRecord(rows, 0, "34.12");  // the best of the user's two 50 m freestyle results
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.del).getVisibility());

        // Each tap adds a row that starts on the first row's style and distance, hence 34.12 in
        // rows 1 and 2.
        calendar.findViewById(R.id.addnews).performClick();
        calendar.findViewById(R.id.addnews).performClick();
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.del).getVisibility());
        awaitRecord(rows, 1, "34.12");
        // Style id 3 and then distance 100 each change the record the row shows.
        pick((Spinner) rows.getChildAt(1).findViewById(R.id.disc), 3);
        awaitRecord(rows, 1, "44.63");
        pick((Spinner) rows.getChildAt(1).findViewById(R.id.length), 100);
        awaitRecord(rows, 1, "1:38.02");
        awaitRecord(rows, 2, "34.12");
        pick((Spinner) rows.getChildAt(2).findViewById(R.id.disc), 2);
        awaitRecord(rows, 2, "38.09");
        // Deleting row 1 moves the former row 2 up, leaving style 1 and style 2 at 50 m, the two
        // entries sent below.
        rows.getChildAt(1).findViewById(R.id.del).performClick();
        assertEquals(2, rows.getChildCount());
        ((TextView) rows.getChildAt(0).findViewById(R.id.record)).setText("33.90");
        // A refused entry unlocks the form for another try.
        dates(5, -1, 3);
        // Sent while event 5 is running; the checks below show the form ready again.
        screen().findViewById(R.id.login_button).performClick();
        awaitIdle();
        assertTrue(screen().findViewById(R.id.login_button).isEnabled());
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.addnews).getVisibility());
        // Moved back to the future, so the second send is accepted.
        dates(5, 30, 33);
        screen().findViewById(R.id.login_button).performClick();
        await("the thanks", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Спасибо за подачу заявки!", shadowOf(dialog).getTitle().toString());
        // The backend's first stored entry shows what was sent: event 5, user 1, and both rows in
        // order, with row 0 carrying the edited 33.90.
        JsonNode entry = backend.array("event_entries").get(0);
        assertEquals(5, entry.path("event_id").asInt());
        assertEquals(1, entry.path("user_id").asInt());
        assertEquals("[{\"style\":1,\"distance\":50,\"result\":\"33.90\"},{\"style\":2,\"distance\":50,\"result\":\"38.09\"}]",
                entry.path("entries").toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AndroidHost.run(100);
        // Confirming the thanks returns to the event screen.
        assertTrue(current() instanceof CalendarEventFragment);
    }

    @Test
    public void theNormsListOpensItsDocuments() {
        openCalendar();
        awaitIdle();
        TextView helper = (TextView) calendar.findViewById(R.id.helper_text);
        // Checked after awaitIdle, once the first load is done.
        assertEquals(View.VISIBLE, helper.getVisibility());
        assertEquals("Нормативы", helper.getText().toString());
        helper.performClick();
        AndroidHost.run(100);
        final ListView norms = (ListView) screen();
        await("the norms", new Callable<Boolean>() {
            public Boolean call() {
                // Two children, with the document at index 1, as in the event lists.
                return norms.getChildCount() == 2;
            }
        });
        assertEquals("Нормативы ЕВСК по плаванию, 50 м", text(norms.getChildAt(1), R.id.name));
        norms.getChildAt(1).performClick();
        AndroidHost.run(100);
        assertTrue(shadowOf((WebView) screen()).getLastLoadedUrl().endsWith("/files/normy_plavanie_50m.pdf"));
    }

    @Test
    public void aTeamTournamentIsPickedByOrganiserChampionshipAndStage() {
        openTournament(2, "Российский футбольный союз", "Первенство России по футболу среди юношей", "Финальный этап");
        // last reads the backend's log: each list request carries the id of the row picked before
        // it.
        assertEquals("1", last("/dict/get_champs_list").param("org_id"));
        assertEquals("1", last("/dict/get_passages_list").param("champ_id"));
        Bundle args = current().getArguments();
        assertEquals(131, args.getInt("sport_number"));
        assertEquals(2, args.getInt("pass"));  // the newest stage of the passage
        assertTrue(args.getString("pic").endsWith("/files/res_champ_1.png"));
        // awaitShows matches lines joined by newlines as a substring of AndroidHost.describe's
        // text for the screen.
        awaitShows("Финальный этап\n2014\n2000\n");
    }

    @Test
    public void aTournamentShowsTableLastGamesScorersAndCardsPerSeason() {
        openTournament(2, "Российский футбольный союз", "Первенство России по футболу среди юношей", "Финальный этап");
        awaitShows("Таблица\nПоследние игры\nБомбардиры\nКарточки\nГруппа А\n1\n2\n3\n4\nРМ\nО\n"
                + "Зенит\n2:1\n0:0\n3:1\n3\n7\n");
        awaitShows("Плей-офф\nЗенит\n2:1\nРубин\n");
        // Picking season 2013 reloads the table for that season.
        pick((Spinner) screen().findViewById(R.id.season), 2013);
        awaitShows("2013\n2000\n");
        awaitShows("РМ\nО\nСибирь\n4:2\n3:4\n3:0\n4\n6\n");
        // The season's games are fetched with passage_id 1.
        assertEquals("1", last("/results/get_team_passage_games").param("passage_id"));
        screen().findViewById(R.id.lastresults_tab).performClick();
        awaitShows("Последние игры\nБомбардиры\nКарточки\nЗенит\n3:2\nРубин\nСибирь\n");
        // After the last-games tab, rootTables holds 7 child views.
        assertEquals(7, ((ViewGroup) screen().findViewById(R.id.rootTables)).getChildCount());
        screen().findViewById(R.id.best_bomb_tab).performClick();
        awaitShows("Карточки\nГаврилов Степан\n4\nСоколов Илья\n4\nБеляев Лев\n3\n");
        screen().findViewById(R.id.cards_tab).performClick();
        awaitShows("Карточки\nАндреев Фёдор\n2\nАксёнов Матвей\n1\n");  // a red and a yellow card
    }

    @Test
    public void backFromAMatchProtocolReloadsThePick() {
        openTournament(2, "Российский футбольный союз", "Первенство России по футболу среди юношей", "Финальный этап");
        awaitShows("Группа А\n");
        screen().findViewById(R.id.lastresults_tab).performClick();
        awaitShows("Зенит\n1:3\nДинамо\n");
        ((ViewGroup) screen().findViewById(R.id.rootTables)).getChildAt(1).findViewById(R.id.match_score).performClick();
        awaitScreen(MatchProtocolFragment.class);
        awaitIdle();
        // The protocol was requested for the tapped game's id.
        assertEquals("16", last("/results/get_team_game").param("game_id"));
        // Back returns to the tournament screen, which loads its table again.
        calendar.onBackPressed();
        awaitScreen(CalendarTeamResultFragment.class);
        awaitShows("Таблица\nПоследние игры\nБомбардиры\nКарточки\nГруппа А\n");
    }

    @Test
    public void theTableHasTheColumnsAndTabsOfItsSport() {
        openTournament(3, "Федерация хоккея России", "Первенство России по хоккею среди юношей", "Финальный этап");
        awaitShows("2014\n2001\nТаблица\nПоследние игры\nГруппа А\n1\n2\n3\n4\nРШ\nО\nЮность\n1:0\n1:1\n3:1\n3\n5\n");
        // For hockey the soccer_tabs row is hidden.
        assertEquals(View.GONE, screen().findViewById(R.id.soccer_tabs).getVisibility());
        // A second openTournament reuses the open calendar and switches sport through the drawer.
        openTournament(4, "Российская федерация баскетбола", "Первенство России по баскетболу среди юношей",
                "Финальный этап");
        awaitShows("Таблица\nПоследние игры\nГруппа А\n1\n2\n3\n4\nРО\nО\nЦмоки\n");
    }

    // ------------------------------------------------------------------ helpers

    /** The start, then the bottom bar's calendar tab; waits for the competitions screen. */
    private void openCalendar() {
        Activity social = startApp();
        social.findViewById(R.id.calendar_button).performClick();
        calendar = startActivity(shadowOf(social).getNextStartedActivity());
        // The first screen also waits for the drawer delay, so the clock is advanced before
        // waiting for it.
        drawerDelay();
        awaitScreen(CalendarMainFragment.class);
    }

    /** The 250 ms the drawer waits before it swaps the screen. */
    private static void drawerDelay() {
        // idleFor moves the looper clock forward, running tasks posted with a delay of up to 250
        // ms; idle alone would leave them queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** The shown fragment's own view (support-v4 wraps it in a frame). */
    private View screen() {
        // Needs a shown fragment with a view, so callers reach it after awaitScreen.
        return ((ViewGroup) current().getView()).getChildAt(0);
    }

    private Fragment current() {
        return calendar.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void awaitScreen(final Class<?> type) {
        await(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                // Both checks are needed, since a fragment sits in the container before its view
                // exists.
                return type.isInstance(current()) && current().getView() != null;
            }
        });
    }

    private void awaitIdle() {
        await("the request", new Callable<Boolean>() {
            public Boolean call() {
                // The shared in_progress indicator stands for any running request.
                return calendar.findViewById(R.id.in_progress).getVisibility() != View.VISIBLE;
            }
        });
    }

    private void awaitRows(final ListView list, final int rows) {
        // A short run comes first, so a tap's request has begun before the condition is tested.
        AndroidHost.run(100);
        await(rows + " rows", new Callable<Boolean>() {
            public Boolean call() {
                // Both counts include the header row, so one event means 2. Requiring the child
                // count too means the rows are laid out, not just in the adapter.
                return list.getCount() == rows + 1 && list.getChildCount() == rows + 1
                        && calendar.findViewById(R.id.in_progress).getVisibility() != View.VISIBLE;
            }
        });
    }

    /** The event screen once its data has come. */
    private View awaitEvent() {
        awaitScreen(CalendarEventFragment.class);
        await("the event", new Callable<Boolean>() {
            public Boolean call() {
                // Visibility of the screen's view marks that the event's data has been bound.
                return screen().getVisibility() == View.VISIBLE;
            }
        });
        return screen();
    }

    /** Waits for a registration row to show this record. */
    private static void awaitRecord(final LinearLayout rows, final int row, final String record) {
        await("row " + row + ": " + record, new Callable<Boolean>() {
            public Boolean call() {
                // The count check comes first, so a row not yet added makes the wait go on instead
                // of throwing.
                return rows.getChildCount() > row && record.equals(text(rows.getChildAt(row), R.id.record));
            }
        });
    }

    /** The event screen as the app shows it for a list row. */
    private View showEvent(int id) {
        Bundle args = new Bundle();
        // Opens an event directly with the keys a list row would pass, so any event can be shown
        // whatever tab or month it falls in.
        args.putInt("sport_number", 1);
        args.putInt("event", id);
        calendar.showFragment(new CalendarEventFragment(), args);
        AndroidHost.run(100);
        return awaitEvent();
    }

    private static void tapRow(ListView list, int position) {
        // getChildAt counts only visible children, so the first visible position is subtracted; a
        // row scrolled out of view gives a null view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    private static void pick(Spinner spinner, int id) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matched by the record's id, not by index. With no match the selection is unchanged,
            // and with two matches the last wins.
            if (((DictStringRecord) spinner.getItemAtPosition(i)).getId() == id) spinner.setSelection(i);
        }
    }

    private void assertPicked(Spinner year, Spinner month, int offset) {
        Calendar c = day(offset);
        // The year is compared by id, the month by its name from R.array.month at the 0-based
        // Calendar month.
        assertEquals(c.get(Calendar.YEAR), ((DictStringRecord) year.getSelectedItem()).getId());
        assertEquals(calendar.getResources().getStringArray(R.array.month)[c.get(Calendar.MONTH)],
                ((DictStringRecord) month.getSelectedItem()).getValue());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Calendar day(int offset) {
        // Offsets count from today in the default time zone, so event dates never need fixed
        // values.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    private static String nice(int offset) {
        // Uses the screens' dd.MM.yyyy with Locale.US, so digits stay ASCII whatever the default
        // locale.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(day(offset).getTime());
    }

    /** Moves an event of the stand-in to days relative to today. */
    private void dates(int id, int from, int to) {
        // Edits are made under the backend's lock, so a request being served never sees half a
        // change.
        synchronized (backend.lock()) {
            ObjectNode e = Backend.find(backend.array("events"), "id", id);
            // The data stores yyyy-MM-dd, unlike the dd.MM.yyyy the screens show.
            e.put("date_from", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day(from).getTime()));
            e.put("date_to", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day(to).getTime()));
        }
    }

    /** Drops the stand-in's other swimming events. */
    private void keepSwimming(Integer... ids) {
        synchronized (backend.lock()) {
            for (Iterator<JsonNode> it = backend.array("events").iterator(); it.hasNext(); ) {
                JsonNode e = it.next();
                // Integer varargs make Arrays.asList a List<Integer>, so contains works on the
                // boxed asInt value. Events of other sport types stay.
                if (e.path("sport_type_id").asInt() == 1 && !Arrays.asList(ids).contains(e.path("id").asInt())) {
                    it.remove();
                }
            }
        }
    }

    /** The calendar, the drawer's team sport, then the organiser, championship and stage rows. */
    private void openTournament(int sportRow, String... rows) {
        // Opens the calendar only on the first call, so one test can visit several sports.
        if (calendar == null) openCalendar();
        tapRow((ListView) calendar.findViewById(R.id.left_drawer), sportRow);
        drawerDelay();
        assertTrue(current() instanceof OrgsFragment);
        for (final String row : rows) {
            await(row, new Callable<Boolean>() {
                public Boolean call() {
                    // During a fragment swap getView can be null and screen would throw, so that
                    // case counts as not yet shown.
                    View list = current().getView() == null ? null : screen();
                    return list instanceof ListView && ((ListView) list).getCount() == 1
                            && ((ListView) list).getChildCount() == 1 && row.equals(text(list, R.id.name));
                }
            });
            // The awaited list has exactly one row with that name, so position 0 is always the row
            // to tap.
            tapRow((ListView) screen(), 0);
            // A short run lets the tap start the next level's load before the next wait.
            AndroidHost.run(100);
        }
        // After the stage row, the tournament result screen must come up.
        awaitScreen(CalendarTeamResultFragment.class);
    }

    /** Waits until the shown screen has this text and no request runs. */
    private void awaitShows(final String part) {
        await(part, new Callable<Boolean>() {
            public Boolean call() {
                // The text must be present and no request running, so the match is not taken from
                // a screen that is still loading.
                return AndroidHost.describe(screen()).contains(part)
                        && calendar.findViewById(R.id.in_progress).getVisibility() != View.VISIBLE;
            }
        });
    }

    private Request last(String path) {
        Request found = null;
        // Each match overwrites the last, so the latest request to the path is returned, or null
        // if there was none.
        for (Request r : backend.requests()) if (r.path().equals(path)) found = r;
        return found;
    }
}
