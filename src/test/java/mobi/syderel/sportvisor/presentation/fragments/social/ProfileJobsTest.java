/*
 * Drives the social screens of SocialActivity under Robolectric against the backend that AppTest
 * supplies. Each test logs in, reaches a profile, friends, invites, search or edit screen through
 * the drawer, the menu or a search, and then checks both the views and what the backend recorded.
 * The helpers are layered. text and visibility read one view. awaitText, awaitIdle, awaitFriends
 * and awaitEntries poll until a screen has settled. ownProfile, profileOf and opens build on these
 * and always end with the progress indicator hidden, so the test's next tap is not ignored.
 * Backend state is read through sent, friendship, user, owned and diaryRequestsTo, and reads that
 * must be consistent hold backend.lock().
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.Request;
import mobi.syderel.sportvisor.AppTest;
import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonWallItemShort;
import mobi.syderel.sportvisor.data.json_mapping.social.friends.JsonFriend;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, friends and search. */
public class ProfileJobsTest extends AppTest {

    /**
     * Login of user 1, the account every test signs in with; the friendship, user and owned
     * lookups below treat id 1 as this account.
     */
    private static final String IVAN = "ivan.petrov@mail.example";

    /**
     * Assumes the view exists and is a TextView; a missing view fails with a NullPointerException,
     * which is why awaitText checks for null before calling this.
     */
    private static String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static void awaitText(final Activity a, final int id, final String text) {
        await(text, new Callable<Boolean>() {
            public Boolean call() {
                // The checks run in this order so that short-circuiting never reads the text of a
                // screen whose view or field is not built yet; the first argument to await is only
                // the label of the wait.
                return shown(a).getView() != null && view(a, id) != null && text.equals(text(a, id));
            }
        });
    }

    /** Waits until no request shows the progress (the screens ignore their tabs meanwhile). */
    private static void awaitIdle(final Activity a) {
        await("no progress", new Callable<Boolean>() {
            public Boolean call() {
                // isShown is false when the progress view or any ancestor is not visible, so this
                // also passes when its container is hidden.
                return !a.findViewById(R.id.in_progress).isShown();
            }
        });
    }

    private static int visibility(Activity a, int id) {
        return view(a, id).getVisibility();
    }

    private static ListView drawer(Activity a) {
        // The drawer's header views, such as the profile entry and the search field, are looked up
        // inside this list rather than in the whole activity.
        return (ListView) a.findViewById(R.id.left_drawer);
    }

    /** Opens the own profile from the drawer's header and waits for the name. */
    private static void ownProfile(Activity a, String name) {
        // The wait for the name and the final idle wait both matter: callers tap the profile's
        // tabs next, and tabs are ignored while progress shows.
        tap(a.findViewById(R.id.drawer_button));
        frames(a);
        tap(drawer(a).findViewById(R.id.profile));
        frames(a);
        awaitShown(a, ProfileFragment.class);
        awaitText(a, R.id.name, name);
        awaitIdle(a);
    }

    /** Searches from the drawer's search field. */
    private static void search(Activity a, String text) {
        tap(a.findViewById(R.id.drawer_button));
        frames(a);
        ((TextView) drawer(a).findViewById(R.id.search_text)).setText(text);
        tap(drawer(a).findViewById(R.id.search_button));
        frames(a);
        awaitShown(a, SocialSearchFragment.class);
    }

    /** The rows of a search result table (its header is child 0). */
    private static List<View> rows(Activity a, int table) {
        TableLayout t = (TableLayout) view(a, table);
        List<View> rows = new ArrayList<View>();
        // Starting at 1 skips the header, so a table that holds only its header yields an empty
        // list.
        for (int i = 1; i < t.getChildCount(); i++) rows.add(t.getChildAt(i));
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    /** Searches a user from the drawer and opens the profile; waits for its name. */
    private static void profileOf(final Activity a, final String name) {
        search(a, name);
        await("search row " + name, new Callable<Boolean>() {
            public Boolean call() {
                // The search must match exactly one user. A query that matches two rows never
                // satisfies this wait, which is why callers pass a full "lastname firstname".
                return rows(a, R.id.result_users).size() == 1;
            }
        });
        tap(rows(a, R.id.result_users).get(0));
        awaitShown(a, ProfileFragment.class);
        awaitText(a, R.id.name, name);
        awaitIdle(a);
    }

    /** The names of the friends list's rows. */
    private static List<String> friends(Activity a) {
        ListView list = (ListView) view(a, R.id.friends_l);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // The list may hold rows that are not friends; only JsonFriend items count, each named
            // "lastname firstname".
            if (list.getItemAtPosition(i) instanceof JsonFriend) {
                JsonFriend f = (JsonFriend) list.getItemAtPosition(i);
                names.add(f.getLastname() + " " + f.getFirstname());
            }
        }
        return names;
    }

    /** Waits, scrolling the friends list down as a person does, until it shows these rows. */
    private static void awaitFriends(final Activity a, final String... names) {
        await(Arrays.toString(names), new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) view(a, R.id.friends_l);
                // Selecting the last row stands in for scrolling to the bottom, which is what
                // makes the screen ask for its next page.
                list.setSelection(list.getCount() - 1);
                frames(a);
                // The whole list is compared in order, and the progress must be gone, so the wait
                // cannot pass while another page is still loading.
                return friends(a).equals(Arrays.asList(names)) && !a.findViewById(R.id.in_progress).isShown();
            }
        });
    }

    /** The requests to a path, oldest first. */
    private List<Request> sent(String path) {
        // Builds a new list on each call, so callers may keep or change it without touching the
        // backend's record.
        List<Request> list = new ArrayList<Request>();
        for (Request r : backend.requests()) {
            if (r.path().equals(path)) list.add(r);
        }
        return list;
    }

    private JsonNode friendship(int from, int to) {
        synchronized (backend.lock()) {
            // Friendships are directed: friendship(1, 8) finds only a request from user 1 to user
            // 8. The result is the first match, or null when there is none.
            for (JsonNode q : backend.array("friends")) {
                if (q.path("from").asInt() == from && q.path("to").asInt() == to) return q;
            }
            return null;
        }
    }

    private ObjectNode user(int id) {
        // Unlike friendship, this lookup does not hold backend.lock().
        return Backend.find(backend.array("users"), "id", id);
    }

    private static int age(String birthday) {
        // Counts whole years up to today, so the expected info text stays right as time passes; a
        // birthday later in the current year gives one year less than the difference of the years.
        return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
    }

    @Test
    public void showsTheOwnProfile() {
        Activity a = login(IVAN, "swim2005");
        ownProfile(a, "Петров Иван");
        // This header text marks the profile as the signed-in user's own; another user's profile
        // shows "ПРОФИЛЬ" instead.
        assertEquals("ЭТО ВЫ", ((TextView) a.findViewById(R.id.sporttype_name)).getText().toString());
        assertEquals(age("2005-03-14") + " лет, Россия, Москва", text(a, R.id.info));
        // The friend count and the group count are joined with a space, so "6 2" means six friends
        // and two groups.
        assertEquals("6 2", text(a, R.id.friendscount) + " " + text(a, R.id.groupcount));
        // Four achievements are stored; the first three are shown.
        LinearLayout achs = (LinearLayout) view(a, R.id.achs);
        assertEquals(3, achs.getChildCount());
        assertEquals("1 место, 1:20.59", ((TextView) achs.getChildAt(0).findViewById(R.id.header)).getText().toString());
        assertEquals("12.04.2014, Вольный стиль, 100 м",
                ((TextView) achs.getChildAt(0).findViewById(R.id.text)).getText().toString());
        final ImageView medal = (ImageView) achs.getChildAt(0).findViewById(R.id.ava);
        final ImageView avatar = (ImageView) view(a, R.id.ava);
        // The medal and the avatar load asynchronously, so both drawables are awaited instead of
        // being asserted at once.
        await("the medal and the avatar shown", new Callable<Boolean>() {
            public Boolean call() {
                return medal.getDrawable() != null && avatar.getDrawable() != null;
            }
        });
        assertEquals("СДЮШОР «Труд»", text(a, R.id.schoolname));
        // The label and the coach's name come from separate views and are joined here with ": ".
        assertEquals("Тренер: Смирнов Сергей Викторович", text(a, R.id.tran) + ": " + text(a, R.id.tran_name));
        assertEquals(View.GONE, visibility(a, R.id.on_train));
        // The own profile offers editing and a new avatar, no friend buttons.
        assertEquals(View.VISIBLE, visibility(a, R.id.edit_profile));
        assertEquals(View.VISIBLE, visibility(a, R.id.cam));
        assertEquals(View.GONE, visibility(a, R.id.addfriend));
        assertEquals(View.GONE, visibility(a, R.id.delfriend));
        assertTrue(a.findViewById(R.id.addnews).isShown());
    }

    @Test
    public void relationButtonsAndRoleParts() {
        final Activity a = login(IVAN, "swim2005");
        // A friend: remove, and the wall takes posts.
        profileOf(a, "Соколов Алексей");
        assertEquals("ПРОФИЛЬ", ((TextView) a.findViewById(R.id.sporttype_name)).getText().toString());
        assertEquals(age("2004-07-19") + " лет, Россия, Москва", text(a, R.id.info));
        assertEquals(View.VISIBLE, visibility(a, R.id.delfriend));
        assertEquals(View.GONE, visibility(a, R.id.addfriend));
        assertEquals(View.GONE, visibility(a, R.id.edit_profile));
        assertEquals(View.GONE, visibility(a, R.id.cam));
        assertTrue(a.findViewById(R.id.addnews).isShown());
        // This friend has a single stored achievement, so only one row is built.
        assertEquals(1, ((LinearLayout) view(a, R.id.achs)).getChildCount());
        // Another sportsman: add, no posts.
        profileOf(a, "Новиков Павел");
        assertEquals(View.VISIBLE, visibility(a, R.id.addfriend));
        assertEquals(View.GONE, visibility(a, R.id.delfriend));
        assertEquals(View.GONE, visibility(a, R.id.sportsinfo));
        assertFalse(a.findViewById(R.id.addnews).isShown());
        // A coach on a training: no sport tabs and parts, the training mark.
        profileOf(a, "Смирнов Сергей");
        // The on_train mark appears only for the coach; the signed-in user's own profile has it
        // GONE.
        assertEquals(View.VISIBLE, visibility(a, R.id.on_train));
        assertEquals(View.GONE, visibility(a, R.id.pro_tabs));
        assertEquals(View.GONE, visibility(a, R.id.wallheader));
        assertEquals(View.VISIBLE, visibility(a, R.id.wallheader2));
        assertEquals(View.VISIBLE, visibility(a, R.id.delfriend));
    }

    @Test
    public void addsAndRemovesAFriend() {
        Activity a = login(IVAN, "swim2005");
        profileOf(a, "Новиков Павел");
        tap(view(a, R.id.addfriend));
        awaitToast("Запрос на добавление в друзья был выслан пользователю Новиков Павел.");
        // friendship returns null when no record exists, so path would throw; the check therefore
        // also proves that the request was stored, unaccepted.
        assertFalse(friendship(1, 8).path("accepted").asBoolean());
        // The add button stays visible because the request is still pending, not yet accepted.
        assertEquals(View.VISIBLE, visibility(a, R.id.addfriend));

        profileOf(a, "Соколов Алексей");
        tap(view(a, R.id.delfriend));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Вы собираетесь удалить пользователя Соколов Алексей из друзей!",
                shadowOf(dialog).getMessage().toString());
        // "Отмена" keeps the friend.
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        // No request reached the delete path, so cancelling the dialog sent nothing.
        assertTrue(sent("/social/post_delete_friend").isEmpty());
        tap(view(a, R.id.delfriend));
        // The first dialog was closed by "Отмена", so the button is tapped again to get a new
        // dialog before confirming.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        awaitToast("Пользователь Соколов Алексей больше не ваш друг!");
        // The record from user 1 to user 4 is removed rather than marked, so the lookup returns
        // null.
        assertNull(friendship(1, 4));
        assertEquals(View.VISIBLE, visibility(a, R.id.addfriend));
        assertEquals(View.GONE, visibility(a, R.id.delfriend));
    }

    @Test
    public void searchesUsersAndGroupsFromTheDrawer() {
        final Activity a = login(IVAN, "swim2005");
        tap(a.findViewById(R.id.drawer_button));
        frames(a);
        // Nothing typed yet: no search.
        assertFalse(drawer(a).findViewById(R.id.search_button).isEnabled());
        search(a, "смирнов");
        assertEquals("ПОИСК", ((TextView) a.findViewById(R.id.sporttype_name)).getText().toString());
        // The test waits on the groups table and then reads the users table at once.
        await("results", new Callable<Boolean>() {
            public Boolean call() {
                return rows(a, R.id.result_teams).size() == 1;
            }
        });
        assertEquals("Смирнов Сергей", name(rows(a, R.id.result_users).get(0)));
        assertEquals("Смирнова Анна", name(rows(a, R.id.result_users).get(1)));
        final View group = rows(a, R.id.result_teams).get(0);
        assertEquals("Школа плавания Сергея Смирнова", name(group));
        // The group (id 3) shows its own avatar, not the one of user 3.
        await("group avatar", new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) group.findViewById(R.id.avatar)).getDrawable() != null;
            }
        });
        // A request for the group's own avatar file shows that the group avatar was fetched under
        // its own name.
        assertFalse(sent("/files/prf_grp_school.png").isEmpty());
        tap(group);
        assertEquals(3, awaitShown(a, GroupProfileFragment.class).getArguments().getInt("group"));
        // Going back rebuilds the search screen, so its rows are awaited again before a row is
        // tapped.
        back(a);
        await("results again", new Callable<Boolean>() {
            public Boolean call() {
                return rows(a, R.id.result_users).size() == 2;
            }
        });
        tap(rows(a, R.id.result_users).get(1));
        // The second user row, the second name found, opens user 9.
        assertEquals(9, awaitShown(a, ProfileFragment.class).getArguments().getInt("user"));

        search(a, "Иванов Пётр");
        awaitToast("Ничего не найдено!");
        // When nothing matches, a toast appears and the users table is hidden rather than left
        // empty.
        assertEquals(View.GONE, visibility(a, R.id.result_users));
    }

    @Test
    public void browsesFriendsAllAndOnlineWithSearchAndPaging() {
        final Activity a = login(IVAN, "swim2005");
        // Menu entry 2 opens the friends screen, here and in answersFriendAndDiaryRequests.
        menu(a, 2);
        awaitShown(a, FriendsFragment.class);
        // Pages of five: the second one holds the sixth friend, the third is empty.
        awaitFriends(a, "Лебедева Екатерина", "Морозов Никита", "Петрова Ольга", "Смирнов Сергей", "Смирнова Анна",
                "Соколов Алексей");
        await("the empty third page", new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) view(a, R.id.friends_l);
                list.setSelection(list.getCount() - 1);
                frames(a);
                // Each poll scrolls to the bottom again until the third request is sent; that page
                // returns no friends.
                return sent("/social/get_friends").size() == 3;
            }
        });
        List<String> pages = new ArrayList<String>();
        // Each entry joins the page and the is_online flag, so "20" is page 2 with is_online 0.
        for (Request r : sent("/social/get_friends")) pages.add(r.param("page") + r.param("is_online"));
        assertEquals(Arrays.asList("10", "20", "30"), pages);
        // A new search starts again at page 1.
        ((TextView) view(a, R.id.search_text)).setText("Смирн");
        tap(view(a, R.id.search_button));
        awaitFriends(a, "Смирнов Сергей", "Смирнова Анна");
        // The online tab keeps the typed filter, so only the online friend among the matches
        // remains.
        tap(view(a, R.id.online_tab));
        awaitFriends(a, "Смирнов Сергей");
        ((TextView) view(a, R.id.search_text)).setText("");
        // After the filter is cleared, tapping the online tab again reloads the online friends
        // without it.
        tap(view(a, R.id.online_tab));
        awaitFriends(a, "Морозов Никита", "Смирнов Сергей", "Соколов Алексей");
        ListView list = (ListView) view(a, R.id.friends_l);
        // Position 3 is expected to open user 4, the third name above, so one row comes before the
        // friends in the list.
        list.performItemClick(null, 3, 0);
        // The main looper is idled so that the click handler and the fragment transaction it
        // starts can run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, awaitShown(a, ProfileFragment.class).getArguments().getInt("user"));
    }

    @Test
    public void answersFriendAndDiaryRequests() {
        final Activity a = login(IVAN, "swim2005");
        menu(a, 2);
        awaitShown(a, FriendsFragment.class);
        // The tab is tapped only after loading ends because tabs are ignored while progress shows.
        awaitIdle(a);
        tap(view(a, R.id.invites_tab));
        final ExpandableListView list = (ExpandableListView) view(a, R.id.invites_l);
        await("both groups", new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2
                        && !a.findViewById(R.id.in_progress).isShown();
            }
        });
        assertEquals("В друзья: Иванова Мария, Кузнецов Игорь; К дневнику тренировок: Смирнова Анна, Соколов Алексей",
                describe(list));
        // Two answers in each group before any reply comes.
        View[] rows = {row(a, list, 0, 0), row(a, list, 0, 1), row(a, list, 1, 0), row(a, list, 1, 1)};
        // All four rows were taken before the first click. Answering removes entries, which would
        // shift flat positions if rows were looked up between clicks.
        rows[0].findViewById(R.id.ok).performClick();
        rows[1].findViewById(R.id.decline).performClick();
        rows[2].findViewById(R.id.decline).performClick();
        rows[3].findViewById(R.id.ok).performClick();
        await("answered", new Callable<Boolean>() {
            public Boolean call() {
                return describe(list).equals("В друзья: ; К дневнику тренировок: ");
            }
        });
        // The friend request from user 5 was accepted and kept; the declined one from user 10 was
        // removed.
        assertTrue(friendship(5, 1).path("accepted").asBoolean());
        assertNull(friendship(10, 1));
        synchronized (backend.lock()) {
            // Of the diary requests from users 4 and 9, only the accepted one from user 4 remains.
            assertEquals("[{\"from\":4,\"to\":1,\"accepted\":true}]", diaryRequestsTo(1, 4, 9).toString());
        }
    }

    private List<JsonNode> diaryRequestsTo(int to, int... from) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        // Backend records form the outer loop, so results follow backend order and not the order
        // of the ids passed in; callers hold backend.lock() around this.
        for (JsonNode q : backend.array("diary_access")) {
            for (int f : from) {
                if (q.path("from").asInt() == f && q.path("to").asInt() == to) list.add(q);
            }
        }
        return list;
    }

    /** "Group: row, row; Group: row", the headers and rows of the invites list. */
    private static String describe(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // A null convertView makes the adapter build a new header view, so nothing on screen
            // is reused or changed.
            View header = adapter.getGroupView(g, true, null, list);
            // An emptied group still prints its header as "Header: " with a trailing space, which
            // is what the "answered" wait compares against.
            sb.append(g > 0 ? "; " : "").append(((TextView) header.findViewById(R.id.header)).getText()).append(": ");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Child names come from the adapter's data, not from row views, so rows that are
                // off screen are still counted.
                JsonFriend f = (JsonFriend) adapter.getChild(g, c);
                sb.append(c > 0 ? ", " : "").append(f.getLastname()).append(" ").append(f.getFirstname());
            }
        }
        return sb.toString();
    }

    /** The invites list's row of that child, scrolled into view. */
    private static View row(Activity a, ExpandableListView list, int group, int child) {
        // Passing true expands the group if needed and moves the selection to that child, so its
        // row gets laid out.
        list.setSelectedChild(group, child, true);
        frames(a);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // getChildAt indexes only the rows that are attached. For example, flat position 5 with
        // the first visible row at 3 gives child 2, and a row out of range returns null.
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    @Test
    public void invitesAFriendByMail() {
        Activity a = login(IVAN, "swim2005");
        // Menu entry 6 opens the invite screen.
        menu(a, 6);
        awaitShown(a, InviteFragment.class);
        View button = view(a, R.id.login_button);
        assertFalse(button.isEnabled());
        ((TextView) view(a, R.id.name)).setText("Пётр Васильев");
        ((TextView) view(a, R.id.email)).setText("p.vasiliev+swim@mail.example");
        // The button is enabled once both the name and the address are filled.
        assertTrue(button.isEnabled());
        tap(button);
        awaitToast("Приглашение успешно отправлено!");
        // A successful send clears both fields and so disables the button again.
        assertEquals("", text(a, R.id.name) + text(a, R.id.email));
        assertFalse(button.isEnabled());
        synchronized (backend.lock()) {
            // The new invitation is the second record, index 1; the final size check shows that
            // the refused attempts below added none.
            JsonNode i = backend.array("invitations").get(1);
            assertEquals("1 Пётр Васильев p.vasiliev+swim@mail.example", i.path("from").asInt() + " "
                    + i.path("name").asText() + " " + i.path("email").asText());
        }
        // A bad address and a member's address are refused; the fields stay for another try.
        for (String email : new String[] {"p.vasiliev@", "a.sokolov@mail.example"}) {
            ((TextView) view(a, R.id.name)).setText("Пётр");
            ((TextView) view(a, R.id.email)).setText(email);
            tap(button);
            awaitToast("Не удалось отправить приглашение! Попробуйте повторить отправку.");
            assertEquals(email, text(a, R.id.email));
            assertTrue(button.isEnabled());
        }
        assertEquals(2, backend.array("invitations").size());
    }

    @Test
    public void editsAndSavesTheOwnProfile() {
        Activity a = login(IVAN, "swim2005");
        ownProfile(a, "Петров Иван");
        tap(view(a, R.id.edit_profile));
        awaitShown(a, EditProfileFragment.class);
        awaitText(a, R.id.city, "Москва");
        assertEquals("ЛИЧНЫЕ ДАННЫЕ", ((TextView) a.findViewById(R.id.sporttype_name)).getText().toString());
        // Day and month are shown without padding, and the date parts come from three separate
        // fields joined here with dots.
        assertEquals(IVAN + " 14.3.2005 Петров Иван Плавание", text(a, R.id.email) + " " + text(a, R.id.reg_day) + "."
                + text(a, R.id.reg_month) + "." + text(a, R.id.reg_year) + " " + text(a, R.id.sname) + " "
                + text(a, R.id.name) + " " + text(a, R.id.sport));
        ((TextView) view(a, R.id.email)).setText("i.petrov@mail.example");
        ((TextView) view(a, R.id.sport)).setText("Плавание, водное поло");
        ((TextView) view(a, R.id.name)).setText("Ваня");
        ((TextView) view(a, R.id.city)).setText("Казань");
        // Away to another screen and back, the edits stand.
        menu(a, 2);
        awaitShown(a, FriendsFragment.class);
        back(a);
        awaitShown(a, EditProfileFragment.class);
        // The form reloads when the screen comes back, so the test waits for an enabled field and
        // no progress before reading it.
        await("the form reloaded", () -> view(a, R.id.city).isEnabled() && !a.findViewById(R.id.in_progress).isShown());
        assertEquals("Ваня Казань", text(a, R.id.name) + " " + text(a, R.id.city));
        tap(view(a, R.id.login_button));
        awaitToast("Настройки сохранены!");
        ObjectNode u = user(1);
        // The password stays unchanged because none was typed.
        assertEquals("i.petrov@mail.example Ваня 3 Плавание, водное поло swim2005", u.path("login").asText() + " "
                + u.path("firstname").asText() + " " + u.path("city_id").asInt() + " "
                + u.path("info").path("sport").asText() + " " + u.path("password").asText());
        // No new password typed: none is sent.
        assertFalse(sent("/social/post_settings").get(0).has("password"));
        // The profile shows the saved first name, read back from the backend.
        ownProfile(a, "Петров Ваня");
        assertEquals(age("2005-03-14") + " лет, Россия, Казань", text(a, R.id.info));
    }

    /** The profile's list: its header, the wall or diary entries, its footer. */
    private static ListView entryList(Activity a) {
        View root = shown(a).getView();
        // The profile's root view is either the list itself or a group whose first child is the
        // list.
        return (ListView) (root instanceof ListView ? root : ((ViewGroup) root).getChildAt(0));
    }

    /** The entries the profile's list shows (wall or diary), as "date title". */
    private static List<String> entries(Activity a) {
        ListView list = entryList(a);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Only JsonWallItemShort items count, so header and footer rows are skipped.
            if (list.getItemAtPosition(i) instanceof JsonWallItemShort) {
                JsonWallItemShort e = (JsonWallItemShort) list.getItemAtPosition(i);
                rows.add(e.getDate() + " " + e.getTitle());
            }
        }
        return rows;
    }

    /** Waits, scrolling the profile down, until its list shows n entries and the progress is gone. */
    private static void awaitEntries(final Activity a, final int n) {
        await(n + " entries", new Callable<Boolean>() {
            public Boolean call() {
                ListView list = entryList(a);
                // As with friends, selecting the last row triggers the next page, and the progress
                // check keeps a page that is still loading from passing.
                list.setSelection(list.getCount() - 1);
                frames(a);
                return entries(a).size() == n && !a.findViewById(R.id.in_progress).isShown();
            }
        });
    }

    @Test
    public void readsAWallPageByPage() throws Exception {
        // The wall is seeded under the lock before login, so the profile's first request already
        // sees all six entries.
        synchronized (backend.lock()) {
            // Six entries on Pavel's wall (empty so far) make two pages of five.
            ArrayNode wall = backend.array("wall");
            for (int day = 1; day <= 6; day++) {
                wall.add(Backend.mapper().readTree(String.format("{\"id\": %d, \"owner_type\": \"user\", \"owner_id\": 8,"
                        + " \"section\": \"wall\", \"type\": \"\", \"author_type\": \"user\", \"author_id\": 8,"
                        + " \"date\": \"2024-05-0%d 19:00:00\", \"title\": \"Тренировка %d мая\", \"text\": \"\","
                        + " \"images\": [], \"videos\": [], \"likes\": [], \"origin\": 0, \"parent\": 0}",
                        Backend.nextId(wall), day, day)));
            }
        }
        final Activity a = login(IVAN, "swim2005");
        profileOf(a, "Новиков Павел");
        awaitEntries(a, 6);
        await("the empty third page", new Callable<Boolean>() {
            public Boolean call() {
                ListView list = entryList(a);
                list.setSelection(list.getCount() - 1);
                frames(a);
                return sent("/social/get_wall").size() == 3;
            }
        });
        // The newest entry comes first and the oldest last.
        assertEquals("2024-05-06 19:00:00 Тренировка 6 мая", entries(a).get(0));
        assertEquals("2024-05-01 19:00:00 Тренировка 1 мая", entries(a).get(5));
        List<String> pages = new ArrayList<String>();
        // Each entry joins page, owner_id and owner_type, so "18user" is page 1 for user 8.
        for (Request r : sent("/social/get_wall")) pages.add(r.param("page") + r.param("owner_id") + r.param("owner_type"));
        assertEquals(Arrays.asList("18user", "28user", "38user"), pages);
    }

    @Test
    public void readsTrainingJournalsAndAsksForAccess() {
        final Activity a = login(IVAN, "swim2005");
        ownProfile(a, "Петров Иван");
        tap(view(a, R.id.journal_tab));
        // The signed-in user's own journal is open to him and holds two entries.
        awaitEntries(a, 2);
        assertEquals("2024-05-21 07:30:00 Утренняя тренировка", entries(a).get(0));
        // Alexey let Ivan read his journal.
        profileOf(a, "Соколов Алексей");
        tap(view(a, R.id.journal_tab));
        awaitEntries(a, 1);
        // Nikita did not: "Нет" goes back to the wall, "Да" asks him.
        profileOf(a, "Морозов Никита");
        tap(view(a, R.id.journal_tab));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Нет доступа!", shadowOf(dialog).getMessage().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        // After "Нет" the wall tab is selected again and no journal is loaded.
        assertTrue(view(a, R.id.wall_tab).isSelected());
        tap(view(a, R.id.journal_tab));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        awaitToast("Запрос отправлен пользователю!");
        assertTrue(view(a, R.id.wall_tab).isSelected());
        // No diary request was ever sent for user 6, whether he refused or was asked for access.
        for (Request r : sent("/social/get_diary")) assertNotEquals("6", r.param("owner_id"));
        synchronized (backend.lock()) {
            // Asking stores an unaccepted access request from user 1 to user 6.
            assertEquals("[{\"from\":1,\"to\":6,\"accepted\":false}]", diaryRequestsTo(6, 1).toString());
        }
    }

    /**
     * Taps a link of the shown profile; returns the arguments of the screen it opens, then goes back
     * once that screen has loaded, as a person sees it first (RoboSpice may lose the profile's next
     * request when the profile stops and starts again at once).
     */
    private static Bundle opens(Activity a, View link, Class<?> screen, String profile) {
        tap(link);
        // The arguments are taken before going back, while the opened screen still exists.
        Bundle args = awaitShown(a, screen).getArguments();
        awaitIdle(a);
        back(a);
        awaitShown(a, ProfileFragment.class);
        awaitText(a, R.id.name, profile);
        awaitIdle(a);
        return args;
    }

    @Test
    public void opensTheLinkedScreens() {
        final Activity a = login(IVAN, "swim2005");
        ownProfile(a, "Петров Иван");
        // The shown counts must equal the photo and video records that the backend holds for user
        // 1.
        assertEquals(owned("photos") + " " + owned("social_videos"), text(a, R.id.photocount) + " " + text(a, R.id.videocount));
        ((GridView) view(a, R.id.photos)).performItemClick(null, 0, 0);
        // The first photo opens the viewer with an http address as its id.
        assertTrue(awaitShown(a, ShowPhotoFragment.class).getArguments().getString("id").startsWith("http://"));
        back(a);
        awaitText(a, R.id.name, "Петров Иван");
        awaitIdle(a);
        // Each expected string lists the named arguments in the order given, so "1 user" is id 1
        // and type user.
        assertEquals("1 user", str(opens(a, view(a, R.id.photo_link), AlbumsListFragment.class, "Петров Иван"), "id", "type"));
        assertEquals("1 user", str(opens(a, view(a, R.id.video_link), ProfileVideoFragment.class, "Петров Иван"), "id", "type"));
        // The own group list gets an empty user argument, while another user's group list below
        // gets his id.
        assertEquals("", str(opens(a, view(a, R.id.group_link), GroupsFragment.class, "Петров Иван"), "user"));
        opens(a, view(a, R.id.friends_link), FriendsFragment.class, "Петров Иван");
        // The section type is empty, so it shows as a double space between "wall" and "user".
        assertEquals("-1 wall  user 1", str(opens(a, a.findViewById(R.id.addnews), AddNewsFragment.class, "Петров Иван"),
                "parent", "section", "type", "owner_type", "id"));
        tap(view(a, R.id.userinfo_tab));
        await("results tab", new Callable<Boolean>() {
            public Boolean call() {
                // The results tab hosts its own fragment in rescont, so the test waits for that
                // fragment instead of a shown screen.
                return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.rescont) != null;
            }
        });
        Fragment results = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.rescont);
        assertEquals("1 1", str(results.getArguments(), "user", "type"));
        // Another user's friends open the dialog picker, his groups the group list.
        profileOf(a, "Соколов Алексей");
        // Another user's friends link opens the dialog picker rather than FriendsFragment, with
        // that user's id.
        assertEquals("4", str(opens(a, view(a, R.id.friends_link), AddDialogsFragment.class, "Соколов Алексей"), "user"));
        assertEquals("4", str(opens(a, view(a, R.id.group_link), GroupsFragment.class, "Соколов Алексей"), "user"));
    }

    /** How many records of a section Ivan owns. */
    private int owned(String section) {
        int n = 0;
        // Counts records owned by user 1 without taking the lock.
        for (JsonNode p : backend.array(section)) {
            if (p.path("owner_type").asText().equals("user") && p.path("owner_id").asInt() == 1) n++;
        }
        return n;
    }

    @Test
    public void changesTheAvatar() throws Exception {
        login(IVAN, "swim2005");
        // The activity is built here through its own controller so that the test can drive its
        // lifecycle directly.
        ActivityController<SocialActivity> c = Robolectric.buildActivity(SocialActivity.class).setup();
        SocialActivity a = c.get();
        ownProfile(a, "Петров Иван");
        // The chooser's camera, asked for no output Uri, answers with its picture alone: it goes to the
        // crop as a picked file does. The person leaves the crop, then picks a file.
        tap(view(a, R.id.change_ava));
        // The camera result carries only a bitmap in the "data" extra, with no Uri.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888)));
        // The crop receives a file holding the whole camera picture, so its height is still 160.
        assertEquals(160, BitmapFactory.decodeFile(shadowOf(a).getNextStartedActivityForResult().intent.getData().getPath()).getHeight());
        tap(view(a, R.id.change_ava));
        // The picker, then the crop, answer while the screen is stopped.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // Pausing and stopping before any result arrives mimics a person who is away in the picker
        // and then in the crop.
        c.pause().stop();
        File picked = new File(a.getCacheDir(), "beach.png");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A picked file, delivered while the screen is stopped, still leads to the crop intent
        // below.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked.getPath(), crop.getData().getPath());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        // Only after the restart can the upload screen be shown with the cropped picture.
        c.restart().resume();
        awaitShown(a, UploadAvaFragment.class);
        assertEquals("Загрузка аватара", ((TextView) a.findViewById(R.id.sporttype_name)).getText().toString());
        // This button starts the avatar upload.
        tap(view(a, R.id.add_video));
        // The person leaves once the upload has reached the backend, before its answer shows, and comes
        // back: the finished upload screen closes.
        for (long end = System.currentTimeMillis() + 10000; sent("/social/post_avatar_file").isEmpty()
                && System.currentTimeMillis() < end; ) Thread.sleep(20);
        Bundle saved = new Bundle();
        // The state is saved into a Bundle both for this restart and for rebuilding the activity
        // from scratch at the end.
        c.pause().saveInstanceState(saved).stop().restart().resume();
        awaitShown(a, ProfileFragment.class);
        final String avatar = user(1).path("avatar").asText();
        // The backend stores the uploaded avatar under a name starting with "upload"; the name is
        // printed as the assertion message.
        assertTrue(avatar, avatar.startsWith("upload"));
        await("new avatar loaded", new Callable<Boolean>() {
            public Boolean call() {
                // A request for the new file shows that the profile loaded the new avatar.
                return sent("/files/" + avatar).size() > 0;
            }
        });
        // The drawer fetches the user when it opens and shows the new avatar too.
        tap(a.findViewById(R.id.drawer_button));
        frames(a);
        await("drawer avatar", new Callable<Boolean>() {
            public Boolean call() {
                // The avatar the drawer stores locally must end with the new file name.
                return DbLoginInfo.getInfo().getAvatar().endsWith("/" + avatar);
            }
        });
        // The same after Android ended the process while the person was away.
        SocialActivity again = Robolectric.buildActivity(SocialActivity.class).setup(saved).get();
        awaitShown(again, ProfileFragment.class);
    }
}
