/*
 * Robolectric tests of the feed, wall posts, comments, diary entries, dialogs and conversations,
 * all checked against the test backend. `open` logs in through the start screen, then builds the
 * SocialActivity from the intent that screen started. It keeps the controller in `c`, so that
 * tests can pause, stop and restart the activity (file picking, sending while away) and
 * `stopScreen` can destroy it after each test. The list helpers unwrap header adapters and scroll
 * rows into view before reading them. Requests are read from the backend in the order sent, and
 * stored records are read under `backend.lock()`.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Backend;
import backend.Request;
import host.AndroidHost;
import mobi.syderel.sportvisor.AppTest;
import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonWallItemShort;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News, wall posts, comments and messages. */
public class NewsJobsTest extends AppTest {

    private ActivityController<SocialActivity> c;

    /**
     * Stops the screen once the answers on their way have arrived (as a person sees the screen before
     * leaving it), so the polling dialogs and messages screens end their loops.
     */
    @After
    public void stopScreen() {
        // Waits first, up to 30000 ms, so that answers still on their way do not arrive at a
        // destroyed activity; stopping ends the polling loops.
        AndroidHost.awaitRequests(30000);
        if (c != null) c.pause().stop().destroy();
    }

    /** The start and a login; the restarted activity (showing the news) is kept in c. */
    private SocialActivity open(String login, String password) {
        // The start screen only logs in; the social screen is built from the intent it starts, so
        // the test owns that activity's controller.
        final Activity auth = startApp();
        ((TextView) auth.findViewById(R.id.login)).setText(login);
        ((TextView) auth.findViewById(R.id.password)).setText(password);
        tap(auth.findViewById(R.id.login_button));
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand out the intent it found, since a captured
        // local must be effectively final.
        await("login", () -> (next[0] = shadowOf(auth).getNextStartedActivity()) != null);
        c = Robolectric.buildActivity(SocialActivity.class, next[0]).setup();
        // Runs 100 ms of pending work so the first requests go out before the test continues.
        AndroidHost.run(100);
        return c.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String header(Activity a) {
        return ((TextView) a.findViewById(R.id.sporttype_name)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void awaitText(final View v, final int id, final String text) {
        await(text, () -> text.equals(text(v, id)));
    }

    private static void key(View v, int key) {
        // Both a down and an up event are sent, then the looper is idled, so that key-up handling
        // such as the center key's click runs.
        v.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        v.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
        idle();
    }

    /** Waits until the shown screen's requests are answered. */
    private static void settle(Activity a) {
        await("answers", () -> !a.findViewById(R.id.in_progress).isShown());
    }

    private static boolean bold(TextView t) {
        // A null typeface reads as not bold, and the style must be exactly BOLD, so BOLD_ITALIC
        // fails.
        return t.getTypeface() != null && t.getTypeface().getStyle() == Typeface.BOLD;
    }

    /** The list of the shown screen (its root, or the view of that id), once it has n rows. */
    private static ListView awaitRows(final Activity a, final int id, final int n) {
        // The array carries the list found by the last check out of the lambda.
        final ListView[] list = new ListView[1];
        await(n + " rows", () -> {
            View root = shown(a) == null ? null : shown(a).getView();
            // The support library wraps a screen's root view in a frame.
            list[0] = (ListView) (root == null ? null : id == 0 ? ((ViewGroup) root).getChildAt(0) : root.findViewById(id));
            // At least n items, so passing 0 only waits for the list and its adapter.
            return list[0] != null && list[0].getAdapter() != null && items(list[0]).size() >= n;
        });
        return list[0];
    }

    /** The items of a list's own adapter, without its header and footer. */
    private static List<Object> items(ListView list) {
        ListAdapter own = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        List<Object> items = new ArrayList<Object>();
        // Throws NullPointerException if the list has no adapter yet.
        for (int i = 0; i < own.getCount(); i++) items.add(own.getItem(i));
        return items;
    }

    /** The row of a list at that position (headers included), scrolled into view and laid out. */
    private static View row(ListView list, int position) {
        // A ListView only has child views for visible rows, so the row is selected, laid out for
        // 100 ms and then indexed relative to the first visible position.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The row of a list showing that item. */
    private static View row(ListView list, Object item) {
        // Adds the header count because list positions include headers while the items exclude
        // them.
        return row(list, items(list).indexOf(item) + list.getHeaderViewsCount());
    }

    /** The row of the wall entry with that id. */
    private static View entry(ListView list, int id) {
        for (Object o : items(list)) {
            // Every item is cast to a wall entry, so this only suits wall lists.
            if (((JsonWallItemShort) o).getId() == id) return row(list, o);
        }
        // Fails the test naming the id when no shown entry has it.
        throw new AssertionError("no entry " + id);
    }

    private static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Object o : items(list)) ids.add(((JsonWallItemShort) o).getId());
        return ids;
    }

    private List<Request> sent(String path) {
        List<Request> list = new ArrayList<Request>();
        for (Request r : backend.requests()) {
            if (r.path().equals(path)) list.add(r);
        }
        return list;
    }

    private ObjectNode stored(String section, int id) {
        synchronized (backend.lock()) {
            return Backend.find(backend.array(section), "id", id);
        }
    }

    /** The newest record of a section. */
    private ObjectNode last(String section) {
        synchronized (backend.lock()) {
            // Records are appended, so the last element of a section is its newest.
            return (ObjectNode) backend.array(section).get(backend.array(section).size() - 1);
        }
    }

    /** Picks a file with the picker a link opens; the picker answers while the screen is stopped. */
    private void pick(SocialActivity a, int link, File file) {
        tap(shown(a).getView().findViewById(link));
        // The picker is never really started; its intent is taken so that the result can be
        // addressed to it.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // Pausing and stopping before the result, then resuming after it, replays a real picker's
        // lifecycle, so the form must keep its state across the stop.
        c.pause().stop().restart();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        c.resume();
        idle();
    }

    private static File file(Activity a, String name, byte[] bytes) throws Exception {
        // Stored in the activity's cache directory so that Uri.fromFile gives the picker result a
        // real file.
        File f = new File(a.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
        return f;
    }

    @Test
    public void readsTheFeedPageByPage() {
        SocialActivity a = open("ivan.petrov@mail.example", "swim2005");
        assertEquals("НОВОСТИ", header(a));
        // Id 0 makes the feed the root's list; row 1 is the first item, below the header.
        final ListView feed = awaitRows(a, 0, 5);
        View first = row(feed, 1);
        assertEquals("Сергей Смирнов", text(first, R.id.name));
        assertEquals("Итоги первенства города", text(first, R.id.titlenews));
        assertEquals("20.05.2024 18:30:00", text(first, R.id.date));
        assertEquals("(2)", text(first, R.id.like));
        assertEquals("(2)", text(first, R.id.comment));
        // Scrolling to the end loads the next page, until an empty one.
        await("three pages", () -> {
            feed.setSelection(feed.getCount() - 1);
            frames(a);
            return items(feed).size() == 9 && !a.findViewById(R.id.in_progress).isShown();
        });
        // A last scroll past the end: page 4 missing from the set below shows that paging stopped.
        feed.setSelection(feed.getCount() - 1);
        frames(a);
        // (The login screen showed the first page too.)
        Set<String> pages = new TreeSet<String>();
        for (Request r : sent("/social/get_feed")) pages.add(r.param("page"));
        assertEquals("[1, 2, 3]", pages.toString());
        // Friends' walls and entries, the groups' walls, newest first; not his own, a stranger's
        // or a group he is not in.
        assertEquals(Arrays.asList(1, 2, 4, 5, 6, 7, 8, 11, 12), ids(feed));
        View shared = entry(feed, 11);
        assertEquals("Сергей Смирнов", text(shared, R.id.oname));
        // A shared entry shows its original author in an extra block.
        assertEquals(View.VISIBLE, shared.findViewById(R.id.original_layout).getVisibility());
    }

    @Test
    public void likesSharesAndOpensWhatARowShows() {
        SocialActivity a = open("ivan.petrov@mail.example", "swim2005");
        ListView feed = awaitRows(a, 0, 5);
        View group = entry(feed, 2);
        assertEquals("Школа плавания Сергея Смирнова", text(group, R.id.name));
        tap(group.findViewById(R.id.blike));
        awaitText(group, R.id.like, "(1)");
        // A second like is refused: the count stays.
        tap(group.findViewById(R.id.blike));
        // The second like is counted by its request, then 200 ms pass so that any late update
        // would show.
        await("second like", () -> sent("/social/post_like").size() == 2);
        AndroidHost.run(200);
        assertEquals("(1)", text(group, R.id.like));
        // The stored likes hold his id once.
        assertEquals("[1]", stored("wall", 2).get("likes").toString());
        tap(group.findViewById(R.id.bshare));
        awaitToast("Запись добавлена на стену!");
        ObjectNode copy = last("wall");
        // The copy sits on his own wall (user 1) with origin 2, the shared entry.
        assertEquals("user 1 2 С 3 июня", copy.path("owner_type").asText() + " " + copy.path("owner_id").asInt() + " "
                + copy.path("origin").asInt() + " " + copy.path("text").asText().substring(0, 8));
        // The author: a group, then a user.
        tap(group.findViewById(R.id.name));
        // The group's name opens the group profile; entry 1's avatar opens the profile of user 3.
        assertEquals(3, awaitShown(a, GroupProfileFragment.class).getArguments().getInt("group"));
        settle(a);
        back(a);
        feed = awaitRows(a, 0, 5);
        tap(entry(feed, 1).findViewById(R.id.ava));
        assertEquals(3, awaitShown(a, ProfileFragment.class).getArguments().getInt("user"));
        awaitRows(a, 0, 1);
        settle(a);
        back(a);
        // The photo opens the post, and there the photo itself.
        feed = awaitRows(a, 0, 5);
        tap(entry(feed, 1).findViewById(R.id.attach));
        // The post itself is row 0 of the comments list, above the comments.
        ListView comments = awaitRows(a, R.id.comments, 2);
        View post = row(comments, 0);
        awaitText(post, R.id.textnews, stored("wall", 1).path("text").asText());
        tap(post.findViewById(R.id.attach));
        assertTrue(awaitShown(a, ShowPhotoFragment.class).getArguments().getString("id").endsWith("/files/wall_medals.png"));
        back(a);
        back(a);
        // The video opens the post, and there the video.
        feed = awaitRows(a, 0, 5);
        tap(entry(feed, 6).findViewById(R.id.thumbnail));
        assertEquals(6, awaitShown(a, WallItemFragment.class).getArguments().getInt("id"));
        // Zero rows only waits for the comments list to exist, since row 0 is the post.
        post = row(awaitRows(a, R.id.comments, 0), 0);
        awaitText(post, R.id.name, "Алексей Соколов");
        tap(post.findViewById(R.id.thumbnail));
        assertEquals("gL9oKq2sT4w", awaitShown(a, ShowVideoFragment.class).getArguments().getString("id"));
    }

    @Test
    public void writesPostsWithAPhotoAndAVideo() throws Exception {
        SocialActivity a = open("ivan.petrov@mail.example", "swim2005");
        awaitRows(a, 0, 5);
        tap(a.findViewById(R.id.addnews));
        // The photo header stays hidden until a photo is picked.
        View form = awaitShown(a, AddNewsFragment.class).getView();
        assertEquals("НОВЫЙ ПОСТ", header(a));
        assertEquals(View.GONE, form.findViewById(R.id.photohead).getVisibility());
        ((TextView) form.findViewById(R.id.news_text)).setText("Первый старт сезона!");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        pick(a, R.id.addpiclink, file(a, "start.png", png.toByteArray()));
        byte[] video = "mp4 video bytes".getBytes("UTF-8");
        pick(a, R.id.addvideolink, file(a, "start.mp4", video));
        assertEquals(View.VISIBLE, form.findViewById(R.id.photohead).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.videohead).getVisibility());
        tap(form.findViewById(R.id.sendbutton));
        awaitShown(a, NewsFragment.class);
        // The files went by https, then the post named their ids.
        assertTrue(sent("/social/post_image_file").get(0).isHttps() && sent("/social/post_video").get(0).isHttps());
        ObjectNode post = last("wall");
        int photo = last("photos").path("id").asInt();
        // Expected: his own wall, section wall, the text, the stored photo's id in images and
        // video 3 in videos.
        assertEquals("user 1 wall Первый старт сезона! [" + photo + "] [3]", post.path("owner_type").asText() + " "
                + post.path("owner_id").asInt() + " " + post.path("section").asText() + " " + post.path("text").asText()
                + " " + post.get("images") + " " + post.get("videos"));
        byte[] image = backend.file(stored("photos", photo).path("file").asText()).body;
        // Bytes 1 to 3 of every PNG file are the ASCII letters PNG, so the stored upload is the
        // picked image.
        assertEquals("PNG", new String(image, 1, 3, "US-ASCII"));
        assertEquals(new String(video, "UTF-8"),
                new String(backend.file(stored("social_videos", 3).path("file").asText()).body, "UTF-8"));

        // On a friend's wall, from his profile: the post then shows there first.
        ListView feed = awaitRows(a, 0, 5);
        tap(entry(feed, 1).findViewById(R.id.name));
        awaitShown(a, ProfileFragment.class);
        await("can post", () -> a.findViewById(R.id.addnews).getVisibility() == View.VISIBLE);
        tap(a.findViewById(R.id.addnews));
        form = awaitShown(a, AddNewsFragment.class).getView();
        ((TextView) form.findViewById(R.id.news_text)).setText("Спасибо за тренировку!");
        tap(form.findViewById(R.id.sendbutton));
        awaitShown(a, ProfileFragment.class);
        // Row 1 is the new post, first below the profile header.
        ListView wall = awaitRows(a, 0, 2);
        assertEquals("Спасибо за тренировку!", text(row(wall, 1), R.id.textnews));
        assertEquals("Иван Петров", text(row(wall, 1), R.id.name));
        assertEquals(3, last("wall").path("owner_id").asInt());
        back(a);

        // On the wall of a group he belongs to.
        tap(entry(awaitRows(a, 0, 5), 2).findViewById(R.id.name));
        awaitShown(a, GroupProfileFragment.class);
        await("member posts", () -> a.findViewById(R.id.addnews).getVisibility() == View.VISIBLE);
        tap(a.findViewById(R.id.addnews));
        form = awaitShown(a, AddNewsFragment.class).getView();
        ((TextView) form.findViewById(R.id.news_text)).setText("Буду на сборах!");
        // Left while the post is on its way, the form closes once the screen is back.
        form.findViewById(R.id.sendbutton).performClick();
        c.pause().stop();
        await("the post sent", () -> "Буду на сборах!".equals(last("wall").path("text").asText()));
        // The post is stored by now; 100 ms let the answer reach the stopped screen before it
        // restarts.
        AndroidHost.run(100);
        c.restart().resume();
        awaitShown(a, GroupProfileFragment.class);
        assertEquals("Буду на сборах!", text(row(awaitRows(a, 0, 2), 1), R.id.textnews));
        // The last stored post is on group 3's wall.
        assertEquals("group 3", last("wall").path("owner_type").asText() + " " + last("wall").path("owner_id").asInt());
    }

    @Test
    public void readsAPostAndCommentsOnIt() {
        SocialActivity a = open("ivan.petrov@mail.example", "swim2005");
        ListView feed = awaitRows(a, 0, 5);
        tap(entry(feed, 1).findViewById(R.id.textnews));
        assertEquals("ЗАПИСЬ", header(a));
        ListView comments = awaitRows(a, R.id.comments, 2);
        // Rows 1 and 2 are the two comments, below the post in row 0.
        assertEquals("Петров Иван", text(row(comments, 1), R.id.name));
        assertEquals("Соколов Алексей", text(row(comments, 2), R.id.name));
        assertEquals("Понравилось: 1", text(row(comments, 2), R.id.add_to));
        // The comment button is on the post row.
        tap(row(comments, 0).findViewById(R.id.bcomm));
        View form = awaitShown(a, AddNewsFragment.class).getView();
        assertEquals("КОММЕНТАРИЙ", header(a));
        // A comment takes no photos or videos.
        assertEquals(View.GONE, form.findViewById(R.id.addpiclink).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.addvideolink).getVisibility());
        ((TextView) form.findViewById(R.id.news_text)).setText("Увидимся на тренировке.");
        tap(form.findViewById(R.id.sendbutton));
        comments = awaitRows(a, R.id.comments, 3);
        assertEquals("Увидимся на тренировке.", text(row(comments, 3), R.id.textnews));
        Request sent = sent("/social/post_wall").get(0);
        // A comment names its parent 1 and section wall and sends no images param at all.
        assertEquals("1 wall false", sent.param("parent_id") + " " + sent.param("section") + " " + sent.has("images"));
        assertEquals(1, last("wall").path("parent").asInt());
    }

    @Test
    public void aDiaryVideoOpensTheDiaryEntry() {
        SocialActivity a = open("ivan.petrov@mail.example", "swim2005");
        awaitRows(a, 0, 5);
        tap(a.findViewById(R.id.drawer_button));
        frames(a);
        // The profile entry of the drawer opens his own profile.
        tap(((ListView) a.findViewById(R.id.left_drawer)).findViewById(R.id.profile));
        frames(a);
        awaitShown(a, ProfileFragment.class);
        ListView wall = awaitRows(a, 0, 1);
        tap(wall.findViewById(R.id.journal_tab));
        ListView diary = awaitRows(a, 0, 2);
        // The diary tab lists entries 16 and 17.
        assertEquals(Arrays.asList(16, 17), ids(diary));
        tap(entry(diary, 16).findViewById(R.id.thumbnail));
        // A diary video opens the entry view with section 1 instead of the wall.
        assertEquals(1, awaitShown(a, WallItemFragment.class).getArguments().getInt("section"));
        ListView comments = awaitRows(a, R.id.comments, 1);
        assertEquals("Смирнов Сергей", text(row(comments, 1), R.id.name));
        // The entry was fetched once with the diary request.
        assertEquals(1, sent("/social/get_diary_entry").size());
        // A comment there goes to the diary, with the entry's type.
        tap(row(comments, 0).findViewById(R.id.comment));
        View form = awaitShown(a, AddNewsFragment.class).getView();
        ((TextView) form.findViewById(R.id.news_text)).setText("Постараюсь!");
        tap(form.findViewById(R.id.sendbutton));
        awaitRows(a, R.id.comments, 2);
        Request sent = sent("/social/post_wall").get(0);
        // The comment is sent with section diary, the entry's type and parent 16.
        assertEquals("diary training 16", sent.param("section") + " " + sent.param("type") + " " + sent.param("parent_id"));
    }

    @Test
    public void dialogsShowUnreadOnesRefreshAndDelete() {
        SocialActivity a = open("ivan.petrov@mail.example", "swim2005");
        menu(a, 3);
        // The dialogs list is reached through drawer entry 3.
        final ListView dialogs = awaitRows(a, 0, 3);
        assertEquals("СООБЩЕНИЯ", header(a));
        // Newest first; unread ones bold on the dark colour (his own unread one too).
        assertEquals("Смирнов Сергей|Петрова Ольга|Соколов Алексей", text(row(dialogs, 0), R.id.name) + "|"
                + text(row(dialogs, 1), R.id.name) + "|" + text(row(dialogs, 2), R.id.name));
        // Per row: his own unread message on the dark outgoing colour, a read incoming one, then
        // an unread incoming one.
        int[] colours = {R.color.message_out_dark, R.color.message_in, R.color.message_in_dark};
        boolean[] bold = {true, false, true};
        for (int i = 0; i < 3; i++) {
            TextView message = (TextView) row(dialogs, i).findViewById(R.id.message);
            assertEquals(a.getResources().getColor(colours[i]), ((ColorDrawable) message.getBackground()).getColor());
            assertEquals(bold[i], bold(message));
        }
        assertEquals("И возьми ласты.", text(row(dialogs, 0), R.id.message));
        // The list's poll leaves the app's other tasks their executor.
        AtomicBoolean ran = new AtomicBoolean();
        // AsyncTask.execute uses the serial executor; if the poll held it, this task would never
        // run and the wait would fail.
        AsyncTask.execute(() -> ran.set(true));
        await("a task beside the poll", ran::get);
        // Read elsewhere, and a new dialog: the open list follows.
        synchronized (backend.lock()) {
            stored("messages", 3).put("unread", false);
            ObjectNode m = backend.array("messages").addObject();
            m.put("id", 8);
            m.put("from", 9);
            m.put("to", 1);
            m.put("text", "Привет! Ты на сборы едешь?");
            m.put("date", "2024-05-22 10:00:00");
            m.put("unread", true);
        }
        // No action is taken: the open list's own poll picks up the change.
        await("refresh", () -> items(dialogs).size() == 4);
        frames(a);
        // Row 0's message has just been marked read, so it is no longer bold.
        TextView read = (TextView) row(dialogs, 0).findViewById(R.id.message);
        assertFalse(bold(read));
        assertEquals("Смирнова Анна", text(row(dialogs, 3), R.id.name));
        // The row's delete button (revealed by a swipe) removes the dialog at once.
        tap(row(dialogs, 1).findViewById(R.id.back));
        // The row leaves the adapter at once, before the server answers.
        assertEquals(3, items(dialogs).size());
        // The stored dialog's deleted list gains his id 1.
        await("deleted", () -> stored("messages", 5).path("deleted").toString().equals("[1]"));
        assertEquals("2", sent("/social/post_delete_dialog").get(0).param("user_id"));
    }

    @Test
    public void readsAndWritesAConversation() {
        SocialActivity a = open("ivan.petrov@mail.example", "swim2005");
        menu(a, 3);
        // Tapping a row's front view opens that conversation.
        tap(row(awaitRows(a, 0, 3), 0).findViewById(R.id.front));
        final ListView chat = awaitRows(a, R.id.messages, 3);
        assertEquals("Смирнов Сергей", header(a));
        assertEquals("И возьми ласты.", text(row(chat, 2), R.id.message));
        // Reading it told the stand-in it is read.
        assertFalse(stored("messages", 3).path("unread").asBoolean());
        View send = chat.getRootView().findViewById(R.id.send_button);
        TextView field = (TextView) chat.getRootView().findViewById(R.id.send_text);
        field.setText("Хорошо & до завтра + ласты");
        // Emptying the field disables send.
        field.setText("");
        assertFalse(send.isEnabled());
        field.setText("Хорошо & до завтра + ласты");
        tap(send);
        // Sending clears the field.
        assertEquals("", field.getText().toString());
        // The new message (bold while he has not read it) and his answer appear while it is open.
        await("sent", () -> items(chat).size() == 4);
        TextView mine = (TextView) row(chat, 3).findViewById(R.id.message);
        assertEquals("Хорошо & до завтра + ласты", mine.getText().toString());
        // Bold and on the dark colour because the recipient has not read it yet.
        assertTrue(bold(mine));
        assertEquals(a.getResources().getColor(R.color.message_in_dark),
                ((ColorDrawable) row(chat, 3).findViewById(R.id.back).getBackground()).getColor());
        synchronized (backend.lock()) {
            ObjectNode m = backend.array("messages").addObject();
            m.put("id", 9);
            m.put("from", 3);
            m.put("to", 1);
            m.put("text", "Отлично!");
            // Dated one minute ahead, so it sorts after the message just sent.
            m.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 60000)));
            m.put("unread", true);
        }
        await("answer", () -> items(chat).size() == 5);
        // Closed by hand before the second login, then c is cleared so the @After does not stop it
        // again.
        stopScreen();
        c = null;
        // The other user has it in his dialogs and the conversation, and reads it.
        DbLoginInfo.clear();
        a = open("s.smirnov@mail.example", "trener77");
        // This user's dialogs are drawer entry 4.
        menu(a, 4);
        ListView dialogs = awaitRows(a, 0, 2);
        assertEquals("Петров Иван", text(row(dialogs, 0), R.id.name));
        tap(row(dialogs, 0).findViewById(R.id.front));
        assertEquals("Хорошо & до завтра + ласты", text(row(awaitRows(a, R.id.messages, 5), 3), R.id.message));
        // Opening the conversation marked the sent message, stored as 8, read.
        assertFalse(stored("messages", 8).path("unread").asBoolean());
    }

    @Test
    public void startsADialogWithAFriend() {
        SocialActivity a = open("ivan.petrov@mail.example", "swim2005");
        menu(a, 3);
        awaitRows(a, 0, 3);
        // On the dialogs screen this button opens the friend picker.
        tap(a.findViewById(R.id.addnews));
        ListView friends = awaitRows(a, 0, 5);
        assertEquals("Выберите друга", header(a));
        // The keyboard's selection skips the header row: Enter opens the first friend.
        friends.requestFocus();
        key(friends, KeyEvent.KEYCODE_DPAD_UP);
        key(friends, KeyEvent.KEYCODE_DPAD_UP);
        // Two up keys still leave the selection at 1, the first friend, not at the header in row
        // 0.
        assertEquals(1, friends.getSelectedItemPosition());
        key(friends, KeyEvent.KEYCODE_DPAD_CENTER);
        MessagesFragment chat = (MessagesFragment) awaitShown(a, MessagesFragment.class);
        // The first friend is user 7.
        assertEquals(7, chat.getArguments().getInt("userid"));
        assertEquals("Лебедева Екатерина", header(a));
        // A new conversation has no messages, so only the list is awaited.
        ListView messages = awaitRows(a, R.id.messages, 0);
        TextView field = (TextView) messages.getRootView().findViewById(R.id.send_text);
        field.setText("Катя, привет!");
        tap(messages.getRootView().findViewById(R.id.send_button));
        await("first message", () -> items(messages).size() == 1);
        // The stored message goes to user 7.
        assertEquals(7, last("messages").path("to").asInt());
    }

    @Test
    public void browsesAnotherUsersFriends() {
        SocialActivity a = open("ivan.petrov@mail.example", "swim2005");
        ListView feed = awaitRows(a, 0, 5);
        tap(entry(feed, 1).findViewById(R.id.name));
        awaitShown(a, ProfileFragment.class);
        ListView profile = awaitRows(a, 0, 1);
        tap(profile.findViewById(R.id.friends_link));
        AddDialogsFragment screen = (AddDialogsFragment) awaitShown(a, AddDialogsFragment.class);
        // The friends screen is for user 3, the author of entry 1.
        assertEquals(3, screen.getArguments().getInt("user"));
        ListView friends = awaitRows(a, 0, 5);
        assertEquals("ДРУЗЬЯ", header(a));
        // Friends are requested for user 3, not for him.
        assertEquals("3", sent("/social/get_friends").get(0).param("user_id"));
        assertEquals("Морозов Никита", text(row(friends, 1), R.id.name));
        // Clicked with the laid-out row view, then idled so the profile opens.
        friends.performItemClick(row(friends, 1), 1, 0);
        idle();
        assertEquals(6, awaitShown(a, ProfileFragment.class).getArguments().getInt("user"));
    }
}
