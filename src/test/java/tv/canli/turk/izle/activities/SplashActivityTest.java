/*
 * Checks how SplashActivity routes on the userType it gets from the CONFIG answer of StubServer or
 * from stored preferences. Type 2 opens MainActivity, type 1 opens BurcActivity and any other type
 * stays on the splash. An answer that is not the config, or a failed fetch, shows a networking
 * dialog whose positive button fetches again, and AdTrigger.getUserType shows what was stored.
 */
package tv.canli.turk.izle.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import tv.canli.turk.izle.AppTest;
import tv.canli.turk.izle.R;
import tv.canli.turk.izle.player.AdTrigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    private SplashActivity splash() {
        // setup runs create, start and resume, so the config fetch begins inside this call.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void servedTypeTwoOpensChannelScreenAndFetchesConfigAgain() {
        SplashActivity splash = splash();
        assertEquals(MainActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(2, AdTrigger.getUserType(splash));
        // After type 2 the config is fetched a second time, and that fetch may finish after
        // MainActivity starts, hence the polling.
        waitFor(() -> requests(CONFIG) == 2);
    }

    @Test
    public void servedTypeOneOpensBurcActivity() {
        StubServer.answer(CONFIG, 200, "{\"userType\": 1, \"adsViewCount\": 3}");
        splash();
        assertEquals(BurcActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
        assertEquals(1, requests(CONFIG));
    }

    @Test
    public void anyOtherTypeStaysOnSplash() {
        StubServer.answer(CONFIG, 200, "{\"userType\": 3, \"adsViewCount\": 3}");
        SplashActivity splash = splash();
        // Waiting for the stored type makes sure the answer was handled before asserting that
        // nothing started.
        waitFor(() -> AdTrigger.getUserType(splash) == 3);
        assertNull(nextActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void storedTypeSkipsTheFetch() {
        // commit writes synchronously, so the stored type 1 is there before onCreate reads it. No
        // fetch is made, so nextActivity needs no waiting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("userType", 1).commit();
        splash();
        assertEquals(BurcActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(0, requests(CONFIG));
    }

    @Test
    public void answerThatIsNotTheConfigShowsNetworkingDialog() {
        StubServer.answer(CONFIG, 200, "<html>bakımda</html>");
        splash();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The bad answer leads to the dialog without an automatic retry, so the config is fetched
        // just once.
        assertEquals(1, requests(CONFIG));
        assertNull(nextActivity());
    }

    @Test
    public void failedFetchShowsNetworkingDialogWhoseButtonRetries() {
        StubServer.answer(CONFIG, 500, "");
        splash();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_networking_title), shadowOf(dialog).getTitle());
        // The reset restores the default answer, whose type 2 config leads to MainActivity on
        // retry.
        StubServer.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
    }
}
