/*
 * Drives the video screen through Robolectric much as a user would. It opens the screen from
 * another screen's bottom bar, switches sports in the drawer and sections in the spinner, scrolls
 * the grid to load more pages, and taps videos to play them. The checks rest on what the views
 * show and on the list requests the backend recorded, which listRequests reads back in arrival
 * order. After each step the test waits for the screen to settle and for pending requests to be
 * answered, so an answer from one step does not land in a later assertion or test.
 */
package mobi.syderel.sportvisor.presentation.fragments.video;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.android.youtube.player.YouTubeThumbnailLoader;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.Request;
import host.AndroidHost;
import mobi.syderel.sportvisor.AppTest;
import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbSavedValue;
import mobi.syderel.sportvisor.presentation.activities.VideoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video section. */
public class VideoJobsTest extends AppTest {

    /** Taps "video" in the bottom bar of a screen; returns the video screen once it shows videos. */
    private VideoActivity openVideo(Activity from) {
        from.findViewById(R.id.video_button).performClick();
        // The click only queues an intent on the current activity's shadow. The new VideoActivity
        // is started explicitly from that intent.
        VideoActivity video = startActivity(shadowOf(from).getNextStartedActivity());
        // Expects the sport a fresh start shows first. In pickedSportIsShownAndRemembered the
        // second opening comes after a remembered change, so it waits for its own sport instead of
        // using this helper.
        awaitVideos(video, "ПЛАВАНИЕ");
        return video;
    }

    /**
     * Lets the drawer's 250 ms pass, then waits for the sport's header and its first page, and for
     * every answer still on its way, as a person sees the screen settle before going on.
     */
    private static void awaitVideos(final VideoActivity video, final String sport) {
        // Idles the looper past the drawer's delay before polling begins. Without this, the check
        // could see the screen before the picked sport takes effect.
        later();
        await(sport + " videos", new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) video.findViewById(R.id.grid);
                // Needs a laid-out grid child, not just a header match, so the first page must
                // actually be on screen.
                return text(video, R.id.sporttype_name).equals(sport) && grid != null && grid.getChildCount() > 0;
            }
        });
        // Waits up to 10 s for requests still on their way, such as further pages, so that their
        // answers run inside this test.
        AndroidHost.awaitRequests(10000);
    }

    /**
     * Opens the drawer and scrolls the wanted row into view. It then lets the looper run 100 ms so
     * the row gets a child view, and clicks it; tap needs the row laid out because it looks up the
     * child by position.
     */
    private static void pickSport(VideoActivity video, int row) {
        video.findViewById(R.id.drawer_button).performClick();
        ListView drawer = (ListView) video.findViewById(R.id.left_drawer);
        drawer.setSelection(row);
        AndroidHost.run(100);
        tap(drawer, row);
    }

    /** The drawer's 250 ms. */
    private static void later() {
        // 300 ms rather than 250 leaves a margin over the drawer's delay on the idled clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void tap(AdapterView<?> list, int position) {
        // Children are indexed from the first visible row. For example, position 8 with row 5
        // first visible is child 3. A row that is not laid out gives a null view here.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list requests served, each once, in order. */
    private Set<String> listRequests() {
        // A LinkedHashSet drops a repeated query but keeps the order in which queries first
        // arrived; the page-order assertion relies on that order.
        Set<String> queries = new LinkedHashSet<String>();
        for (Request r : backend.requests()) {
            // Only the list endpoint counts; sport-type and other calls are ignored.
            if (r.path().equals("/video/get_videos_list")) queries.add(r.rawQuery());
        }
        return queries;
    }

    @Test
    public void pickedSportIsShownAndRemembered() {
        VideoActivity video = openVideo(startApp());
        // Two picks in a row with no wait between them. The checks below expect only the second
        // pick's sport to be requested, saved and checked in the drawer.
        pickSport(video, 3);
        pickSport(video, 2);
        awaitVideos(video, "ФУТБОЛ");
        assertTrue(listRequests().contains("type=131&section=3&page=1"));
        for (String q : listRequests()) assertTrue(q, !q.startsWith("type=132"));
        // The picked row is stored under "leftpos" in the app's database, which is what lets a new
        // video screen reopen on football.
        assertEquals("2", DbSavedValue.getValueFromDb("leftpos"));
        assertEquals(2, ((ListView) video.findViewById(R.id.left_drawer)).getCheckedItemPosition());

        // Tapping video on the video screen itself starts a fresh VideoActivity. That activity has
        // to restore football and its section from the saved value.
        video.findViewById(R.id.video_button).performClick();
        VideoActivity again = startActivity(shadowOf(video).getNextStartedActivity());
        awaitVideos(again, "ФУТБОЛ");
        assertEquals("Обзоры матчей", ((Spinner) again.findViewById(R.id.section)).getSelectedItem().toString());
        GridView grid = (GridView) again.findViewById(R.id.grid);
        assertEquals(2, grid.getCount());
        assertEquals("«Торпедо» — «Звезда» 0:0, обзор", text(grid.getChildAt(0), R.id.title));
    }

    @Test
    public void browsesVideosPageByPageToTheEndWithThumbnails() {
        VideoActivity video = openVideo(startApp());
        final GridView grid = (GridView) video.findViewById(R.id.grid);
        assertEquals("Соревнования", ((Spinner) video.findViewById(R.id.section)).getSelectedItem().toString());
        assertEquals(8, grid.getCount());
        View first = grid.getChildAt(0);
        assertEquals("Открытое первенство, 800 м вольным стилем", text(first, R.id.title));
        assertEquals("cJ7pW6rTb4K", first.findViewById(R.id.video_cont).getTag());
        ColorDrawable thumbnail = (ColorDrawable) ((ImageView) first.findViewById(R.id.video_cont)).getDrawable();
        assertEquals(YouTubeThumbnailLoader.PLACEHOLDER_COLOR, thumbnail.getColor());
        // Only page 1 has been asked for so far; further pages wait for the grid to scroll.
        assertEquals(1, listRequests().size());

        // Selecting the last item scrolls the grid to its end. The wait then expects the count to
        // reach 10 and page 3 to have been asked for, so more pages follow the scroll.
        grid.setSelection(grid.getCount() - 1);
        await("the second page", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getCount() == 10 && listRequests().contains("type=1&section=1&page=3");
            }
        });
        AndroidHost.awaitRequests(10000);
        // toArray on the LinkedHashSet keeps arrival order. This assertion therefore also checks
        // that each page was asked for once and in order.
        assertEquals(Arrays.asList("type=1&section=1&page=1", "type=1&section=1&page=2", "type=1&section=1&page=3"),
                Arrays.asList(listRequests().toArray()));
        assertEquals("Чемпионат города, 50 м вольным стилем, финал",
                text(grid.getChildAt(grid.getChildCount() - 1), R.id.title));
    }

    @Test
    public void emptySectionAndSportWithoutSections() {
        final VideoActivity video = openVideo(startApp());
        Spinner sections = (Spinner) video.findViewById(R.id.section);
        // The wait also needs the progress view hidden, so an empty grid seen while the section is
        // still loading does not count.
        sections.setSelection(2);
        final GridView grid = (GridView) video.findViewById(R.id.grid);
        await("an empty section", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getCount() == 0 && video.findViewById(R.id.in_progress).getVisibility() != View.VISIBLE;
            }
        });
        AndroidHost.awaitRequests(10000);
        assertTrue(listRequests().contains("type=1&section=2&page=1"));
        // Two list requests in all: the opening's page 1 and this section's page 1.
        assertEquals(2, listRequests().size());

        // After the drawer's delay, the wait looks for the latest request to be to
        // /video/get_sport_types, the request the await's label calls the sport's sections.
        pickSport(video, 8);
        later();
        await("the sport's sections", new Callable<Boolean>() {
            public Boolean call() {
                return backend.requests().get(backend.requests().size() - 1).path().equals("/video/get_sport_types");
            }
        });
        AndroidHost.awaitRequests(10000);
        Spinner none = (Spinner) video.findViewById(R.id.section);
        assertEquals("ХУД. ГИМНАСТИКА", text(video, R.id.sporttype_name));
        // Without sections the spinner holds only its single "Раздел" entry, and no list is
        // requested. So the grid stays empty and the list count stays at 2.
        assertEquals(1, none.getCount());
        assertEquals("Раздел", none.getSelectedItem().toString());
        assertEquals(0, ((GridView) video.findViewById(R.id.grid)).getCount());
        assertEquals(2, listRequests().size());
    }

    @Test
    public void watchesAVideo() {
        final VideoActivity video = openVideo(startApp());
        // Opens the second video, goes back to the grid and opens the first. Each opening is
        // checked for its own date and YouTube id.
        watch(video, 1, "10.05.2014", "Gv1nD4sLk3J");
        video.onBackPressed();
        awaitVideos(video, "ПЛАВАНИЕ");
        watch(video, 0, "11.05.2014", "cJ7pW6rTb4K");
        int players = 0;
        // After two videos only one player fragment may still be added. This means the first
        // player did not stay behind when the second opened.
        for (Fragment f : video.getSupportFragmentManager().getFragments()) {
            if (f instanceof YouTubePlayerSupportFragment && f.isAdded()) players++;
        }
        assertEquals(1, players);
    }

    /**
     * Taps a grid item and waits until the fragment in videocont reports the expected video id.
     * Only then are the date and the VideoFragment in the container checked.
     */
    private void watch(final VideoActivity video, int position, final String date, final String youtubeId) {
        tap((GridView) video.findViewById(R.id.grid), position);
        await("the video " + youtubeId, new Callable<Boolean>() {
            public Boolean call() {
                Fragment player = video.getSupportFragmentManager().findFragmentById(R.id.videocont);
                return player != null && youtubeId.equals(((YouTubePlayerSupportFragment) player).getPlayer().getVideoId());
            }
        });
        assertEquals(date, text(video, R.id.date));
        assertTrue(video.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VideoFragment);
    }
}
