/*
 * Runs LoadActivity twice against the backend. With the backend running, the start must fill the
 * dictionary tables and end on SocialActivity showing the auth screen. After Backend.stop, it must
 * show the internet dialog and open nothing. The second test restarts the backend in finally, so
 * the @After drain and later tests find it up.
 */
package mobi.syderel.sportvisor.presentation.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.Backend;
import host.AndroidHost;
import mobi.syderel.sportvisor.AppTest;
import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DbHelperFactory;
import mobi.syderel.sportvisor.presentation.fragments.social.AuthFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start. */
public class LoadActivityTest extends AppTest {

    @Test
    public void startLoadsDictionariesAndShowsTheAuthScreen() throws Exception {
        Activity social = startApp();

        assertEquals(8, DbHelperFactory.getHelper().getSporttypeDAO().countOf());
        assertTrue(DbHelperFactory.getHelper().getRatingTypeDAO().countOf() > 0);
        assertTrue(social instanceof SocialActivity);
        assertTrue(((SocialActivity) social).getSupportFragmentManager().findFragmentById(R.id.container) instanceof AuthFragment);
        // The title area shows the auth heading instead of a sport name.
        assertEquals("АВТОРИЗАЦИЯ", ((TextView) social.findViewById(R.id.sporttype_name)).getText().toString());
    }

    @Test
    public void showsTheFourStepsThenWithoutTheBackendTheInternetDialog() {
        final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // Only the green step is awaited; once it is visible, the other three must be visible too.
        await("the four steps", new Callable<Boolean>() {
            public Boolean call() {
                return load.findViewById(R.id.green).getVisibility() == View.VISIBLE;
            }
        });
        for (int id : new int[]{R.id.blue, R.id.red, R.id.yellow}) assertEquals(View.VISIBLE, load.findViewById(id).getVisibility());
        await("SocialActivity opened", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(load).getNextStartedActivity() != null;
            }
        });
        // Left behind, so going back from the main screen leaves the app.
        assertTrue(load.isFinishing());

        // Stopping the backend makes the dictionary load fail for the next LoadActivity.
        Backend.stop();
        try {
            final LoadActivity offline = Robolectric.buildActivity(LoadActivity.class).setup().get();
            await("the dialog", new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != null;
                }
            });
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Для работы этого приложения требуется интернет!", shadowOf(dialog).getMessage().toString());
            // The blue step stays hidden while offline.
            assertEquals(View.INVISIBLE, offline.findViewById(R.id.blue).getVisibility());
            AndroidHost.run(100);
            // Even after a further run nothing is started, so the dialog is the only way on.
            assertNull(shadowOf(offline).getNextStartedActivity());
            // The positive button finishes LoadActivity, as the isFinishing check below shows.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AndroidHost.run(50);
            assertTrue(offline.isFinishing());
        } finally {
            Backend.start();
        }
    }
}
