/*
 * Runs one app start end to end and prints it for a person to read. It starts the local Backend
 * server and binds RoboSpice's service, builds LoadActivity, and reports which of its four
 * coloured steps became visible. It then follows the activity LoadActivity starts and prints the
 * texts that screen shows. If a dialog appears instead, or nothing is started, it prints the
 * dialog's title and message or says so, and stops; no assertion is made.
 */
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.Backend;
import host.AndroidHost;
import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.presentation.activities.LoadActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as Android would, in Robolectric, against the backend stand-in, and
 * prints what each screen shows. Run with `mvn -q test -Pstart`.
 */
@RunWith(AndroidHost.Runner.class)
public class Start {

    @Test
    public void start() {
        // Both must be in place before LoadActivity is built, since the app can send requests as
        // soon as it starts.
        Backend.start();
        AndroidHost.bindSpiceService();

        final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        System.out.println("== LoadActivity");
        final int[] steps = {R.id.blue, R.id.red, R.id.yellow, R.id.green};
        final String[] names = {"blue", "red", "yellow", "green"};
        for (int i = 0; i < steps.length; i++) {
            final View step = load.findViewById(steps[i]);
            // Each step gets up to 15 s, and a dialog ends the wait early. A step is reported only
            // if it really became visible.
            if (AndroidHost.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return step.getVisibility() == View.VISIBLE || ShadowDialog.getLatestDialog() != null;
                }
            }, 15000) && step.getVisibility() == View.VISIBLE) {
                System.out.println("load step " + (i + 1) + " shown (" + names[i] + ")");
            }
        }
        // A one-element array lets the anonymous Callable hand back the intent it polled.
        final Intent[] next = new Intent[1];
        AndroidHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(load).getNextStartedActivity();
                return next[0] != null || ShadowDialog.getLatestDialog() != null;
            }
        }, 15000);
        if (next[0] == null) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            System.out.println(dialog == null ? "LoadActivity opened nothing" : "dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            return;
        }
        // The class comes from the intent's component name, so whichever screen LoadActivity
        // chooses can be followed. The 3 s of looper time let its first answers arrive before the
        // screen is described.
        Activity main = Robolectric.buildActivity(classOf(next[0]), next[0]).setup().get();
        AndroidHost.run(3000);
        System.out.println("== " + main.getClass().getSimpleName());
        System.out.print(AndroidHost.describe(main.getWindow().getDecorView()));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
