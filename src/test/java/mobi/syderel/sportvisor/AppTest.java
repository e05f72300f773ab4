package mobi.syderel.sportvisor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.Backend;
import host.AndroidHost;

import static org.junit.Assert.assertTrue;

/**
 * Base of the tests: the backend stand-in runs with its state reloaded from its data file, and the
 * host's part of RoboSpice's service is played as the start plays it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;

    @Before
    public void startHost() {
        backend = Backend.start();
        backend.reset();
        AndroidHost.bindSpiceService();
    }

    @After
    public void stopApp() {
        ((ACP) RuntimeEnvironment.getApplication()).onTerminate();
    }

    /** Runs the main looper until the condition holds; fails the test after ten seconds. */
    protected static void await(String what, Callable<Boolean> condition) {
        assertTrue("timed out waiting for: " + what, AndroidHost.waitFor(condition, 10000));
    }
}
