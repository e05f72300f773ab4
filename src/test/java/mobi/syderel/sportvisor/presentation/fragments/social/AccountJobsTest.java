/*
 * Drives the app's account and navigation screens under Robolectric, using taps, typed text and
 * dialogs, and checks the results against an in-process backend. The static helpers set views
 * directly and then drain the main looper, so each assertion sees the UI after posted work has
 * run. When a login or registration restarts the activity, restart captures the new intent and the
 * test starts it itself. Each test checks three things: what the screens show, what DbLoginInfo
 * and DbSavedValue persist, and the users and requests the backend recorded. A test that stops the
 * backend must start it again in a finally block, or the tests after it would lose their server.
 */
package mobi.syderel.sportvisor.presentation.fragments.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.Request;
import mobi.syderel.sportvisor.AppTest;
import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbSavedValue;
import mobi.syderel.sportvisor.presentation.activities.CalendarActivity;
import mobi.syderel.sportvisor.presentation.activities.RatingActivity;
import mobi.syderel.sportvisor.presentation.activities.ResultActivity;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.activities.VideoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account and navigation. */
public class AccountJobsTest extends AppTest {

    /**
     * Login of an existing account: the password swim2005 is accepted and swim2004 is refused, as
     * the tests below show.
     */
    private static final String IVAN = "ivan.petrov@mail.example";

    /**
     * Casts to TextView, so the id must name a TextView or a subclass such as EditText or Button.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly rather than sending key events; attached TextWatchers still fire,
     * which is how the tests see the button states change.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * performClick runs the listener at once; anything it posts, such as fragment transactions,
     * waits on the main looper.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Draining the looper here lets those posted tasks finish before the caller asserts;
        // without it, the next check would see the old screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent a login or registration restarts the activity with. */
    private static Intent restart(final Activity a) {
        // A one-element array lets the anonymous Callable hand the found intent back, since it can
        // only capture final locals.
        final Intent[] next = new Intent[1];
        await("restart", new Callable<Boolean>() {
            public Boolean call() {
                // Robolectric's getNextStartedActivity removes the intent it returns, so each poll
                // consumes at most one started intent.
                next[0] = shadowOf(a).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // Returns the intent from the poll that ended the wait.
        return next[0];
    }

    /** Opens the drawer with its button and taps the row at that position. */
    private static void drawer(Activity a, int position) {
        // Opens the drawer first so that its list is showing when the row is clicked.
        tap(a, R.id.drawer_button);
        frames(a);
        ((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, position, 0);
        frames(a);
    }

    /** Fills the shown registration form; the role tab (0: none) and then the date come last. */
    private static void fill(Activity a, int role, String email, String lastname, String firstname, int year) {
        // Registration needs the city list loaded before anything is typed; otherwise the tap on
        // city2 below would pick nothing.
        final TextView city2 = (TextView) a.findViewById(R.id.city2);
        await("cities", new Callable<Boolean>() {
            public Boolean call() {
                return city2.getText().length() > 0;
            }
        });
        type(a, R.id.email, email);
        type(a, R.id.sname, lastname);
        type(a, R.id.name, firstname);
        ((Spinner) a.findViewById(R.id.gender)).setSelection(1);
        // A city given by a deep link is kept; tapping city2 would replace it.
        if (text(a, R.id.city).isEmpty()) tap(a, R.id.city2);
        // Picks swimming as the sport, which is stored as sport_type_id 1.
        tap(a, R.id.swimming);
        type(a, R.id.password, "pass123");
        type(a, R.id.pass2, "pass123");
        // A role of 0 taps no tab, which leaves the register button disabled until a tab is
        // chosen.
        if (role != 0) tap(a, role);
        // The date comes last, through the picker dialog that tapping the date field opens.
        tap(a, R.id.date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 3 is April: the year 1980 shows as 12.04.1980 and is stored as
        // 1980-04-12.
        picker.updateDate(year, 3, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the looper so the picker's listener writes the date into the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the latest alert dialog carries exactly this message, and returns it so its
     * buttons can be pressed.
     */
    private static AlertDialog awaitDialog(final String message) {
        await(message, new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // String.valueOf turns a missing message into a non-matching string, so the
                // comparison cannot throw.
                return d != null && message.equals(String.valueOf(shadowOf(d).getMessage()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Looks up a stored user by login; a refused registration leaves no entry, and the result is
     * then null.
     */
    private ObjectNode user(String login) {
        return Backend.find(backend.array("users"), "login", login);
    }

    @Test
    public void bottomBarOpensEachSection() {
        // Every click happens on this first activity, and each started intent is launched
        // separately to inspect the section it opens.
        Activity social = startApp();
        int[] buttons = {R.id.social_button, R.id.result_button, R.id.rating_button, R.id.calendar_button, R.id.video_button};
        List<Class<?>> opened = Arrays.<Class<?>>asList(SocialActivity.class, ResultActivity.class, RatingActivity.class,
                CalendarActivity.class, VideoActivity.class);
        // The social button is already selected on the start screen.
        assertTrue(social.findViewById(R.id.social_button).isSelected());
        for (int i = 0; i < buttons.length; i++) {
            social.findViewById(buttons[i]).performClick();
            // i = 0 clicks the social button itself, which still starts a new SocialActivity.
            Activity section = startActivity(shadowOf(social).getNextStartedActivity());
            assertEquals(opened.get(i), section.getClass());
            // Each section marks its own bottom button as selected.
            assertTrue(section.findViewById(buttons[i]).isSelected());
        }
    }

    @Test
    public void logsInAndOpensTheNews() {
        // The parent logs in by phone: the '+' of the login reaches the stand-in as a space.
        Activity news = login("+79161234567", "mama1978");
        // A successful login lands on the news fragment, with the drawer button visible.
        assertTrue(shown(news) instanceof NewsFragment);
        assertEquals("НОВОСТИ", text(news, R.id.sporttype_name));
        assertEquals(View.VISIBLE, news.findViewById(R.id.drawer_button).getVisibility());
        // The login is saved for the next start, and the token and role come from the backend's
        // reply.
        assertEquals("+79161234567", DbSavedValue.getValueFromDb("login"));
        assertEquals("tok2-4b81d0f5", DbLoginInfo.getInfo().getToken());
        assertEquals("parent", DbLoginInfo.getInfo().getRole());
        // Two headers, then friends, messages, news, groups, invite, exit: no training but for a coach.
        assertEquals(8, ((ListView) news.findViewById(R.id.left_drawer)).getCount());
    }

    @Test
    public void loginNeedsBothFieldsAndTheRightPassword() {
        // Before any login the title is the authorization one and the drawer button is hidden.
        Activity a = startApp();
        assertEquals("АВТОРИЗАЦИЯ", text(a, R.id.sporttype_name));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.drawer_button).getVisibility());
        View button = a.findViewById(R.id.login_button);
        // The button stays disabled until both the login and the password fields have text.
        assertFalse(button.isEnabled());
        type(a, R.id.login, IVAN);
        assertFalse(button.isEnabled());
        type(a, R.id.password, "swim2004");
        assertTrue(button.isEnabled());
        tap(a, R.id.login_button);
        // A wrong password and an unknown login both produce the same toast.
        awaitToast("Ошибка регистрации. Проверьте логин или пароль");
        type(a, R.id.login, "nobody@mail.example");
        type(a, R.id.password, "swim2005");
        tap(a, R.id.login_button);
        awaitToast("Ошибка регистрации. Проверьте логин или пароль");
        // A refused login stores no session, no saved login and starts no activity.
        assertNull(DbLoginInfo.getInfo());
        assertNull(DbSavedValue.getValueFromDb("login"));
        assertNull(shadowOf(a).getNextStartedActivity());
        // Clearing the password disables the button again.
        type(a, R.id.password, "");
        assertFalse(button.isEnabled());
        // A login lost on its way leaves the button ready for another try.
        type(a, R.id.password, "swim2005");
        // Stopping the backend makes the request fail on its way; the finally block starts the
        // backend again for later tests.
        Backend.stop();
        try {
            tap(a, R.id.login_button);
            awaitToast("Ошибка регистрации. Проверьте логин или пароль");
            // After the failure the button is enabled again, so the user can retry.
            assertTrue(button.isEnabled());
        } finally {
            Backend.start();
        }
    }

    @Test
    public void restoresThePasswordByMailOrPhone() {
        // The login typed on the auth screen is carried over to the restore form.
        Activity a = startApp();
        type(a, R.id.login, IVAN);
        tap(a, R.id.restore);
        assertTrue(shown(a) instanceof PassRestoreFragment);
        assertEquals(IVAN, text(a, R.id.login));
        tap(a, R.id.login_button);
        awaitToast("Проверьте Вашу почту.");
        type(a, R.id.login, "nobody@mail.example");
        tap(a, R.id.login_button);
        awaitToast("Проверьте правильность указанного адреса e-mail!");
        // Decline switches the form to phone mode, and the login field is reset to the country
        // prefix.
        tap(a, R.id.decline);
        assertEquals("+7", text(a, R.id.login));
        type(a, R.id.login, "+79161234567");
        tap(a, R.id.login_button);
        awaitToast("Проверьте входящие смс-сообщения.");
        type(a, R.id.login, "+70000000000");
        tap(a, R.id.login_button);
        awaitToast("Проверьте правильность указанного телефона!");
        // Every attempt, whether it succeeds or fails, sends one post_remind request; the phone
        // numbers travel in the same email parameter.
        List<String> sent = new ArrayList<String>();
        for (Request r : backend.requests()) {
            if (r.path().equals("/social/post_remind")) sent.add(r.param2("email"));
        }
        assertEquals(Arrays.asList(IVAN, "nobody@mail.example", "+79161234567", "+70000000000"), sent);
    }

    @Test
    public void registersACoach() {
        Activity a = startApp();
        tap(a, R.id.reg);
        assertTrue(shown(a) instanceof RegisterFragment);
        assertEquals("РЕГИСТРАЦИЯ", text(a, R.id.sporttype_name));
        // couch_tab registers the account with the coach role.
        fill(a, R.id.couch_tab, "a.volkov@mail.example", "Волков", "Андрей", 1980);
        // The city picked goes once another country is chosen, and is picked again.
        tap(a, R.id.ukrain);
        // Picking another country clears the chosen city and disables the button until a city is
        // picked again.
        await("Ukraine's cities", () -> text(a, R.id.city2).equals("Харьков"));
        assertEquals("", text(a, R.id.city));
        assertFalse(a.findViewById(R.id.login_button).isEnabled());
        tap(a, R.id.russia);
        await("Russia's cities", () -> text(a, R.id.city2).equals("Санкт-Петербург"));
        // After returning to the first country, the city must be tapped again.
        tap(a, R.id.city2);
        assertEquals("Россия", text(a, R.id.country));
        assertEquals("Санкт-Петербург", text(a, R.id.city));
        assertEquals("Плавание", text(a, R.id.sporttype));
        assertEquals("12.04.1980", text(a, R.id.date));
        tap(a, R.id.login_button);
        // A successful registration restarts the activity into the news screen.
        Activity news = startActivity(restart(a));
        ObjectNode u = user("a.volkov@mail.example");
        // The stored record maps the first country, its city and swimming to ids 1, 2 and 1.
        assertEquals("Андрей Волков coach male 1980-04-12 1 2 1 pass123", u.path("firstname").asText() + " "
                + u.path("lastname").asText() + " " + u.path("role").asText() + " " + u.path("gender").asText() + " "
                + u.path("birthday").asText() + " " + u.path("country_id").asInt() + " " + u.path("city_id").asInt()
                + " " + u.path("sport_type_id").asInt() + " " + u.path("password").asText());
        assertEquals("a.volkov@mail.example", DbSavedValue.getValueFromDb("login"));
        assertTrue(shown(news) instanceof NewsFragment);
        // A coach's drawer starts with "training".
        assertEquals(9, ((ListView) news.findViewById(R.id.left_drawer)).getCount());
    }

    @Test
    public void registerButtonRulesAndRefusals() {
        Activity a = startApp();
        tap(a, R.id.reg);
        // Иван Петров 2005 is claimed by his own account: nothing is proposed and the login exists.
        fill(a, 0, IVAN, "Петров", "Иван", 2005);
        View button = a.findViewById(R.id.login_button);
        // With no role tab chosen, the form is incomplete and the button stays disabled.
        assertFalse(button.isEnabled());
        tap(a, R.id.sportsmen_tab);
        assertTrue(button.isEnabled());
        // A mismatched confirmation puts an error on the field and disables the button.
        type(a, R.id.pass2, "pass124");
        assertFalse(button.isEnabled());
        assertEquals("Пароль не совпадает!", ((EditText) a.findViewById(R.id.pass2)).getError().toString());
        type(a, R.id.pass2, "pass123");
        // Emptying any required field disables the button too.
        type(a, R.id.name, "");
        assertFalse(button.isEnabled());
        type(a, R.id.name, "Иван");
        assertTrue(button.isEnabled());

        tap(a, R.id.login_button);
        // The email field is locked while the request is pending, and pressing the dialog's
        // positive button unlocks it.
        assertFalse(a.findViewById(R.id.email).isEnabled());
        awaitDialog("Пользователь с таким логином уже зарегистрирован").getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.email).isEnabled());

        // A blank password is refused with an error status: the dialog shows the general text.
        type(a, R.id.email, "new@mail.example");
        // Passwords made only of a space still satisfy the form, so the refusal comes from the
        // backend.
        type(a, R.id.password, " ");
        type(a, R.id.pass2, " ");
        tap(a, R.id.login_button);
        awaitDialog("Неизвестная ошибка регистрации!");
        // The refused registration leaves no stored user.
        assertNull(user("new@mail.example"));
    }

    @Test
    public void sportsmanClaimsTheProposedAthlete() {
        Activity a = startApp();
        tap(a, R.id.reg);
        // A sportsman born in 2005 gets a proposal screen of matching athletes before the account
        // is created.
        fill(a, R.id.sportsmen_tab, "d.kozlov@mail.example", "Козлов", "Дмитрий", 2005);
        tap(a, R.id.login_button);
        awaitShown(a, PeopleProposalFragment.class);
        // Back on the form, what was typed stands; sent again.
        back(a);
        // Going back returns to the form with its values kept, including the picked date.
        awaitShown(a, RegisterFragment.class);
        assertEquals("12.04.2005", text(a, R.id.date));
        // The role tab is tapped again before the form is sent a second time.
        tap(a, R.id.sportsmen_tab);
        tap(a, R.id.login_button);
        awaitShown(a, PeopleProposalFragment.class);
        // Draining the looper lays out the proposal list, so getChildAt(0) returns a real row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Возможно это Вы?", text(a, R.id.sporttype_name));
        ListView list = (ListView) a.findViewById(R.id.proposals);
        // Exactly one athlete matches.
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Дмитрий Козлов", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Россия, Казань, 2005 г.р.", ((TextView) row.findViewById(R.id.addinfo)).getText().toString());
        ((CheckBox) row.findViewById(R.id.checkPeople)).performClick();
        tap(a, R.id.login_button);
        Activity news = startActivity(restart(a));
        assertTrue(shown(news) instanceof NewsFragment);
        // The stored user lists the linked athlete id in its athletes array.
        assertEquals("[3]", user("d.kozlov@mail.example").path("athletes").toString());
        assertEquals("sportsman 2005-04-12", user("d.kozlov@mail.example").path("role").asText() + " "
                + user("d.kozlov@mail.example").path("birthday").asText());
    }

    @Test
    public void aRefusedClaimCanBeSentAgain() {
        Activity a = startApp();
        tap(a, R.id.reg);
        // The login already exists, so the refusal comes only when the claim is sent.
        fill(a, R.id.sportsmen_tab, IVAN, "Козлов", "Дмитрий", 2005);
        tap(a, R.id.login_button);
        awaitShown(a, PeopleProposalFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        tap(a, R.id.login_button);
        awaitDialog("Пользователь с таким логином уже зарегистрирован");
        // After the refusal the button is enabled again, so the claim can be sent once more.
        assertTrue(a.findViewById(R.id.login_button).isEnabled());
    }

    @Test
    public void logsOut() {
        Activity a = login(IVAN, "swim2005");
        // Row 7 is exit: it clears the session and opens the auth screen with the login prefilled.
        drawer(a, 7);
        assertNull(DbLoginInfo.getInfo());
        Activity auth = startActivity(shadowOf(a).getNextStartedActivity());
        assertTrue(shown(auth) instanceof AuthFragment);
        assertEquals(IVAN, text(auth, R.id.login));
    }

    @Test
    public void drawerOpensEachScreenAndShowsTheUser() {
        Activity a = login("s.smirnov@mail.example", "trener77");
        // The stored user is changed under the backend's lock, so the change does not race a
        // request being served.
        synchronized (backend.lock()) {
            user("s.smirnov@mail.example").put("avatar", "ava_default.png");
        }
        ListView menu = (ListView) a.findViewById(R.id.left_drawer);
        List<Class<?>> screens = Arrays.<Class<?>>asList(TrenStudentsFragment.class, FriendsFragment.class,
                DialogsFragment.class, NewsFragment.class, GroupsFragment.class, InviteFragment.class);
        // Rows 2 to 7 open the coach's screens in order, and each click leaves its row checked.
        for (int i = 0; i < screens.size(); i++) {
            drawer(a, i + 2);
            awaitShown(a, screens.get(i));
            assertEquals(i + 2, menu.getCheckedItemPosition());
        }
        assertEquals("ПРИГЛАШЕНИЕ", text(a, R.id.sporttype_name));
        // Opening the drawer fetched the user again; the new avatar is stored and shown.
        final ImageView avatar = (ImageView) menu.findViewById(R.id.image);
        // Only a later fetch of the user can return the changed avatar, so the test waits for both
        // the stored path and the drawn image.
        await("the new avatar stored and shown", () -> DbLoginInfo.getInfo().getAvatar().endsWith("/files/ava_default.png")
                && avatar.getDrawable() != null);
        assertEquals("Сергей Смирнов", ((TextView) menu.findViewById(R.id.title)).getText().toString());
        assertNotNull(menu.findViewById(R.id.search_text));
        tap(a, R.id.drawer_button);
        frames(a);
        // The profile control in the drawer header opens the user's own profile.
        menu.findViewById(R.id.profile).performClick();
        frames(a);
        awaitShown(a, ProfileFragment.class);
    }

    @Test
    public void deepLinksOpenTheRegistrationFormAndAProfile() {
        startApp();
        // Extras prefill the registration form: the name, the surname and a country and city given
        // by name.
        Intent register = new Intent(RuntimeEnvironment.getApplication(), SocialActivity.class)
                .putExtra("register", true).putExtra("name", "Андрей").putExtra("sname", "Коваленко")
                .putExtra("year", 2005).putExtra("city", "Киев").putExtra("country", "Украина").putExtra("sporttype", 1);
        Activity a = startActivity(register);
        assertTrue(shown(a) instanceof RegisterFragment);
        assertEquals("Андрей Коваленко", text(a, R.id.name) + " " + text(a, R.id.sname));
        // The given country stands, and the given city once that country's cities arrive.
        fill(a, R.id.parent_tab, "a.kovalenko@mail.example", "Коваленко", "Андрей", 2005);
        // The given country and city survive the form filling, because fill skips the city tap
        // when the city is already set.
        assertEquals("Украина Киев", text(a, R.id.country) + " " + text(a, R.id.city));
        tap(a, R.id.login_button);
        assertTrue(shown(startActivity(restart(a))) instanceof NewsFragment);
        // The given country and city are stored as ids 2 and 5.
        assertEquals("2 5", user("a.kovalenko@mail.example").path("country_id").asInt() + " "
                + user("a.kovalenko@mail.example").path("city_id").asInt());
        // Clearing the session makes the deep link below open the auth screen first.
        DbLoginInfo.clear();

        ActivityController<SocialActivity> link = Robolectric.buildActivity(SocialActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SocialActivity.class).putExtra("user", 2)).setup();
        assertTrue(shown(link.get()) instanceof AuthFragment);
        type(link.get(), R.id.login, IVAN);
        type(link.get(), R.id.password, "swim2005");
        tap(link.get(), R.id.login_button);
        ActivityController<SocialActivity> profile = Robolectric.buildActivity(SocialActivity.class,
                restart(link.get())).setup();
        awaitShown(profile.get(), ProfileFragment.class);
        assertEquals(2, shown(profile.get()).getArguments().getInt("user"));
        // Coming back to the activity keeps the one profile instead of stacking another.
        int depth = profile.get().getSupportFragmentManager().getBackStackEntryCount();
        // Running the activity through a pause and a resume must not push another profile onto the
        // back stack.
        profile.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(depth, profile.get().getSupportFragmentManager().getBackStackEntryCount());
    }
}
