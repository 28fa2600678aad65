/*
 * Covers MainActivity against the stub server: the progress and load into four tabs, error panels
 * and retry, a load that fails before the tabs exist, and recreation. It also covers search
 * filtering and clearing, and the update dialog and its three-hour recheck. The last tests check
 * that a closed screen stops rechecking, that the same version or a test release shows no dialog,
 * and that UpdateChecker's notification opens the served site.
 */
package tv.canli.turk.izle.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import tv.canli.turk.izle.AppTest;
import tv.canli.turk.izle.R;
import tv.canli.turk.izle.adapters.MainPagerAdapter;
import tv.canli.turk.izle.firebase.UpdateChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    /**
     * The "site" link served by the update stub; the opened intent's data must equal it.
     */
    private static final String SITE = "http://service.example/canlitv/";

    @Test
    public void showsProgressThenLoadsSectionsIntoFourTabs() {
        // Held before setup, so the progress bars can be seen before any answer.
        StubServer.hold();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.progress_bar_all_channels).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressbar_channels).getVisibility());
        StubServer.release();
        waitFor(() -> rows(activity, R.id.recycler_all_channels) > 0);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tabs.getTabAt(i).getText().toString();
        }
        assertEquals(Arrays.asList("Kanallar", "Kategoriler", "Favoriler", "Burçlar"), Arrays.asList(titles));
        // Six channels go in the Channels tab and two categories in the Categories tab.
        assertEquals(6, rows(activity, R.id.recycler_all_channels));
        assertEquals(2, rows(activity, R.id.recycler_countries_list));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_all_channels).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar_channels).getVisibility());
    }

    @Test
    public void failedLoadShowsErrorPanelsWhoseRetryLoadsAgain() {
        StubServer.answer(API, 500, "");
        MainActivity activity = open(MainActivity.class, null);
        waitFor(() -> activity.findViewById(R.id.all_ch_error).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnError).getVisibility());
        // Restores the default answers, so the retry succeeds.
        StubServer.reset();
        activity.findViewById(R.id.btnRetry).performClick();
        waitFor(() -> rows(activity, R.id.recycler_all_channels) == 6);
        assertEquals(View.GONE, activity.findViewById(R.id.all_ch_error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lnError).getVisibility());
    }

    @Test
    public void loadFailedBeforeTheTabsAreBuiltShowsTheirErrorPanels() {
        StubServer.answer(API, 500, "");
        // Only create runs, so the load fails before the tab fragments have views. The fragment
        // must remember the error.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainPagerAdapter tabs = (MainPagerAdapter) ((ViewPager) controller.get().findViewById(R.id.container)).getAdapter();
        waitFor(() -> ReflectionHelpers.<Boolean>getField(tabs.getFragment(0), "errorShown"));
        // Once the views exist, the remembered failure must show both error panels.
        MainActivity activity = controller.start().resume().visible().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.all_ch_error).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnError).getVisibility());
    }

    @Test
    public void recreatedScreenLoadsSectionsIntoTheTabsItShows() {
        ActivityController<MainActivity> controller = launch(MainActivity.class, null);
        waitFor(() -> rows(controller.get(), R.id.recycler_countries_list) == 2);
        // Holding across recreate makes the new instance's fetches answer after its layout, so
        // they must reach the tabs it shows.
        StubServer.hold();
        controller.recreate();
        StubServer.release();
        waitFor(() -> rows(controller.get(), R.id.recycler_countries_list) == 2);
        assertEquals(6, rows(controller.get(), R.id.recycler_all_channels));
    }

    @Test
    public void searchBoxSearchesCurrentTabAndIsEmptiedByClearAndTabChange() {
        MainActivity activity = startMain();
        EditText search = activity.findViewById(R.id.edit_text_search);
        View clear = activity.findViewById(R.id.imgClear);
        // The lowercase query still matches "Deniz 24", the only match among six.
        search.setText("deniz");
        idle();
        assertEquals(1, rows(activity, R.id.recycler_all_channels));
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        idle();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(6, rows(activity, R.id.recycler_all_channels));
        // Text is left in the box so the tab change alone must empty it.
        search.setText("tv");
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        idle();
        assertEquals("", search.getText().toString());
    }

    @Test
    public void anotherServedVersionShowsUpdateDialogWhoseButtonOpensSiteAndIsCheckedAgainInThreeHours() {
        MainActivity activity = startMain();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is built from the app name and "Google Play".
        assertEquals(activity.getString(R.string.downloadFor, "Canlı TV", "Google Play"), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Advancing the looper clock by three hours fires the scheduled recheck, which is seen as
        // the second update request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        waitFor(() -> requests(UPDATE) == 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = waitForNextActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(SITE, intent.getDataString());
        // Opening the site also finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closedScreenChecksForUpdatesNoMore() throws InterruptedException {
        ActivityController<MainActivity> controller = launch(MainActivity.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Destroying the screen must cancel the scheduled recheck.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        // Gives any stray background request time to reach the stub before counting.
        Thread.sleep(500);
        assertEquals(1, requests(UPDATE));
    }

    @Test
    public void sameVersionOrTestUpdateShowsNoDialog() {
        // The first body has the installed version with test false; the second has another version
        // with test true. Neither may show a dialog.
        for (String update : new String[]{"{\"version\": \"1.0\", \"test\": false, \"site\": \"x\"}", "{\"version\": \"2.0\", \"test\": true, \"site\": \"x\"}"}) {
            // Each round starts from a fresh stub, so its request count begins at zero.
            StubServer.reset();
            StubServer.answer(UPDATE, 200, update);
            startMain();
            waitFor(() -> requests(UPDATE) == 1);
            idle();
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void startedUpdateCheckerPostsNotificationThatOpensSite() {
        startMain();
        // Opening the main screen starts UpdateChecker, and that start intent is reused to run the
        // service here.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateChecker.class.getName(), service.getComponent().getClassName());
        // Flags 0 and start id 1; the service stops itself with this id.
        UpdateChecker checker = Robolectric.buildService(UpdateChecker.class, service).create().startCommand(0, 1).get();
        NotificationManager manager = (NotificationManager) checker.getSystemService(Context.NOTIFICATION_SERVICE);
        // On success the notification is posted before stopSelf, so it exists once the stop is
        // seen.
        waitFor(() -> shadowOf(checker).isStoppedBySelf());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's tap intent must carry the served site as its data.
        assertEquals(SITE, shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }
}
