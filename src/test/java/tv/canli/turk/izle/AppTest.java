/*
 * Base for the Robolectric app tests. Before each test the stub server is started and reset, and
 * the favorites helper singleton is cleared. HTTP callbacks run on the main looper, so waitFor
 * keeps idling it until a condition holds or 10 seconds pass. launch holds stub responses during
 * activity setup, and the remaining helpers count requests and search view trees.
 */
package tv.canli.turk.izle;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import tv.canli.turk.izle.activities.MainActivity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stub server, as StartApp does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * URLs the stub server answers; requests() matches on these exactly.
     */
    protected static final String API = "http://service.example/canlitv/api.php";
    protected static final String CONFIG = "http://config.example/canlitv/config.php";
    protected static final String UPDATE = "http://service.example/canlitv/update.php";

    @Before
    public void startStubServer() throws Exception {
        StubServer.start();
        // Reset after start, so answers and holds set by an earlier test do not carry over.
        StubServer.reset();
        // the favorites store keeps one helper per process; each test has a new application
        ReflectionHelpers.setStaticField(Class.forName("tv.canli.turk.izle.database.FavoriteChannelStore$FavoriteDbHelper"), "instance", null);
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper, including posted HTTP callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each round idles the looper and then checks. The 20 ms sleep lets background network threads
     * progress between rounds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of ignoring it.
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    protected static Intent nextActivity() {
        // Each call consumes one recorded start, so a second call returns the following one, or
        // null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static Intent waitForNextActivity() {
        Intent[] next = new Intent[1];
        // The array holder lets the lambda keep the intent it consumed.
        waitFor(() -> (next[0] = nextActivity()) != null);
        return next[0];
    }

    protected static long requests(String url) {
        // Only entries of the URL followed by a space count, so "api.php" does not also count
        // "api.php?x" or longer paths.
        return StubServer.requests().stream().filter(r -> r.startsWith(url + " ")).count();
    }

    /** Opens an activity whose fetches are answered after its first layout, as on a phone. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return launch(type, intent).get();
    }

    /** As open, with the controller that takes the activity through the rest of its life. */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // Holding during setup, which runs through create, start, resume and visible, keeps every
        // fetch answer until the first layout exists.
        StubServer.hold();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        StubServer.release();
        return controller;
    }

    protected static MainActivity startMain() {
        MainActivity activity = open(MainActivity.class, null);
        // Six served channels are the default, so any row means the first load finished.
        waitFor(() -> rows(activity, R.id.recycler_all_channels) > 0);
        return activity;
    }

    protected static int rows(Activity activity, int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(recyclerId)).getAdapter();
        // No adapter yet counts as zero rows.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The texts of the views with this id under root, in layout order. */
    protected static List<String> texts(View root, int id) {
        List<String> result = new ArrayList<>();
        if (root.getId() == id) {
            // The view with this id is assumed to be a TextView.
            result.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return result;
    }

    /** The channel card showing this name under root. */
    protected static View card(View root, String name) {
        // A card matches when its id is the channel card and any title below it has this name; the
        // first match in depth-first order wins.
        if (root.getId() == R.id.cardview_channel && texts(root, R.id.textview_channel_title).contains(name)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = card(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no card shows the name.
        return null;
    }
}
