// The start: the host's part of running the app under Robolectric against the stub server. It
// launches SplashActivity, follows it into the activity it opens, waits for that screen's lists,
// prints what each tab shows and writes a PNG of each screen reached to target/screenshots.
// Run it with the README's start command (mvn test -Dtest=StartApp).
package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tv.canli.turk.izle.R;
import tv.canli.turk.izle.activities.SplashActivity;
import tv.canli.turk.izle.firebase.UpdateChecker;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        screenshot(splash, "splash");
        if (next == null) {
            System.out.println("The splash screen stays open.");
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        StubServer.hold();
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        StubServer.release();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(UpdateChecker.class, service).create().startCommand(0, 1);
        }
        System.out.println("Opened " + screen.getSimpleName());
        ViewPager pager = (ViewPager) findByClass(activity.getWindow().getDecorView(), ViewPager.class);
        TabLayout tabs = (TabLayout) findByClass(activity.getWindow().getDecorView(), TabLayout.class);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            settle(pager);
            System.out.println("Tab " + tabs.getTabAt(i).getText() + ":");
            print(pager.getChildAt(childOf(pager, i)), "  ");
            screenshot(activity, screen.getSimpleName() + "-" + i);
        }
        pager.setCurrentItem(0, false);
        settle(pager);
        screenshot(activity, screen.getSimpleName());
    }

    /** Idles the main looper until the page's lists hold rows (for up to five seconds), then a second more for their logos. */
    private static void settle(ViewPager pager) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View page = pager.getChildAt(childOf(pager, pager.getCurrentItem()));
            if (page != null && countRows(page) > 0 && end > System.currentTimeMillis() + 1000) {
                end = System.currentTimeMillis() + 1000;
            }
        }
    }

    private static int childOf(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();
            if (!lp.isDecor && child.getLeft() == position * pager.getWidth()) {
                return i;
            }
        }
        return -1;
    }

    private static int countRows(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }
        if (view instanceof ListView) {
            return ((ListView) view).getCount();
        }
        int rows = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows += countRows(((ViewGroup) view).getChildAt(i));
            }
        }
        return rows;
    }

    /** Prints the visible texts of a page: group titles, channel names, list rows. */
    private static void print(View view, String indent) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        int id = view.getId();
        if (id == R.id.textview_country_title) {
            System.out.println(indent + "[" + ((TextView) view).getText() + "]");
        } else if (id == R.id.textview_channel_title || id == R.id.textview_burc_title) {
            System.out.println(indent + "  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static View findByClass(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByClass(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }
}
