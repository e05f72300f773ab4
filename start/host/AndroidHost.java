/*
 * Supplies under Robolectric the device behaviour the app depends on. A custom runner keeps the
 * app's own org.apache.http classes, and bindSpiceService hands the app a real RoboSpice service
 * whose listener tracks requests. The wait helpers pump the main looper so replies posted from
 * worker threads actually run. waitFor is the common loop that run and awaitRequests build on, and
 * awaitRequests reads the pending set the listener keeps, so bindSpiceService must come first.
 * describe flattens a view tree into text for printing.
 */
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.SpiceServiceAdapter;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android plays on a device and Robolectric does not: RoboSpice's service is
 * started and handed to the app when it binds, and the main looper is run while replies come back
 * on worker threads. Used by the start and by the tests.
 */
public class AndroidHost {

    /**
     * Runs the app as the start and the tests do. The app bundles httpclient 4.5, whose classes
     * the sandbox would otherwise take from android-all's old framework copy of org.apache.http
     * (its https uploads then fail with an IncompatibleClassChangeError).
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> c) throws InitializationError {
            super(c);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod m) {
            // The trailing dot limits the exclusion to org.apache.http and its subpackages.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m))
                    .doNotAcquirePackage("org.apache.http.").build();
        }
    }

    /** The requests the service has taken whose answers have not yet run on the main thread. */
    private static final Set<Object> pending = Collections.synchronizedSet(new HashSet<Object>());

    /** How many requests the service has taken. */
    private static final AtomicInteger taken = new AtomicInteger();

    public static void bindSpiceService() {
        Application app = RuntimeEnvironment.getApplication();
        JacksonSpringAndroidSpiceService service = Robolectric.setupService(JacksonSpringAndroidSpiceService.class);
        // pending is static and outlives a test; clearing it keeps requests of an earlier binding
        // from holding up awaitRequests. taken is not reset, so it counts across bindings.
        pending.clear();
        service.addSpiceServiceListener(new SpiceServiceAdapter() {
            @Override
            public void onRequestAdded(CachedSpiceRequest<?> request, RequestProcessingContext context) {
                // The set is synchronized and the counter atomic because these callbacks may run
                // off the main thread.
                pending.add(request);
                taken.incrementAndGet();
            }

            @Override
            public void onRequestProcessed(CachedSpiceRequest<?> request, RequestProcessingContext context) {
                pending.remove(request);
            }
        });
        IBinder binder = service.onBind(new Intent(app, JacksonSpringAndroidSpiceService.class));
        // Registers the binder from onBind for the service's component. The app's bindService for
        // JacksonSpringAndroidSpiceService then receives this instance, along with its listener.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, JacksonSpringAndroidSpiceService.class), binder);
        // Android calls onServiceDisconnected only when the service dies, not on an unbind.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** Runs the main looper until the condition holds or the time is over; returns the condition. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) {
        // Uses wall-clock time, not looper time, because request answers come from worker threads
        // running in real time. Each round idles the looper, checks, then sleeps 20 ms. The
        // condition is checked at least once even for 0 ms, and an exception from it ends the wait
        // as a RuntimeException.
        long end = System.currentTimeMillis() + millis;
        try {
            while (true) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) return true;
                if (System.currentTimeMillis() > end) return false;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the main looper until every request is answered and none has come for a moment, at most
     * the given time: the main looper outlives a test, so an answer still on its way would run in
     * the next one.
     */
    public static void awaitRequests(long millis) {
        // Quiet time starts now, so with nothing pending the wait ends after 300 ms. Each round
        // that sees a pending request restarts the 300 ms: a last answer at 1.0 s returns at about
        // 1.3 s. If requests keep coming, it gives up after millis without saying so, since
        // waitFor's result is dropped.
        final long[] quietSince = {System.currentTimeMillis()};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                if (!pending.isEmpty()) quietSince[0] = System.currentTimeMillis();
                return System.currentTimeMillis() - quietSince[0] >= 300;
            }
        }, millis);
    }

    /** How many requests the service has taken so far: a change tells that a new one went out. */
    public static int requestsTaken() {
        return taken.get();
    }

    /** Runs the main looper for the given time. */
    public static void run(long millis) {
        // A condition that never holds makes waitFor loop for the full time, idling the looper
        // every 20 ms.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        }, millis);
    }

    /** The texts a person sees on the screen under root, one a line, in layout order. */
    public static String describe(View root) {
        StringBuilder sb = new StringBuilder();
        describe(root, sb);
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb) {
        // Hidden or gone views are skipped, along with everything beneath them.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Blank text falls back to the hint in brackets, so an empty field with hint Search
            // prints [Search]. A view with neither prints nothing, but its children are still
            // visited.
            if (t != null && t.toString().trim().length() > 0) sb.append(t.toString().trim()).append('\n');
            else if (((TextView) v).getHint() != null) sb.append('[').append(((TextView) v).getHint()).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), sb);
        }
    }
}
