/*
 * Robolectric tests that drive the group screens the way a user would and check the results
 * against the test backend. Each test logs in, optionally seeds extra records under
 * `backend.lock()` first, then opens screens through the drawer, rows and links. The await helpers
 * poll a condition, and some of them scroll the list to its end on every check, which triggers
 * paging. Assertions compare the shown rows with the requests the backend recorded (`sent`) and
 * with its stored group records (`group`). Request counts are cumulative within a test, so every
 * expected count includes the requests made by earlier steps.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.codehaus.jackson.node.ArrayNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Request;
import host.AndroidHost;
import mobi.syderel.sportvisor.AppTest;
import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonWallItemShort;
import mobi.syderel.sportvisor.data.json_mapping.social.friends.JsonFriend;
import mobi.syderel.sportvisor.data.json_mapping.social.groups.JsonGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups. */
public class GroupsJobsTest extends AppTest {

    /**
     * Title of the group with id 3, used in expected row lists, dialog messages and toasts.
     */
    private static final String SCHOOL = "Школа плавания Сергея Смирнова";

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static void awaitText(Activity a, int id, String text) {
        // The condition first checks that the shown screen has a view and that the id resolves, so
        // a screen still being built fails the check instead of throwing a NullPointerException.
        await(text, () -> shown(a).getView() != null && view(a, id) != null && text.equals(text(a, id)));
    }

    /** The shown screen's list (its root, which the support library may wrap in a frame). */
    private static ListView list(Activity a) {
        // Yields the root itself when it is a ListView, otherwise its first child; the cast fails
        // if that child is not a list.
        View root = shown(a).getView();
        return (ListView) (root instanceof ListView ? root : ((ViewGroup) root).getChildAt(0));
    }

    /** What the list's rows show: group titles, member names, wall entries' dates. */
    private static List<String> rows(Activity a) {
        // Unwraps a HeaderViewListAdapter so that header and footer rows never reach the item
        // loop.
        ListAdapter own = list(a).getAdapter();
        if (own instanceof HeaderViewListAdapter) own = ((HeaderViewListAdapter) own).getWrappedAdapter();
        List<String> rows = new ArrayList<String>();
        // The null check makes a list with no adapter yet read as empty rows instead of failing.
        for (int i = 0; own != null && i < own.getCount(); i++) {
            Object o = own.getItem(i);
            // Groups give their title, friends give "lastname firstname", and anything else is
            // cast to a wall item to give its date; any other item type throws ClassCastException.
            rows.add(o instanceof JsonGroup ? ((JsonGroup) o).getTitle() : o instanceof JsonFriend
                    ? ((JsonFriend) o).getLastname() + " " + ((JsonFriend) o).getFirstname() : ((JsonWallItemShort) o).getDate());
        }
        return rows;
    }

    /** Waits, scrolling the list down as a person does, until it shows these rows and no progress. */
    private static void awaitRows(Activity a, String rows) {
        await(rows, () -> {
            ListView list = list(a);
            // Selecting the last position on every check is what makes the list request its next
            // page, and frames lets that load show.
            list.setSelection(list.getCount() - 1);
            frames(a);
            // Callers pass the List.toString form, e.g. "[A, B]", so the separators must be ", "
            // exactly; the hidden progress view ensures no page is still pending.
            return rows(a).toString().equals(rows) && !a.findViewById(R.id.in_progress).isShown();
        });
    }

    /** Taps the list's row at that position (1: the first one, below the header). */
    private static void tapRow(Activity a, int position) {
        // Positions count the header, so 1 is the first item; the main looper is idled so the
        // click's fragment transaction runs before returning.
        list(a).performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One string per request to that path, in the order sent, holding the named params joined by
     * spaces; a missing param appends as "null", and with no params the size just counts requests.
     */
    private List<String> sent(String path, String... params) {
        List<String> list = new ArrayList<String>();
        for (Request r : backend.requests()) {
            if (!r.path().equals(path)) continue;
            StringBuilder sb = new StringBuilder();
            for (String p : params) sb.append(sb.length() > 0 ? " " : "").append(r.param(p));
            list.add(sb.toString());
        }
        return list;
    }

    /** Scrolls the list to its end until that many wall pages were asked for and answered. */
    private void awaitWallPages(Activity a, int pages) {
        // Equality, not "at least": a wall that asked for more pages than expected never satisfies
        // the wait, and the count covers every group's wall in the test.
        await(pages + " wall pages", () -> {
            list(a).setSelection(list(a).getCount() - 1);
            frames(a);
            return sent("/social/get_wall").size() == pages && !a.findViewById(R.id.in_progress).isShown();
        });
    }

    /**
     * Reads under the backend's lock so the read does not overlap a request being answered;
     * toString renders JSON arrays compactly, e.g. [2,1].
     */
    private String group(int id, String field) {
        synchronized (backend.lock()) {
            return Backend.find(backend.array("groups"), "id", id).get(field).toString();
        }
    }

    /** Ivan's groups from the drawer; opens the one with that title and waits for its profile. */
    private static void openGroup(Activity a, String rows, int position, String title) {
        // Drawer entry 5 opens the groups list; position counts the list header, so 1 is the first
        // group.
        menu(a, 5);
        awaitShown(a, GroupsFragment.class);
        awaitRows(a, rows);
        tapRow(a, position);
        awaitShown(a, GroupProfileFragment.class);
        awaitText(a, R.id.name, title);
    }

    @Test
    public void listsAndSearchesTheOwnGroups() {
        Activity a = login("ivan.petrov@mail.example", "swim2005");
        menu(a, 5);
        awaitShown(a, GroupsFragment.class);
        assertEquals("ГРУППЫ", ((TextView) a.findViewById(R.id.sporttype_name)).getText().toString());
        // Before the search, both of his groups are listed.
        awaitRows(a, "[Пловцы Москвы, " + SCHOOL + "]");
        ((TextView) view(a, R.id.search_text)).setText("школа");
        tap(view(a, R.id.search_button));
        awaitRows(a, "[" + SCHOOL + "]");
        // Request 0 was the unfiltered load; request 1 carries the search text and his user id 1.
        assertEquals("школа 1", sent("/social/get_groups_list", "title", "user_id").get(1));
        tapRow(a, 1);
        // After the search the only row is the school, so row 1 opens group 3.
        assertEquals(3, awaitShown(a, GroupProfileFragment.class).getArguments().getInt("group"));
    }

    @Test
    public void showsAGroupItsPhotosAndItsWallPageByPage() throws Exception {
        // Seeded before login so the app's first requests already see these records.
        synchronized (backend.lock()) {
            // Six photos and a video of group 1, and six more entries on its wall (one is stored).
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // One 8×8 PNG is stored six times under different file names.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            ArrayNode photos = backend.array("photos");
            ArrayNode wall = backend.array("wall");
            for (int day = 1; day <= 6; day++) {
                // Days 1 to 6 make photo 6 the newest, which is why grid position 0 below opens
                // start6.png.
                photos.add(Backend.mapper().readTree(String.format("{\"id\": %d, \"owner_type\": \"group\", \"owner_id\": 1,"
                        + " \"album_id\": 0, \"file\": \"%s\", \"description\": \"Старт\", \"date\": \"2024-04-0%d 12:00:00\"}",
                        Backend.nextId(photos), backend.storeFile("start" + day + ".png", png.toByteArray(), "image/png"), day)));
                wall.add(Backend.mapper().readTree(String.format("{\"id\": %d, \"owner_type\": \"group\", \"owner_id\": 1,"
                        + " \"section\": \"wall\", \"type\": \"\", \"author_type\": \"group\", \"author_id\": 1,"
                        + " \"date\": \"2024-04-0%d 10:00:00\", \"title\": \"Сбор\", \"text\": \"\", \"images\": [],"
                        + " \"videos\": [], \"likes\": [], \"origin\": 0, \"parent\": 0}", Backend.nextId(wall), day)));
            }
            backend.array("social_videos").add(Backend.mapper().readTree("{\"id\": 9, \"owner_type\": \"group\","
                    + " \"owner_id\": 1, \"youtube_id\": \"kZ1tq3hWm8c\", \"title\": \"Эстафета\", \"description\": \"\","
                    + " \"date\": \"2024-04-07 12:00:00\"}"));
        }
        final Activity a = login("ivan.petrov@mail.example", "swim2005");
        openGroup(a, "[Пловцы Москвы, " + SCHOOL + "]", 1, "Пловцы Москвы");
        assertEquals("ПРОФИЛЬ ГРУППЫ", ((TextView) a.findViewById(R.id.sporttype_name)).getText().toString());
        // The stored entry plus the six seeded ones, newest first.
        String all = "[2024-05-17 12:40:00, 2024-04-06 10:00:00, 2024-04-05 10:00:00, 2024-04-04 10:00:00,"
                + " 2024-04-03 10:00:00, 2024-04-02 10:00:00, 2024-04-01 10:00:00]";
        awaitRows(a, all);
        awaitWallPages(a, 3);
        // Every wall request names group 1 with owner type "group", with pages 1, 2 and 3 in
        // order.
        assertEquals("[1 1 group, 2 1 group, 3 1 group]", sent("/social/get_wall", "page", "owner_id", "owner_type").toString());
        assertTrue(text(a, R.id.infotext).startsWith("Спортсмены и любители"));
        // Member, photo and video counts; the video count of 1 is the seeded video.
        assertEquals("4 6 1", text(a, R.id.friendscount) + " " + text(a, R.id.photocount) + " " + text(a, R.id.videocount));
        // A member: leave, not join; the wall takes his posts.
        assertEquals(View.VISIBLE, view(a, R.id.delfriend).getVisibility());
        assertEquals(View.GONE, view(a, R.id.addfriend).getVisibility());
        assertTrue(a.findViewById(R.id.addnews).isShown());
        // The newest five photos; one opens.
        final GridView grid = (GridView) view(a, R.id.photos);
        // Only five of the six photos reach the grid.
        await("photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        grid.performItemClick(null, 0, 0);
        assertTrue(awaitShown(a, ShowPhotoFragment.class).getArguments().getString("id").endsWith("_start6.png"));
        // Back on the group after paging: the wall starts again at page 1.
        back(a);
        awaitShown(a, GroupProfileFragment.class);
        awaitRows(a, all);
        // Requests 3 and 4 are the wall requests made after coming back: paging restarts at 1
        // instead of continuing from page 4.
        assertEquals("1 2", sent("/social/get_wall", "page").get(3) + " " + sent("/social/get_wall", "page").get(4));
        tap(view(a, R.id.photo_link));
        assertEquals("1 group", str(awaitShown(a, AlbumsListFragment.class).getArguments(), "id", "type"));
        back(a);
        awaitText(a, R.id.name, "Пловцы Москвы");
        tap(view(a, R.id.video_link));
        assertEquals("1 group", str(awaitShown(a, ProfileVideoFragment.class).getArguments(), "id", "type"));
        back(a);
        awaitText(a, R.id.name, "Пловцы Москвы");
        tap(view(a, R.id.members_link));
        assertEquals("1", str(awaitShown(a, GroupMembersFragment.class).getArguments(), "id"));
        back(a);
        awaitText(a, R.id.name, "Пловцы Москвы");
        // Awaited rather than asserted, because after back the button shows again only once the
        // profile has reloaded.
        await("posts allowed", () -> a.findViewById(R.id.addnews).isShown());
        tap(a.findViewById(R.id.addnews));
        // Expected: parent -1, section wall, an empty type (hence the double space), owner type
        // group and id 1.
        assertEquals("-1 wall  group 1", str(awaitShown(a, AddNewsFragment.class).getArguments(), "parent", "section", "type", "owner_type", "id"));
    }

    @Test
    public void joinsAnOpenGroupLeavesAClosedOneAndAsksToComeBack() throws Exception {
        // Only the fields these rows need; the five entries plus the stored one span two pages.
        synchronized (backend.lock()) {
            // Five more entries on the closed group's wall (one is stored): two pages.
            ArrayNode wall = backend.array("wall");
            for (int day = 1; day <= 5; day++) {
                wall.add(Backend.mapper().readTree(String.format("{\"id\": %d, \"owner_type\": \"group\", \"owner_id\": 3,"
                        + " \"section\": \"wall\", \"author_type\": \"group\", \"author_id\": 3,"
                        + " \"date\": \"2024-04-0%d 10:00:00\", \"parent\": 0}", Backend.nextId(wall), day)));
            }
        }
        final Activity a = login("ivan.petrov@mail.example", "swim2005");
        // A group he is not in, found by the drawer's search: join, no leave, no posts.
        tap(a.findViewById(R.id.drawer_button));
        // frames lets the drawer open before its search field is filled.
        frames(a);
        ((TextView) a.findViewById(R.id.left_drawer).findViewById(R.id.search_text)).setText("родители");
        tap(a.findViewById(R.id.left_drawer).findViewById(R.id.search_button));
        frames(a);
        awaitShown(a, SocialSearchFragment.class);
        // The table has two children; the group's row is child 1.
        await("the group found", () -> ((TableLayout) view(a, R.id.result_teams)).getChildCount() == 2);
        tap(((TableLayout) view(a, R.id.result_teams)).getChildAt(1));
        awaitShown(a, GroupProfileFragment.class);
        awaitText(a, R.id.name, "Родители юных пловцов");
        // Waiting for the first wall answer keeps the button checks from running against a
        // half-loaded profile.
        await("answered", () -> sent("/social/get_wall").size() == 1 && !a.findViewById(R.id.in_progress).isShown());
        assertEquals(View.VISIBLE, view(a, R.id.addfriend).getVisibility());
        assertEquals(View.GONE, view(a, R.id.delfriend).getVisibility());
        assertFalse(a.findViewById(R.id.addnews).isShown());
        // It is open: he is in at once; the photos and the wall load again.
        tap(view(a, R.id.addfriend));
        awaitToast("Зарпос на добавление в группу \"Родители юных пловцов\" был отправлен!");
        // Group 4's members now end with his id 1, added directly without a request.
        assertEquals("[2,1]", group(4, "members"));
        // Joining reloads both the wall and the photos: the second request of each.
        await("reloaded", () -> sent("/social/get_wall").size() == 2 && sent("/social/get_photos").size() == 2);

        // A closed one: "Отмена" keeps him in, "Продолжить" takes him out.
        openGroup(a, "[Пловцы Москвы, Родители юных пловцов, " + SCHOOL + "]", 3, SCHOOL);
        String wall = "[2024-05-19 09:00:00, 2024-04-05 10:00:00, 2024-04-04 10:00:00, 2024-04-03 10:00:00,"
                + " 2024-04-02 10:00:00, 2024-04-01 10:00:00]";
        // Its wall paged to the empty third page (after the other group's two).
        awaitRows(a, wall);
        awaitWallPages(a, 5);
        tap(view(a, R.id.delfriend));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Вы собираетесь покинуть группу \"" + SCHOOL + "\"", shadowOf(dialog).getMessage().toString());
        // Cancel sends no leave request.
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(sent("/social/post_leave_group").isEmpty());
        tap(view(a, R.id.delfriend));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        awaitToast("Вы болше не состоите в группе \"" + SCHOOL + "\".");
        // Group 3's members no longer include id 1.
        assertEquals("[3,4,6,9,7,8]", group(3, "members"));
        // The paged wall loads again from its first page.
        awaitRows(a, wall);
        // Request 5 is the sixth wall request, the reload: page 1 of group 3.
        assertEquals("1 3", sent("/social/get_wall", "page", "owner_id").get(5));
        assertEquals(View.VISIBLE, view(a, R.id.addfriend).getVisibility());
        assertEquals(View.GONE, view(a, R.id.delfriend).getVisibility());
        // Back in, the closed group only takes a request, once.
        tap(view(a, R.id.addfriend));
        awaitToast("Зарпос на добавление в группу \"" + SCHOOL + "\" был отправлен!");
        // Five photo requests in all: two for group 4 and three for group 3, the last being the
        // reload after this request.
        await("reloaded", () -> sent("/social/get_photos").size() == 5);
        tap(view(a, R.id.addfriend));
        // The third join request is the second one to group 3.
        await("second answer", () -> sent("/social/post_join_group").size() == 3);
        // Runs pending work for 300 ms so that a late toast or reload would have happened before
        // the checks.
        AndroidHost.run(300);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(5, sent("/social/get_photos").size());
        // Only one entry 1 lands in the requests, and the members list is unchanged.
        assertEquals("[3,4,6,9,7,8] [1]", group(3, "members") + " " + group(3, "requests"));
        back(a);
        // Back on the groups list, which no longer shows the school he left.
        awaitRows(a, "[Пловцы Москвы, Родители юных пловцов]");
    }

    @Test
    public void browsesMembersPageByPageAndTheirGroups() {
        final Activity a = login("ivan.petrov@mail.example", "swim2005");
        openGroup(a, "[Пловцы Москвы, " + SCHOOL + "]", 2, SCHOOL);
        assertEquals("7", text(a, R.id.friendscount));
        tap(view(a, R.id.members_link));
        awaitShown(a, GroupMembersFragment.class);
        awaitRows(a, "[Лебедева Екатерина, Морозов Никита, Новиков Павел, Петров Иван, Смирнов Сергей, Смирнова Анна,"
                + " Соколов Алексей]");
        await("the empty third page", () -> {
            list(a).setSelection(list(a).getCount() - 1);
            frames(a);
            return sent("/social/get_group_members").size() == 3 && !a.findViewById(R.id.in_progress).isShown();
        });
        tap(view(a, R.id.online_tab));
        awaitRows(a, "[Морозов Никита, Новиков Павел, Петров Иван, Смирнов Сергей, Соколов Алексей]");
        ((TextView) view(a, R.id.search_text)).setText("сок");
        tap(view(a, R.id.search_button));
        awaitRows(a, "[Соколов Алексей]");
        List<String> pages = sent("/social/get_group_members", "page", "is_online", "group_id", "search");
        assertEquals("[1 0 3 null, 2 0 3 null, 3 0 3 null, 1 1 3 null]", pages.subList(0, 4).toString());
        assertTrue(pages.toString(), pages.contains("1 1 3 сок"));
        // A member's profile, and his groups from there.
        tapRow(a, 1);
        assertEquals(4, awaitShown(a, ProfileFragment.class).getArguments().getInt("user"));
        awaitText(a, R.id.name, "Соколов Алексей");
        tap(view(a, R.id.group_link));
        awaitShown(a, GroupsFragment.class);
        awaitRows(a, "[Пловцы Москвы, " + SCHOOL + "]");
        assertEquals("[1, 4]", sent("/social/get_groups_list", "user_id").toString());
    }
}
