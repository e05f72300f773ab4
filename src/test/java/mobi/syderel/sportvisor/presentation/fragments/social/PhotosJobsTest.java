/*
 * Robolectric tests that drive a SocialActivity through a user's and a group's photo albums, photo
 * and video pages, single photo and video screens, and photo and video uploads. Each test seeds
 * the backend's JSON arrays with add(), then taps, scrolls and waits through the screens. It
 * checks what the screens show and, through sent(), which requests reached which path with which
 * parameters. The controller field c is set by ivan() and reused by pick() and by the
 * process-death scenario, so ivan() must run first. Every read or write of a backend array holds
 * backend.lock().
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.Request;
import host.AndroidHost;
import mobi.syderel.sportvisor.AppTest;
import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo albums, photos and videos of users and groups, and their uploads. */
public class PhotosJobsTest extends AppTest {

    /**
     * Controller of the activity built by ivan(); pick() pauses, stops, restarts and resumes it,
     * and uploadsAPhotoToAnAlbum saves its state, so it always belongs to the latest activity
     * built by ivan().
     */
    private ActivityController<SocialActivity> c;

    /** Ivan logged in, on a SocialActivity the test drives through its life cycle. */
    private SocialActivity ivan() {
        // The login happens before the activity is built, so its setup() runs with the login
        // already done.
        login("ivan.petrov@mail.example", "swim2005");
        c = Robolectric.buildActivity(SocialActivity.class).setup();
        return c.get();
    }

    private static String title(Activity a) {
        // Reads the header text that the screens use as their title, such as "ФОТО" or "Просмотр
        // видео".
        return ((TextView) a.findViewById(R.id.sporttype_name)).getText().toString();
    }

    /** Opens the own profile from the drawer's header, then one of its links. */
    private static void ownProfileLink(Activity a, int link) {
        tap(a.findViewById(R.id.drawer_button));
        // frames() runs between taps so that the drawer is laid out before a view inside it is
        // looked up.
        frames(a);
        tap(((View) a.findViewById(R.id.left_drawer)).findViewById(R.id.profile));
        frames(a);
        // Waiting for the name and a hidden progress view means the profile has loaded, so the
        // link tapped next belongs to a finished screen.
        awaitShown(a, ProfileFragment.class);
        awaitTexts(a, R.id.name, "Петров Иван");
        tap(view(a, link));
    }

    private static void awaitTexts(final Activity a, final int id, final String text) {
        await(text, new Callable<Boolean>() {
            public Boolean call() {
                // The condition passes only when the view exists, holds exactly that text and the
                // progress view is hidden; a view that is present but still loading keeps await
                // polling.
                return view(a, id) != null && text.equals(((TextView) view(a, id)).getText().toString())
                        && !a.findViewById(R.id.in_progress).isShown();
            }
        });
    }

    /**
     * Waits, scrolling the shown grid down as a person does, until it shows these titles (the
     * visible rows' titles, top to bottom, then the count of rows) and nothing loads.
     */
    private static void awaitGrid(final Activity a, final int count, final String... titles) {
        final List<String> want = new ArrayList<String>(Arrays.asList(titles));
        // The expected list has the same shape as titles(): awaitGrid(a, 4, t1, t2, t3) compares
        // against [t1, t2, t3, "4"].
        want.add("" + count);
        await(want.toString(), new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) view(a, R.id.grid);
                // Scrolling to the last row while rows are still missing is what makes the grid
                // ask for its next page. With count 0 the test never scrolls, because getCount()
                // cannot be below 0.
                if (grid.getCount() < count) grid.setSelection(grid.getCount() - 1);
                frames(a);
                // The grid is accepted only when no progress view and no shown pager remain, so a
                // grid that is still on screen behind another shown screen does not pass.
                return titles(a).equals(want) && !a.findViewById(R.id.in_progress).isShown()
                        && (view(a, R.id.pager) == null || !view(a, R.id.pager).isShown());
            }
        });
    }

    /** The titles of the grid's first rows (as many as asked for), then the count of rows. */
    private static List<String> titles(Activity a) {
        GridView grid = (GridView) view(a, R.id.grid);
        // Scrolls back to the top on every poll, so the first children are the first rows;
        // awaitGrid therefore scrolls down and back up each round.
        grid.setSelection(0);
        frames(a);
        List<String> list = new ArrayList<String>();
        // Takes at most three visible children, fewer when the grid has fewer rows, as in
        // awaitGrid(a, 2, "", "Заплыв на 200 м").
        for (int i = 0; i < Math.min(grid.getChildCount(), 3); i++) {
            list.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        list.add("" + grid.getCount());
        return list;
    }

    /** Scrolls the grid to its end until that many pages were asked for (the last one empty). */
    private void awaitPages(final Activity a, final String path, final int pages) {
        await(pages + " pages", new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) view(a, R.id.grid);
                // Always scrolls to the end, so even after the last row is loaded the grid is
                // pushed to ask again; the final, empty page is what makes the count reach pages.
                grid.setSelection(grid.getCount() - 1);
                frames(a);
                // With no names, each request gives an empty string, so only the number of
                // requests to the path counts.
                return sent(path).size() == pages;
            }
        });
        // AndroidHost.run(300) runs after the count is reached and before the caller compares the
        // exact list of pages.
        AndroidHost.run(300);
    }

    /** Request parameters of every request to a path, "name=value&..." for the names given. */
    private List<String> sent(String path, String... names) {
        List<String> list = new ArrayList<String>();
        // Requests are listed in the order backend.requests() returns them, so callers can compare
        // page sequences positionally.
        for (Request r : backend.requests()) {
            if (!r.path().equals(path)) continue;
            StringBuilder sb = new StringBuilder();
            // Values are appended with StringBuilder, so a missing parameter reads as the text
            // "null", as in "album_id=null" for the group's all-albums request. Names keep the
            // order given, and "&" goes only between pairs.
            for (String n : names) sb.append(sb.length() > 0 ? "&" : "").append(n).append('=').append(r.param(n));
            list.add(sb.toString());
        }
        return list;
    }

    /** Adds a record to a section of the stand-in; returns its id. */
    private long add(String section, String json) throws Exception {
        // The lock is held across the read of the array, the id choice and the insert, so
        // Backend.nextId sees the list it is adding to.
        synchronized (backend.lock()) {
            ArrayNode list = backend.array(section);
            // The JSON must be an object or the cast fails; any "id" it carries is replaced by
            // Backend.nextId(list).
            ObjectNode n = (ObjectNode) Backend.mapper().readTree(json);
            n.put("id", Backend.nextId(list));
            list.add(n);
            return n.path("id").asLong();
        }
    }

    private int count(String section) {
        synchronized (backend.lock()) {
            return backend.array(section).size();
        }
    }

    private JsonNode last(String section) {
        synchronized (backend.lock()) {
            ArrayNode list = backend.array(section);
            // Callers use this right after an upload to read the record the upload appended.
            return list.get(list.size() - 1);
        }
    }

    /** Taps the upload button; the picker answers with a new file while the screen is stopped. */
    /** From Ivan's albums, the empty third one, where a picked photo opens the upload screen. */
    private void pickIntoEmptyAlbum(Activity a) throws Exception {
        awaitShown(a, AlbumsListFragment.class);
        // The third album, at position 2, is the one with no photos, which is why the grid is
        // awaited with 0 rows before picking.
        awaitGrid(a, 4, "Альбом: Соревнования", "Альбом: Тренировки", "Альбом: Сборы в Сочи");
        ((GridView) view(a, R.id.grid)).performItemClick(null, 2, 0);
        awaitShown(a, AlbumPhotoListFragment.class);
        awaitGrid(a, 0);
        pick(a, "pool.png", null);
        awaitShown(a, UploadPhotoFragment.class);
    }

    private void pick(Activity a, String name, byte[] bytes) throws Exception {
        tap(a.findViewById(R.id.addnews));
        // Tapping the upload button must start an activity for a result; the shadow hands back
        // that intent so the reply can be matched to it.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // The activity is paused and stopped as if the picker covered it, so the result arrives
        // while it is stopped.
        c.pause().stop();
        File f = new File(a.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        if (bytes != null) out.write(bytes);
        else Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The result is delivered before restart().resume(), the same order in which Android hands
        // a result back before the screen resumes.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        c.restart().resume();
    }

    @Test
    public void browsesAlbumsPagesOfPhotosAndOnePhoto() throws Exception {
        // A new album of Ivan with thirteen photos: a page of twelve, then one.
        long album = add("albums", "{\"owner_type\": \"user\", \"owner_id\": 1, \"title\": \"Эстафеты\"}");
        // Photo i uses files[i % 5]; the newest, i = 13, gets files[3] = "alb_relay.png", which is
        // the cover awaited below.
        String[] files = {"alb_start.png", "alb_podium.png", "alb_lane.png", "alb_relay.png", "alb_lesson.png"};
        for (int i = 1; i <= 13; i++) {
            add("photos", String.format("{\"owner_type\": \"user\", \"owner_id\": 1, \"album_id\": %d, \"file\": \"%s\","
                    + " \"description\": \"Старт %d\", \"date\": \"2024-04-%02d 10:00:00\"}", album, files[i % 5], i, i));
        }
        SocialActivity a = ivan();
        ownProfileLink(a, R.id.photo_link);
        awaitShown(a, AlbumsListFragment.class);
        // Five albums: the three seeded ones, the new one and "Без альбома", in that order.
        awaitGrid(a, 5, "Альбом: Соревнования", "Альбом: Тренировки", "Альбом: Сборы в Сочи");
        assertEquals("АЛЬБОМЫ", title(a));
        assertTrue(a.findViewById(R.id.addnews).isShown());
        GridView albums = (GridView) view(a, R.id.grid);
        assertEquals("Альбом: Эстафеты Альбом: Без альбома", ((TextView) albums.getChildAt(3).findViewById(R.id.title)).getText()
                + " " + ((TextView) albums.getChildAt(4).findViewById(R.id.title)).getText());
        // Exactly one albums request was sent, with the token and the owner.
        assertEquals(Arrays.asList("token=tok1-7f3a9c2e&owner_id=1&owner_type=user"),
                sent("/social/get_photo_albums", "token", "owner_id", "owner_type"));
        // Covers: the newest photo of an album, a placeholder for an empty one.
        await("the covers", new Callable<Boolean>() {
            public Boolean call() {
                return !sent("/files/alb_relay.png").isEmpty() && !sent("/files/alb_empty.png").isEmpty();
            }
        });

        // Position 3 is the new album; photos come newest first, so "Старт 13" leads.
        albums.performItemClick(null, 3, 0);
        awaitShown(a, AlbumPhotoListFragment.class);
        awaitGrid(a, 13, "Старт 13", "Старт 12", "Старт 11");
        assertEquals("ФОТО", title(a));
        // Thirteen photos take a page of twelve, a page of one and an empty page, which is three
        // requests with pages 1 to 3.
        awaitPages(a, "/social/get_photos", 3);
        assertEquals(Arrays.asList("album_id=" + album + "&page=1", "album_id=" + album + "&page=2", "album_id=" + album + "&page=3"),
                sent("/social/get_photos", "album_id", "page"));

        ((GridView) view(a, R.id.grid)).performItemClick(null, 1, 0);
        final Activity s = a;
        assertEquals("http://api.fitapp.example/files/alb_lane.png",
                awaitShown(a, ShowPhotoFragment.class).getArguments().getString("id"));
        await("the photo", new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) view(s, R.id.image)).getDrawable() != null;
            }
        });
        assertEquals("Просмотр фото", title(a));

        // An empty album: no rows, no second page.
        a.onBackPressed();
        a.onBackPressed();
        awaitShown(a, AlbumsListFragment.class);
        awaitGrid(a, 5, "Альбом: Соревнования", "Альбом: Тренировки", "Альбом: Сборы в Сочи");
        ((GridView) view(a, R.id.grid)).performItemClick(null, 2, 0);
        awaitShown(a, AlbumPhotoListFragment.class);
        awaitGrid(a, 0);
        AndroidHost.run(300);
        // Album 3 is the empty one: its last request must be page 1, and an empty first page must
        // not lead to page 2.
        List<String> pages = sent("/social/get_photos", "album_id", "page");
        assertEquals("album_id=3&page=1", pages.get(pages.size() - 1));
        assertFalse(pages.contains("album_id=3&page=2"));
        assertTrue(a.findViewById(R.id.addnews).isShown());
    }

    @Test
    public void browsesAGroupsAlbumsPhotosAndVideos() throws Exception {
        // The group with id 3 gets one album holding one photo and one video.
        long album = add("albums", "{\"owner_type\": \"group\", \"owner_id\": 3, \"title\": \"Сборы\"}");
        add("photos", "{\"owner_type\": \"group\", \"owner_id\": 3, \"album_id\": " + album + ", \"file\": \"alb_podium.png\","
                + " \"description\": \"Разминка\", \"date\": \"2024-06-01 09:00:00\"}");
        add("social_videos", "{\"owner_type\": \"group\", \"owner_id\": 3, \"youtube_id\": \"Qw8eRt5yUi2\","
                + " \"title\": \"Открытый урок\", \"description\": \"\", \"date\": \"2024-05-11 10:00:00\"}");
        final SocialActivity a = ivan();
        tap(a.findViewById(R.id.drawer_button));
        frames(a);
        View drawer = a.findViewById(R.id.left_drawer);
        ((TextView) drawer.findViewById(R.id.search_text)).setText("Школа плавания");
        tap(drawer.findViewById(R.id.search_button));
        frames(a);
        awaitShown(a, SocialSearchFragment.class);
        await("the group", new Callable<Boolean>() {
            public Boolean call() {
                // The test waits for two rows in the teams table and taps the row at index 1.
                return ((TableLayout) view(a, R.id.result_teams)).getChildCount() == 2;
            }
        });
        tap(((TableLayout) view(a, R.id.result_teams)).getChildAt(1));
        awaitShown(a, GroupProfileFragment.class);
        await("the group's photo", new Callable<Boolean>() {
            public Boolean call() {
                GridView photos = (GridView) view(a, R.id.photos);
                return view(a, R.id.photo_link).isShown() && photos.getAdapter() != null && photos.getCount() > 0;
            }
        });
        // The group's photos (all albums) under its header open the photo too.
        ((GridView) view(a, R.id.photos)).performItemClick(null, 0, 0);
        assertEquals("http://api.fitapp.example/files/alb_podium.png",
                awaitShown(a, ShowPhotoFragment.class).getArguments().getString("id"));
        // The group profile's photo strip asks for the group's photos with no album, so album_id
        // is sent as "null".
        assertEquals("owner_id=3&owner_type=group&album_id=null&page=1",
                sent("/social/get_photos", "owner_id", "owner_type", "album_id", "page").get(0));
        a.onBackPressed();
        awaitShown(a, GroupProfileFragment.class);
        tap(view(a, R.id.photo_link));
        awaitShown(a, AlbumsListFragment.class);
        // Two albums are shown and both titles must appear for the grid to be accepted.
        awaitGrid(a, 2, "Альбом: Открытый урок", "Альбом: Сборы");
        // Not one's own: no upload.
        assertFalse(a.findViewById(R.id.addnews).isShown());
        ((GridView) view(a, R.id.grid)).performItemClick(null, 1, 0);
        awaitShown(a, AlbumPhotoListFragment.class);
        awaitGrid(a, 1, "Разминка");
        assertFalse(a.findViewById(R.id.addnews).isShown());

        a.onBackPressed();
        // Two backs leave the album and then the albums list, returning to the group profile.
        a.onBackPressed();
        awaitShown(a, GroupProfileFragment.class);
        tap(view(a, R.id.video_link));
        awaitShown(a, ProfileVideoFragment.class);
        awaitGrid(a, 1, "Открытый урок");
        assertFalse(a.findViewById(R.id.addnews).isShown());
    }

    @Test
    public void browsesPagesOfVideosAndWatchesThem() throws Exception {
        // Thirteen more videos of Ivan (one is stored): a page of twelve, then two.
        for (int i = 1; i <= 13; i++) {
            // The ids come from "tst%08d", so video 12 gets "tst00000012", which watch() checks
            // below.
            add("social_videos", String.format("{\"owner_type\": \"user\", \"owner_id\": 1, \"youtube_id\": \"tst%08d\","
                    + " \"title\": \"Заплыв %d\", \"description\": \"\", \"date\": \"2024-03-%02d 18:00:00\"}", i, i, i));
        }
        final SocialActivity a = ivan();
        ownProfileLink(a, R.id.video_link);
        awaitShown(a, ProfileVideoFragment.class);
        // Fourteen rows: the one stored video "Утренняя тренировка" leads, then the thirteen new
        // ones, newest first.
        awaitGrid(a, 14, "Утренняя тренировка", "Заплыв 13", "Заплыв 12");
        assertEquals("ВИДЕО", title(a));
        assertTrue(a.findViewById(R.id.addnews).isShown());
        // Fourteen videos take a page of twelve, a page of two and an empty page, so three
        // requests; every page carries the token.
        awaitPages(a, "/social/get_videos", 3);
        assertEquals(Arrays.asList("page=1&owner_id=1&owner_type=user&token=tok1-7f3a9c2e", "page=2&owner_id=1&owner_type=user"
                + "&token=tok1-7f3a9c2e", "page=3&owner_id=1&owner_type=user&token=tok1-7f3a9c2e"),
                sent("/social/get_videos", "page", "owner_id", "owner_type", "token"));
        // The thumbnails come from the YouTube player API.
        await("thumbnails", new Callable<Boolean>() {
            public Boolean call() {
                // Row 1's thumbnail must become a ColorDrawable.
                return ((ImageView) ((GridView) view(a, R.id.grid)).getChildAt(1).findViewById(R.id.video_cont))
                        .getDrawable() instanceof ColorDrawable;
            }
        });

        // Position 0 is the stored video, whose player must cue "Xm3tRn7aQ1e".
        watch(a, 0, "Xm3tRn7aQ1e", "21.05.2024 07:25:00");
        a.onBackPressed();
        awaitShown(a, ProfileVideoFragment.class);
        awaitGrid(a, 14, "Утренняя тренировка", "Заплыв 13", "Заплыв 12");
        // Position 2 is "Заплыв 12", cued as "tst00000012".
        watch(a, 2, "tst00000012", "12.03.2024 18:00:00");
        // The player of the first video was taken away: one player only.
        int players = 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only players still added count, so the first video's player, once removed, is not
            // counted.
            if (f instanceof YouTubePlayerSupportFragment && f.isAdded()) players++;
        }
        assertEquals(1, players);
    }

    private void watch(final SocialActivity a, int position, final String youtubeId, String date) {
        ((GridView) view(a, R.id.grid)).performItemClick(null, position, 0);
        awaitShown(a, ShowVideoFragment.class);
        await("the player cues " + youtubeId, new Callable<Boolean>() {
            public Boolean call() {
                // The player fragment sits in R.id.videocont; the wait ends only when its player
                // has cued the expected id.
                Fragment p = a.getSupportFragmentManager().findFragmentById(R.id.videocont);
                return p != null && youtubeId.equals(((YouTubePlayerSupportFragment) p).getPlayer().getVideoId());
            }
        });
        YouTubePlayerSupportFragment p = (YouTubePlayerSupportFragment) a.getSupportFragmentManager().findFragmentById(R.id.videocont);
        // The full-screen button must be off for the embedded player.
        assertFalse(p.getPlayer().isShowFullscreenButton());
        assertEquals("Просмотр видео", title(a));
        // The shown screen's text is searched for the video's date in the day.month.year form.
        assertTrue(AndroidHost.describe(shown(a).getView()).contains(date));
    }

    @Test
    public void uploadsAPhotoToAnAlbum() throws Exception {
        // The count before the test lets the second upload be detected as photos + 2.
        final int photos = count("photos");
        SocialActivity a = ivan();
        ownProfileLink(a, R.id.photo_link);
        pickIntoEmptyAlbum(a);
        assertEquals("Загрузка фото", title(a));
        assertTrue(((ImageView) view(a, R.id.preview)).getDrawable() != null);
        ((TextView) view(a, R.id.desc)).setText("Заплыв на 200 м");
        tap(view(a, R.id.add_video));
        awaitToast("Изображение загружено!");
        // Back in the album, which shows the new photo.
        awaitShown(a, AlbumPhotoListFragment.class);
        awaitGrid(a, 1, "Заплыв на 200 м");
        JsonNode p = last("photos");
        // The record must belong to user 1, sit in album 3 and carry the typed description.
        assertEquals("user 1 3 Заплыв на 200 м", p.path("owner_type").asText() + " " + p.path("owner_id").asInt() + " "
                + p.path("album_id").asInt() + " " + p.path("description").asText());
        assertTrue(a.findViewById(R.id.addnews).isShown());
        // Another one; the person leaves while it is sent, and Android ends the process meanwhile:
        // back, the finished upload's screen closes.
        pick(a, "lane.png", null);
        awaitShown(a, UploadPhotoFragment.class);
        // The send is tapped and the state saved at once, so the upload is still running when the
        // activity stops.
        tap(view(a, R.id.add_video));
        Bundle saved = new Bundle();
        c.pause().saveInstanceState(saved).stop();
        await("the second photo stored", new Callable<Boolean>() {
            public Boolean call() {
                // The backend stores the photo even though the activity that sent it is stopped.
                return count("photos") == photos + 2;
            }
        });
        // A new activity rebuilt from the saved bundle stands for the process started again after
        // Android ended it.
        a = Robolectric.buildActivity(SocialActivity.class).setup(saved).get();
        awaitShown(a, AlbumPhotoListFragment.class);
        // The second photo has no description, so its title is empty and it leads as the newest.
        awaitGrid(a, 2, "", "Заплыв на 200 м");
        // One back reaches the albums list, so the finished upload screen is no longer on the back
        // stack.
        a.onBackPressed();
        awaitShown(a, AlbumsListFragment.class);
    }

    @Test
    public void uploadsAVideo() throws Exception {
        SocialActivity a = ivan();
        ownProfileLink(a, R.id.video_link);
        awaitShown(a, ProfileVideoFragment.class);
        awaitGrid(a, 1, "Утренняя тренировка");
        // The picked bytes are not empty, so unlike the empty file below the server accepts them.
        pick(a, "relay.mp4", "ftypmp42 relay".getBytes("UTF-8"));
        awaitShown(a, UploadVideoFragment.class);
        assertEquals("Загрузка видео", title(a));
        ((TextView) view(a, R.id.title)).setText("Эстафета 4×50 м");
        ((TextView) view(a, R.id.desc)).setText("Финал, второй этап");
        tap(view(a, R.id.add_video));
        awaitToast("Видео загружено!");
        awaitShown(a, ProfileVideoFragment.class);
        // The new video comes first, ahead of the stored one.
        awaitGrid(a, 2, "Эстафета 4×50 м", "Утренняя тренировка");
        JsonNode v = last("social_videos");
        assertEquals("1 Эстафета 4×50 м Финал, второй этап", v.path("owner_id").asInt() + " " + v.path("title").asText()
                + " " + v.path("description").asText());
    }

    @Test
    public void refusedUploadsReturnToTheScreenBefore() throws Exception {
        // Counts taken before the refused uploads; they must be unchanged at the end.
        int photos = count("photos");
        int videos = count("social_videos");
        SocialActivity a = ivan();
        // An empty video file is refused.
        ownProfileLink(a, R.id.video_link);
        awaitShown(a, ProfileVideoFragment.class);
        awaitGrid(a, 1, "Утренняя тренировка");
        // A zero-length file is picked, which the backend refuses.
        pick(a, "empty.mp4", new byte[0]);
        awaitShown(a, UploadVideoFragment.class);
        ((TextView) view(a, R.id.title)).setText("Пусто");
        tap(view(a, R.id.add_video));
        awaitToast("Видео не загружено!");
        // After a refusal the screen before the upload returns with its one video.
        awaitShown(a, ProfileVideoFragment.class);
        awaitGrid(a, 1, "Утренняя тренировка");

        // A photo of a user the backend no longer knows by that token is refused.
        a.onBackPressed();
        awaitShown(a, ProfileFragment.class);
        tap(view(a, R.id.photo_link));
        pickIntoEmptyAlbum(a);
        synchronized (backend.lock()) {
            // Changing user 1's token in the backend means the token the app sends no longer
            // matches, so the upload is refused.
            Backend.find(backend.array("users"), "id", 1).put("token", "tok1-renewed");
        }
        tap(view(a, R.id.add_video));
        awaitToast("Изображение не загружено!");
        awaitShown(a, AlbumPhotoListFragment.class);
        awaitGrid(a, 0);
        // Neither refused upload left a photo or a video in the backend.
        assertEquals(photos + " " + videos, count("photos") + " " + count("social_videos"));
    }
}
