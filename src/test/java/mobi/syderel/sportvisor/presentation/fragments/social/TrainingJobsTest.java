/*
 * Robolectric tests of the coach's training screens: paged and searchable students, groups, group
 * members, and the training report that is kept in the local database until it is sent. The
 * activity is built through a controller that is kept in a field, so pick can pause, stop and
 * restart the screen around the image picker, the way another app would; students therefore has to
 * run first. Helpers find the list view of whatever fragment is shown and label its adapter items
 * by type. They tap rows, buttons and dialog buttons, the dialogs found by their message, and then
 * compare the recorded requests, the backend's arrays read under its lock, and the row counts of
 * the four local report tables.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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
import mobi.syderel.sportvisor.data.helpers.DatabaseHelper;
import mobi.syderel.sportvisor.data.helpers.DbHelperFactory;
import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonStudent;
import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonTrainingGroup;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingReport;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coach training. */
public class TrainingJobsTest extends AppTest {

    /**
     * All twelve students in the order the full list shows them, across every page.
     */
    private static final List<String> STUDENTS = Arrays.asList("Андреева Вероника", "Белов Кирилл", "Волков Артём",
            "Егоров Максим", "Зайцева Полина", "Комарова Софья", "Кузьмин Тимофей", "Никитин Глеб", "Орлова Дарья",
            "Петров Иван", "Сорокина Ева", "Фёдорова Алиса");

    /**
     * Set by students(), and used by pick and by the tests that stop and restart the screen.
     */
    private ActivityController<SocialActivity> ctl;

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches the decor view, so the id is found in whichever fragment or header is shown.
        return text(a.getWindow().getDecorView(), id);
    }

    /** The coach logs in and opens "training" from the drawer: the students' first page. */
    private SocialActivity students() {
        login("s.smirnov@mail.example", "trener77");
        // A new SocialActivity is built after login, and menu(a, 2) opens training from its
        // drawer.
        ctl = Robolectric.buildActivity(SocialActivity.class).setup();
        SocialActivity a = ctl.get();
        menu(a, 2);
        awaitShown(a, TrenStudentsFragment.class);
        return a;
    }

    /** The students, then the groups tab with all its rows. */
    private SocialActivity groups() {
        SocialActivity a = students();
        // Waits for all twelve students before switching tabs, so the tap does not overlap the
        // loading of the last pages.
        awaitRows(a, 12);
        tap(a.findViewById(R.id.online_tab));
        return a;
    }

    private static ListView list(Activity a) {
        // The support library wraps the fragment's root in a frame.
        return (ListView) ((ViewGroup) shown(a).getView()).getChildAt(0);
    }

    private static String label(Object o) {
        if (o instanceof JsonStudent) return ((JsonStudent) o).getLastname() + " " + ((JsonStudent) o).getFirstname();
        // Any other item, such as a footer row, gives null, which rows() skips and position()
        // never matches.
        return o instanceof JsonTrainingGroup ? ((JsonTrainingGroup) o).getTitle() : null;
    }

    /** The rows of the shown list: "lastname firstname" of students, titles of groups. */
    private static List<String> rows(Activity a) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list(a).getCount(); i++) {
            if (label(list(a).getItemAtPosition(i)) != null) rows.add(label(list(a).getItemAtPosition(i)));
        }
        return rows;
    }

    /** Waits, scrolling down as a person does, until the list holds n rows and loads nothing. */
    private static List<String> awaitRows(final Activity a, final int n) {
        // Each poll selects the last row, which scrolls down and triggers the next page; this is
        // how pages 1, 2 and 3 get requested. The progress check stops a count taken during a page
        // load from ending the wait.
        await(n + " rows", new Callable<Boolean>() {
            public Boolean call() {
                ListView l = list(a);
                l.setSelection(l.getCount() - 1);
                frames(a);
                return rows(a).size() == n && a.findViewById(R.id.in_progress).getVisibility() != View.VISIBLE;
            }
        });
        return rows(a);
    }

    /**
     * Returns the adapter position, which counts unlabelled items as well. Throws AssertionError
     * when the row is absent.
     */
    private static int position(Activity a, String row) {
        ListView l = list(a);
        for (int i = 0; i < l.getCount(); i++) {
            if (row.equals(label(l.getItemAtPosition(i)))) return i;
        }
        throw new AssertionError("no row " + row);
    }

    /** The list's view at a position, scrolled into sight. */
    private static View child(Activity a, int pos) {
        ListView l = list(a);
        l.setSelection(pos);
        frames(a);
        // ListView only holds views for the rows on screen, so the index is relative to the first
        // visible one: with position 10 and first visible 7, child 3 is returned.
        return l.getChildAt(pos - l.getFirstVisiblePosition());
    }

    private static View child(Activity a, String row) {
        return child(a, position(a, row));
    }

    /** A tap on a row outside its buttons. */
    private static Fragment tapRow(Activity a, String row) {
        int pos = position(a, row);
        // Idling the main looper runs the fragment change started by the click before shown(a) is
        // read.
        list(a).performItemClick(child(a, pos), pos, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shown(a);
    }

    /** A tap on a student's row opens that student's profile; waits until it shows the name. */
    private static void profile(final Activity a, final String row, int user) {
        assertEquals(user, tapRow(a, row).getArguments().getInt("user"));
        await("profile of " + row, new Callable<Boolean>() {
            public Boolean call() {
                return shown(a).getView() != null && row.equals(text(shown(a).getView(), R.id.name));
            }
        });
    }

    private static AlertDialog dialog(final String message) {
        await(message, new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // Only the latest dialog is checked. String.valueOf turns a missing message into
                // "null" instead of throwing.
                return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(String message, int button) {
        tap(dialog(message).getButton(button));
    }

    /** The report's member rows ("firstname lastname mark"), once shown. */
    private static List<String> awaitMembers(final Activity a, final int n) {
        awaitShown(a, TrainingReportFragment.class);
        await(n + " members", new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the report fragment to be visible and to have exactly n member rows,
                // since rows can be added after the fragment appears.
                return shown(a).getView().getVisibility() == View.VISIBLE
                        && ((LinearLayout) a.findViewById(R.id.user_reports)).getChildCount() == n;
            }
        });
        LinearLayout rows = (LinearLayout) a.findViewById(R.id.user_reports);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            list.add(text(rows.getChildAt(i), R.id.name) + " " + text(rows.getChildAt(i), R.id.score));
        }
        return list;
    }

    private static View member(Activity a, int i) {
        return ((LinearLayout) a.findViewById(R.id.user_reports)).getChildAt(i);
    }

    /** Taps "add photo" and picks a new picture while the screen is stopped. */
    private void pick(SocialActivity a, String name) throws Exception {
        tap(a.findViewById(R.id.addpiclink));
        // The picker is captured first. The screen is then paused, saved and stopped before the
        // result is delivered, so the result reaches a restarted activity as it would on a device.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        ctl.pause().saveInstanceState(new Bundle()).stop();
        File f = new File(a.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        // A 400 by 300 PNG is written into the cache dir and its file Uri is returned as the
        // picked image.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        ctl.restart().resume();
        // Idling lets the restarted screen handle the delivered result before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bird on the report screen, then "Да" to end the training: the report dialog. */
    private static AlertDialog end(Activity a) {
        // Confirming with "Да" ends the training; the dialog returned then decides between sending
        // and deleting.
        tap(a.findViewById(R.id.bird));
        press("Вы уверены?", BUTTON_POSITIVE);
        return dialog("Что сделать с отчетом?");
    }

    private static List<DbTrainingReport> reports() {
        return DbHelperFactory.getHelper().getDbTrainingReportRuntimeDAO().queryForAll();
    }

    /** Rows of the stored report's four tables. */
    private static long stored() {
        DatabaseHelper h = DbHelperFactory.getHelper();
        return h.getDbTrainingReportRuntimeDAO().countOf() + h.getDbTrainingMemberRuntimeDAO().countOf()
                + h.getDbTrainingReportPhotoRuntimeDAO().countOf() + h.getDbTrainingMemberPhotoRuntimeDAO().countOf();
    }

    private List<Request> sent(String path) {
        List<Request> list = new ArrayList<Request>();
        // Keeps the backend's recording order, so index 0 is the first request sent to the path.
        for (Request r : backend.requests()) {
            if (r.path().equals(path)) list.add(r);
        }
        return list;
    }

    private ObjectNode state(String section, String field, Object value) {
        synchronized (backend.lock()) {
            // Returns null when nothing matches, which the group deletion wait relies on.
            return Backend.find(backend.array(section), field, value);
        }
    }

    @Test
    public void listsSearchesAndOpensStudents() {
        SocialActivity a = students();
        assertEquals("ВОСПИТАННИКИ", text(a, R.id.sporttype_name));
        assertEquals(STUDENTS, awaitRows(a, 12));
        List<String> pages = new ArrayList<String>();
        for (Request r : sent("/social/get_students")) pages.add(r.param("page"));
        // Only the first three requests are checked, because scrolling during the waits may send
        // more.
        assertEquals(Arrays.asList("1", "2", "3"), pages.subList(0, 3));
        // A search from the keyboard after paging starts again at page 1.
        EditText search = (EditText) a.findViewById(R.id.search_text);
        search.setText("петров");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Петров Иван"), awaitRows(a, 1));
        List<Request> all = sent("/social/get_students");
        // The first request after the paging ones is the search, and it starts again at page 1.
        assertEquals("1 петров", all.get(pages.size()).param("page") + " " + all.get(pages.size()).param("search"));
        CheckBox check = (CheckBox) child(a, "Петров Иван").findViewById(R.id.check_stud);
        tap(check);
        // Ticking a student only changes the checkbox; the tap on the row below is what opens the
        // profile.
        assertTrue(check.isChecked());
        profile(a, "Петров Иван", 1);
    }

    @Test
    public void checkedStudentsBecomeAGroupAndATrainingThatIsDeletedUnsent() {
        SocialActivity a = students();
        awaitRows(a, 12);
        tap(child(a, "Андреева Вероника").findViewById(R.id.check_stud));
        tap(child(a, "Белов Кирилл").findViewById(R.id.check_stud));
        // Confirming with students ticked offers to save them as a group, then to start a
        // training.
        tap(a.findViewById(R.id.bird));
        press("Хотите сохранить выбранных воспитанников в отдельную группу?", BUTTON_POSITIVE);
        AlertDialog name = dialog("Введите имя группы");
        ((EditText) name.findViewById(R.id.gname)).setText("Новички");
        tap(name.getButton(BUTTON_POSITIVE));
        press("Хотите начать тренировку?", BUTTON_POSITIVE);
        // The new group is kept by the backend with the ticked students' ids.
        assertEquals("[109,104]", state("training_groups", "title", "Новички").path("members").toString());
        // The stand-in's training 2 is stored as the report, its members shown by name.
        assertEquals(Arrays.asList("Кирилл Белов -", "Вероника Андреева -"), awaitMembers(a, 2));
        // A report without a comment shows this placeholder.
        assertEquals("Не задан.", text(a, R.id.report_comment));
        // The begin request sends the member ids joined by commas in the same order the group
        // holds them.
        assertEquals("109,104", sent("/social/post_begin_training").get(0).param("members"));
        assertEquals("[109,104]", state("trainings", "id", 2).path("members").toString());
        // The local report takes the id of the training the backend started.
        assertEquals(2, reports().get(0).getId());
        assertEquals(3, stored());
        // Ended, then deleted: the stored report is gone and nothing is posted.
        tap(end(a).getButton(BUTTON_NEGATIVE));
        awaitShown(a, TrenStudentsFragment.class);
        assertEquals(0, stored());
        assertTrue(sent("/social/post_report").isEmpty());
        // The training was already ended on the backend when "Да" was pressed, before the report
        // choice.
        assertFalse(state("trainings", "id", 2).path("end").isNull());
    }

    @Test
    public void groupsPageAreCreatedAndDeleted() {
        SocialActivity a = groups();
        assertEquals("ГРУППЫ", text(a, R.id.sporttype_name));
        assertEquals(Arrays.asList("Младшая группа", "Старшая группа", "Сборная школы", "Утренняя группа",
                "Группа начальной подготовки", "Спринтеры"), awaitRows(a, 6));
        // The members column shows the group's member count as text.
        assertEquals("7", text(child(a, "Сборная школы"), R.id.members));
        tap(a.findViewById(R.id.addnews));
        AlertDialog name = dialog("Введите имя группы");
        ((EditText) name.findViewById(R.id.gname)).setText("Вечерняя группа");
        tap(name.getButton(BUTTON_POSITIVE));
        // The new group is appended as the seventh row, with no members.
        assertEquals("Вечерняя группа", awaitRows(a, 7).get(6));
        assertEquals("0", text(child(a, "Вечерняя группа"), R.id.members));
        // Swiped open, the row's button deletes the group.
        View row = child(a, "Утренняя группа");
        // Scrolling the row by the button's width stands in for the swipe that uncovers the delete
        // button.
        row.scrollTo(row.findViewById(R.id.back).getWidth(), 0);
        tap(row.findViewById(R.id.back));
        // The row leaves the list at once, while the backend deletion is awaited separately.
        assertFalse(rows(a).contains("Утренняя группа"));
        await("group 4 deleted", new Callable<Boolean>() {
            public Boolean call() {
                return state("training_groups", "id", 4) == null;
            }
        });
        // Six groups, plus the new one, minus the deleted one, leaves six.
        assertEquals(6, backend.array("training_groups").size());
    }

    @Test
    public void groupMembersPageAreRemovedAndAdded() {
        SocialActivity a = groups();
        awaitRows(a, 6);
        // Tapping the row's front part opens the group's members.
        tap(child(a, "Сборная школы").findViewById(R.id.front));
        awaitShown(a, TrenGroupFragment.class);
        assertEquals("Сборная школы", text(a, R.id.sporttype_name));
        assertEquals(Arrays.asList("Белов Кирилл", "Волков Артём", "Егоров Максим", "Кузьмин Тимофей", "Никитин Глеб",
                "Орлова Дарья", "Петров Иван"), awaitRows(a, 7));
        // Members of the group are shown ticked.
        assertTrue(((CheckBox) child(a, "Белов Кирилл").findViewById(R.id.check_stud)).isChecked());
        // The last row opens its own student's profile.
        profile(a, "Петров Иван", 1);
        // Going back reloads the members, so the rows are awaited again before any tap.
        a.onBackPressed();
        awaitShown(a, TrenGroupFragment.class);
        awaitRows(a, 7);
        // A member row's delete button is tapped without a swipe.
        tap(child(a, "Орлова Дарья").findViewById(R.id.back));
        assertFalse(rows(a).contains("Орлова Дарья"));
        await("member removed", new Callable<Boolean>() {
            public Boolean call() {
                // Seven members minus the removed one leaves six on the backend.
                return state("training_groups", "id", 3).path("members").size() == 6;
            }
        });
        // The footer row opens the students, the members checked and disabled.
        tap(child(a, list(a).getCount() - 1));
        awaitShown(a, TrenAddStudentsFragment.class);
        assertEquals("Добавить в Сборная школы", text(a, R.id.sporttype_name));
        assertEquals(STUDENTS, awaitRows(a, 12));
        // A student who is already a member cannot be ticked again.
        assertFalse(child(a, "Петров Иван").findViewById(R.id.check_stud).isEnabled());
        profile(a, "Петров Иван", 1);
        a.onBackPressed();
        awaitShown(a, TrenAddStudentsFragment.class);
        awaitRows(a, 12);
        // Confirmed with none ticked, the button stays; the first add sent is the one below.
        tap(a.findViewById(R.id.bird));
        // With nothing ticked, the confirm button does not leave the screen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.bird).getVisibility());
        tap(child(a, "Андреева Вероника").findViewById(R.id.check_stud));
        tap(a.findViewById(R.id.bird));
        awaitShown(a, TrenGroupFragment.class);
        // Only the newly ticked student is sent.
        assertEquals("109", sent("/social/add_training_members").get(0).param("members"));
        assertTrue(awaitRows(a, 7).contains("Андреева Вероника"));
    }

    @Test
    public void reportWithCommentsMarksAndPhotosIsSentAndCleared() throws Exception {
        SocialActivity a = groups();
        awaitRows(a, 6);
        tap(child(a, "Сборная школы").findViewById(R.id.front));
        awaitShown(a, TrenGroupFragment.class);
        // Every member of both pages begins the training.
        awaitRows(a, 7);
        tap(a.findViewById(R.id.bird));
        press("Хотите начать тренировку?", BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Иван Петров -", "Дарья Орлова -", "Артём Волков -", "Кирилл Белов -",
                "Максим Егоров -", "Тимофей Кузьмин -", "Глеб Никитин -"), awaitMembers(a, 7));
        // The begin request lists the members in the order the report shows them, with the same
        // ids.
        assertEquals("104,102,106,108,110,101,1", sent("/social/post_begin_training").get(0).param("members"));
        // The report's comment and a photo.
        tap(a.findViewById(R.id.edit_report_comment));
        awaitShown(a, AddTrainingCommentFragment.class);
        ((TextView) a.findViewById(R.id.news_text)).setText("Старты и повороты");
        pick(a, "pool.png");
        // The picked photo appears in the comment screen's grid before it is confirmed.
        assertEquals(1, ((GridView) a.findViewById(R.id.photos)).getCount());
        tap(a.findViewById(R.id.bird));
        awaitMembers(a, 7);
        assertEquals("Старты и повороты", text(a, R.id.report_comment));
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.report_pics)).getChildCount());
        // Left and come back to, the report shows its photo once.
        ctl.pause().stop();
        ctl.restart().resume();
        // Any upload or reload started by the restart must finish before the rows are read.
        AndroidHost.awaitRequests(30000);
        awaitMembers(a, 7);
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.report_pics)).getChildCount());
        // Иван's mark, comment and photo.
        tap(member(a, 0));
        tap(member(a, 0).findViewById(R.id.edit));
        awaitShown(a, AddTrainingCommentFragment.class);
        assertEquals("Петров Иван", text(a, R.id.sporttype_name));
        ((Spinner) a.findViewById(R.id.score)).setSelection(4);
        ((TextView) a.findViewById(R.id.news_text)).setText("Хороший старт");
        pick(a, "start.png");
        tap(a.findViewById(R.id.bird));
        assertEquals(Arrays.asList("Иван Петров 4", "Дарья Орлова -", "Артём Волков -", "Кирилл Белов -",
                "Максим Егоров -", "Тимофей Кузьмин -", "Глеб Никитин -"), awaitMembers(a, 7));
        tap(member(a, 0));
        assertEquals("Хороший старт", text(member(a, 0), R.id.comment));
        assertEquals(1, ((LinearLayout) member(a, 0).findViewById(R.id.user_pics)).getChildCount());
        // Ended and sent; the photos go first, over https.
        AlertDialog what = end(a);
        // Ending marks the local report as ended and ends the training on the backend before the
        // send is chosen.
        assertTrue(reports().get(0).isIs_end());
        assertFalse(state("trainings", "id", 2).path("end").isNull());
        tap(what.getButton(BUTTON_POSITIVE));
        awaitShown(a, TrenGroupFragment.class);
        // A successful send clears all four local tables.
        assertEquals(0, stored());
        List<Request> uploads = sent("/social/post_image_file");
        // One upload for the report's photo and one for the member's photo.
        assertEquals(2, uploads.size());
        assertTrue(uploads.get(0).isHttps());
        // The second upload sends notify 0 together with the token the backend stores for user 3.
        assertEquals("0 " + state("users", "id", 3).path("token").asText(),
                uploads.get(1).param("notify") + " " + uploads.get(1).param("token"));
        ArrayNode photos = backend.array("photos");
        // The newest two photos are the report's photo and the member's photo, in upload order.
        JsonNode p1 = photos.get(photos.size() - 2);
        JsonNode p2 = photos.get(photos.size() - 1);
        assertEquals("image/png", backend.file(p1.path("file").asText()).contentType);
        ObjectNode report = state("reports", "training_id", 2);
        assertEquals("Старты и повороты [" + p1.path("id") + "]", report.path("comment").asText() + " " + report.path("photos"));
        // Students are sent sorted by id ascending; those without a mark have score 0, a null
        // comment and no photos.
        assertEquals("[{\"id\":1,\"score\":4,\"comment\":\"Хороший старт\",\"photos\":[" + p2.path("id") + "]},"
                + "{\"id\":101,\"score\":0,\"comment\":null,\"photos\":[]},{\"id\":102,\"score\":0,\"comment\":null,\"photos\":[]},"
                + "{\"id\":104,\"score\":0,\"comment\":null,\"photos\":[]},{\"id\":106,\"score\":0,\"comment\":null,\"photos\":[]},"
                + "{\"id\":108,\"score\":0,\"comment\":null,\"photos\":[]},{\"id\":110,\"score\":0,\"comment\":null,\"photos\":[]}]",
                report.path("students").toString());
    }

    @Test
    public void storedReportOutlivesTheScreenAndAFailedSend() throws Exception {
        SocialActivity a = students();
        awaitRows(a, 12);
        tap(child(a, "Петров Иван").findViewById(R.id.check_stud));
        tap(a.findViewById(R.id.bird));
        // Declining to save a group still leads on to starting the training.
        press("Хотите сохранить выбранных воспитанников в отдельную группу?", BUTTON_NEGATIVE);
        press("Хотите начать тренировку?", BUTTON_POSITIVE);
        awaitMembers(a, 1);
        // With a report stored, the drawer's "training" opens the report.
        menu(a, 5);
        menu(a, 2);
        awaitMembers(a, 1);
        tap(a.findViewById(R.id.edit_report_comment));
        awaitShown(a, AddTrainingCommentFragment.class);
        pick(a, "team.png");
        tap(a.findViewById(R.id.bird));
        awaitMembers(a, 1);
        AlertDialog what = end(a);
        // The stand-in refuses the report: the uploaded photo keeps its id, the report stays.
        synchronized (backend.lock()) {
            // Clearing the training's end makes the backend refuse the report.
            state("trainings", "id", 2).putNull("end");
        }
        tap(what.getButton(BUTTON_POSITIVE));
        await("error toast", new Callable<Boolean>() {
            public Boolean call() {
                return "Ошибка при посылке отчета! Попробуйте повторить операцию.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The report, its member and its photo all stay stored: 1 + 1 + 1.
        assertEquals(3, stored());
        // The photo uploaded before the refusal keeps its server id, which is why no second upload
        // is expected later.
        assertTrue(reports().get(0).getPhotos().iterator().next().getServer_id() > 0);
        synchronized (backend.lock()) {
            // Setting an end again lets the next send be accepted.
            state("trainings", "id", 2).put("end", "2024-05-20 11:00:00");
        }
        // Opened again, the ended report asks at once; sent again, the photo is not uploaded twice.
        menu(a, 5);
        menu(a, 2);
        // An ended report asks what to do as soon as training is opened.
        press("Что сделать с отчетом?", BUTTON_POSITIVE);
        await("report cleared", new Callable<Boolean>() {
            public Boolean call() {
                return stored() == 0;
            }
        });
        // The photo already has a server id, so only the first send uploaded it.
        assertEquals(1, sent("/social/post_image_file").size());
        // The refused post and the accepted post make two report requests.
        assertEquals(2, sent("/social/post_report").size());
        assertEquals(2, backend.array("reports").size());
        // With nothing stored, training opens the students again.
        menu(a, 2);
        awaitShown(a, TrenStudentsFragment.class);
    }
}
