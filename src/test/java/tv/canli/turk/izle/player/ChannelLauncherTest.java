/*
 * Taps channel cards in MainActivity and checks the Intent ChannelLauncher starts for each player
 * type. That is PlayerActivity with type, URL and title plus the extras that type uses, or a
 * browser view for an openbrowser channel. One test calls playChannel directly with a hand-built
 * Channel.
 */
package tv.canli.turk.izle.player;

import android.content.Intent;

import org.junit.Test;

import tv.canli.turk.izle.AppTest;
import tv.canli.turk.izle.R;
import tv.canli.turk.izle.activities.MainActivity;
import tv.canli.turk.izle.activities.PlayerActivity;
import tv.canli.turk.izle.models.Channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChannelLauncherTest extends AppTest {

    private static Intent play(MainActivity activity, String name) {
        // Some routes fetch before starting anything, so the started Intent is awaited.
        card(activity.findViewById(R.id.recycler_all_channels), name).performClick();
        return waitForNextActivity();
    }

    private static void assertPlayer(Intent intent, String type, String url) {
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("type"));
        assertEquals(url, intent.getStringExtra("URL"));
    }

    @Test
    public void tappingDirectChannelOpensPlayerTypeOne() {
        Intent intent = play(startMain(), "Anadolu TV");
        assertPlayer(intent, "1", "http://stream.example/anadolu/live.m3u8");
        assertEquals("Anadolu TV", intent.getStringExtra("title"));
    }

    @Test
    public void eachPlayerTypeTakesItsRoute() {
        MainActivity activity = startMain();
        Intent graph = play(activity, "Boğaz TV");
        assertPlayer(graph, "2", "http://stream.example/bogaz/index.html");
        // Type 2 carries the user agent and the referer still as JSON text. Empty pattern and
        // staticUrl are passed as empty strings, not left out.
        assertEquals("Mozilla/5.0 (Linux; Android 9)", graph.getStringExtra("header"));
        assertEquals("{\"Referer\":\"http://stream.example/\"}", graph.getStringExtra("referer"));
        assertEquals("", graph.getStringExtra("pattern"));
        assertEquals("", graph.getStringExtra("staticUrl"));

        Intent pattern = play(activity, "Çınar Haber");
        assertPlayer(pattern, "3", "http://stream.example/cinar/player.html");
        assertEquals("http://stream.example/", pattern.getStringExtra("referer"));
        assertEquals("file: \"(.*?)\"", pattern.getStringExtra("pattern"));

        Intent staticPattern = play(activity, "Deniz 24");
        assertPlayer(staticPattern, "4", "http://stream.example/deniz/embed.html");
        assertEquals("http://stream.example/deniz/", staticPattern.getStringExtra("staticUrl"));
        // Type 4 sends no header extra at all, so it reads null.
        assertNull(staticPattern.getStringExtra("header"));

        // the resolved link of an openbrowser channel opens in the browser
        Intent browser = play(activity, "Ege Müzik");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("http://stream.example/ege/live.m3u8", browser.getDataString());

        // a JSON item is fetched, and its escaped direct URL played
        assertPlayer(play(activity, "Fırat TV"), "1", "http://stream.example/firat/live.m3u8");
    }

    @Test
    public void m3u8WithoutPatternPlaysDirectWhateverItsPlayerType() {
        MainActivity activity = startMain();
        new ChannelLauncher(activity).playChannel(new Channel(30, 1, "Hisar", "http:\\/\\/s.example\\/h.m3u8", "", "", "other", "", "", "", "", "", ""));
        assertPlayer(nextActivity(), "1", "http://s.example/h.m3u8");
    }
}
