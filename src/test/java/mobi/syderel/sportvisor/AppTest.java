/*
 * Base for the app's Robolectric tests. Before each test a fresh Backend is started and reset and
 * the Spice service is bound; after it, outstanding requests are awaited before the application is
 * terminated. Tests drive the app through static helpers: taps and back presses idle the main
 * looper, menu plays drawer frames, and every wait goes through AndroidHost.waitFor with a
 * condition and a time limit. Moving to another screen means reading the started intent from the
 * current activity's shadow and building that activity with startActivity.
 */
package mobi.syderel.sportvisor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;
import host.AndroidHost;
import mobi.syderel.sportvisor.presentation.activities.LoadActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the backend stand-in runs with its state reloaded from its data file, and the
 * host's part of RoboSpice's service is played as the start plays it.
 */
@RunWith(AndroidHost.Runner.class)
public abstract class AppTest {

    /**
     * Replaced before every test; subclasses edit its data and read its request log through it.
     */
    protected Backend backend;

    @Before
    public void startHost() {
        // reset runs right after start, so edits an earlier test made to the data never reach this
        // one.
        backend = Backend.start();
        backend.reset();
        AndroidHost.bindSpiceService();
    }

    @After
    public void stopApp() {
        // Waits up to 30 s for pending requests, so none is still running when onTerminate tears
        // the application down.
        AndroidHost.awaitRequests(30000);
        ((ACP) RuntimeEnvironment.getApplication()).onTerminate();
    }

    /** The start: LoadActivity loads the dictionaries and opens SocialActivity, which is returned. */
    protected Activity startApp() {
        // Robolectric does not build an activity that another one starts, so the intent is taken
        // from the shadow and built through startActivity.
        final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // A one-element array lets the anonymous Callable hand the intent out, because locals it
        // captures must be final.
        final Intent[] next = new Intent[1];
        await("LoadActivity opens the next screen", new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(load).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return startActivity(next[0]);
    }

    /**
     * The start, then a login through the auth screen as a person does it; returns the
     * SocialActivity the login restarts, which shows the news.
     */
    protected Activity login(String login, String password) {
        final Activity auth = startApp();
        ((EditText) auth.findViewById(R.id.login)).setText(login);
        ((EditText) auth.findViewById(R.id.password)).setText(password);
        auth.findViewById(R.id.login_button).performClick();
        final Intent[] next = new Intent[1];
        await("the login opens the news", new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(auth).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return startActivity(next[0]);
    }

    /** Starts the activity an intent of the app names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startActivity(Intent intent) {
        try {
            // Needs an explicit intent: the class is loaded by its component's name, so an intent
            // without a component cannot be started here.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(c, intent).setup().get();
            AndroidHost.run(100);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The display's part: frames drawn while the clock runs, so the drawer slides and reports it. */
    protected static void frames(Activity a) {
        View root = a.getWindow().getDecorView();
        // The canvas is an offscreen ARGB_8888 bitmap of the decor view's size; 40 draws with 20
        // ms of looper time each cover 800 ms.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper until the condition holds; fails the test after ten seconds. */
    protected static void await(String what, Callable<Boolean> condition) {
        assertTrue("timed out waiting for: " + what, AndroidHost.waitFor(condition, 10000));
    }

    /** Waits for a toast; a refused request is tried again by RoboSpice, so this may take long. */
    protected static void awaitToast(final String toast) {
        // Only the latest toast is compared, and the limit is 30 s rather than await's ten.
        assertTrue(toast, AndroidHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 30000));
        // Clearing afterwards means a later wait for the same text needs a new toast.
        ShadowToast.reset();
    }

    protected static void tap(View v) {
        v.performClick();
        // idle runs only tasks already due, not delayed ones, so the click's immediate effects are
        // in place when tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void back(Activity a) {
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer's row at that position. */
    protected static void menu(Activity a, int position) {
        tap(a.findViewById(R.id.drawer_button));
        // The row is clicked between two runs of frames. The click passes no row view and id 0, so
        // only the position reaches the listener.
        frames(a);
        ((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, position, 0);
        frames(a);
    }

    /** The screen the activity shows in its container. */
    protected static Fragment shown(Activity a) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until that screen is shown with its view, and returns it. */
    protected static Fragment awaitShown(final Activity a, final Class<?> screen) {
        await(screen.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                // The view check matters because a fragment can sit in the container before its
                // view is created.
                return screen.isInstance(shown(a)) && shown(a).getView() != null;
            }
        });
        return shown(a);
    }

    /** A view of the shown screen. */
    protected static View view(Activity a, int id) {
        return shown(a).getView().findViewById(id);
    }

    /** The values of some arguments, space-separated ("" for a missing one). */
    protected static String str(Bundle args, String... keys) {
        StringBuilder sb = new StringBuilder();
        // A missing key still adds a separator: keys a and b, with only a set to 1, give "1 ".
        for (String k : keys) sb.append(sb.length() > 0 ? " " : "").append(args.containsKey(k) ? args.get(k) : "");
        return sb.toString();
    }
}
